package com.sonyericsson.android.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.android.camera.view.settings.SettingsButton;
import com.sonyericsson.android.camera.view.settings.SettingsCategory;
import com.sonyericsson.android.camera.view.settings.SettingsController;
import com.sonyericsson.android.camera.view.slidingdrawer.SlidingDrawerController;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's hands on the settings drawer: touches and keys go to the activity's window the way
 * the display and the keyboard deliver them, at screen positions of the views shown.
 */
final class DrawerUser {

    private final CameraActivity mActivity;
    private long mTime = 1000;

    DrawerUser(CameraActivity activity) {
        mActivity = activity;
    }

    SettingsController settings() {
        return (SettingsController) mActivity.findViewById(R.id.settings_controller);
    }

    SlidingDrawerController drawers() {
        return (SlidingDrawerController) mActivity.findViewById(R.id.sliding_drawer_controller);
    }

    /** State of the settings drawer: 0 gone, 1 handle, 3 half, 4 or 5 full. */
    int drawerState() {
        return drawers().getLeftDrawer().getState();
    }

    /** Drags the tab of the settings drawer to the right edge of the screen. */
    void dragTabOpen() {
        int tab = drawers().getLeftDrawer().getCurrentPosition() - 10;
        touch(MotionEvent.ACTION_DOWN, tab, 240);
        for (int x = tab + 100; x < 800; x += 100) {
            touch(MotionEvent.ACTION_MOVE, x, 240);
        }
        touch(MotionEvent.ACTION_UP, 800, 240);
        settle();
    }

    /** Presses and releases a key. */
    void key(int keyCode) {
        View decor = mActivity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    /**
     * The drawer button of a setting that a finger can reach now, inside the opened part of the
     * drawer, or null.
     */
    SettingsButton categoryButton(Object key) {
        Integer index = settings().getIndex(key);
        for (SettingsButton button : reachableButtons()) {
            if (index.equals(button.getTag())) {
                return button;
            }
        }
        return null;
    }

    /** The settings the drawer shows within reach, in the order of its buttons. */
    List<Object> shownSettings() {
        List<Object> shown = new ArrayList<Object>();
        Object[] order = settings().getOrderArray(mActivity.getCurrentCameraType(), false);
        for (SettingsButton button : reachableButtons()) {
            if (button.getTag() instanceof Integer) {
                shown.add(order[(Integer) button.getTag()]);
            }
        }
        return shown;
    }

    private List<SettingsButton> reachableButtons() {
        List<SettingsButton> buttons = new ArrayList<SettingsButton>();
        SettingsController settings = settings();
        int contentEnd = drawers().getLeftDrawer().getCurrentPosition()
                - mActivity.getResources().getDimensionPixelSize(
                        R.dimen.sliding_drawer_handle_size);
        for (SettingsCategory category : new SettingsCategory[] {
                settings.getQuickCategory(), settings.getAdvancedCategory()}) {
            for (int i = 0; category.getButton(i) != null; i++) {
                SettingsButton button = category.getButton(i);
                int[] location = new int[2];
                button.getLocationOnScreen(location);
                if (button.isShown() && location[0] + button.getWidth() / 2 < contentEnd) {
                    buttons.add(button);
                }
            }
        }
        return buttons;
    }

    /**
     * Taps the button of a setting: in the half open drawer if it shows it there, else in the
     * drawer opened fully.
     */
    void tapCategory(Object key) {
        if (categoryButton(key) == null) {
            dragTabOpen();
        }
        SettingsButton button = categoryButton(key);
        assertNotNull("drawer shows " + key, button);
        tap(button);
    }

    /** The shown dialog of the settings controller, or null. */
    View openDialog() {
        ViewGroup settings = settings();
        for (int i = 0; i < settings.getChildCount(); i++) {
            if (settings.getChildAt(i).getVisibility() == View.VISIBLE) {
                return settings.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the value button of the shown dialog. */
    void tapValue(String value) {
        View dialog = openDialog();
        assertNotNull("a dialog is shown", dialog);
        View button = findShown(dialog, value);
        assertNotNull("dialog shows " + value, button);
        tap(button);
    }

    /** Changes a setting as the user does: its drawer button, then its value in the dialog. */
    void change(Object key, String value) {
        tapCategory(key);
        tapValue(value);
        settle();
    }

    /**
     * Slides the thumb of the shown exposure dialog from zero to a value. In landscape the slider
     * runs from the highest value at the top to the lowest at the bottom, one unit per value.
     */
    void slideEv(String value) {
        View area = openDialog().findViewById(R.id.value_area);
        int[] location = new int[2];
        area.getLocationOnScreen(location);
        List<String> values = Arrays.asList(CameraConfigManager.getEV());
        float unit = (float) area.getHeight() / values.size();
        float x = location[0] + area.getWidth() / 2f;
        float from = location[1] + unit * (values.size() - 1 - values.indexOf("zero") + 0.5f);
        float to = location[1] + unit * (values.size() - 1 - values.indexOf(value) + 0.5f);
        touch(MotionEvent.ACTION_DOWN, x, from);
        touch(MotionEvent.ACTION_MOVE, x, (from + to) / 2);
        touch(MotionEvent.ACTION_MOVE, x, to);
        touch(MotionEvent.ACTION_UP, x, to);
        settle();
    }

    /** Taps a view and lets what the tap started run. */
    void tap(View view) {
        press(view);
        settle();
    }

    /** Puts a finger on the centre of a view and lifts it. */
    void press(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** The drawable resource of the icon the drawer shows for a setting. */
    int iconOf(Object key) {
        SettingsButton button = categoryButton(key);
        assertNotNull("drawer shows " + key, button);
        ImageView icon = (ImageView) button.getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Taps the item of the shown options menu that has the given title. */
    void tapMenuItem(String title) {
        ShadowWindowManagerImpl windowManager =
                Shadow.extract(mActivity.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        View menu = windows.get(windows.size() - 1);
        ArrayList<View> items = new ArrayList<View>();
        menu.findViewsWithText(items, title, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("the options menu shows " + title, items.size() == 1 && menu.isShown());
        View item = items.get(0);
        int[] location = new int[2];
        item.getLocationInWindow(location);
        float x = location[0] + item.getWidth() / 2f;
        float y = location[1] + item.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(mTime, mTime, action, x, y, 0);
            mTime += 20;
            menu.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** Presses the positive button of the popup on top. */
    static void confirm() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the popup on top. */
    static void answer(int button) {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a popup is shown", popup);
        assertTrue("the popup is shown", popup.isShowing());
        popup.getButton(button).performClick();
        settle();
    }

    /** A touch event of one finger at a screen position. */
    void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(mTime, mTime, action, x, y, 0);
        mTime += 20;
        mActivity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The shown settings button with the given tag in a view tree, or null. */
    static View findShown(View view, Object tag) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof SettingsButton && tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the drawer and dialog animations run to their end. */
    static void settle() {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
