/*
 * Robolectric tests that check the alert CameraActivity shows when its camera fails and that
 * pressing back on it finishes the activity. One test installs the BusyCamera shadow so that
 * Camera.open throws during launch. The others launch normally and then push an error code into
 * the open camera's error callback through cameraReportsError. latestAlert requires the newest
 * dialog to be a showing AlertDialog. pressBack sends back through that dialog's window.
 */
package com.sonyericsson.android.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A camera that cannot be opened or that fails while it runs ends the activity with an error
 * message that finishes it when the user dismisses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class CameraErrorTest {

    /**
     * Assigned inside each test; tearDown stops whichever activity it holds.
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
    @Config(shadows = BusyCamera.class)
    public void cameraThatCannotBeOpenedShowsErrorAndFinishesWhenDismissed() {
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        CameraActivity activity = mController.get();

        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(R.string.cam_strings_error_device_not_available_txt),
                shadowOf(dialog).getMessage().toString());
        // Showing the dialog alone must not finish the activity; only dismissing it should.
        assertFalse(activity.isFinishing());

        pressBack(dialog);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraServiceThatDiesShowsErrorAndFinishesWhenDismissed() {
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        CameraActivity activity = mController.get();

        // SERVER_DIED is expected to give the same not-available message as a camera that cannot
        // be opened.
        cameraReportsError(activity, Camera.CAMERA_ERROR_SERVER_DIED);

        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(R.string.cam_strings_error_device_not_available_txt),
                shadowOf(dialog).getMessage().toString());
        pressBack(dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherCameraErrorShowsFatalError() {
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        CameraActivity activity = mController.get();

        // Any other code, here CAMERA_ERROR_UNKNOWN, expects the fatal message instead.
        cameraReportsError(activity, Camera.CAMERA_ERROR_UNKNOWN);

        assertEquals(activity.getString(R.string.cam_strings_error_fatal_txt),
                shadowOf(latestAlert()).getMessage().toString());
    }

    /** The camera service delivers an error to the error callback of the open camera. */
    private static void cameraReportsError(CameraActivity activity, final int error) {
        // Gets the Camera under the device wrapper and its private error callback by reflection.
        final Camera camera = activity.getControllerManager().getCameraDevice()
                .getSemcExtentionCamera();
        final Camera.ErrorCallback callback = ReflectionHelpers.getField(camera,
                "mErrorCallback");
        // Posted to the main looper and then idled, so the callback has run and the dialog exists
        // when the caller looks for it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error, camera);
            }
        });
        Host.idle();
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both checks fail the test at once instead of letting the caller work with a missing or
        // hidden dialog.
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** The user presses back on the dialog. */
    private static void pressBack(Dialog dialog) {
        // Keys go to the dialog's decor view so the dialog's own window handles back, not the
        // activity behind it.
        View decor = dialog.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();
    }

    /** The camera service refuses every connection: another application holds the camera. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every open call throws, whatever camera id is asked for, as when the service refuses
            // the connection.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}
