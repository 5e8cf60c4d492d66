/*
 * Checks the settings drawer by driving it through DrawerUser. setUp prepares the device through
 * SettingsHost. Each test starts the activity with a photo or video action through start, which
 * keeps the controller for tearDown. The tests compare the drawer state with the half and full
 * constants, and check the ordered list of settings shown, the icons, and which dialog a tap
 * opens. The last test clears the shadow camera info and prepares the host again before starting,
 * so the camera offers a single resolution.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.sonyericsson.android.camera.CameraConfigManager.CameraSettings;
import com.sonyericsson.android.camera.CameraConfigManager.VideoSettings;
import com.sonyericsson.android.camera.view.settings.SettingsDialogCameraMode;
import com.sonyericsson.android.camera.view.settings.SettingsDialogCapturingMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings drawer (job 10): how it opens, what it shows in photo and video mode, and what a
 * tap on one of its settings opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class SettingsDrawerTest {

    /**
     * drawerState() is compared with these two values; the drawer starts at DRAWER_HALF and
     * dragging the tab takes it to DRAWER_FULL.
     */
    private static final int DRAWER_HALF = 3;
    private static final int DRAWER_FULL = 5;

    private ActivityController<CameraActivity> mController;

    @Before
    public void setUp() {
        SettingsHost.prepareDevice();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    private DrawerUser start(String action) {
        // The controller is stored so that tearDown stops whichever activity the test started.
        mController = Host.start(CameraActivity.class, new Intent(action));
        return new DrawerUser(mController.get());
    }

    @Test
    public void tabOpensTheDrawerAndAValueTappedInADialogReachesTheCamera() {
        DrawerUser user = start(Intent.ACTION_MAIN);
        assertEquals(DRAWER_HALF, user.drawerState());
        // Half open, the drawer shows five settings. Fully open, it shows fourteen that begin with
        // the same five in the same order.
        assertEquals(Arrays.asList(CameraSettings.CAPTURING_MODE, CameraSettings.RESOLUTION,
                CameraSettings.CAMERA_MODE, CameraSettings.SCENE, CameraSettings.FLASH),
                user.shownSettings());

        user.dragTabOpen();
        assertEquals(DRAWER_FULL, user.drawerState());
        assertEquals(Arrays.asList(CameraSettings.CAPTURING_MODE, CameraSettings.RESOLUTION,
                CameraSettings.CAMERA_MODE, CameraSettings.SCENE, CameraSettings.FLASH,
                CameraSettings.SELF_TIMER, CameraSettings.FOCUS_MODE,
                CameraSettings.EXPOSURE_SETTING, CameraSettings.WHITE_BALANCE,
                CameraSettings.PHOTOMETRY, CameraSettings.TOUCH_CAPTURE,
                CameraSettings.IMAGE_STABILIZER, CameraSettings.GEO_TAG,
                CameraSettings.SHUTTER_SOUND), user.shownSettings());
        // Before the change the icon is the auto white balance one, so the later daylight icon
        // proves the icon follows the chosen value.
        assertEquals(R.drawable.cam_adv_set_w_balance_auto_icn,
                user.iconOf(CameraSettings.WHITE_BALANCE));

        user.tapCategory(CameraSettings.WHITE_BALANCE);
        user.tapValue("daylight");
        DrawerUser.settle();

        assertEquals("daylight", mController.get().getControllerManager().getCameraDevice()
                .getSemcExtentionCamera().getParameters().getWhiteBalance());
        // Choosing a value closes the dialog. The drawer is then opened again to read the updated
        // icon.
        assertNull(user.openDialog());
        user.dragTabOpen();
        assertEquals(R.drawable.cam_adv_set_w_balance_daylight_icn,
                user.iconOf(CameraSettings.WHITE_BALANCE));
    }

    @Test
    public void menuKeyClosesAndOpensTheDrawerOnceTheDrawerHasBeenTouched() {
        DrawerUser user = start(Intent.ACTION_MAIN);
        // The tab is dragged first, since the menu key is only expected to toggle the drawer after
        // it has been touched.
        user.dragTabOpen();

        // Each menu press flips between half and full.
        user.key(KeyEvent.KEYCODE_MENU);
        assertEquals(DRAWER_HALF, user.drawerState());
        user.key(KeyEvent.KEYCODE_MENU);
        assertEquals(DRAWER_FULL, user.drawerState());
    }

    @Test
    public void videoModeDrawerShowsTheVideoSettings() {
        DrawerUser user = start(MediaStore.INTENT_ACTION_VIDEO_CAMERA);

        user.dragTabOpen();

        // Video mode shows fourteen settings as well. It has its own set, with video size, photo
        // light and microphone, in an order different from photo mode.
        assertEquals(Arrays.asList(VideoSettings.CAPTURING_MODE, VideoSettings.SCENE,
                VideoSettings.VIDEO_SIZE,
                VideoSettings.CAMERA_MODE, VideoSettings.FOCUS_MODE, VideoSettings.PHOTO_LIGHT,
                VideoSettings.EXPOSURE_SETTING, VideoSettings.WHITE_BALANCE,
                VideoSettings.PHOTOMETRY, VideoSettings.TOUCH_CAPTURE, VideoSettings.SELF_TIMER,
                VideoSettings.IMAGE_STABILIZER, VideoSettings.MICROPHONE,
                VideoSettings.SHUTTER_SOUND), user.shownSettings());
        assertEquals(R.drawable.cam_adv_settings_microphone_on_icn,
                user.iconOf(VideoSettings.MICROPHONE));
    }

    @Test
    public void capturingModeAndCameraModeButtonsOpenTheirDialogs() {
        DrawerUser user = start(Intent.ACTION_MAIN);

        user.tapCategory(CameraSettings.CAPTURING_MODE);
        assertTrue(user.openDialog() instanceof SettingsDialogCapturingMode);
        for (String mode : new String[] {
                "NORMAL", "SCENE_RECOGNITION", "SMILE_DETECTION", "CHANGE_MODE_IN_VIDEO"}) {
            // Each capturing mode has to be found among the dialog's shown views by its value
            // name.
            assertNotNull(mode, DrawerUser.findShown(user.openDialog(), mode));
        }
        // The back key closes the open dialog and leaves no dialog behind.
        user.key(KeyEvent.KEYCODE_BACK);
        assertNull(user.openDialog());

        // The camera-mode button is pressed through categoryButton after the drawer is fully
        // opened, rather than through tapCategory.
        user.dragTabOpen();
        user.press(user.categoryButton(CameraSettings.CAMERA_MODE));
        assertTrue(user.openDialog() instanceof SettingsDialogCameraMode);
        // What the dialog starts, the switch to the other camera, is not this test's business.
        DrawerUser.settle();
    }

    @Test
    public void aSettingWithOneValueOpensNoDialog() {
        // The host's default camera takes only VGA pictures.
        org.robolectric.shadows.ShadowCamera.clearCameraInfo();
        Host.prepareDevice();
        DrawerUser user = start(Intent.ACTION_MAIN);

        user.tapCategory(CameraSettings.RESOLUTION);

        // With a single resolution, a tap opens no dialog, the settings report no open dialog, and
        // the drawer stays half open.
        assertNull(user.openDialog());
        assertFalse(user.settings().isDialogOpen());
        assertEquals(DRAWER_HALF, user.drawerState());
    }
}
