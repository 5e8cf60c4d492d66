package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;

import com.sonyericsson.android.camera.CameraConfigManager;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.settings.SettingsResources;

/**
 * Controlling reveal display.
 *
 */
public class RevealMenu {
    @SuppressWarnings("unused")
    private static final String TAG = "RevealMenu";

    /**
     * Group ids. Exactly one group is visible at a time: REVEAL_TURN_OFF while the display is on,
     * REVEAL_TURN_ON while it is off.
     */
    private static final int REVEAL_TURN_ON = 1;

    private static final int REVEAL_TURN_OFF = 2;

    private Context mContext;

    private Menu mMenu;

    private CameraWindow mParent;

    /**
     * Constructor.
     *
     * @param context Base context.
     */
    public RevealMenu(Context context) {
        mContext = context;
    }

    /**
     * Set options menu.
     *
     * @param menu Options menu.
     */
    public void createMenu(CameraWindow parent, Menu menu) {
        mParent = parent;
        Resources res = mContext.getResources();
        // Each group holds its own turn-off or turn-on item plus its own reset item, so reset
        // stays visible whichever group is shown.
        MenuItem item = menu.add(REVEAL_TURN_OFF, Menu.NONE, Menu.NONE,
                res.getString(R.string.cam_strings_menu_turn_off_display_txt));
        item.setOnMenuItemClickListener(new TurnOnOff());
        item = menu.add(REVEAL_TURN_ON, Menu.NONE, Menu.NONE,
                res.getString(R.string.cam_strings_menu_turn_on_display_txt));
        item.setOnMenuItemClickListener(new TurnOnOff());
        // The reset category has no icon (NO_RESOURCE_ID), and a menu shown with that id fails
        // to load it; the item is given an icon only when there is one.
        int resetIcon = SettingsResources.getCategoryResourceId(
                CameraConfigManager.CameraSettings.RESET_SETTINGS, 1);
        item = menu.add(REVEAL_TURN_OFF, Menu.NONE, Menu.NONE, res
                .getString(SettingsResources.getCategoryResourceId(
                        CameraConfigManager.CameraSettings.RESET_SETTINGS, 0)));
        if (resetIcon != SettingsResources.NO_RESOURCE_ID) {
            item.setIcon(resetIcon);
        }
        item.setOnMenuItemClickListener(new ResetSettings());
        item = menu.add(REVEAL_TURN_ON, Menu.NONE, Menu.NONE, res
                .getString(SettingsResources.getCategoryResourceId(
                        CameraConfigManager.CameraSettings.RESET_SETTINGS, 0)));
        if (resetIcon != SettingsResources.NO_RESOURCE_ID) {
            item.setIcon(resetIcon);
        }
        item.setOnMenuItemClickListener(new ResetSettings());
        // Kept so the click listeners can switch group visibility later.
        mMenu = menu;
        // Starts in the display-on state, offering only the turn-off action.
        mMenu.setGroupVisible(REVEAL_TURN_OFF, true);
        mMenu.setGroupVisible(REVEAL_TURN_ON, false);
    }

    private class TurnOnOff implements MenuItem.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            turnDisp(item);
            // Returning false leaves the click unconsumed, so the menu's default handling still
            // runs.
            return false;
        }
    }

    private class ResetSettings implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            mParent.openResetSettingsDialog();
            // Opening the reset dialog must not change the on/off state, so the visibility of the
            // clicked item's own group is reapplied.
            if (item.getGroupId() == REVEAL_TURN_OFF) {
                mMenu.setGroupVisible(REVEAL_TURN_OFF, true);
                mMenu.setGroupVisible(REVEAL_TURN_ON, false);
            } else {
                mMenu.setGroupVisible(REVEAL_TURN_OFF, false);
                mMenu.setGroupVisible(REVEAL_TURN_ON, true);
            }
            return false;
        }
    }

    private void turnDisp(MenuItem item) {
        // Each toggle hides its own group and shows the other, so the menu always offers the
        // opposite action.
        if (item.getGroupId() == REVEAL_TURN_OFF) {
            mParent.turnDisplay(false);
            mMenu.setGroupVisible(REVEAL_TURN_OFF, false);
            mMenu.setGroupVisible(REVEAL_TURN_ON, true);
        } else {
            mParent.turnDisplay(true);
            mMenu.setGroupVisible(REVEAL_TURN_OFF, true);
            mMenu.setGroupVisible(REVEAL_TURN_ON, false);
        }
    }
}
