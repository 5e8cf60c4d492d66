/*
 * Presses the volume keys on a CameraActivity started from the launcher and checks the smooth zoom
 * requests that reach the shadowed camera, along with the zoombar view. The PhotoHost.DeviceCamera
 * shadow records the requested target and the stop, and lets the test report zoom steps as the
 * camera would. Each report is followed by Host.idle so that it is delivered. setUp caches the
 * camera and the landscape zoombar, and tearDown stops the activity.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.content.res.Resources;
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
import static org.junit.Assert.assertTrue;

/**
 * Zoom: the volume keys start a smooth zoom of the camera, the zoombar follows the steps the
 * camera reports, and other keys wait until the zoom stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = PhotoHost.DeviceCamera.class)
public class ZoomTest {

    /** Zoom steps the camera extension stand-in publishes as semc-max-zoom. */
    private static final int MAX_ZOOM = 10;

    private ActivityController<CameraActivity> mController;
    private CameraActivity mActivity;
    private PhotoHost.DeviceCamera mCamera;
    private View mZoombar;

    @Before
    public void setUp() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        mActivity = mController.get();
        mCamera = PhotoHost.camera(mActivity);
        mZoombar = mActivity.findViewById(R.id.zoombar_landscape);
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void volumeKeyZoomsSmoothlyAndTheZoombarShowsTheStep() {
        PhotoHost.keyDown(mActivity, KeyEvent.KEYCODE_VOLUME_UP);
        // Volume up asks the camera for one smooth zoom straight to the top step, not for single
        // steps.
        assertEquals(MAX_ZOOM, mCamera.mSmoothZoomTarget);
        assertEquals(View.VISIBLE, mZoombar.getVisibility());

        // Reports step 3 of 10, not yet stopped.
        mCamera.reportZoom(3, false);
        Host.idle();
        // The thumb moves by negative scroll, in proportion to the step. With a range of 200 px,
        // step 3 gives -200 * 3 / 10 = -60.
        assertEquals(-thumbRange() * 3 / MAX_ZOOM, thumb().getScrollX());
        // The reported step is also kept in the config manager as ZOOM_STEP.
        assertEquals(3, mActivity.getCameraConfigManager()
                .getZoomStep(CameraConfigManager.CameraSettings.ZOOM_STEP));

        PhotoHost.keyUp(mActivity, KeyEvent.KEYCODE_VOLUME_UP);
        // Releasing the key must stop the zoom and hide the zoombar.
        assertTrue(mCamera.mSmoothZoomStopped);
        assertEquals(View.INVISIBLE, mZoombar.getVisibility());
    }

    @Test
    public void otherKeysAreIgnoredUntilTheZoomStops() throws Exception {
        PhotoHost.keyDown(mActivity, KeyEvent.KEYCODE_VOLUME_UP);
        mCamera.reportZoom(2, false);
        Host.idle();

        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        // Resets the target to -1 as a marker, so that any new smooth zoom request would overwrite
        // it.
        mCamera.mSmoothZoomTarget = -1;
        PhotoHost.keyDown(mActivity, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Gives an ignored shot time to be stored. No files and an unchanged -1 show that both
        // keys were ignored.
        PhotoHost.settle();
        assertEquals(0, PhotoHost.fileCount());
        assertEquals(-1, mCamera.mSmoothZoomTarget);

        // The camera reaches the step it was stopped at; the keys work again.
        mCamera.reportZoom(4, true);
        Host.idle();
        // Volume up is released after the stop, so the camera key now takes a picture.
        PhotoHost.keyUp(mActivity, KeyEvent.KEYCODE_VOLUME_UP);
        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        PhotoHost.waitForStored(mActivity, 1);
        assertEquals(1, PhotoHost.fileCount());
    }

    @Test
    public void zoomOutAtTheWideEndShowsTheZoombarWithoutZooming() {
        PhotoHost.keyDown(mActivity, KeyEvent.KEYCODE_VOLUME_DOWN);

        // At the wide end, zoom out requests no smooth zoom, so the target keeps its unset value
        // of -1.
        assertEquals(-1, mCamera.mSmoothZoomTarget);
        assertEquals(View.VISIBLE, mZoombar.getVisibility());
        // A scroll of 0 is the thumb's position at step 0.
        assertEquals(0, thumb().getScrollX());
        PhotoHost.keyUp(mActivity, KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    private View thumb() {
        return mZoombar.findViewById(R.id.zoom_landscape_indicator_base);
    }

    private int thumbRange() {
        Resources resources = mActivity.getResources();
        // The distance in pixels that the thumb can travel: the slider width minus the thumb
        // width.
        return resources.getDimensionPixelSize(R.dimen.zoom_slider_width_landscape)
                - resources.getDimensionPixelSize(R.dimen.zoom_thumb_width);
    }
}
