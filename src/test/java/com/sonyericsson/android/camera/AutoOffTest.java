/*
 * Robolectric tests that start CameraActivity and advance the main looper's clock to check three
 * things. The activity finishes once AUTO_OFF_TIME passes with no input, and a key press restarts
 * that countdown. An active video recording keeps it from finishing, and so does a shown camera
 * error dialog. setUp starts a fresh activity for each test and tearDown stops it. passTime makes
 * delayed messages fall due without real waiting.
 */
package com.sonyericsson.android.camera;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The auto-off timer finishes the activity after the code's time without input; recording and
 * error messages hold it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class AutoOffTest {

    /**
     * Reads the activity's private static timeout by reflection so the tests follow its value. It
     * is used in the same milliseconds as SECOND.
     */
    private static final long AUTO_OFF_TIME =
            ReflectionHelpers.getStaticField(CameraActivity.class, "AUTO_OFF_TIME");
    /**
     * One second in milliseconds, the margin the tests keep on either side of the timeout.
     */
    private static final long SECOND = 1000;

    private ActivityController<CameraActivity> mController;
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
    public void idleActivityFinishesAfterTheAutoOffTimeAndInputRestartsIt() {
        // One second short of the timeout, so the activity must still be running.
        passTime(AUTO_OFF_TIME - SECOND);
        assertFalse(mActivity.isFinishing());

        // The user presses a key: the countdown starts again.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        // Together with the first wait this is almost twice the timeout since start. The activity
        // still running shows the key press restarted the countdown rather than letting it
        // continue.
        passTime(AUTO_OFF_TIME - SECOND);
        assertFalse(mActivity.isFinishing());

        // Two more seconds put the time since the key press one second past the timeout.
        passTime(2 * SECOND);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void recordingHoldsTheAutoOffTimerUntilItStops() throws Exception {
        // Switches to video and lets the switch complete before reading the controller whose
        // mIsRecording flag the test checks.
        mActivity.changeTypeToVideo();
        Host.idle();
        BaseController video = mActivity.getControllerManager().getController();
        // The first camera key press starts recording.
        pressCameraKey();
        assertTrue(video.mIsRecording);

        // One second past the timeout while recording still runs.
        passTime(AUTO_OFF_TIME + SECOND);
        assertFalse(mActivity.isFinishing());
        assertTrue(video.mIsRecording);

        // The recording stops and is stored in the background; then the finder is back.
        pressCameraKey();
        // Waits until the new current controller reports its menu available, which marks the
        // finder as back.
        Host.waitFor(() -> mActivity.getControllerManager().getController().isMenuAvailable());
        assertFalse(video.mIsRecording);
        // A full timeout plus a second now finishes the activity, so the hold ended when the
        // recording stopped.
        passTime(AUTO_OFF_TIME + SECOND);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void errorMessageHoldsTheAutoOffTimer() {
        // Reaches the Camera behind the device wrapper and reads its registered error callback by
        // reflection, so the test can call it the way the camera service would.
        final Camera camera = mActivity.getControllerManager().getCameraDevice()
                .getSemcExtentionCamera();
        final Camera.ErrorCallback callback = ReflectionHelpers.getField(camera,
                "mErrorCallback");
        // Posting and then idling runs the callback on the main thread before the dialog is read.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
            }
        });
        Host.idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());

        // Twice the timeout passes while the dialog is up.
        passTime(2 * AUTO_OFF_TIME);
        assertFalse(mActivity.isFinishing());
        assertTrue(error.isShowing());
    }

    /**
     * Calls onKeyDown and onKeyUp directly instead of dispatching, then idles so the work the
     * press started runs.
     */
    private void pressCameraKey() {
        mActivity.onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        mActivity.onKeyUp(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        Host.idle();
    }

    /** Lets the time pass with no input, running what falls due on the main looper. */
    private static void passTime(long millis) {
        // idleFor moves the looper's clock forward by millis and runs each message that falls due
        // up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
