/*
 * Checks the two-second self-timer in photo mode. setUp starts the activity under the DeviceCamera
 * shadow, finds the selftimer view and sets SELFTIMER_2SECONDS. The tests press keys through
 * PhotoHost and move time with PhotoHost.pass. They check the countdown view and the counts of
 * stored files and rows before and after the timer runs out.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The self-timer: the countdown shows on the window and ends in a picture; the back key cancels
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = PhotoHost.DeviceCamera.class)
public class SelfTimerTest {

    private ActivityController<CameraActivity> mController;
    private CameraActivity mActivity;
    private View mSelfTimerView;

    @Before
    public void setUp() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        mActivity = mController.get();
        mSelfTimerView = mActivity.findViewById(R.id.selftimer);
        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.SELF_TIMER,
                "SELFTIMER_2SECONDS");
        Host.idle();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void cameraKeyCountsDownOnTheWindowThenTakesPhoto() throws Exception {
        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        // Half a second is still inside the two-second countdown, so the view shows and no file
        // exists yet.
        PhotoHost.pass(500);
        PhotoHost.settle();
        assertEquals(View.VISIBLE, mSelfTimerView.getVisibility());
        assertEquals(0, PhotoHost.fileCount());

        // This brings the total to 2500 ms, past the timer, so exactly one picture is expected and
        // the countdown view is hidden again.
        PhotoHost.pass(2000);
        PhotoHost.waitForStored(mActivity, 1);
        assertEquals(1, PhotoHost.fileCount());
        assertEquals(1, PhotoHost.rowCount(mActivity));
        assertEquals(View.INVISIBLE, mSelfTimerView.getVisibility());
    }

    @Test
    public void backKeyCancelsTheCountdownAndTheFinderStays() throws Exception {
        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        PhotoHost.pass(500);

        PhotoHost.press(mActivity, KeyEvent.KEYCODE_BACK);
        // 3000 ms is longer than the timer, so a picture would have been written had the back key
        // not cancelled it.
        PhotoHost.pass(3000);
        PhotoHost.settle();

        assertEquals(0, PhotoHost.fileCount());
        assertEquals(View.INVISIBLE, mSelfTimerView.getVisibility());
        // The back key only cancelled the countdown; the activity is not finishing.
        assertFalse(mActivity.isFinishing());

        // A new countdown can start and ends in a picture.
        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        // 2500 ms clears the two-second timer again, which shows the cancelled countdown left
        // nothing behind that blocks a new one.
        PhotoHost.pass(2500);
        PhotoHost.waitForStored(mActivity, 1);
        assertEquals(1, PhotoHost.fileCount());
    }
}
