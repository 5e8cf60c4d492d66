package com.sonyericsson.android.camera;

import android.database.Cursor;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sonyericsson.cameraextension.CameraExtension;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the photo tests: a camera that takes a JPEG picture and is asked for smooth
 * zooms, the user's keys and touches, the results the camera extension reports, and what the
 * storage and the MediaStore hold afterwards.
 */
final class PhotoHost {

    /** The picture the camera takes: a JPEG start and end marker around a few bytes. */
    static final byte[] JPEG = {
        (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0x00, 0x10, 'J', 'F', 'I', 'F', 0x00,
        (byte) 0xFF, (byte) 0xD9
    };

    /** Shutter sound of the default shutter sound setting SOUND1. */
    static final String SHUTTER_SOUND_1 = "/system/media/audio/ui/camera_click.ogg";

    private PhotoHost() {
    }

    /**
     * The camera of the device: a picture is taken after takePicture returns (shutter, then the
     * raw callback without data, then the JPEG), and a smooth zoom is only recorded, its steps
     * are reported by the test through the zoom listener.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera mRealCamera;

        /** Shutter sound the camera was given when the last picture was taken. */
        String mShutterSoundAtCapture;
        /** Target of the last smooth zoom, -1 before the first. */
        int mSmoothZoomTarget = -1;
        /** True once a smooth zoom was stopped. */
        boolean mSmoothZoomStopped;

        @Implementation
        @Override
        protected void takePicture(final Camera.ShutterCallback shutter,
                final Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            mShutterSoundAtCapture = getParameters().get("key-semc-ext-shuttersound");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shutter.onShutter();
                    raw.onPictureTaken(null, mRealCamera);
                    jpeg.onPictureTaken(JPEG.clone(), mRealCamera);
                }
            });
        }

        @Implementation
        protected void startSmoothZoom(int value) {
            mSmoothZoomTarget = value;
        }

        @Implementation
        protected void stopSmoothZoom() {
            mSmoothZoomStopped = true;
        }

        /** The device reports a zoom step to the listener the program set on the camera. */
        void reportZoom(int value, boolean stopped) {
            Camera.OnZoomChangeListener listener =
                    ReflectionHelpers.getField(mRealCamera, "mZoomListener");
            listener.onZoomChange(value, stopped, mRealCamera);
        }
    }

    static DeviceCamera camera(CameraActivity activity) {
        return Shadow.extract(
                activity.getControllerManager().getCameraDevice().getSemcExtentionCamera());
    }

    /** The camera extension stand-in the program opened. */
    static CameraExtension extension(CameraActivity activity) {
        return ReflectionHelpers.getField(activity.getControllerManager().getCameraDevice(),
                "mCameraExtension");
    }

    /** The extension reports faces: one face at the given preview position and smile score. */
    static void reportFace(CameraActivity activity, int x, int y, int size, int smileScore) {
        CameraExtension.FaceDetectionResult.FaceData face =
                new CameraExtension.FaceDetectionResult.FaceData();
        face.smileScore = smileScore;
        face.position = new CameraExtension.Rect();
        face.position.x = x;
        face.position.y = y;
        face.position.width = size;
        face.position.height = size;
        CameraExtension.FaceDetectionResult result = new CameraExtension.FaceDetectionResult();
        result.faceNum = 1;
        result.indexOfSelectedFace = -1;
        result.faceData = new CameraExtension.FaceDetectionResult.FaceData[] {face};
        extension(activity).getFaceDetectionCallback().onFaceDetection(result);
        Host.idle();
    }

    /** The extension reports a recognised scene. */
    static void reportScene(CameraActivity activity, String scene, boolean isMacroRange) {
        CameraExtension.SceneRecognitionResult result =
                new CameraExtension.SceneRecognitionResult();
        result.sceneMode = scene;
        result.isMacroRange = isMacroRange;
        extension(activity).getSceneRecognitionCallback().onSceneModeChanged(result);
        Host.idle();
    }

    static void keyDown(CameraActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        Host.idle();
    }

    static void keyUp(CameraActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Host.idle();
    }

    static void press(CameraActivity activity, int keyCode) {
        keyDown(activity, keyCode);
        keyUp(activity, keyCode);
    }

    /** The user touches the screen at x, y. */
    static void touch(CameraActivity activity, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        Host.idle();
    }

    /** Time passes on the main looper, and what falls due runs. */
    static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The DCF folder pictures go to. */
    static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "100ANDRO");
    }

    static int fileCount() {
        String[] names = folder().list();
        return names == null ? 0 : names.length;
    }

    /** The MediaStore image rows, newest last. */
    static Cursor rows(CameraActivity activity) {
        return activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Images.Media._ID);
    }

    static int rowCount(CameraActivity activity) {
        Cursor cursor = rows(activity);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the main looper while the picture store works in the background, until the storage
     * holds the given number of pictures and the window has been told, or a bound is reached.
     */
    static void waitForStored(CameraActivity activity, int count) throws InterruptedException {
        // The results are posted to the main looper after the row is inserted.
        Host.waitFor(() -> fileCount() >= count && rowCount(activity) >= count);
    }

    /** Lets a store that was not asked for finish, so that its absence can be checked. */
    static void settle() throws InterruptedException {
        Host.settle();
    }
}
