/*
 * Starts CameraActivity with the video camera intent and checks what the capture key does under a
 * given storage state or given settings. Each test calls Host.prepareDevice and may change the
 * device, such as its free storage, before Host.start, so the change is in place when the activity
 * starts. tearDown stops the activity. The recorder state is read through the ShadowMediaRecorder
 * of the controller's recorder, which VideoTest's helpers reach.
 */
package com.sonyericsson.android.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.view.View;

import com.sonyericsson.android.camera.CameraConfigManager.VideoSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the recorder is set up with before a recording starts: the storage and the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class VideoSetupTest {

    /**
     * Assigned inside each test rather than in a setUp method, because the device changes must
     * come before the start.
     */
    private ActivityController<CameraActivity> mController;

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void fullStorageRefusesToRecordWithMessage() {
        Host.prepareDevice();
        // Gives 1024 * 1024 bytes of free storage, which the test expects the app to treat as
        // full, so recording is refused.
        Host.setFreeStorage(1024 * 1024);
        mController = Host.start(CameraActivity.class,
                new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA));
        CameraActivity activity = mController.get();

        VideoTest.pressCaptureKey(activity);

        // The refusal is checked three ways: the controller is not recording, the recording
        // indicator stays hidden, and the latest dialog shows the memory-full text.
        assertFalse(activity.getControllerManager().getController().isRecording());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.recording).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.cam_strings_memory_full_txt),
                shadowOf(dialog).getMessage().toString());
        // No video row means nothing was stored for the refused recording.
        Cursor rows = activity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void microphoneOffAndVideoSizeApplyToRecorder() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class,
                new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA));
        CameraActivity activity = mController.get();
        CameraConfigManager config = activity.getCameraConfigManager();

        // The settings drawer opens, the microphone and video size dialogs set their values,
        // and the drawer closes.
        activity.notifyControllerPause(false);
        Host.idle();
        config.set(VideoSettings.MICROPHONE, "MIC_OFF");
        config.set(VideoSettings.VIDEO_SIZE, "QVGA");
        // Restarts the preview for VIDEO_SIZE before the resume, as the video size dialog would.
        config.restartPreview(VideoSettings.VIDEO_SIZE);
        activity.notifyControllerResume();
        Host.idle();
        VideoTest.pressCaptureKey(activity);

        // Fetched after the key press, because it must be the recorder the current controller
        // holds for this recording.
        ShadowMediaRecorder recorder = shadowOf(VideoTest.recorder(activity));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // MIC_OFF must leave the audio source at 0 rather than the microphone source.
        assertEquals(0, recorder.getAudioSource());
        // QVGA is 320 by 240. The bit rate of 500000 and the frame rate of 30 are the values
        // expected for that size.
        assertEquals(320, recorder.getVideoWidth());
        assertEquals(240, recorder.getVideoHeight());
        assertEquals(500000, recorder.getVideoEncodingBitRate());
        assertEquals(30, recorder.getVideoFrameRate());
    }
}
