/*
 * One launch from the launcher must open back camera 0 under CameraController. The preview must
 * run on the shadow camera, the camera window must be prepared with its surface shown, and the
 * handles of both drawers must be visible. setUp prepares the device's cameras and storage before
 * each test, and tearDown stops the activity.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.hardware.Camera;

import com.sonyericsson.android.camera.view.CameraWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class StartTest {

    private ActivityController<CameraActivity> mController;

    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void launcherIntentOpensBackCameraAndPreviewsInTheWindow() {
        mController = Host.start(CameraActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        CameraActivity activity = mController.get();
        ControllerManager manager = activity.getControllerManager();

        assertEquals(0, manager.getCameraId());
        assertEquals(CameraController.class, manager.getController().getClass());
        Camera camera = manager.getCameraDevice().getSemcExtentionCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        CameraWindow window = (CameraWindow) activity.findViewById(R.id.camera_window);
        // The surface view is checked as shown, and not only present, after the window reports it
        // is prepared.
        assertTrue(window.prepared());
        assertTrue(window.getSurfaceView().isShown());
        assertTrue(activity.findViewById(R.id.sliding_drawer_left)
                .findViewById(R.id.handle).isShown());
        assertTrue(activity.findViewById(R.id.sliding_drawer_right)
                .findViewById(R.id.handle).isShown());
    }
}
