/*
 * chooseShortcut builds CreateShortcutActivity as a launcher would, taps the row whose text equals
 * a label, and checks that the activity finishes with RESULT_OK and that label as the shortcut
 * name. It then returns the result intent. The tests take the shortcut intent from that result,
 * launch CameraActivity with it through Host.start, and check which controller and camera id the
 * ControllerManager picked. A test may create either activity or both, so tearDown stops each one
 * that exists.
 */
package com.sonyericsson.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.android.camera.front.FrontVideoController;
import com.sonyericsson.android.camera.shortcut.CreateShortcutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: CreateShortcutActivity lists the shortcut items and returns the shortcut of the chosen
 * one; CameraActivity opens the camera and type that a shortcut names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class ShortcutTest {

    private ActivityController<CreateShortcutActivity> mShortcut;
    private ActivityController<CameraActivity> mCamera;

    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    @After
    public void tearDown() {
        // The shortcut activity is taken through pause, stop and destroy by its controller, and
        // the camera activity is stopped through Host.
        if (mShortcut != null) {
            mShortcut.pause().stop().destroy();
        }
        if (mCamera != null) {
            Host.stop(mCamera);
        }
    }

    /** The launcher asks for a shortcut and the user taps the row with this label. */
    private Intent chooseShortcut(int label) {
        mShortcut = Robolectric.buildActivity(CreateShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup();
        CreateShortcutActivity activity = mShortcut.get();
        ListView list = activity.getListView();
        View row = null;
        // Only the rows the ListView currently has as children are searched. If several match, the
        // last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Each row's label sits in the view tagged "create_shortcut_text".
            TextView text = (TextView) child.findViewWithTag("create_shortcut_text");
            if (activity.getString(label).equals(text.getText().toString())) {
                row = child;
            }
        }
        // If no row had the label, row is still null here and the tap throws, which ends the test.
        tap(activity.getWindow().getDecorView(), row);
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(activity.getString(label), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        return result;
    }

    /**
     * Taps the center of view. For example, a 480x96 view at screen position (0, 200) is pressed
     * at (240, 248), with the up event 80 ms after the down. The main looper then runs for one
     * second so the click and the finish take effect.
     */
    private static void tap(View screen, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The front-video shortcut names CameraActivity and the front-video icon, and launching it
     * gives the front video controller on camera 1.
     */
    @Test
    public void frontVideoShortcutOpensFrontCameraInVideo() {
        Intent result = chooseShortcut(R.string.cam_strings_shortcut_front_video_txt);
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(CameraActivity.class.getName(), shortcut.getComponent().getClassName());
        Intent.ShortcutIconResource icon =
                result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getResourceName(
                R.drawable.cam_application_shortcut_front_video_icn), icon.resourceName);

        mCamera = Host.start(CameraActivity.class, shortcut);
        ControllerManager manager = mCamera.get().getControllerManager();
        assertEquals(FrontVideoController.class, manager.getController().getClass());
        assertEquals(1, manager.getCameraId());
    }

    /**
     * A front still session is opened and closed first, so the main photo shortcut must choose
     * back camera 0 itself rather than reopen the last camera used.
     */
    @Test
    public void mainPhotoShortcutOpensBackCameraAfterFrontSession() {
        Host.stop(Host.start(CameraActivity.class,
                new Intent(CameraActivity.ACTION_FRONT_STILL_IMAGE_CAMERA)));

        Intent result = chooseShortcut(R.string.cam_strings_shortcut_main_photo_txt);
        mCamera = Host.start(CameraActivity.class,
                (Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        ControllerManager manager = mCamera.get().getControllerManager();
        assertEquals(CameraController.class, manager.getController().getClass());
        assertEquals(0, manager.getCameraId());
    }

    /**
     * The device has only the back camera, at id 0, and has the 3D camera package installed. In
     * that setup the panorama row exists, and its shortcut points at that package's activity with
     * capturing mode "3D_panorama".
     */
    @Test
    public void panoramaShortcutOfOneCameraDeviceLaunches3DCamera() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        PackageInfo camera3d = new PackageInfo();
        camera3d.packageName = CameraConfig.PACKAGE_3D_CAMERA;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .installPackage(camera3d);

        Intent result = chooseShortcut(R.string.cam_3d_strings_3d_sweep_panorama_txt);
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.sonyericsson.android.camera3d.CameraActivity",
                shortcut.getComponent().getClassName());
        assertEquals("3D_panorama",
                shortcut.getStringExtra("com.sonyericsson.camera.intent.extra.CAPTURING_MODE"));
    }
}
