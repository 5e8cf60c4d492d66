/*
 * Checks the scene icon on the camera window while the capturing mode is scene recognition. setUp
 * starts the activity under the DeviceCamera shadow, finds the notification_scene image view and
 * switches the capturing mode. Each test then feeds scenes to the activity through
 * PhotoHost.reportScene. It reads the icon's visibility and the resource its drawable was made
 * from, and in one case the extension's scene callback.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scene recognition: a scene the camera extension recognises shows its icon on the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = PhotoHost.DeviceCamera.class)
public class SceneTest {

    private ActivityController<CameraActivity> mController;
    private CameraActivity mActivity;
    private ImageView mSceneIcon;

    @Before
    public void setUp() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        mActivity = mController.get();
        mSceneIcon = (ImageView) mActivity.findViewById(R.id.notification_scene);
        // The mode is set in setUp and the looper idles afterwards, so every test starts with
        // scene recognition already in effect.
        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.CAPTURING_MODE,
                "SCENE_RECOGNITION");
        Host.idle();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void recognisedSceneShowsItsIcon() {
        PhotoHost.reportScene(mActivity, "landscape", false);

        assertEquals(View.VISIBLE, mSceneIcon.getVisibility());
        // Robolectric's drawable shadow tells which resource the icon was created from, so the
        // check names the exact picture.
        assertEquals(R.drawable.cam_scenes_landscape_icn,
                shadowOf(mSceneIcon.getDrawable()).getCreatedFromResId());

        // A second known scene swaps the drawable while the icon stays as it was.
        PhotoHost.reportScene(mActivity, "night-portrait", false);
        assertEquals(R.drawable.cam_scenes_nightportrait_icn,
                shadowOf(mSceneIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unknownSceneHidesTheIcon() {
        // Another scene is reported first, so the unknown one arrives after an earlier report
        // rather than on a fresh window.
        PhotoHost.reportScene(mActivity, "night", false);

        PhotoHost.reportScene(mActivity, "fireworks", false);

        assertEquals(View.INVISIBLE, mSceneIcon.getVisibility());
        assertNull(mSceneIcon.getDrawable());
    }

    @Test
    public void leavingSceneRecognitionHidesTheIcon() {
        PhotoHost.reportScene(mActivity, "night", false);

        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.CAPTURING_MODE,
                "NORMAL");
        Host.idle();

        assertEquals(View.INVISIBLE, mSceneIcon.getVisibility());
        // Switching to NORMAL hides the icon and also takes the scene recognition callback off the
        // camera extension.
        assertNull(PhotoHost.extension(mActivity).getSceneRecognitionCallback());
    }
}
