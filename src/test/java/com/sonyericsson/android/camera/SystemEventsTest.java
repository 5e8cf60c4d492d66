/*
 * Drives a launched CameraActivity with the camera key and system broadcasts, then checks the
 * effects through the media store and the current controller. setUp prepares the device and starts
 * the activity before each test, and tearDown stops it afterwards, so each test gets a fresh
 * activity. The key helpers call the activity's key handlers directly. storedPictures counts every
 * row in the external images table, so the first count of 0 relies on no picture existing before
 * the test.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The system's low battery alarm and phone state reach the controller that is current.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class SystemEventsTest {

    /**
     * Created in setUp and handed to Host.stop in tearDown; the tests reach the activity only
     * through it.
     */
    private ActivityController<CameraActivity> mController;

    @Before
    public void setUp() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void lowBatteryWhileFocusingForAShotAbandonsTheShot() throws Exception {
        CameraActivity activity = mController.get();

        // The alarm comes while the camera still focuses for the pressed shot: it is delivered
        // before the camera's focus answer.
        keyDown(activity, KeyEvent.KEYCODE_CAMERA);
        // Sent after key down and before key up, so it arrives while the shot waits on focus. The
        // test expects the shot to be dropped, not taken.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Releasing the key after the alarm must not resume the abandoned shot. A late store would
        // still be counted, because waitForStore runs before the count.
        keyUp(activity, KeyEvent.KEYCODE_CAMERA);
        waitForStore();
        assertEquals(0, storedPictures(activity));

        // The finder is back: the next press takes its picture.
        keyDown(activity, KeyEvent.KEYCODE_CAMERA);
        keyUp(activity, KeyEvent.KEYCODE_CAMERA);
        // Polled rather than checked once, since the store runs in the background. A count other
        // than 1 means the finder was not restored after the abandoned shot.
        assertTrue(Host.waitFor(() -> storedPictures(activity) == 1));
    }

    @Test
    public void incomingCallReachesTheVideoControllerAfterASwitch() throws Exception {
        CameraActivity activity = mController.get();
        // Switching type replaces the current controller, and Host.idle lets the switch finish
        // before the new controller is fetched.
        activity.changeTypeToVideo();
        Host.idle();
        // Kept as a reference so that the later check reads the controller that started recording,
        // not whichever one is current after the broadcast.
        BaseController video = activity.getControllerManager().getController();
        assertTrue(video instanceof VideoController);
        keyDown(activity, KeyEvent.KEYCODE_CAMERA);
        keyUp(activity, KeyEvent.KEYCODE_CAMERA);
        Host.idle();
        assertTrue(video.mIsRecording);

        // A ringing phone state is the incoming call. The controller that became current after the
        // switch must be the one that receives it.
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        Host.idle();
        assertFalse(video.mIsRecording);
    }

    private static void keyDown(CameraActivity activity, int keyCode) {
        // Calls the handler directly, so no view or window dispatch is involved.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static void keyUp(CameraActivity activity, int keyCode) {
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Runs the main looper while a picture may be stored in the background. */
    private static void waitForStore() throws InterruptedException {
        Host.settle();
    }

    private static int storedPictures(CameraActivity activity) {
        // A null projection and null selection return every image row, not only the rows this test
        // made.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
