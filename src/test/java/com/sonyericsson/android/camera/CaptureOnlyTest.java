/*
 * Robolectric tests for CameraActivityForCaptureOnly started with IMAGE_CAPTURE or VIDEO_CAPTURE
 * intents. A camera key press takes a shot; the activity stores it and finishes with a result for
 * the caller. The class-wide JpegCamera shadow makes takePicture call its callbacks at once with a
 * generated 640x480 JPEG. Storing runs on another thread, so awaitFinish alternates main-looper
 * idling with short sleeps until the activity finishes. Results are read through ShadowActivity,
 * and storedPath queries a returned content URI for its stored folder and file name.
 */
package com.sonyericsson.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: IMAGE_CAPTURE and VIDEO_CAPTURE launches of CameraActivityForCaptureOnly take one
 * photo or video and return it to the caller; back returns RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = CaptureOnlyTest.JpegCamera.class)
public class CaptureOnlyTest {

    /**
     * Size of the generated picture; the tests expect the returned small bitmap to be one eighth
     * of each side.
     */
    private static final int PICTURE_WIDTH = 640;
    private static final int PICTURE_HEIGHT = 480;

    /** The device camera: its picture callback delivers a 640x480 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera mCamera;

        /**
         * Calls the shutter, raw and JPEG callbacks synchronously in that order, skipping any that
         * are null; the raw callback gets null data.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, mCamera);
            }
            if (jpeg != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    // A new BufferedImage encoded by ImageIO gives real JPEG bytes that the
                    // activity can decode and store.
                    ImageIO.write(new BufferedImage(PICTURE_WIDTH, PICTURE_HEIGHT,
                            BufferedImage.TYPE_INT_RGB), "jpg", out);
                } catch (IOException e) {
                    // A failing in-memory write is turned into an error that fails the test.
                    throw new AssertionError(e);
                }
                jpeg.onPictureTaken(out.toByteArray(), mCamera);
            }
        }
    }

    private ActivityController<CameraActivityForCaptureOnly> mController;
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    private void start(Intent intent) {
        mController = Host.start(CameraActivityForCaptureOnly.class, intent);
        mActivity = mController.get();
    }

    private void pressCameraKey() {
        // Unlike the auto-off test this does not idle afterwards, so the callers' own loops drive
        // what the press starts.
        mActivity.onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        mActivity.onKeyUp(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
    }

    /** Runs the looper until the activity finishes, while the store thread works. */
    private void awaitFinish() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, before the assertion gives up.
        for (int i = 0; i < 100 && !mActivity.isFinishing(); i++) {
            Host.idle();
            Thread.sleep(50);
        }
        assertTrue(mActivity.isFinishing());
    }

    private String storedPath(Uri uri) {
        Cursor cursor = mActivity.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.RELATIVE_PATH,
                        MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        assertTrue(cursor.moveToFirst());
        // Joins RELATIVE_PATH and DISPLAY_NAME, for example "DCIM/100ANDRO/" and "DSC_0001.JPG".
        // The expected value requires the relative path to end with a slash.
        String path = cursor.getString(0) + cursor.getString(1);
        cursor.close();
        return path;
    }

    @Test
    public void imageCaptureReturnsUriAndSmallPicture() throws Exception {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        pressCameraKey();
        awaitFinish();

        ShadowActivity shadow = shadowOf(mActivity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The first shot in a fresh store is expected to be numbered 0001.
        assertEquals("DCIM/100ANDRO/DSC_0001.JPG", storedPath(result.getData()));
        Bitmap data = result.getParcelableExtra("data");
        // 640 / 8 = 80 and 480 / 8 = 60 pixels for the bitmap in the "data" extra.
        assertEquals(PICTURE_WIDTH / 8, data.getWidth());
        assertEquals(PICTURE_HEIGHT / 8, data.getHeight());
    }

    @Test
    public void imageCaptureWritesPictureToExtraOutput() throws Exception {
        // registerOutputStream makes the shadow resolver hand out this stream when the URI is
        // opened for writing, so the test can read back what the activity wrote.
        Uri output = Uri.parse("content://com.example.caller.files/picture.jpg");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(output, written);
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output));
        pressCameraKey();
        awaitFinish();

        ShadowActivity shadow = shadowOf(mActivity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The shot is also stored under DCIM, and the bytes written to EXTRA_OUTPUT must equal
        // that file exactly.
        File stored = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "100ANDRO/DSC_0001.JPG");
        byte[] picture = Files.readAllBytes(stored.toPath());
        assertTrue(picture.length > 0);
        assertArrayEquals(picture, written.toByteArray());
    }

    @Test
    public void unwritableExtraOutputCancels() throws Exception {
        // No stream is registered for this URI, and the test expects RESULT_CANCELED for it.
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.parse("content://com.example.gone/picture.jpg")));
        pressCameraKey();
        awaitFinish();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void videoCaptureReturnsVideoUri() throws Exception {
        start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        // A VIDEO_CAPTURE launch must open straight in the video controller.
        assertEquals(VideoController.class,
                mActivity.getControllerManager().getController().getClass());
        pressCameraKey();
        // About one second of idling and sleeping, 20 rounds of 50 ms, lets recording start before
        // the second press stops it.
        for (int i = 0; i < 20; i++) {
            Host.idle();
            Thread.sleep(50);
        }
        pressCameraKey();
        awaitFinish();

        ShadowActivity shadow = shadowOf(mActivity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri uri = shadow.getResultIntent().getData();
        // The URI string itself is the failure message.
        assertTrue(uri.toString(), uri.toString().startsWith(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void backReturnsCanceled() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // Back is pressed before any shot is taken.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }
}
