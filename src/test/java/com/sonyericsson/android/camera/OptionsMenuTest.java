/*
 * Robolectric tests for the menu-key options menu of CameraActivity: which items it lists, how
 * turning the display off and on hides and shows the left drawer and the notification layer, the
 * reset question with its OK and Cancel results, and the absence of a menu while recording. setUp
 * starts a fresh activity for each test and tearDown stops it. The menu is read by walking every
 * window root that Robolectric's window manager holds, other than the activity's own decor view.
 * That way the helpers see whatever panel window the platform opened for the menu, and
 * clickMenuItem taps an item there by its resource text.
 */
package com.sonyericsson.android.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sonyericsson.android.camera.CameraConfigManager.CameraSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The options menu of the menu key: turning the display off and on, and resetting the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class OptionsMenuTest {

    /**
     * Started in setUp for each test and stopped in tearDown.
     */
    private ActivityController<CameraActivity> mController;
    /**
     * The activity of mController, kept so tests and helpers need not call get().
     */
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void menuTurnsTheDisplayOffAndOn() {
        // The two views the turn-off-display item hides and the turn-on item shows again.
        View drawer = mActivity.findViewById(R.id.sliding_drawer_left);
        View icons = mActivity.findViewById(R.id.notification_layer);

        // While the display is on, the menu offers turn-off first and reset second.
        pressMenuKey();
        assertEquals(texts(R.string.cam_strings_menu_turn_off_display_txt,
                R.string.cam_strings_advanced_setting_reset_setting_txt), shownMenuItems());
        clickMenuItem(R.string.cam_strings_menu_turn_off_display_txt);
        assertFalse(drawer.isShown());
        assertFalse(icons.isShown());

        // The platform's panel menu (SDK 35) opens again only once its views are refreshed, which
        // a configuration change does: the user opens the hardware keyboard.
        Configuration keyboardOpen = new Configuration(mActivity.getResources().getConfiguration());
        // Only the keyboardHidden field differs from the current configuration, which is enough
        // for configurationChange to deliver a change.
        keyboardOpen.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
        mController.configurationChange(keyboardOpen);
        Host.idle();
        pressMenuKey();
        // After turning the display off, the first item reads turn-on, and reset stays second.
        assertEquals(texts(R.string.cam_strings_menu_turn_on_display_txt,
                R.string.cam_strings_advanced_setting_reset_setting_txt), shownMenuItems());
        clickMenuItem(R.string.cam_strings_menu_turn_on_display_txt);
        assertTrue(drawer.isShown());
        assertTrue(icons.isShown());
    }

    @Test
    public void menuResetAsksAndResetsTheSettingsOnOk() {
        CameraConfigManager settings = mActivity.getCameraConfigManager();
        // A non-default value, so that the reset can be seen to bring back auto.
        settings.set(CameraSettings.WHITE_BALANCE, "daylight");

        pressMenuKey();
        clickMenuItem(R.string.cam_strings_advanced_setting_reset_setting_txt);
        AlertDialog question = latestAlert();
        assertEquals(mActivity.getString(
                R.string.cam_strings_advanced_setting_reset_setting_question_txt),
                shadowOf(question).getMessage().toString());
        // Cancel is compared with a literal string, not a resource.
        assertEquals("Cancel",
                question.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // OK resets WHITE_BALANCE from daylight to auto, shows the all-settings-reset toast and
        // leaves the preview running.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(question.isShowing());
        assertEquals("auto", settings.get(CameraSettings.WHITE_BALANCE));
        assertEquals(mActivity.getString(
                R.string.cam_strings_advanced_setting_all_settings_reset_txt),
                ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.getControllerManager().getCameraDevice().isPreviewing());
    }

    @Test
    public void menuResetCancelKeepsTheSettings() {
        CameraConfigManager settings = mActivity.getCameraConfigManager();
        settings.set(CameraSettings.WHITE_BALANCE, "daylight");

        pressMenuKey();
        clickMenuItem(R.string.cam_strings_advanced_setting_reset_setting_txt);
        AlertDialog question = latestAlert();
        // Cancel closes the question; daylight is kept, and the preview is still running.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();

        assertFalse(question.isShowing());
        assertEquals("daylight", settings.get(CameraSettings.WHITE_BALANCE));
        assertTrue(mActivity.getControllerManager().getCameraDevice().isPreviewing());
    }

    @Test
    public void noMenuWhileRecording() {
        // Switch to video and press the camera key once; the controller's mIsRecording confirms
        // that recording started before the menu key is tried.
        mActivity.changeTypeToVideo();
        Host.idle();
        mActivity.onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        mActivity.onKeyUp(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        Host.idle();
        assertTrue(mActivity.getControllerManager().getController().mIsRecording);

        pressMenuKey();
        // An empty list means no window other than the activity's shows any text after the menu
        // key.
        assertEquals(new ArrayList<String>(), shownMenuItems());
    }

    /** The user presses and releases the menu key on the activity's window. */
    private void pressMenuKey() {
        // Dispatches through the decor view so that the window's own key handling runs, which is
        // where the platform panel menu opens. Down and up are both sent, then posted work runs.
        View decor = mActivity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Host.idle();
    }

    /** The items of the menu window on the screen, in their order. */
    private List<String> shownMenuItems() {
        // Order follows collectTexts: window by window, then depth-first within each window.
        List<String> items = new ArrayList<String>();
        for (TextView item : menuItemViews()) {
            items.add(item.getText().toString());
        }
        return items;
    }

    /** The user taps the shown menu item with the text. */
    private void clickMenuItem(int textId) {
        // The first shown item whose text equals the resource string is clicked, then posted work
        // runs. If none matches, the error lists what was shown.
        String text = mActivity.getString(textId);
        for (TextView item : menuItemViews()) {
            if (text.equals(item.getText().toString())) {
                item.performClick();
                Host.idle();
                return;
            }
        }
        throw new AssertionError("No menu item " + text + " in " + shownMenuItems());
    }

    private List<TextView> menuItemViews() {
        List<TextView> items = new ArrayList<TextView>();
        View content = mActivity.getWindow().getDecorView();
        WindowManager manager = mActivity.getWindowManager();
        // getViews returns the root view of each window added to the window manager. The
        // activity's decor view and hidden windows are skipped, so only popups such as the menu
        // panel are read.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (window != content && window.isShown()) {
                collectTexts(window, items);
            }
        }
        return items;
    }

    private static void collectTexts(View view, List<TextView> items) {
        // Unlike the dialog helper in MessagesTest, this checks visibility first, so a hidden
        // group is not searched, and button ids are not excluded.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            items.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), items);
            }
        }
    }

    /**
     * Turns resource ids into strings in the given order, so a menu can be compared with a whole
     * expected list.
     */
    private List<String> texts(int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(mActivity.getString(id));
        }
        return texts;
    }

    /**
     * Same check as in MessagesTest: the latest recorded dialog must be a showing AlertDialog
     * before the cast.
     */
    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }
}
