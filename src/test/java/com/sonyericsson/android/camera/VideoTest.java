/*
 * Records a video with the camera key after a launcher start and checks the stored media row; it
 * also holds helpers that the other video tests share. pressCaptureKey sends key down and key up
 * and then runs the main looper. recorder reads the current controller's mMediaRecorder field.
 * record writes bytes to the recorder's output path and advances the main looper in 100 ms steps.
 * waitForVideoRow polls the video table until a row appears. Callers use them in that order: a
 * press to start, record, a press or a broadcast to stop, then the wait for the row.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sonyericsson.android.camera.recentshot.ThumbnailAdapter;
import com.sonyericsson.android.camera.recentshot.ThumbnailCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class VideoTest {

    private ActivityController<CameraActivity> mController;

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void captureKeyTwiceRecordsAndStoresVideoRow() throws Exception {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        CameraActivity activity = mController.get();
        // Switches to video first. The recording indicator is expected to be hidden before the
        // first press.
        activity.changeTypeToVideo();
        Host.idle();
        View recordingView = activity.findViewById(R.id.recording);
        assertEquals(View.INVISIBLE, recordingView.getVisibility());

        pressCaptureKey(activity);
        assertEquals(View.VISIBLE, recordingView.getVisibility());
        // 1500 ms of recording moves the timer past 00:00 and gives the row a duration of at least
        // 1000 ms.
        File file = record(activity, 1500);
        assertNotEquals("00:00",
                ((TextView) activity.findViewById(R.id.recording_time)).getText().toString());
        pressCaptureKey(activity);
        Cursor row = waitForVideoRow(activity);

        assertEquals(View.INVISIBLE, recordingView.getVisibility());
        // The file must sit in DCIM/100ANDRO under the public external storage, which matches the
        // RELATIVE_PATH checked below.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "100ANDRO"), file.getParentFile());
        assertEquals(file.getName(), string(row, MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals("DCIM/100ANDRO/", string(row, MediaStore.Video.Media.RELATIVE_PATH));
        assertEquals(file.length(), row.getLong(row.getColumnIndexOrThrow(
                MediaStore.Video.Media.SIZE)));
        assertEquals("video/mp4", string(row, MediaStore.Video.Media.MIME_TYPE));
        assertTrue(row.getLong(row.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) >= 1000);
        assertTrue(row.getLong(row.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN)) > 0);
        // The first thumbnail in the recent shot grid must be the new video: its media id equals
        // the row's _ID.
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.recent_shot_grid);
        ThumbnailCache.MediaInfo newest =
                ((ThumbnailAdapter) grid.getAdapter()).getRecentThumbnailAt(0).getMediaInfo();
        assertEquals(row.getInt(row.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
                newest.mId);
        row.close();
    }

    /** The user presses and releases the camera key. */
    static void pressCaptureKey(CameraActivity activity) {
        // Called directly on the activity. The looper run that follows lets the recording start or
        // stop and update the views before the caller checks them.
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        activity.onKeyUp(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        Host.idle();
    }

    /** The recorder of the current controller (the device's MediaRecorder). */
    static MediaRecorder recorder(CameraActivity activity) {
        // Read by reflection, so the name must match the controller's field. The value comes from
        // whichever controller is current at the time of the call.
        return ReflectionHelpers.getField(activity.getControllerManager().getController(),
                "mMediaRecorder");
    }

    /**
     * Time passes while the started recorder writes its take to the output file, as the device's
     * recorder does (Robolectric's writes none).
     * @return the output file.
     */
    static File record(CameraActivity activity, int millis) throws IOException,
            InterruptedException {
        // The recorder must already have its output path set, so call this only after the press
        // that starts recording.
        File file = new File(shadowOf(recorder(activity)).getOutputPath());
        FileOutputStream out = new FileOutputStream(file);
        // 4096 zero bytes give the file a known length above zero for the size checks.
        out.write(new byte[4096]);
        out.close();
        // Each step sleeps 100 ms of real time and advances the main looper's clock by the same
        // 100 ms, so both background work and scheduled UI work move on. For 500 ms that is five
        // steps.
        for (int elapsed = 0; elapsed < millis; elapsed += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return file;
    }

    /** Waits for the background store and returns the only video row, moved to it. */
    static Cursor waitForVideoRow(CameraActivity activity) throws InterruptedException {
        // Up to 40 tries with a 50 ms sleep between them, about two seconds plus looper time,
        // before the test fails.
        for (int i = 0; i < 40; i++) {
            Host.idle();
            Cursor cursor = activity.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            assertNotNull(cursor);
            if (cursor.moveToFirst()) {
                // Exactly one video row is allowed; a second row would mean the recording was
                // stored twice.
                assertEquals(1, cursor.getCount());
                // Settles before returning, so work queued after the insert has run before the
                // caller checks it.
                Host.settle();
                return cursor;
            }
            // Closed only when it is empty. A returned cursor is the caller's to close.
            cursor.close();
            Thread.sleep(50);
        }
        throw new AssertionError("no video row was stored");
    }

    static String string(Cursor cursor, String column) {
        // getColumnIndexOrThrow fails on an unknown column, so a wrong column name fails the test.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
