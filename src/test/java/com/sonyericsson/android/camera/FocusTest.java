/*
 * Checks touch focus and the macro indicator of CameraActivity under Robolectric with the
 * PhotoHost device camera. Each test sets the focus or capturing mode through the config manager,
 * then sends touches or scene reports through PhotoHost. Assertions read the centre AF rectangle's
 * private mRect and mIconResId fields by reflection and compare the camera parameters the device
 * received. Touches are given in screen coordinates, so both position helpers subtract the finder
 * surface's screen position before comparing.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Focus: a touch places the AF rectangle in touch focus mode and the rectangle shows the focus
 * result in its colour; the macro icon shows a subject in macro range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = PhotoHost.DeviceCamera.class)
public class FocusTest {

    /** A touch on the screen, right of and below the centre of the finder. */
    private static final int TOUCH_X = 600;
    private static final int TOUCH_Y = 300;

    private ActivityController<CameraActivity> mController;
    private CameraActivity mActivity;
    /**
     * The centre AF rectangle; its private mRect and mIconResId fields are what the assertions
     * read, so renaming them breaks this test.
     */
    private View mAfCenter;

    @Before
    public void setUp() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        mActivity = mController.get();
        mAfCenter = mActivity.findViewById(R.id.af_rectangle_center);
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void touchFocusPlacesTheAfRectangleAtTheTouchAndShowsTheFocusResult() {
        CameraConfigManager config = mActivity.getCameraConfigManager();
        config.set(CameraConfigManager.CameraSettings.FOCUS_MODE, "TOUCH_FOCUS");
        config.set(CameraConfigManager.CameraSettings.TOUCH_CAPTURE, "TOUCH_CAPTURE_ON");
        PhotoHost.pass(1000);

        // Only a press is sent; with touch capture on, it starts auto focus, and the rectangle's
        // colour then shows the result.
        PhotoHost.touch(mActivity, MotionEvent.ACTION_DOWN, TOUCH_X, TOUCH_Y);

        assertCenteredOnTouch();
        // The stand-in answers focused: the rectangle turns green.
        assertEquals(R.drawable.cam_focus_indicator_green_icn, iconOf(mAfCenter));
        assertEquals(View.VISIBLE, mAfCenter.getVisibility());
        assertDeviceFocusesOnTouch();
        // The cancel ends the held touch without a release.
        PhotoHost.touch(mActivity, MotionEvent.ACTION_CANCEL, TOUCH_X, TOUCH_Y);
    }

    @Test
    public void touchWithoutTouchCaptureOnlyMovesTheFocusArea() throws Exception {
        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.FOCUS_MODE,
                "TOUCH_FOCUS");
        PhotoHost.pass(1000);

        PhotoHost.touch(mActivity, MotionEvent.ACTION_DOWN, TOUCH_X, TOUCH_Y);
        // A full press and release with touch capture left at its default moves the focus area,
        // but the icon stays white.
        PhotoHost.touch(mActivity, MotionEvent.ACTION_UP, TOUCH_X, TOUCH_Y);
        // Settling lets any store work finish, so the zero file count below means no photo was
        // taken, not one still on its way.
        PhotoHost.settle();

        assertCenteredOnTouch();
        assertDeviceFocusesOnTouch();
        // No auto focus ran and no picture was taken.
        assertEquals(R.drawable.cam_focus_indicator_white_icn, iconOf(mAfCenter));
        assertEquals(0, PhotoHost.fileCount());
    }

    @Test
    public void macroRangeShowsTheMacroIconAndLeavingItHidesIt() {
        // Scene recognition mode is the mode in which scene reports are fed here to drive the
        // macro icon.
        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.CAPTURING_MODE,
                "SCENE_RECOGNITION");
        Host.idle();
        ImageView macro = (ImageView) mActivity.findViewById(R.id.macro_icon);

        // A scene report of auto with the macro flag set; the icon's source resource is checked
        // through the drawable's shadow.
        PhotoHost.reportScene(mActivity, "auto", true);
        assertTrue(macro.isShown());
        assertEquals(R.drawable.cam_scene_recog_macro_icn,
                shadowOf(macro.getDrawable()).getCreatedFromResId());

        PhotoHost.reportScene(mActivity, "auto", false);
        // Leaving macro range clears the drawable rather than changing the view's visibility.
        assertNull(macro.getDrawable());
    }

    /** The centre AF rectangle is centred on the touch, in the coordinates of the finder. */
    private void assertCenteredOnTouch() {
        // Screen position of the finder surface, used to turn the screen touch into finder
        // coordinates.
        int[] finder = new int[2];
        ((com.sonyericsson.android.camera.view.CameraWindow) mActivity.findViewById(
                R.id.camera_window)).getSurfaceView().getLocationOnScreen(finder);
        Rect rect = ReflectionHelpers.getField(mAfCenter, "mRect");
        // The centre is compared within one pixel, since an odd-sized rectangle's centre is
        // rounded.
        assertEquals(TOUCH_X - finder[0], rect.centerX(), 1);
        assertEquals(TOUCH_Y - finder[1], rect.centerY(), 1);
    }

    /** The device focuses on the touch, given in percent of the preview. */
    private void assertDeviceFocusesOnTouch() {
        int[] finder = new int[2];
        ((com.sonyericsson.android.camera.view.CameraWindow) mActivity.findViewById(
                R.id.camera_window)).getSurfaceView().getLocationOnScreen(finder);
        Camera.Parameters params = mActivity.getControllerManager().getCameraDevice()
                .getParameters();
        assertEquals("user", params.get("semc-focus-area"));
        // The device gets the touch as a percentage of a 640x480 preview, truncated by integer
        // division: with the finder at the screen's left edge, x 600 gives 60000 / 640 = 93.
        assertEquals((TOUCH_X - finder[0]) * 100 / 640, params.getInt("semc-user-focus-area-x"));
        assertEquals((TOUCH_Y - finder[1]) * 100 / 480, params.getInt("semc-user-focus-area-y"));
    }

    /**
     * Resource id of the icon a rectangle view currently draws, read from its private field.
     */
    private static int iconOf(View rectangle) {
        return ReflectionHelpers.getField(rectangle, "mIconResId");
    }
}
