/*
 * The tests act only by touch. find walks the shown view tree for a SettingsButton, drawer buttons
 * are looked up by label text and dialog buttons by their value tag, and tap presses the center of
 * the button through the decor view. After each switch, the tests read the class of the
 * ControllerManager's current controller, its camera id, and whether the shadow camera is
 * previewing. The labels the drawer shows are checked as well.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.android.camera.front.FrontCameraController;
import com.sonyericsson.android.camera.front.FrontVideoController;
import com.sonyericsson.android.camera.view.settings.SettingsButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the photo/video switch of the capturing-mode dialog and the front/back switch of the
 * camera-mode button, driven by touches on the settings drawer and its dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class SwitchTest {

    /**
     * Holds CameraActivity or CameraActivityForCaptureOnly, depending on the start used, hence the
     * wildcard type.
     */
    private ActivityController<? extends CameraActivity> mController;
    /**
     * The activity whose window find and tap search and touch.
     */
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    private void start() {
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        mActivity = mController.get();
    }

    private void startCaptureOnly(String action) {
        mController = Host.start(CameraActivityForCaptureOnly.class, new Intent(action));
        mActivity = mController.get();
    }

    /**
     * No 3D package is installed here, so the dialog has no panorama button. Video keeps camera 0
     * previewing and replaces the resolution setting with video size. NORMAL brings back the still
     * camera.
     */
    @Test
    public void capturingModeDialogSwitchesToVideoAndBackToPhoto() {
        start();
        tapLabel(R.string.cam_strings_capturing_mode_txt);
        assertNull(button("PANORAMA_3D"));
        tap(button("CHANGE_MODE_IN_VIDEO"));

        // The manager is read once and reused after later switches; only the controller it returns
        // changes.
        ControllerManager manager = mActivity.getControllerManager();
        assertEquals(VideoController.class, manager.getController().getClass());
        assertEquals(0, manager.getCameraId());
        assertTrue(shadowOf(manager.getCameraDevice().getSemcExtentionCamera()).isPreviewing());
        assertNotNull(labelled(R.string.cam_strings_video_size_txt));
        assertNull(labelled(R.string.cam_strings_resolution_txt));

        tapLabel(R.string.cam_strings_capturing_mode_txt);
        tap(button("NORMAL"));

        assertEquals(CameraController.class, manager.getController().getClass());
        assertEquals(CameraConfig.CAMERATYPE_STILL_CAMERA, mActivity.getCurrentCameraType());
        assertNotNull(labelled(R.string.cam_strings_resolution_txt));
    }

    /**
     * Each tap on the camera switch flips between camera 1 under the front controller and camera 0
     * under CameraController.
     */
    @Test
    public void switchCameraOpensFrontCameraAndBackAgain() {
        start();
        tapLabel(R.string.cam_strings_camera_switch_txt);

        ControllerManager manager = mActivity.getControllerManager();
        assertEquals(FrontCameraController.class, manager.getController().getClass());
        assertEquals(1, manager.getCameraId());
        assertTrue(shadowOf(manager.getCameraDevice().getSemcExtentionCamera()).isPreviewing());

        tapLabel(R.string.cam_strings_camera_switch_txt);

        assertEquals(CameraController.class, manager.getController().getClass());
        assertEquals(0, manager.getCameraId());
    }

    /**
     * A switch made while in video leads to the front video controller, not the front still one.
     */
    @Test
    public void switchCameraInVideoOpensFrontVideo() {
        start();
        tapLabel(R.string.cam_strings_capturing_mode_txt);
        tap(button("CHANGE_MODE_IN_VIDEO"));
        tapLabel(R.string.cam_strings_camera_switch_txt);

        ControllerManager manager = mActivity.getControllerManager();
        assertEquals(FrontVideoController.class, manager.getController().getClass());
        assertEquals(1, manager.getCameraId());
    }

    /**
     * With the 3D package installed, the panorama button starts that package's activity with
     * capturing mode "3D_panorama" and finishes this one.
     */
    @Test
    public void panoramaOfCapturingModeDialogLaunches3DCamera() {
        PackageInfo camera3d = new PackageInfo();
        camera3d.packageName = CameraConfig.PACKAGE_3D_CAMERA;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .installPackage(camera3d);
        start();
        tapLabel(R.string.cam_strings_capturing_mode_txt);
        tap(button("PANORAMA_3D"));

        Intent launched = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.sonyericsson.android.camera3d.CameraActivity",
                launched.getComponent().getClassName());
        assertEquals("3D_panorama",
                launched.getStringExtra("com.sonyericsson.camera.intent.extra.CAPTURING_MODE"));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void imageCaptureLaunchOffersNoVideo() {
        // An image-capture launch offers the NORMAL mode but no video button, and a video-capture
        // launch offers the reverse.
        startCaptureOnly(MediaStore.ACTION_IMAGE_CAPTURE);
        tapLabel(R.string.cam_strings_capturing_mode_txt);

        assertNotNull(button("NORMAL"));
        assertNull(button("CHANGE_MODE_IN_VIDEO"));
    }

    @Test
    public void videoCaptureLaunchOffersOnlyVideo() {
        startCaptureOnly(MediaStore.ACTION_VIDEO_CAPTURE);
        tapLabel(R.string.cam_strings_capturing_mode_txt);

        assertNotNull(button("CHANGE_MODE_IN_VIDEO"));
        assertNull(button("NORMAL"));
    }

    /** The user taps the settings drawer button with this label. */
    private void tapLabel(int label) {
        View button = labelled(label);
        // The label string is the failure message, so a missing button is named in the report.
        assertNotNull(mActivity.getString(label), button);
        tap(button);
    }

    private View labelled(int label) {
        return find(mActivity.getWindow().getDecorView(), null, mActivity.getString(label));
    }

    /** The shown dialog button of this value. */
    private View button(String value) {
        return find(mActivity.getWindow().getDecorView(), value, null);
    }

    /**
     * Searches depth first and returns the first match. A view that is not shown ends the search
     * of its branch, so buttons of closed drawers or dismissed dialogs are skipped. A
     * SettingsButton is matched as a whole and its children are not searched. A tag, when given,
     * decides the match; otherwise the label does, so one of the two must be non-null.
     */
    private static View find(View view, Object tag, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof SettingsButton) {
            boolean match = (tag != null) ? tag.equals(view.getTag()) : label.equals(text(view));
            return match ? view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), tag, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first TextView text found depth first, or null if the view holds none, in which
     * case the label does not match.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = text(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** A finger taps the middle of the view; the screen then runs its animations. */
    private void tap(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        // The touch goes to the decor view, so the window's own dispatch finds the target at those
        // coordinates.
        View screen = mActivity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
