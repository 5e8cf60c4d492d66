/*
 * Tests drive CameraActivity through DrawerUser, which changes settings, drags the drawer tab
 * open, presses keys and answers dialogs, and then read back the parameters of the camera the
 * activity holds. A test may start the activity several times. Each later start stops the previous
 * activity and power-cycles the device first, so a relaunch can only show a value the app stored
 * itself, not one left on the host camera. setUp gives the back camera its capabilities before
 * each test, and tearDown stops whichever activity is current.
 */
package com.sonyericsson.android.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.sonyericsson.android.camera.CameraConfigManager.CameraSettings;
import com.sonyericsson.android.camera.CameraConfigManager.VideoSettings;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the settings rest on: settings that a scene or a capturing mode fix leave the drawer and
 * reach the camera with the fixed value, and the reset dialog of the options menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class SettingsRulesTest {

    /**
     * The activity of the latest start. It is null until a test's first start, and start uses that
     * to tell a first launch from a relaunch.
     */
    private ActivityController<CameraActivity> mController;

    @Before
    public void setUp() {
        SettingsHost.prepareDevice();
    }

    @After
    public void tearDown() {
        // Stops only the activity of the last start, because start itself stopped every earlier
        // one.
        Host.stop(mController);
    }

    /**
     * Returns a DrawerUser bound to the new activity, so callers reassign their user after each
     * start; an older one still points at the stopped activity.
     */
    private DrawerUser start(String action) {
        if (mController != null) {
            Host.stop(mController);
            // Clears the camera parameters and sets up the capabilities again, so values asserted
            // after this start cannot come from the previous run's camera.
            SettingsHost.powerCycle();
        }
        mController = Host.start(CameraActivity.class, new Intent(action));
        return new DrawerUser(mController.get());
    }

    /**
     * Reads from the same camera object whose shadow previewing() asks, which is the one the
     * running controller set its values on.
     */
    private Camera.Parameters parameters() {
        return mController.get().getControllerManager().getCameraDevice()
                .getSemcExtentionCamera().getParameters();
    }

    private boolean previewing() {
        return shadowOf(mController.get().getControllerManager().getCameraDevice()
                .getSemcExtentionCamera()).isPreviewing();
    }

    /** The state of the current controller: Pause while a dialog covers it, else ViewFinder. */
    private String controllerState() {
        return mController.get().getControllerManager().getController().mCapturer.getState()
                .getClass().getSimpleName();
    }

    /**
     * The night scene forces white balance to auto and metering to center-weighted, and hides the
     * three settings. Going back to the auto scene brings back daylight and spot, which shows the
     * user's choices are kept rather than overwritten by the forced values.
     */
    @Test
    public void aSceneFixesFocusMeteringAndWhiteBalanceUntilItIsAutoAgain() {
        DrawerUser user = start(Intent.ACTION_MAIN);
        user.change(CameraSettings.WHITE_BALANCE, "daylight");
        user.change(CameraSettings.PHOTOMETRY, "spot");

        user.change(CameraSettings.SCENE, "night");
        assertEquals("night", parameters().getSceneMode());
        assertEquals("auto", parameters().getWhiteBalance());
        assertEquals("center-weighted", parameters().get("semc-metering-mode"));
        // The drawer is dragged open again before its list is read.
        user.dragTabOpen();
        assertFalse(user.shownSettings().contains(CameraSettings.FOCUS_MODE));
        assertFalse(user.shownSettings().contains(CameraSettings.WHITE_BALANCE));
        assertFalse(user.shownSettings().contains(CameraSettings.PHOTOMETRY));

        user.change(CameraSettings.SCENE, "auto");
        assertEquals("daylight", parameters().getWhiteBalance());
        assertEquals("spot", parameters().get("semc-metering-mode"));
        user.dragTabOpen();
        assertTrue(user.shownSettings().containsAll(Arrays.asList(CameraSettings.FOCUS_MODE,
                CameraSettings.WHITE_BALANCE, CameraSettings.PHOTOMETRY)));
    }

    /**
     * With smile detection, the drawer lists exactly these eight settings in this order: the smile
     * level appears and the self timer is gone. Back in NORMAL, the timer chosen earlier is on
     * again.
     */
    @Test
    public void smileDetectionOffersTheSmileLevelAndTurnsTheSelfTimerOff() {
        DrawerUser user = start(Intent.ACTION_MAIN);
        user.change(CameraSettings.SELF_TIMER, "SELFTIMER_ON");

        user.change(CameraSettings.CAPTURING_MODE, "SMILE_DETECTION");
        user.dragTabOpen();
        assertEquals(Arrays.asList(CameraSettings.CAPTURING_MODE, CameraSettings.RESOLUTION,
                CameraSettings.CAMERA_MODE, CameraSettings.SMILE_LEVEL, CameraSettings.FLASH,
                CameraSettings.TOUCH_CAPTURE, CameraSettings.GEO_TAG,
                CameraSettings.SHUTTER_SOUND), user.shownSettings());
        // Read from the controller directly, since the drawer no longer offers the self-timer
        // setting in this mode.
        assertFalse(mController.get().getControllerManager().getController().mIsSelfTimer);

        user.change(CameraSettings.CAPTURING_MODE, "NORMAL");
        assertTrue(mController.get().getControllerManager().getController().mIsSelfTimer);
        user.dragTabOpen();
        assertFalse(user.shownSettings().contains(CameraSettings.SMILE_LEVEL));
    }

    /**
     * Four launches. Settings are changed in the first. In the second, cancelling the reset dialog
     * keeps them. In the third, confirming restores the defaults on the running camera. The fourth
     * checks that the defaults were stored.
     */
    @Test
    public void resetOfTheOptionsMenuPausesTheControllerAndRestoresTheDefaults() {
        DrawerUser user = start(Intent.ACTION_MAIN);
        user.change(CameraSettings.WHITE_BALANCE, "daylight");
        user.change(CameraSettings.FLASH, "off");
        user.change(CameraSettings.RESOLUTION, "TWO_MP");
        user.tapCategory(CameraSettings.EXPOSURE_SETTING);
        user.slideEv("m1_3");

        // The next time the camera starts, the menu key opens the options menu.
        user = start(Intent.ACTION_MAIN);
        String reset = mController.get().getString(
                R.string.cam_strings_advanced_setting_reset_setting_txt);
        user.key(KeyEvent.KEYCODE_MENU);
        user.tapMenuItem(reset);
        // While the reset dialog covers it, the controller's capturer is in the Pause state.
        assertEquals("Pause", controllerState());
        // The negative button cancels, so the capturer returns to ViewFinder and the daylight
        // choice survives.
        DrawerUser.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ViewFinder", controllerState());
        assertEquals("daylight", parameters().getWhiteBalance());

        user = start(Intent.ACTION_MAIN);
        user.key(KeyEvent.KEYCODE_MENU);
        user.tapMenuItem(reset);
        DrawerUser.confirm();
        assertEquals("ViewFinder", controllerState());
        // The confirmed reset leaves the preview running.
        assertTrue(previewing());
        assertEquals("auto", parameters().getWhiteBalance());
        assertEquals("auto", parameters().getFlashMode());
        assertEquals(0, parameters().getExposureCompensation());
        // 3264x2448 is the first and largest picture size SettingsHost offers, so the TWO_MP
        // choice is gone.
        assertEquals("3264x2448", parameters().get("picture-size"));

        // After a power cycle, the defaults still hold, so the reset was saved and not only
        // applied to the camera.
        start(Intent.ACTION_MAIN);
        assertEquals("auto", parameters().getWhiteBalance());
        assertEquals("3264x2448", parameters().get("picture-size"));
    }

    /**
     * Photo and video keep separate white balances. A reset in video mode turns the video one
     * (cloudy-daylight) to auto, while the photo camera still starts with daylight.
     */
    @Test
    public void resetInVideoModeLeavesThePhotoSettings() {
        DrawerUser user = start(Intent.ACTION_MAIN);
        user.change(CameraSettings.WHITE_BALANCE, "daylight");
        user = start(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
        user.change(VideoSettings.WHITE_BALANCE, "cloudy-daylight");

        user = start(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
        user.key(KeyEvent.KEYCODE_MENU);
        user.tapMenuItem(mController.get().getString(
                R.string.cam_strings_advanced_setting_reset_setting_txt));
        DrawerUser.confirm();
        assertEquals("auto", parameters().getWhiteBalance());

        start(Intent.ACTION_MAIN);
        assertEquals("daylight", parameters().getWhiteBalance());
    }
}
