/*
 * Checks that a phone call or a low battery alarm during a video recording stops it and still
 * stores the recording in the media store. setUp starts CameraActivity with the video camera
 * intent. Each test starts recording with the capture key, lets VideoTest.record write the output
 * file and pass time, sends the broadcast and then waits for the video row. The stored row is
 * matched against that file by name and by size.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The system stops a running recording: what was recorded is stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class VideoStopTest {

    private ActivityController<CameraActivity> mController;
    /**
     * The activity of mController, fetched once in setUp for both tests.
     */
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class,
                new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA));
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void incomingCallStopsRecordingAndStoresIt() throws Exception {
        VideoTest.pressCaptureKey(mActivity);
        // Runs 500 ms of recording. record also writes the output file that the stored row is
        // later compared with.
        File file = VideoTest.record(mActivity, 500);
        assertTrue(mActivity.getControllerManager().getController().isRecording());

        mActivity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // The row appears only after the stop has stored the recording, so the checks that follow
        // see the stopped controller.
        Cursor row = VideoTest.waitForVideoRow(mActivity);

        assertFalse(mActivity.getControllerManager().getController().isRecording());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.recording).getVisibility());
        assertEquals(file.getName(), VideoTest.string(row, MediaStore.Video.Media.DISPLAY_NAME));
        // An equal size shows that the row describes the file the recorder wrote, measured after
        // the writing ended.
        assertEquals(file.length(), row.getLong(row.getColumnIndexOrThrow(
                MediaStore.Video.Media.SIZE)));
        row.close();
    }

    @Test
    public void lowBatteryStopsRecordingAndStoresIt() throws Exception {
        VideoTest.pressCaptureKey(mActivity);
        File file = VideoTest.record(mActivity, 500);

        // Unlike the call test, this one does not check the indicator. It checks only the
        // controller state and the stored row.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        Cursor row = VideoTest.waitForVideoRow(mActivity);

        assertFalse(mActivity.getControllerManager().getController().isRecording());
        assertEquals(file.getName(), VideoTest.string(row, MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals(file.length(), row.getLong(row.getColumnIndexOrThrow(
                MediaStore.Video.Media.SIZE)));
        row.close();
    }
}
