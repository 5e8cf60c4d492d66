package com.sonyericsson.android.camera;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sonyericsson.android.camera.view.CameraWindow;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the device (a back and a front camera, a recording profile,
 * a mounted storage) and the display surface that the window's SurfaceView gets.
 */
final class Host {

    /** Screen the camera runs on: landscape 854x480 at mdpi. */
    static final String SCREEN = "w854dp-h480dp-land-mdpi";

    /**
     * The external storage of the device. As on a device, its path stays the same for the whole
     * run (RecentShotLoader reads it once, when its class loads) and DCIM lies under it.
     */
    static final File STORAGE = new File("target/device-storage").getAbsoluteFile();

    /** The media provider of the running test; the next test shuts it down. */
    private static HostMediaProvider sMediaProvider;

    private Host() {
    }

    /**
     * Gives the device its cameras, its recording profile, a mounted, empty storage with 4 GB
     * free, and its media provider.
     */
    static void prepareDevice() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        for (int id = 0; id < 2; id++) {
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH,
                    ShadowCamcorderProfile.createProfile(30, 2, 2, 6000000, 30, 640, 480, 3,
                            128000, 2, 48000, 1));
        }
        delete(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeStorage(4L * 1024 * 1024 * 1024);
        if (sMediaProvider != null) {
            sMediaProvider.shutdown();
        }
        sMediaProvider = Robolectric.setupContentProvider(HostMediaProvider.class,
                MediaStore.AUTHORITY);
    }

    /** The external storage (8 GB, in blocks of 4 KB) has this many bytes free. */
    static void setFreeStorage(long bytes) {
        int free = (int) (bytes / 4096);
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getParentFile();
        ShadowStatFs.registerStats(storage, 2 * 1024 * 1024, free, free);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Starts the activity from the intent, shows its window and runs what is queued. */
    static <T extends CameraActivity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        showSurface(controller.get());
        idle();
        return controller;
    }

    /** Ends the activity and lets its background work finish. */
    static void stop(ActivityController<? extends CameraActivity> controller) {
        controller.pause().stop().destroy();
        idle();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle();
    }

    /** The display creates the preview surface of the window. */
    static void showSurface(CameraActivity activity) {
        SurfaceView view = ((CameraWindow) activity.findViewById(R.id.camera_window))
                .getSurfaceView();
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        SurfaceHolder holder = new DisplayHolder(fake, view.getWidth(), view.getHeight());
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(),
                    view.getHeight());
        }
    }

    /**
     * Runs the main looper while background work (a store, a load) posts to it, until the
     * condition holds or five seconds have passed, and then until nothing more is posted.
     * @return whether the condition holds.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        settle();
        return condition.getAsBoolean();
    }

    /** Runs the main looper until nothing has been posted to it for 100 ms (at most 2 s). */
    static void settle() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 5 && i < 100; i++) {
            idle();
            Thread.sleep(20);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
        idle();
    }

    /** Runs the main looper until nothing is due, including delayed work that is due now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A surface holder of the display, with a real surface. */
    private static final class DisplayHolder implements SurfaceHolder {
        private final SurfaceHolder mFake;
        private final Surface mSurface = new Surface(new SurfaceTexture(0));
        private final Rect mFrame;

        DisplayHolder(SurfaceHolder fake, int width, int height) {
            mFake = fake;
            mFrame = new Rect(0, 0, width, height);
        }

        @Override public void addCallback(Callback callback) { mFake.addCallback(callback); }
        @Override public void removeCallback(Callback callback) { mFake.removeCallback(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public android.graphics.Canvas lockCanvas() { return null; }
        @Override public android.graphics.Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(android.graphics.Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return mFrame; }
        @Override public Surface getSurface() { return mSurface; }
    }
}
