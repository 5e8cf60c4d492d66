/*
 * Parameterized test with one row for each setting. A row holds a label, an intent action that
 * picks photo or video mode, a change made through DrawerUser, a probe that reads a string back
 * from the activity, and the expected string. The single test prepares the device through
 * SettingsHost, starts the activity, applies the change and checks the probe. It then stops the
 * activity, power-cycles the host, starts again with the same action and checks the probe once
 * more. Probes read camera parameters, controller fields, a view's visibility, or the recorder's
 * audio source.
 */
package com.sonyericsson.android.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.sonyericsson.android.camera.CameraConfigManager.CameraSettings;
import com.sonyericsson.android.camera.CameraConfigManager.VideoSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each setting changed the way a user does it (its button in the settings drawer, then its value
 * in the dialog) reaches the camera, and comes back from the stored settings when the activity
 * starts again on a camera that has forgotten it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class SettingsDialogsTest {

    /**
     * The intent action alone decides the mode: the plain main action opens photo mode, the video
     * camera action opens video mode.
     */
    private static final String PHOTO = Intent.ACTION_MAIN;
    private static final String VIDEO = MediaStore.INTENT_ACTION_VIDEO_CAMERA;

    /**
     * The name pattern uses the first element of each row, so each case is reported under its
     * label.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> settings() {
        return Arrays.asList(new Object[][] {
            row("ev slider", PHOTO, u -> {
                u.tapCategory(CameraSettings.EXPOSURE_SETTING);
                // The value name given to the slider and the exposure-compensation parameter it
                // must produce are written in different forms, and each is compared as it stands.
                u.slideEv("p2_3");
            }, parameter("exposure-compensation"), "2"),
            row("white balance", PHOTO, change(CameraSettings.WHITE_BALANCE, "daylight"),
                    parameter("whitebalance"), "daylight"),
            row("scene", PHOTO, change(CameraSettings.SCENE, "night"),
                    parameter("scene-mode"), "night"),
            row("flash", PHOTO, change(CameraSettings.FLASH, "red-eye"),
                    parameter("flash-mode"), "red-eye"),
            row("focus", PHOTO, change(CameraSettings.FOCUS_MODE, "MULTI"),
                    parameter("semc-focus-area"), "multi"),
            row("resolution", PHOTO, change(CameraSettings.RESOLUTION, "TWO_MP"),
                    parameter("picture-size"), "1632x1224"),
            row("metering", PHOTO, change(CameraSettings.PHOTOMETRY, "spot"),
                    parameter("semc-metering-mode"), "spot"),
            row("image stabiliser", PHOTO, change(CameraSettings.IMAGE_STABILIZER, "ON"),
                    parameter("semc-is"), "on"),
            row("self-timer", PHOTO, change(CameraSettings.SELF_TIMER, "SELFTIMER_2SECONDS"),
                    a -> String.valueOf(a.getControllerManager().getController().mIsSelfTimer),
                    "true"),
            row("smile level", PHOTO, u -> {
                // The capturing mode is switched to smile detection before the smile level is
                // chosen. The probe compares the controller's mSmileLevel with SMILE_SCORE_HIGH,
                // both as strings.
                u.change(CameraSettings.CAPTURING_MODE, "SMILE_DETECTION");
                u.change(CameraSettings.SMILE_LEVEL, "HIGH");
            }, a -> String.valueOf(a.getControllerManager().getController().mSmileLevel),
                    String.valueOf(CameraConfig.SMILE_SCORE_HIGH)),
            row("shutter sound", PHOTO, change(CameraSettings.SHUTTER_SOUND, "SOUND3"),
                    parameter("key-semc-ext-shuttersound"),
                    "/system/media/audio/ui/camera_click_3.ogg"),
            row("touch capture", PHOTO, change(CameraSettings.TOUCH_CAPTURE, "TOUCH_CAPTURE_ON"),
                    a -> String.valueOf(a.getControllerManager().getController().mIsTouchCapturing),
                    "true"),
            row("geotag", PHOTO, u -> {
                u.change(CameraSettings.GEO_TAG, "GEOTAG_ON");
                // The popup that explains the wireless and GPS location.
                ShadowAlertDialog.getLatestAlertDialog()
                        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // The popup's click is settled before the probe reads whether the GPS notification
                // icon is visible.
                DrawerUser.settle();
            }, a -> visibility(a.findViewById(R.id.notification_gps)), "visible"),
            row("video size", VIDEO, change(VideoSettings.VIDEO_SIZE, "QVGA"),
                    parameter("preview-size"), "320x240"),
            row("photo light", VIDEO, change(VideoSettings.PHOTO_LIGHT, "PHOTOLIGHT_ON"),
                    parameter("flash-mode"), "torch"),
            row("microphone", VIDEO, change(VideoSettings.MICROPHONE, "MIC_OFF"),
                    SettingsDialogsTest::recordedAudioSource, "none"),
        });
    }

    private final String mAction;
    private final Consumer<DrawerUser> mChange;
    /**
     * mProbe turns the running activity into a string, so every kind of check is compared with
     * mExpected by equality alone.
     */
    private final Function<CameraActivity, String> mProbe;
    private final String mExpected;
    /**
     * This is reassigned by the restart, so tearDown stops the second activity and not the first.
     */
    private ActivityController<CameraActivity> mController;

    public SettingsDialogsTest(String name, String action, Consumer<DrawerUser> change,
            Function<CameraActivity, String> probe, String expected) {
        mAction = action;
        mChange = change;
        mProbe = probe;
        mExpected = expected;
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void changedInItsDialogReachesTheCameraAndOutlivesARestart() {
        // The device is prepared inside the test rather than in a @Before method, and through
        // SettingsHost, which is also what powerCycle works on.
        SettingsHost.prepareDevice();
        mController = Host.start(CameraActivity.class, new Intent(mAction));
        mChange.accept(new DrawerUser(mController.get()));
        // The first probe shows the change reached the camera or controller in the running
        // activity.
        assertEquals(mExpected, mProbe.apply(mController.get()));

        Host.stop(mController);
        // The activity is stopped before the power cycle, so the second start begins from what was
        // stored and not from a running instance.
        SettingsHost.powerCycle();
        mController = Host.start(CameraActivity.class, new Intent(mAction));
        assertEquals(mExpected, mProbe.apply(mController.get()));
    }

    /**
     * The values are packed in constructor order, so a row's fields line up with the constructor's
     * parameters.
     */
    private static Object[] row(String name, String action, Consumer<DrawerUser> change,
            Function<CameraActivity, String> probe, String expected) {
        return new Object[] {name, action, change, probe, expected};
    }

    /**
     * The key is typed Object so that both CameraSettings and VideoSettings keys can pass through.
     */
    private static Consumer<DrawerUser> change(Object key, String value) {
        return u -> u.change(key, value);
    }

    private static Function<CameraActivity, String> parameter(String name) {
        // The probe reads the named key from the camera's current Parameters, so after the white
        // balance row parameter("whitebalance") must give "daylight".
        return a -> camera(a).getParameters().get(name);
    }

    private static Camera camera(CameraActivity activity) {
        return activity.getControllerManager().getCameraDevice().getSemcExtentionCamera();
    }

    private static String visibility(View view) {
        // Any visibility other than VISIBLE, INVISIBLE or GONE alike, reads as "hidden".
        return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }

    /** Records with the camera key and tells which audio source the recorder was given. */
    private static String recordedAudioSource(CameraActivity activity) {
        // Key down and then key up is sent, one full camera-key press, and settled before the
        // recorder is read.
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        activity.onKeyUp(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        DrawerUser.settle();
        // The recorder is read from the controller's private mMediaRecorder field by reflection,
        // and its shadow gives the audio source it was set to.
        MediaRecorder recorder = ReflectionHelpers.getField(
                activity.getControllerManager().getController(), "mMediaRecorder");
        int source = shadowOf(recorder).getAudioSource();
        // Only MIC counts as "mic"; any other source counts as "none".
        return source == MediaRecorder.AudioSource.MIC ? "mic" : "none";
    }
}
