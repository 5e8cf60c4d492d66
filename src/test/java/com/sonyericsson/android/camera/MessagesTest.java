/*
 * Robolectric tests that start CameraActivity through Host, drive it with key presses or with a
 * result coming back from the location settings, and then check the toast or alert dialog that
 * appears, including its texts and buttons. setUp prepares the device before a test starts the
 * activity. Each test keeps its ActivityController in mController so that tearDown can hand it to
 * Host.stop. pressKey, latestAlert and collectTexts are the shared steps: send a key pair and
 * idle, fetch the showing dialog, and read its text views in layout order.
 */
package com.sonyericsson.android.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sonyericsson.android.camera.CameraConfigManager.CameraSettings;
import com.sonyericsson.android.camera.util.ApplicationLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages the controllers and the settings show through MessagePopup, with their texts and
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class MessagesTest {

    /**
     * Set by each test when it starts the activity, because the intent differs per test; tearDown
     * stops whatever it holds.
     */
    private ActivityController<CameraActivity> mController;

    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void zoomKeyOnTheFrontCameraShowsZoomMessageOnceForItsTime() {
        // The front still image intent opens the front camera, where a volume key asks for zoom
        // that is not available, so a toast is expected instead of a zoom.
        mController = Host.start(CameraActivity.class,
                new Intent(CameraActivity.ACTION_FRONT_STILL_IMAGE_CAMERA));
        CameraActivity activity = mController.get();

        pressKey(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(activity.getString(R.string.cam_strings_zoom_unavailable_front_cam_txt),
                ShadowToast.getTextOfLatestToast());
        // A second press while the first toast is still up must not queue another one, so the
        // shown count stays at 1.
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, ShadowToast.shownToastCount());

        // The message is taken down after its time; the next key shows it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // After 2500 ms of looper time the toast's own timer has cancelled it; the latest toast is
        // still the one from the first press.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        // Once the toast is gone, the other volume key brings the same message back, so the count
        // reaches 2.
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void returnFromLocationSettingsShowsGeotagExplanationWithItsCheckbox() {
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        CameraActivity activity = mController.get();

        // The camera sent the user to the location settings; GPS is turned on there and the
        // user comes back.
        ApplicationLauncher.launchSettings(activity);
        // Pausing and stopping puts the activity in the background as the settings screen would,
        // so the GPS change happens while the camera is away.
        mController.pause().stop();
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // getNextStartedActivity takes the settings intent that launchSettings started, and
        // receiveResult answers it with RESULT_CANCELED, as a back press from settings would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_CANCELED, null);
        // Restart and resume, then give the finder its surface and run the posted work; the
        // explanation dialog is expected only after all three steps.
        mController.restart().resume();
        Host.showSurface(activity);
        Host.idle();

        AlertDialog explanation = latestAlert();
        List<TextView> texts = new ArrayList<TextView>();
        // The indices below depend on layout order: explanation text at 0, the checkbox at 1
        // (CheckBox is a TextView), and a hint text at 2.
        collectTexts(explanation.getWindow().getDecorView(), texts);
        assertEquals(activity.getString(R.string.cam_strings_wireless_gps_explanatory_txt),
                texts.get(0).getText().toString());
        CheckBox doNotShowAgain = (CheckBox) texts.get(1);
        assertEquals(activity.getString(R.string.cam_strings_do_not_show_again_txt),
                doNotShowAgain.getText().toString());
        // The hint text starts empty and is filled only when the checkbox is ticked.
        assertEquals("", texts.get(2).getText().toString());
        assertEquals(activity.getString(R.string.cam_strings_advanced_setting_ok_txt),
                explanation.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Ticking the checkbox writes OFF to GEO_TAG_DIALOG at once, before OK is pressed, and
        // shows the show-popup-again hint.
        doNotShowAgain.performClick();
        assertEquals(activity.getString(R.string.cam_strings_show_popup_again_txt),
                texts.get(2).getText().toString());
        assertEquals("OFF", activity.getCameraConfigManager().get(CameraSettings.GEO_TAG_DIALOG));

        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(explanation.isShowing());
    }

    /**
     * Calls onKeyDown and onKeyUp directly rather than dispatching through the window, then idles
     * so that work posted by the key runs.
     */
    private static void pressKey(CameraActivity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Host.idle();
    }

    /**
     * Fails with an assertion, not a ClassCastException, when the latest recorded dialog is not a
     * showing AlertDialog.
     */
    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** The texts of the dialog's own view, top to bottom, without its buttons. */
    private static void collectTexts(View view, List<TextView> texts) {
        // Depth-first walk. button1, button2 and button3 are the platform ids of an AlertDialog's
        // positive, negative and neutral buttons, so those are left out. Hidden text views are
        // skipped, and a TextView is not searched further.
        if (view instanceof TextView && view.getId() != android.R.id.button1
                && view.getId() != android.R.id.button2 && view.getId() != android.R.id.button3
                && view.isShown()) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
