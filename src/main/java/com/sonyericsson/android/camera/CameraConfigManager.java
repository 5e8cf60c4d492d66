package com.sonyericsson.android.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.provider.MediaStore;

import com.sonyericsson.android.camera.view.settings.SettingsController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * The settings model of the photo and video modes.
 * <p>
 * Every setting is a string value. The values chosen by the user are kept per mode (photo and
 * video), persisted in SharedPreferences and applied to the current controller of the
 * ControllerManager. What get() returns is the value in effect: a value that the current
 * capturing mode or scene fixes (the same pins as SettingsResources.getGrayedResourceId) reads
 * as the fixed value, and in front camera mode a setting that the front camera does not offer
 * reads as the front camera default. The stored choice is kept and comes back when the pin goes
 * away.
 * <p>
 * CAMERA_MODE is one value shared by both modes; ControllerManager stores it when it switches
 * the camera and CameraActivity reads it to open the camera at start. ZOOM_STEP is kept in memory
 * only.
 */
public class CameraConfigManager {

    private static final String TAG = "CameraConfigManager";

    /**
     * Settings of the photo mode. The declaration order is the order in which
     * CameraController.applyAllCameraSettings applies them: the capturing mode and the scene come
     * before the focus mode, which reads them, and PHOTO_LIGHT comes after FLASH so that the
     * photo light wins when both write the flash mode.
     */
    public enum CameraSettings {
        CAMERA_MODE,
        CAPTURING_MODE,
        RESOLUTION,
        SCENE,
        FLASH,
        PHOTO_LIGHT,
        SELF_TIMER,
        FOCUS_MODE,
        EXPOSURE_SETTING,
        WHITE_BALANCE,
        PHOTOMETRY,
        TOUCH_CAPTURE,
        IMAGE_STABILIZER,
        GEO_TAG,
        GEO_TAG_DIALOG,
        SHUTTER_SOUND,
        SMILE_LEVEL,
        RESET_SETTINGS,
        ZOOM_STEP
    }

    /**
     * Settings of the video mode, in the order VideoController.applyAllVideoSettings applies
     * them.
     */
    public enum VideoSettings {
        CAMERA_MODE,
        CAPTURING_MODE,
        VIDEO_SIZE,
        VIDEO_FORMAT,
        SCENE,
        FOCUS_MODE,
        PHOTO_LIGHT,
        EXPOSURE_SETTING,
        WHITE_BALANCE,
        PHOTOMETRY,
        TOUCH_CAPTURE,
        SELF_TIMER,
        IMAGE_STABILIZER,
        MICROPHONE,
        SHUTTER_SOUND,
        RESET_SETTINGS,
        ZOOM_STEP
    }

    /**
     * Listener told about every setting that changes.
     */
    public interface SettingsListener {
        /**
         * @param key the CameraSettings or VideoSettings key that changed.
         * @param value the new value.
         * @param finish false while more changes of the same batch follow, true for the last one.
         */
        void onSettingsChanged(Object key, String value, boolean finish);
    }

    /**
     * Name of the SharedPreferences file.
     */
    private static final String PREFERENCES_NAME = "camera_settings";

    /**
     * Key prefixes in the SharedPreferences file: one entry per setting and mode, and one per
     * settings menu order.
     */
    private static final String KEY_PREFIX_CAMERA = "camera_";
    private static final String KEY_PREFIX_VIDEO = "video_";
    private static final String KEY_PREFIX_CAMERA_ORDER = "camera_order_";
    private static final String KEY_PREFIX_VIDEO_ORDER = "video_order_";
    private static final String KEY_LAST_DRAWER_STATE = "last_drawer_state";
    private static final String KEY_CAMERA_MODE = "camera_mode";

    private static final String CAMERA_MODE_MAIN = "MAIN";
    private static final String CAMERA_MODE_FRONT = "FRONT";

    private static final String CAPTURING_MODE_NORMAL = "NORMAL";
    private static final String CAPTURING_MODE_SCENE_RECOGNITION = "SCENE_RECOGNITION";
    private static final String CAPTURING_MODE_SMILE_DETECTION = "SMILE_DETECTION";
    private static final String CAPTURING_MODE_VIDEO = "CHANGE_MODE_IN_VIDEO";

    private static final String SCENE_AUTO = "auto";

    private static final String FOCUS_MODE_SINGLE = "SINGLE";
    private static final String FOCUS_MODE_MULTI = "MULTI";
    private static final String FOCUS_MODE_INFINITY = "INFINITY";
    private static final String FOCUS_MODE_MACRO = "MACRO";
    private static final String FOCUS_MODE_FACE_DETECTION = "FACE_DETECTION";
    private static final String FOCUS_MODE_TOUCH_FOCUS = "TOUCH_FOCUS";

    private static final String EV_ZERO = "zero";
    private static final String WHITE_BALANCE_AUTO = "auto";
    private static final String PHOTOMETRY_CENTER_WEIGHTED = "center-weighted";
    private static final String SELFTIMER_OFF = "SELFTIMER_OFF";
    private static final String PHOTOLIGHT_ON = "PHOTOLIGHT_ON";
    private static final String PHOTOLIGHT_OFF = "PHOTOLIGHT_OFF";
    private static final String TOUCH_CAPTURE_ON = "TOUCH_CAPTURE_ON";
    private static final String TOUCH_CAPTURE_OFF = "TOUCH_CAPTURE_OFF";
    private static final String GEOTAG_ON = "GEOTAG_ON";
    private static final String GEOTAG_OFF = "GEOTAG_OFF";
    private static final String MIC_ON = "MIC_ON";
    private static final String ON = "ON";
    private static final String OFF = "OFF";

    private static final String VIDEO_SIZE_MMS = "MMS";

    /**
     * Exposure values from minus to plus in 1/3 EV steps, with "zero" in the centre.
     */
    private static final String[] sEvValues = {
        "m6_3", "m5_3", "m4_3", "m3_3", "m2_3", "m1_3",
        "zero",
        "p1_3", "p2_3", "p3_3", "p4_3", "p5_3", "p6_3"
    };

    /**
     * Photo resolutions by falling size. They are CameraConfig size map keys; updateMainResolution
     * ValueMap replaces the list of the main camera with the recommended one of the device.
     */
    private static final List<String> sPhotoResolutions = Arrays.asList(
            "EIGHT_MP", "SIX_MP", "FIVE_MP", "THREE_MP_16_VS_9", "TWO_MP", "FULL_HD", "VGA");
    private static final List<String> sVideoSizes = Arrays.asList(
            "HD", "FWVGA", "VGA", "QVGA", VIDEO_SIZE_MMS);
    private static final List<String> sVideoFormats = Arrays.asList("VIDEO_FORMAT_MPEG4");
    private static final List<String> sCameraModes = Arrays.asList(
            CAMERA_MODE_MAIN, CAMERA_MODE_FRONT);
    private static final List<String> sCapturingModes = Arrays.asList(
            CAPTURING_MODE_NORMAL, CAPTURING_MODE_SCENE_RECOGNITION,
            CAPTURING_MODE_SMILE_DETECTION, CAPTURING_MODE_VIDEO);
    /**
     * Capturing modes of the 3D camera application; offered when it is installed and never
     * stored, the capturing mode dialog launches that application for them.
     */
    private static final List<String> sCapturingModes3d = Arrays.asList(
            "PANORAMA_3D", "MULTI_ANGLE", "PANORAMA_2D");
    private static final List<String> sPhotoScenes = Arrays.asList(
            SCENE_AUTO, "portrait", "landscape", "night", "night-portrait", "snow", "sports",
            "party", "document");
    private static final List<String> sVideoScenes = Arrays.asList(
            SCENE_AUTO, "portrait", "landscape", "night", "snow", "sports", "party");
    private static final List<String> sFlashModes = Arrays.asList(
            Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_RED_EYE);
    private static final List<String> sPhotoLights = Arrays.asList(PHOTOLIGHT_ON, PHOTOLIGHT_OFF);
    private static final List<String> sSelfTimers = Arrays.asList(
            "SELFTIMER_ON", "SELFTIMER_2SECONDS", SELFTIMER_OFF);
    private static final List<String> sFocusModes = Arrays.asList(
            FOCUS_MODE_SINGLE, FOCUS_MODE_MULTI, FOCUS_MODE_MACRO, FOCUS_MODE_FACE_DETECTION,
            FOCUS_MODE_INFINITY, FOCUS_MODE_TOUCH_FOCUS);
    private static final List<String> sWhiteBalances = Arrays.asList(
            WHITE_BALANCE_AUTO, "incandescent", "fluorescent", "daylight", "cloudy-daylight");
    private static final List<String> sPhotometries = Arrays.asList(
            PHOTOMETRY_CENTER_WEIGHTED, "frame-average", "spot");
    private static final List<String> sTouchCaptures = Arrays.asList(
            TOUCH_CAPTURE_ON, TOUCH_CAPTURE_OFF);
    private static final List<String> sOnOff = Arrays.asList(ON, OFF);
    private static final List<String> sGeoTags = Arrays.asList(GEOTAG_ON, GEOTAG_OFF);
    private static final List<String> sShutterSounds = Arrays.asList(
            "SOUND1", "SOUND2", "SOUND3", "SOUNDNON");
    private static final List<String> sSmileLevels = Arrays.asList("HIGH", "MIDDLE", "LOW");
    private static final List<String> sMicrophones = Arrays.asList(MIC_ON, "MIC_OFF");

    /**
     * Device focus modes that give auto focus, for the focus values that focus on a subject.
     */
    private static final List<String> sAutoFocusModes = Arrays.asList(
            Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

    /**
     * Photo settings kept in SharedPreferences per mode. CAMERA_MODE is kept once for both modes,
     * ZOOM_STEP in memory only, RESET_SETTINGS has no value.
     */
    private static final EnumSet<CameraSettings> sPersistentCameraSettings = EnumSet.range(
            CameraSettings.CAPTURING_MODE, CameraSettings.SMILE_LEVEL);
    /**
     * Video settings kept in SharedPreferences. The video capturing mode is always
     * CHANGE_MODE_IN_VIDEO.
     */
    private static final EnumSet<VideoSettings> sPersistentVideoSettings = EnumSet.range(
            VideoSettings.VIDEO_SIZE, VideoSettings.SHUTTER_SOUND);

    /**
     * Photo settings the front camera offers (SettingsController's front order lists them
     * first). Any other photo setting reads as the front camera default in front camera mode.
     * GEO_TAG_DIALOG is no camera property and is shared.
     */
    private static final EnumSet<CameraSettings> sFrontCameraSettings = EnumSet.of(
            CameraSettings.CAMERA_MODE, CameraSettings.SELF_TIMER, CameraSettings.TOUCH_CAPTURE,
            CameraSettings.IMAGE_STABILIZER, CameraSettings.GEO_TAG, CameraSettings.GEO_TAG_DIALOG,
            CameraSettings.SHUTTER_SOUND, CameraSettings.RESET_SETTINGS);
    private static final EnumSet<VideoSettings> sFrontVideoSettings = EnumSet.of(
            VideoSettings.CAMERA_MODE, VideoSettings.CAPTURING_MODE, VideoSettings.VIDEO_SIZE,
            VideoSettings.VIDEO_FORMAT, VideoSettings.TOUCH_CAPTURE, VideoSettings.SELF_TIMER,
            VideoSettings.MICROPHONE, VideoSettings.SHUTTER_SOUND, VideoSettings.RESET_SETTINGS);

    /**
     * Photo settings hidden in the capturing modes of the main camera (SettingsController's order
     * of each mode puts them last). SCENE_RECOGNITION and SMILE_DETECTION fix scene and focus
     * themselves and offer only the basic settings.
     */
    private static final EnumSet<CameraSettings> sHiddenInNormal = EnumSet.of(
            CameraSettings.SMILE_LEVEL);
    private static final EnumSet<CameraSettings> sHiddenInSceneRecognition = EnumSet.of(
            CameraSettings.SCENE, CameraSettings.FOCUS_MODE, CameraSettings.EXPOSURE_SETTING,
            CameraSettings.WHITE_BALANCE, CameraSettings.PHOTOMETRY,
            CameraSettings.IMAGE_STABILIZER, CameraSettings.SMILE_LEVEL);
    private static final EnumSet<CameraSettings> sHiddenInSmileDetection = EnumSet.of(
            CameraSettings.SCENE, CameraSettings.SELF_TIMER, CameraSettings.FOCUS_MODE,
            CameraSettings.EXPOSURE_SETTING, CameraSettings.WHITE_BALANCE,
            CameraSettings.PHOTOMETRY, CameraSettings.IMAGE_STABILIZER);

    /**
     * Default values per camera mode. The maps are mutable: CameraConfig puts the recommended
     * main camera resolution, and updateDeviceDependentSettingsValueMap replaces a default the
     * device does not support.
     */
    private static final EnumMap<CameraSettings, String> sMainCameraDefaults =
            new EnumMap<CameraSettings, String>(CameraSettings.class);
    private static final EnumMap<CameraSettings, String> sFrontCameraDefaults =
            new EnumMap<CameraSettings, String>(CameraSettings.class);
    private static final EnumMap<VideoSettings, String> sMainVideoDefaults =
            new EnumMap<VideoSettings, String>(VideoSettings.class);
    private static final EnumMap<VideoSettings, String> sFrontVideoDefaults =
            new EnumMap<VideoSettings, String>(VideoSettings.class);

    static {
        sMainCameraDefaults.put(CameraSettings.CAMERA_MODE, CAMERA_MODE_MAIN);
        sMainCameraDefaults.put(CameraSettings.CAPTURING_MODE, CAPTURING_MODE_NORMAL);
        // The largest size; a device without it gets its largest supported size instead.
        sMainCameraDefaults.put(CameraSettings.RESOLUTION, "EIGHT_MP");
        sMainCameraDefaults.put(CameraSettings.SCENE, SCENE_AUTO);
        sMainCameraDefaults.put(CameraSettings.FLASH, Camera.Parameters.FLASH_MODE_AUTO);
        sMainCameraDefaults.put(CameraSettings.PHOTO_LIGHT, PHOTOLIGHT_OFF);
        sMainCameraDefaults.put(CameraSettings.SELF_TIMER, SELFTIMER_OFF);
        sMainCameraDefaults.put(CameraSettings.FOCUS_MODE, FOCUS_MODE_SINGLE);
        sMainCameraDefaults.put(CameraSettings.EXPOSURE_SETTING, EV_ZERO);
        sMainCameraDefaults.put(CameraSettings.WHITE_BALANCE, WHITE_BALANCE_AUTO);
        sMainCameraDefaults.put(CameraSettings.PHOTOMETRY, PHOTOMETRY_CENTER_WEIGHTED);
        sMainCameraDefaults.put(CameraSettings.TOUCH_CAPTURE, TOUCH_CAPTURE_OFF);
        sMainCameraDefaults.put(CameraSettings.IMAGE_STABILIZER, OFF);
        sMainCameraDefaults.put(CameraSettings.GEO_TAG, GEOTAG_OFF);
        sMainCameraDefaults.put(CameraSettings.GEO_TAG_DIALOG, ON);
        sMainCameraDefaults.put(CameraSettings.SHUTTER_SOUND, "SOUND1");
        sMainCameraDefaults.put(CameraSettings.SMILE_LEVEL, "MIDDLE");

        // The front camera has a fixed focus, no flash and no capturing modes.
        sFrontCameraDefaults.putAll(sMainCameraDefaults);
        sFrontCameraDefaults.put(CameraSettings.CAMERA_MODE, CAMERA_MODE_FRONT);
        sFrontCameraDefaults.put(CameraSettings.RESOLUTION, "VGA");
        sFrontCameraDefaults.put(CameraSettings.FLASH, Camera.Parameters.FLASH_MODE_OFF);
        sFrontCameraDefaults.put(CameraSettings.FOCUS_MODE, FOCUS_MODE_INFINITY);

        sMainVideoDefaults.put(VideoSettings.CAMERA_MODE, CAMERA_MODE_MAIN);
        sMainVideoDefaults.put(VideoSettings.CAPTURING_MODE, CAPTURING_MODE_VIDEO);
        sMainVideoDefaults.put(VideoSettings.VIDEO_SIZE, "HD");
        sMainVideoDefaults.put(VideoSettings.VIDEO_FORMAT, "VIDEO_FORMAT_MPEG4");
        sMainVideoDefaults.put(VideoSettings.SCENE, SCENE_AUTO);
        sMainVideoDefaults.put(VideoSettings.FOCUS_MODE, FOCUS_MODE_SINGLE);
        sMainVideoDefaults.put(VideoSettings.PHOTO_LIGHT, PHOTOLIGHT_OFF);
        sMainVideoDefaults.put(VideoSettings.EXPOSURE_SETTING, EV_ZERO);
        sMainVideoDefaults.put(VideoSettings.WHITE_BALANCE, WHITE_BALANCE_AUTO);
        sMainVideoDefaults.put(VideoSettings.PHOTOMETRY, PHOTOMETRY_CENTER_WEIGHTED);
        sMainVideoDefaults.put(VideoSettings.TOUCH_CAPTURE, TOUCH_CAPTURE_OFF);
        sMainVideoDefaults.put(VideoSettings.SELF_TIMER, SELFTIMER_OFF);
        sMainVideoDefaults.put(VideoSettings.IMAGE_STABILIZER, OFF);
        sMainVideoDefaults.put(VideoSettings.MICROPHONE, MIC_ON);
        sMainVideoDefaults.put(VideoSettings.SHUTTER_SOUND, "SOUND1");

        sFrontVideoDefaults.putAll(sMainVideoDefaults);
        sFrontVideoDefaults.put(VideoSettings.CAMERA_MODE, CAMERA_MODE_FRONT);
        sFrontVideoDefaults.put(VideoSettings.VIDEO_SIZE, "VGA");
        sFrontVideoDefaults.put(VideoSettings.FOCUS_MODE, FOCUS_MODE_INFINITY);
    }

    private final CameraActivity mActivity;
    private final SharedPreferences mPreferences;
    private SettingsListener mListener;

    /**
     * The values chosen per mode; they are the stored values, before any pin.
     */
    private final EnumMap<CameraSettings, String> mCameraValues =
            new EnumMap<CameraSettings, String>(CameraSettings.class);
    private final EnumMap<VideoSettings, String> mVideoValues =
            new EnumMap<VideoSettings, String>(VideoSettings.class);

    /**
     * The camera in use, "MAIN" or "FRONT", shared by both modes.
     */
    private String mCameraMode;

    private int mCameraZoomStep = 0;
    private int mVideoZoomStep = 0;

    private boolean mCanUseGpsProvider = false;
    private boolean mCanUseNetworkProvider = false;

    /**
     * Resolutions the main camera may offer, before the device check.
     */
    private List<String> mMainResolutionCandidates = sPhotoResolutions;

    /**
     * Values the current camera supports, from updateDeviceDependentSettingsValueMap. Until the
     * first update every value is offered.
     */
    private List<String> mResolutionValues = sPhotoResolutions;
    private List<String> mVideoSizeValues = sVideoSizes;
    private List<String> mFlashValues = sFlashModes;
    private List<String> mFocusValues = sFocusModes;
    private boolean mHasFlash = true;
    private boolean mHasTorch = false;

    /**
     * Reads the stored settings of both modes.
     * @param activity the CameraActivity.
     */
    public CameraConfigManager(CameraActivity activity) {
        mActivity = activity;
        mPreferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        mCameraMode = mPreferences.getString(KEY_CAMERA_MODE, CAMERA_MODE_MAIN);

        for (CameraSettings key : sPersistentCameraSettings) {
            mCameraValues.put(key, mPreferences.getString(getPreferenceKey(key),
                    sMainCameraDefaults.get(key)));
        }
        for (VideoSettings key : sPersistentVideoSettings) {
            mVideoValues.put(key, mPreferences.getString(getPreferenceKey(key),
                    sMainVideoDefaults.get(key)));
        }
    }

    /*-----------------------------------------------------------------------
     * Static helpers
     *-----------------------------------------------------------------------*/

    /**
     * @return the exposure values from minus to plus, "zero" in the centre.
     */
    public static String[] getEV() {
        return sEvValues.clone();
    }

    /**
     * Returns the mutable map of the photo defaults of a camera.
     * @param cameraMode "MAIN" or "FRONT".
     * @return the default values of that camera.
     */
    public static Map<CameraSettings, String> getCameraDefaultSettings(String cameraMode) {
        if (CAMERA_MODE_FRONT.equals(cameraMode)) {
            return sFrontCameraDefaults;
        }
        return sMainCameraDefaults;
    }

    private static Map<VideoSettings, String> getVideoDefaultSettings(String cameraMode) {
        if (CAMERA_MODE_FRONT.equals(cameraMode)) {
            return sFrontVideoDefaults;
        }
        return sMainVideoDefaults;
    }

    /**
     * Aspect ratio of a resolution.
     * @param resolution a CameraConfig size map key.
     * @return 1 for 16:9, 0 for 4:3, -1 for any other ratio.
     */
    public static int getResolutionAspectRatio(String resolution) {
        int width = CameraConfig.getPictureWidth(resolution);
        int height = CameraConfig.getPictureHeight(resolution);
        int ratio = -1;
        if (width * 9 == height * 16) {
            ratio = 1;
        } else if (width * 3 == height * 4) {
            ratio = 0;
        }
        return ratio;
    }

    /**
     * @return true if the device has a front camera.
     */
    public static boolean isFrontCameraSupported() {
        return CameraDevice.isFrontCameraSupported();
    }

    /*-----------------------------------------------------------------------
     * Values
     *-----------------------------------------------------------------------*/

    /**
     * @param listener the listener told about every changed setting.
     */
    public void setListener(SettingsListener listener) {
        mListener = listener;
    }

    /**
     * Returns the photo value in effect.
     * @param key the setting.
     * @return the value, or null for RESET_SETTINGS and ZOOM_STEP, which hold none.
     */
    public String get(CameraSettings key) {
        if (key == CameraSettings.CAMERA_MODE) {
            return mCameraMode;
        }
        if (isFrontCamera() && !sFrontCameraSettings.contains(key)) {
            return sFrontCameraDefaults.get(key);
        }
        String pinned = null;
        if (key != CameraSettings.TOUCH_CAPTURE) {
            // SMILE_DETECTION pins touch capture off only in the grayed icon; a touch still
            // captures in that mode (CameraController.onTouch).
            pinned = getPinnedValue(key, CameraSettings.CAPTURING_MODE);
        }
        if (pinned == null) {
            pinned = getPinnedValue(key, CameraSettings.SCENE);
        }
        if (pinned == null && key == CameraSettings.FOCUS_MODE
                && CAPTURING_MODE_SMILE_DETECTION.equals(getCapturingMode())) {
            // The smile shutter acts only on face detection results.
            pinned = FOCUS_MODE_FACE_DETECTION;
        }
        return (pinned == null) ? mCameraValues.get(key) : pinned;
    }

    /**
     * Returns the video value in effect.
     * @param key the setting.
     * @return the value, or null for RESET_SETTINGS and ZOOM_STEP, which hold none.
     */
    public String get(VideoSettings key) {
        if (key == VideoSettings.CAMERA_MODE) {
            return mCameraMode;
        }
        if (key == VideoSettings.CAPTURING_MODE) {
            return CAPTURING_MODE_VIDEO;
        }
        if (isFrontCamera() && !sFrontVideoSettings.contains(key)) {
            return sFrontVideoDefaults.get(key);
        }
        String value = getPinnedValue(key, VideoSettings.SCENE);
        if (value == null) {
            value = mVideoValues.get(key);
        }
        return value;
    }

    /**
     * @param key a CameraSettings or VideoSettings key.
     * @return the value in effect.
     */
    public String get(Object key) {
        if (key instanceof CameraSettings) {
            return get((CameraSettings) key);
        }
        return get((VideoSettings) key);
    }

    /**
     * Stores a photo value, applies it to the current controller and tells the listener.
     * @param key the setting.
     * @param value the new value.
     */
    public void set(CameraSettings key, String value) {
        set(key, value, true);
    }

    /**
     * Stores a photo value. With apply true it is applied to the current controller and the
     * listener is told; with apply false it is only stored, except that a resolution still sets
     * the picture and preview size fields of the controller, which the controller set-up reads
     * before the window is prepared.
     * @param key the setting.
     * @param value the new value.
     * @param apply false to store only.
     */
    public void set(CameraSettings key, String value, boolean apply) {
        switch (key) {
            case CAMERA_MODE:
                storeCameraMode(value);
                break;
            case CAPTURING_MODE:
                if (CAPTURING_MODE_VIDEO.equals(value)) {
                    // The photo capturing mode stays as it was.
                    mActivity.changeTypeToVideo();
                    return;
                }
                if (!sCapturingModes.contains(value)) {
                    // A 3D capturing mode is never stored.
                    return;
                }
                storeCameraValue(key, value);
                break;
            case RESET_SETTINGS:
            case ZOOM_STEP:
                return;
            default:
                storeCameraValue(key, value);
                break;
        }

        CameraController controller = getCameraController();
        if (apply) {
            if (controller != null) {
                applyCameraSetting(controller, key);
            }
            notifyChanged(key, value, true);
        } else if (key == CameraSettings.RESOLUTION && controller != null) {
            applyResolution(controller);
        }
    }

    /**
     * Stores a video value, applies it to the current controller and tells the listener.
     * @param key the setting.
     * @param value the new value.
     */
    public void set(VideoSettings key, String value) {
        set(key, value, true);
    }

    /**
     * Stores a video value, as set(CameraSettings, String, boolean) does. A photo capturing mode
     * set as the video capturing mode is stored as the photo capturing mode and changes the type
     * to photo.
     * @param key the setting.
     * @param value the new value.
     * @param apply false to store only.
     */
    public void set(VideoSettings key, String value, boolean apply) {
        switch (key) {
            case CAMERA_MODE:
                storeCameraMode(value);
                break;
            case CAPTURING_MODE:
                if (sCapturingModes.contains(value) && !CAPTURING_MODE_VIDEO.equals(value)) {
                    storeCameraValue(CameraSettings.CAPTURING_MODE, value);
                    mActivity.changeTypeToPhoto();
                }
                return;
            case RESET_SETTINGS:
            case ZOOM_STEP:
                return;
            default:
                storeVideoValue(key, value);
                break;
        }

        VideoController controller = getVideoController();
        if (apply) {
            if (controller != null) {
                applyVideoSetting(controller, key);
            }
            notifyChanged(key, value, true);
        } else if (key == VideoSettings.VIDEO_SIZE && controller != null) {
            applyVideoSize(controller);
        }
    }

    /**
     * @param key a CameraSettings or VideoSettings key.
     * @param value the new value.
     */
    public void set(Object key, String value) {
        if (key instanceof CameraSettings) {
            set((CameraSettings) key, value);
        } else {
            set((VideoSettings) key, value);
        }
    }

    /**
     * Sets every setting of the mode of key back to its default, stores and applies the defaults
     * and tells the listener. The camera mode is kept, and the video capturing mode has no value
     * of its own.
     * @param key CameraSettings.RESET_SETTINGS or VideoSettings.RESET_SETTINGS.
     */
    public void resetSettings(Object key) {
        if (key == CameraSettings.RESET_SETTINGS) {
            String resolution = get(CameraSettings.RESOLUTION);
            List<CameraSettings> keys = new ArrayList<CameraSettings>(sPersistentCameraSettings);
            for (CameraSettings setting : keys) {
                storeCameraValue(setting, getResetValue(setting));
            }
            CameraController controller = getCameraController();
            if (controller != null) {
                applyAllCameraDeviceSettings(controller);
                applyCameraViewSettings(controller);
                if (!resolution.equals(get(CameraSettings.RESOLUTION))) {
                    controller.restartPreview();
                }
            }
            for (int i = 0; i < keys.size(); i++) {
                notifyChanged(keys.get(i), mCameraValues.get(keys.get(i)), i == keys.size() - 1);
            }
        } else if (key == VideoSettings.RESET_SETTINGS) {
            String videoSize = get(VideoSettings.VIDEO_SIZE);
            List<VideoSettings> keys = new ArrayList<VideoSettings>(sPersistentVideoSettings);
            for (VideoSettings setting : keys) {
                storeVideoValue(setting, getResetValue(setting));
            }
            VideoController controller = getVideoController();
            if (controller != null) {
                applyAllVideoSettings(controller);
                if (!videoSize.equals(get(VideoSettings.VIDEO_SIZE))) {
                    controller.restartPreview();
                }
            }
            for (int i = 0; i < keys.size(); i++) {
                notifyChanged(keys.get(i), mVideoValues.get(keys.get(i)), i == keys.size() - 1);
            }
        }
    }

    /**
     * The default of a photo setting for the camera in use; the front camera defaults count only
     * for what the front camera offers, the rest of the stored values belong to the main camera.
     */
    private String getResetValue(CameraSettings key) {
        if (isFrontCamera() && sFrontCameraSettings.contains(key)) {
            return sFrontCameraDefaults.get(key);
        }
        return sMainCameraDefaults.get(key);
    }

    private String getResetValue(VideoSettings key) {
        if (isFrontCamera() && sFrontVideoSettings.contains(key)) {
            return sFrontVideoDefaults.get(key);
        }
        return sMainVideoDefaults.get(key);
    }

    /**
     * Values that may be chosen for a setting on the current camera.
     * @param key a CameraSettings or VideoSettings key.
     * @return the values in display order; empty for a setting without values.
     */
    public List<String> getValueList(Object key) {
        List<String> values;
        if (key instanceof CameraSettings) {
            values = getCameraValueList((CameraSettings) key);
        } else {
            values = getVideoValueList((VideoSettings) key);
        }
        return new ArrayList<String>(values);
    }

    private List<String> getCameraValueList(CameraSettings key) {
        switch (key) {
            case CAMERA_MODE:
                return getCameraModeValueList();
            case CAPTURING_MODE:
                return getCapturingModeValueList();
            case RESOLUTION:
                return mResolutionValues;
            case SCENE:
                return sPhotoScenes;
            case FLASH:
                return mFlashValues;
            case PHOTO_LIGHT:
                return sPhotoLights;
            case SELF_TIMER:
                return sSelfTimers;
            case FOCUS_MODE:
                return mFocusValues;
            case EXPOSURE_SETTING:
                return Arrays.asList(sEvValues);
            case WHITE_BALANCE:
                return sWhiteBalances;
            case PHOTOMETRY:
                return sPhotometries;
            case TOUCH_CAPTURE:
                return sTouchCaptures;
            case IMAGE_STABILIZER:
                return sOnOff;
            case GEO_TAG:
                return sGeoTags;
            case GEO_TAG_DIALOG:
                return sOnOff;
            case SHUTTER_SOUND:
                return sShutterSounds;
            case SMILE_LEVEL:
                return sSmileLevels;
            default:
                return Collections.<String>emptyList();
        }
    }

    private List<String> getVideoValueList(VideoSettings key) {
        switch (key) {
            case CAMERA_MODE:
                return getCameraModeValueList();
            case CAPTURING_MODE:
                return getCapturingModeValueList();
            case VIDEO_SIZE:
                return mVideoSizeValues;
            case VIDEO_FORMAT:
                return sVideoFormats;
            case SCENE:
                return sVideoScenes;
            case FOCUS_MODE:
                return mFocusValues;
            case PHOTO_LIGHT:
                return sPhotoLights;
            case EXPOSURE_SETTING:
                return Arrays.asList(sEvValues);
            case WHITE_BALANCE:
                return sWhiteBalances;
            case PHOTOMETRY:
                return sPhotometries;
            case TOUCH_CAPTURE:
                return sTouchCaptures;
            case SELF_TIMER:
                return sSelfTimers;
            case IMAGE_STABILIZER:
                return sOnOff;
            case MICROPHONE:
                return sMicrophones;
            case SHUTTER_SOUND:
                return sShutterSounds;
            default:
                return Collections.<String>emptyList();
        }
    }

    private List<String> getCameraModeValueList() {
        if (isFrontCameraSupported()) {
            return sCameraModes;
        }
        return sCameraModes.subList(0, 1);
    }

    /**
     * The photo capturing modes and the video switch; a one-shot photo launch does not offer the
     * video switch. The 3D capturing modes follow when the 3D camera is installed.
     */
    private List<String> getCapturingModeValueList() {
        List<String> values = new ArrayList<String>(sCapturingModes);
        if (mActivity.isLaunchAsOneShotCapturingMode() && mActivity.isOneShotPhoto()) {
            values.remove(CAPTURING_MODE_VIDEO);
        }
        if (is3dCameraInstalled()) {
            values.addAll(sCapturingModes3d);
        }
        return values;
    }

    private boolean is3dCameraInstalled() {
        try {
            mActivity.getPackageManager().getApplicationInfo(CameraConfig.PACKAGE_3D_CAMERA, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*-----------------------------------------------------------------------
     * Selectability
     *-----------------------------------------------------------------------*/

    /**
     * Whether a photo setting is shown and may be changed on this device, camera and capturing
     * mode, and is not fixed by the current scene.
     * @param key the setting.
     * @return true if selectable.
     */
    public boolean isSelectable(CameraSettings key) {
        if (key == CameraSettings.GEO_TAG_DIALOG || key == CameraSettings.ZOOM_STEP) {
            return false;
        }
        if (key == CameraSettings.CAMERA_MODE) {
            return isFrontCameraSupported();
        }
        if (isFrontCamera()) {
            return sFrontCameraSettings.contains(key);
        }
        String capturingMode = mCameraValues.get(CameraSettings.CAPTURING_MODE);
        if (CAPTURING_MODE_SCENE_RECOGNITION.equals(capturingMode)) {
            if (sHiddenInSceneRecognition.contains(key)) {
                return false;
            }
        } else if (CAPTURING_MODE_SMILE_DETECTION.equals(capturingMode)) {
            if (sHiddenInSmileDetection.contains(key)) {
                return false;
            }
        } else if (sHiddenInNormal.contains(key)) {
            return false;
        }
        if (key == CameraSettings.FLASH) {
            return mHasFlash;
        }
        if (key == CameraSettings.PHOTO_LIGHT) {
            return !mHasFlash && mHasTorch;
        }
        return isSelectable(key, CameraSettings.SCENE);
    }

    /**
     * Whether a video setting is shown and may be changed on this device and camera, and is not
     * fixed by the current scene.
     * @param key the setting.
     * @return true if selectable.
     */
    public boolean isSelectable(VideoSettings key) {
        if (key == VideoSettings.VIDEO_FORMAT || key == VideoSettings.ZOOM_STEP) {
            return false;
        }
        if (key == VideoSettings.CAMERA_MODE) {
            return isFrontCameraSupported();
        }
        if (isFrontCamera()) {
            return sFrontVideoSettings.contains(key) && key != VideoSettings.CAPTURING_MODE;
        }
        if (key == VideoSettings.PHOTO_LIGHT) {
            return mHasTorch;
        }
        return isSelectable(key, VideoSettings.SCENE);
    }

    /**
     * @param key a CameraSettings or VideoSettings key.
     * @return true if selectable.
     */
    public boolean isSelectable(Object key) {
        if (key instanceof CameraSettings) {
            return isSelectable((CameraSettings) key);
        }
        return isSelectable((VideoSettings) key);
    }

    /**
     * Whether the current value of dependsOn leaves key free.
     * @param key a CameraSettings or VideoSettings key.
     * @param dependsOn CAPTURING_MODE or SCENE of either mode.
     * @return false when the current value of dependsOn fixes key.
     */
    public boolean isSelectable(Object key, Object dependsOn) {
        return getPinnedValue(key, dependsOn) == null;
    }

    /**
     * isSelectable(Object, Object) for a photo dependsOn.
     */
    public boolean isSelectable(Object key, CameraSettings dependsOn) {
        return isSelectable(key, (Object) dependsOn);
    }

    /**
     * isSelectable(Object, Object) for a video dependsOn.
     */
    public boolean isSelectable(Object key, VideoSettings dependsOn) {
        return isSelectable(key, (Object) dependsOn);
    }

    /**
     * The value that the current value of dependsOn fixes for key, as
     * SettingsResources.getGrayedResourceId shows it.
     * @return the fixed value, or null if key is free.
     */
    private String getPinnedValue(Object key, Object dependsOn) {
        String capturingMode;
        if (key instanceof CameraSettings) {
            capturingMode = getCapturingMode();
        } else {
            capturingMode = CAPTURING_MODE_VIDEO;
        }

        if (dependsOn == CameraSettings.CAPTURING_MODE) {
            if (CAPTURING_MODE_SCENE_RECOGNITION.equals(capturingMode)) {
                if (key == CameraSettings.SCENE) {
                    return SCENE_AUTO;
                } else if (key == CameraSettings.FOCUS_MODE) {
                    return FOCUS_MODE_FACE_DETECTION;
                } else if (key == CameraSettings.EXPOSURE_SETTING) {
                    return EV_ZERO;
                } else if (key == CameraSettings.IMAGE_STABILIZER) {
                    return OFF;
                } else if (key == CameraSettings.PHOTOMETRY) {
                    return PHOTOMETRY_CENTER_WEIGHTED;
                } else if (key == CameraSettings.WHITE_BALANCE) {
                    return WHITE_BALANCE_AUTO;
                }
            } else if (CAPTURING_MODE_SMILE_DETECTION.equals(capturingMode)) {
                if (key == CameraSettings.SCENE) {
                    return SCENE_AUTO;
                } else if (key == CameraSettings.SELF_TIMER) {
                    return SELFTIMER_OFF;
                } else if (key == CameraSettings.TOUCH_CAPTURE) {
                    return TOUCH_CAPTURE_OFF;
                }
            }
        } else if (dependsOn == CameraSettings.SCENE) {
            if (key == CameraSettings.SCENE) {
                return null;
            }
            String scene = get(CameraSettings.SCENE);
            if (CAPTURING_MODE_NORMAL.equals(capturingMode)
                    || CAPTURING_MODE_SMILE_DETECTION.equals(capturingMode)) {
                if (!SCENE_AUTO.equals(scene)) {
                    if (key == CameraSettings.PHOTOMETRY) {
                        return PHOTOMETRY_CENTER_WEIGHTED;
                    } else if (key == CameraSettings.WHITE_BALANCE) {
                        return WHITE_BALANCE_AUTO;
                    }
                }
            }
            if (CAPTURING_MODE_NORMAL.equals(capturingMode)
                    && key == CameraSettings.FOCUS_MODE) {
                if (scene.equals("landscape") || scene.equals("night")) {
                    return FOCUS_MODE_INFINITY;
                } else if (scene.equals("document")) {
                    return FOCUS_MODE_MACRO;
                }
            }
        } else if (dependsOn == VideoSettings.SCENE) {
            if (!(key instanceof VideoSettings) || key == VideoSettings.SCENE) {
                return null;
            }
            String scene = get(VideoSettings.SCENE);
            if (!SCENE_AUTO.equals(scene)) {
                if (key == VideoSettings.PHOTOMETRY) {
                    return PHOTOMETRY_CENTER_WEIGHTED;
                } else if (key == VideoSettings.WHITE_BALANCE) {
                    return WHITE_BALANCE_AUTO;
                }
            }
            if (key == VideoSettings.FOCUS_MODE && scene.equals("landscape")) {
                return FOCUS_MODE_INFINITY;
            }
        }
        // The video capturing mode fixes nothing by itself.
        return null;
    }

    /*-----------------------------------------------------------------------
     * Device dependent values
     *-----------------------------------------------------------------------*/

    /**
     * Takes the recommended default resolution that CameraConfig has put in the main camera
     * defaults, unless a resolution has been chosen and stored.
     */
    public void applyMainResolutionDefaultSetting() {
        if (!mPreferences.contains(getPreferenceKey(CameraSettings.RESOLUTION))) {
            mCameraValues.put(CameraSettings.RESOLUTION,
                    sMainCameraDefaults.get(CameraSettings.RESOLUTION));
        }
    }

    /**
     * Sets the resolutions the main camera offers; the device check still applies.
     * @param values CameraConfig size map keys.
     */
    public void updateMainResolutionValueMap(String[] values) {
        mMainResolutionCandidates = Arrays.asList(values);
        if (!isFrontCamera()) {
            mResolutionValues = mMainResolutionCandidates;
        }
    }

    /**
     * Reads what the current camera supports: the resolutions and video sizes whose sizes it
     * supports, its flash modes, and the focus values it can carry out. A default or a stored
     * value of a setting this camera offers that is not supported becomes a supported one.
     * @param params the parameters of the current camera.
     */
    public void updateDeviceDependentSettingsValueMap(Camera.Parameters params) {
        boolean isFront = isFrontCamera();
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = params.getSupportedVideoSizes();

        // A resolution needs its picture size and its preview size.
        List<String> candidates = isFront ? sPhotoResolutions : mMainResolutionCandidates;
        List<String> resolutions = new ArrayList<String>();
        for (String resolution : candidates) {
            if (containsSize(pictureSizes, CameraConfig.getPictureWidth(resolution),
                    CameraConfig.getPictureHeight(resolution))
                    && containsSize(previewSizes, CameraConfig.getPreviewWidth(resolution),
                            CameraConfig.getPreviewHeight(resolution))) {
                resolutions.add(resolution);
            }
        }
        mResolutionValues = resolutions;

        // The video frame size is set as the preview size, and it is recorded.
        List<String> sizes = new ArrayList<String>();
        for (String size : sVideoSizes) {
            int width = CameraConfig.getPictureWidth(size);
            int height = CameraConfig.getPictureHeight(size);
            if (containsSize(previewSizes, width, height)
                    && (videoSizes == null || containsSize(videoSizes, width, height))) {
                sizes.add(size);
            }
        }
        mVideoSizeValues = sizes;

        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes == null) {
            flashModes = Collections.<String>emptyList();
        }
        List<String> flashValues = new ArrayList<String>();
        for (String flash : sFlashModes) {
            if (flashModes.contains(flash)) {
                flashValues.add(flash);
            }
        }
        mFlashValues = flashValues;
        mHasFlash = flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)
                || flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
        mHasTorch = flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);

        mFocusValues = getSupportedFocusValues(params.getSupportedFocusModes());

        if (!isFront && !mHasFlash && mHasTorch) {
            // The settings menu of the main camera shows the photo light in place of the flash.
            SettingsController.enablePhotoLightInsteadOfFlash();
        }

        Map<CameraSettings, String> cameraDefaults = getCameraDefaultSettings(mCameraMode);
        Map<VideoSettings, String> videoDefaults = getVideoDefaultSettings(mCameraMode);
        replaceUnsupportedDefault(cameraDefaults, CameraSettings.RESOLUTION, mResolutionValues);
        replaceUnsupportedDefault(videoDefaults, VideoSettings.VIDEO_SIZE, mVideoSizeValues);
        if (!isFront) {
            if (mHasFlash) {
                replaceUnsupportedDefault(cameraDefaults, CameraSettings.FLASH, mFlashValues);
                replaceUnsupportedValue(CameraSettings.FLASH, mFlashValues);
            }
            replaceUnsupportedDefault(cameraDefaults, CameraSettings.FOCUS_MODE, mFocusValues);
            replaceUnsupportedDefault(videoDefaults, VideoSettings.FOCUS_MODE, mFocusValues);
            replaceUnsupportedValue(CameraSettings.RESOLUTION, mResolutionValues);
            replaceUnsupportedValue(CameraSettings.FOCUS_MODE, mFocusValues);
            replaceUnsupportedValue(VideoSettings.FOCUS_MODE, mFocusValues);
        }
        replaceUnsupportedValue(VideoSettings.VIDEO_SIZE, mVideoSizeValues);
    }

    /**
     * Focus values whose focusing the device can do: the subject focus values need an auto focus
     * mode, MACRO the macro mode and INFINITY the infinity or fixed mode.
     */
    private static List<String> getSupportedFocusValues(List<String> focusModes) {
        if (focusModes == null) {
            focusModes = Collections.<String>emptyList();
        }
        boolean hasAutoFocus = false;
        for (String mode : sAutoFocusModes) {
            if (focusModes.contains(mode)) {
                hasAutoFocus = true;
            }
        }
        List<String> values = new ArrayList<String>();
        for (String value : sFocusModes) {
            boolean supported;
            if (value.equals(FOCUS_MODE_MACRO)) {
                supported = focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO);
            } else if (value.equals(FOCUS_MODE_INFINITY)) {
                supported = focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)
                        || focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED);
            } else {
                supported = hasAutoFocus;
            }
            if (supported) {
                values.add(value);
            }
        }
        return values;
    }

    private static boolean containsSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width == width && size.height == height) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An unsupported default becomes the first supported value.
     */
    private static <K> void replaceUnsupportedDefault(Map<K, String> defaults, K key,
            List<String> supported) {
        if (!supported.isEmpty() && !supported.contains(defaults.get(key))) {
            defaults.put(key, supported.get(0));
        }
    }

    /**
     * An unsupported stored value becomes the default, or the first supported value if the
     * default is not supported either.
     */
    private void replaceUnsupportedValue(CameraSettings key, List<String> supported) {
        String value = mCameraValues.get(key);
        if (!supported.isEmpty() && !supported.contains(value)) {
            String newValue = sMainCameraDefaults.get(key);
            if (!supported.contains(newValue)) {
                newValue = supported.get(0);
            }
            storeCameraValue(key, newValue);
        }
    }

    private void replaceUnsupportedValue(VideoSettings key, List<String> supported) {
        String value = mVideoValues.get(key);
        if (!supported.isEmpty() && !supported.contains(value)) {
            String newValue = getVideoDefaultSettings(mCameraMode).get(key);
            if (!supported.contains(newValue)) {
                newValue = supported.get(0);
            }
            storeVideoValue(key, newValue);
        }
    }

    /*-----------------------------------------------------------------------
     * Applying to the controllers
     *-----------------------------------------------------------------------*/

    /**
     * Applies every photo setting to the current CameraController, the device side and the view
     * side, and tells the listener the camera mode and the capturing mode.
     */
    public void setAllCameraSettings() {
        CameraController controller = getCameraController();
        if (controller != null) {
            applyAllCameraDeviceSettings(controller);
            applyCameraViewSettings(controller);
            notifyChanged(CameraSettings.CAMERA_MODE, get(CameraSettings.CAMERA_MODE), false);
            notifyChanged(CameraSettings.CAPTURING_MODE, get(CameraSettings.CAPTURING_MODE),
                    true);
        }
    }

    /**
     * Applies the photo settings that concern the camera device and the controller, not the
     * view: resolution, all device parameters and the controller flags.
     */
    public void setAllCameraDeviceSettings() {
        CameraController controller = getCameraController();
        if (controller != null) {
            applyAllCameraDeviceSettings(controller);
        }
    }

    /**
     * Applies the photo settings shown in the view: the focus view and the geotag icon, and tells
     * the listener the camera mode and the capturing mode.
     */
    public void setCameraViewSettings() {
        CameraController controller = getCameraController();
        if (controller != null) {
            applyCameraViewSettings(controller);
            notifyChanged(CameraSettings.CAMERA_MODE, get(CameraSettings.CAMERA_MODE), false);
            notifyChanged(CameraSettings.CAPTURING_MODE, get(CameraSettings.CAPTURING_MODE),
                    true);
        }
    }

    /**
     * Applies every video setting to the current VideoController and tells the listener the
     * camera mode and the capturing mode.
     */
    public void setAllVideoSettings() {
        VideoController controller = getVideoController();
        if (controller != null) {
            applyAllVideoSettings(controller);
            notifyChanged(VideoSettings.CAMERA_MODE, get(VideoSettings.CAMERA_MODE), false);
            notifyChanged(VideoSettings.CAPTURING_MODE, get(VideoSettings.CAPTURING_MODE), true);
        }
    }

    /**
     * Sets the new resolution or video size on the current controller and restarts its preview.
     * @param key CameraSettings.RESOLUTION or VideoSettings.VIDEO_SIZE.
     */
    public void restartPreview(Object key) {
        if (key == CameraSettings.RESOLUTION) {
            CameraController controller = getCameraController();
            if (controller != null) {
                applyResolution(controller);
                controller.restartPreview();
            }
        } else if (key == VideoSettings.VIDEO_SIZE) {
            VideoController controller = getVideoController();
            if (controller != null) {
                applyVideoSize(controller);
                controller.restartPreview();
            }
        }
    }

    private void applyAllCameraDeviceSettings(CameraController controller) {
        applyResolution(controller);
        EnumMap<CameraSettings, String> settings =
                new EnumMap<CameraSettings, String>(CameraSettings.class);
        for (CameraSettings key : CameraSettings.values()) {
            String value = get(key);
            if (value != null) {
                settings.put(key, value);
            }
        }
        controller.applyAllCameraSettings(settings);

        controller.setSelfTimer(isSelfTimerOn(get(CameraSettings.SELF_TIMER)));
        controller.setTouchCapturingMode(
                TOUCH_CAPTURE_ON.equals(get(CameraSettings.TOUCH_CAPTURE)));
        controller.setSmileLevel(getSmileScore(get(CameraSettings.SMILE_LEVEL)));
        controller.setPlayMode(getPlayMode(get(CameraSettings.SHUTTER_SOUND)));
        controller.setPhotoLight(isSelectable(CameraSettings.PHOTO_LIGHT)
                && PHOTOLIGHT_ON.equals(get(CameraSettings.PHOTO_LIGHT)));
    }

    private void applyCameraViewSettings(CameraController controller) {
        controller.setFocusModeToView(get(CameraSettings.FOCUS_MODE));
        controller.setGeoTag(GEOTAG_ON.equals(get(CameraSettings.GEO_TAG)));
    }

    private void applyAllVideoSettings(VideoController controller) {
        applyVideoSize(controller);
        EnumMap<VideoSettings, String> settings =
                new EnumMap<VideoSettings, String>(VideoSettings.class);
        for (VideoSettings key : VideoSettings.values()) {
            String value = get(key);
            if (value != null) {
                settings.put(key, value);
            }
        }
        controller.applyAllVideoSettings(settings);

        controller.setSelfTimer(isSelfTimerOn(get(VideoSettings.SELF_TIMER)));
        controller.setTouchCapturingMode(
                TOUCH_CAPTURE_ON.equals(get(VideoSettings.TOUCH_CAPTURE)));
        controller.setMicroPhone(MIC_ON.equals(get(VideoSettings.MICROPHONE)));
        controller.setPlayMode(getPlayMode(get(VideoSettings.SHUTTER_SOUND)));
        controller.setPhotoLight(isSelectable(VideoSettings.PHOTO_LIGHT)
                && PHOTOLIGHT_ON.equals(get(VideoSettings.PHOTO_LIGHT)));
    }

    /**
     * Applies one photo setting with the setter of the controller.
     */
    private void applyCameraSetting(CameraController controller, CameraSettings key) {
        String value = get(key);
        switch (key) {
            case CAPTURING_MODE:
                // Scene, focus, self timer and the rest depend on the capturing mode.
                applyAllCameraDeviceSettings(controller);
                applyCameraViewSettings(controller);
                break;
            case RESOLUTION:
                applyResolution(controller);
                break;
            case SCENE:
                controller.setScene(value);
                // The scene fixes or frees focus, photometry and white balance.
                controller.setFocusMode(get(CameraSettings.FOCUS_MODE));
                controller.setPhotometry(get(CameraSettings.PHOTOMETRY));
                controller.setWhiteBalance(get(CameraSettings.WHITE_BALANCE));
                break;
            case FLASH:
                if (isSelectable(key)) {
                    controller.setFlashMode(value);
                }
                break;
            case PHOTO_LIGHT:
                if (isSelectable(key)) {
                    boolean on = PHOTOLIGHT_ON.equals(value);
                    controller.setPhotoLight(on);
                    controller.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH
                            : Camera.Parameters.FLASH_MODE_OFF);
                }
                break;
            case SELF_TIMER:
                controller.setSelfTimer(isSelfTimerOn(value));
                break;
            case FOCUS_MODE:
                controller.setFocusMode(value);
                break;
            case EXPOSURE_SETTING:
                controller.setEv(value);
                break;
            case WHITE_BALANCE:
                controller.setWhiteBalance(value);
                break;
            case PHOTOMETRY:
                controller.setPhotometry(value);
                break;
            case TOUCH_CAPTURE:
                controller.setTouchCapturingMode(TOUCH_CAPTURE_ON.equals(value));
                break;
            case IMAGE_STABILIZER:
                controller.setImageStabilizer(1, ON.equals(value));
                break;
            case GEO_TAG:
                controller.setGeoTag(GEOTAG_ON.equals(value));
                break;
            case SHUTTER_SOUND:
                controller.setPlayMode(getPlayMode(value));
                break;
            case SMILE_LEVEL:
                controller.setSmileLevel(getSmileScore(value));
                break;
            default:
                // CAMERA_MODE is switched by ControllerManager, GEO_TAG_DIALOG is only a flag.
                break;
        }
    }

    /**
     * Applies one video setting with the setter of the controller.
     */
    private void applyVideoSetting(VideoController controller, VideoSettings key) {
        String value = get(key);
        switch (key) {
            case VIDEO_SIZE:
                applyVideoSize(controller);
                break;
            case SCENE:
                controller.setScene(value);
                controller.setFocusMode(get(VideoSettings.FOCUS_MODE));
                controller.setPhotometry(get(VideoSettings.PHOTOMETRY));
                controller.setWhiteBalance(get(VideoSettings.WHITE_BALANCE));
                break;
            case FOCUS_MODE:
                controller.setFocusMode(value);
                break;
            case PHOTO_LIGHT:
                if (isSelectable(key)) {
                    controller.setPhotoLight(PHOTOLIGHT_ON.equals(value));
                    controller.controlPhotoLight();
                }
                break;
            case EXPOSURE_SETTING:
                controller.setEv(value);
                break;
            case WHITE_BALANCE:
                controller.setWhiteBalance(value);
                break;
            case PHOTOMETRY:
                controller.setPhotometry(value);
                break;
            case TOUCH_CAPTURE:
                controller.setTouchCapturingMode(TOUCH_CAPTURE_ON.equals(value));
                break;
            case SELF_TIMER:
                controller.setSelfTimer(isSelfTimerOn(value));
                break;
            case IMAGE_STABILIZER:
                controller.setImageStabilizer(2, ON.equals(value));
                break;
            case MICROPHONE:
                controller.setMicroPhone(MIC_ON.equals(value));
                break;
            case SHUTTER_SOUND:
                controller.setPlayMode(getPlayMode(value));
                break;
            default:
                // CAMERA_MODE is switched by ControllerManager; the video format is read when the
                // preview is set up.
                break;
        }
    }

    private void applyResolution(CameraController controller) {
        String resolution = get(CameraSettings.RESOLUTION);
        controller.setResolution(CameraConfig.getPictureWidth(resolution),
                CameraConfig.getPictureHeight(resolution),
                CameraConfig.getPreviewWidth(resolution),
                CameraConfig.getPreviewHeight(resolution));
    }

    private void applyVideoSize(VideoController controller) {
        String size = get(VideoSettings.VIDEO_SIZE);
        controller.setResolution(CameraConfig.getPictureWidth(size),
                CameraConfig.getPictureHeight(size),
                CameraConfig.getPreviewWidth(size),
                CameraConfig.getPreviewHeight(size));
    }

    private static boolean isSelfTimerOn(String value) {
        return !SELFTIMER_OFF.equals(value);
    }

    /**
     * @return the ShutterToneGenerator play mode: 0 to 2 for SOUND1 to SOUND3, 3 for SOUNDNON.
     */
    private static int getPlayMode(String value) {
        return sShutterSounds.indexOf(value);
    }

    /**
     * @return the smile score a face must reach for the smile level.
     */
    private static int getSmileScore(String value) {
        int score;
        if (value.equals("HIGH")) {
            score = CameraConfig.SMILE_SCORE_HIGH;
        } else if (value.equals("LOW")) {
            score = CameraConfig.SMILE_SCORE_LOW;
        } else {
            score = CameraConfig.SMILE_SCORE_MID;
        }
        return score;
    }

    /*-----------------------------------------------------------------------
     * Zoom
     *-----------------------------------------------------------------------*/

    public int getZoomStep(CameraSettings key) {
        return mCameraZoomStep;
    }

    public void setZoomStep(CameraSettings key, int step) {
        mCameraZoomStep = step;
    }

    public void setZoomStep(VideoSettings key, int step) {
        mVideoZoomStep = step;
    }

    /*-----------------------------------------------------------------------
     * Location
     *-----------------------------------------------------------------------*/

    /**
     * Reads again whether the GPS and the network location providers are enabled.
     */
    public void updateLocationServiceAvailable() {
        mCanUseGpsProvider = getGPSSetting(LocationManager.GPS_PROVIDER);
        mCanUseNetworkProvider = getGPSSetting(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return whether the GPS provider was enabled at the last updateLocationServiceAvailable.
     */
    public boolean canUseGpsProvider() {
        return mCanUseGpsProvider;
    }

    /**
     * @return whether the network provider was enabled at the last
     *         updateLocationServiceAvailable.
     */
    public boolean canUseNetworkProvider() {
        return mCanUseNetworkProvider;
    }

    /**
     * @param provider a LocationManager provider name, "gps" or "network".
     * @return true if the provider is enabled now.
     */
    public boolean getGPSSetting(String provider) {
        LocationManager manager =
                (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(provider);
    }

    /*-----------------------------------------------------------------------
     * Recording limits
     *-----------------------------------------------------------------------*/

    /**
     * The file size limit of a recording: the caller's limit of a one-shot video launch, the MMS
     * limit for the MMS video size, otherwise the largest video file.
     * @return the limit in bytes.
     */
    public long getMaxFileSizeBytes() {
        long limit = getRequestedSizeLimit();
        if (VIDEO_SIZE_MMS.equals(get(VideoSettings.VIDEO_SIZE))) {
            if (limit <= 0) {
                limit = CameraConfig.MMS_SIZE_DEFAULT;
            } else if (limit < CameraConfig.MMS_SIZE_MIN) {
                limit = CameraConfig.MMS_SIZE_MIN;
            } else if (limit > CameraConfig.MMS_SIZE_MAX) {
                limit = CameraConfig.MMS_SIZE_MAX;
            }
        }
        if (limit <= 0) {
            limit = CameraConfig.VIDEO_MAX_SIZE;
        }
        return limit;
    }

    /**
     * The duration limit of a recording: the caller's limit of a one-shot video launch,
     * otherwise none (Long.MAX_VALUE).
     * @return the limit in milliseconds.
     */
    public long getMaxDurationMillisecs() {
        long limit = getRequestedDurationLimit();
        if (limit <= 0) {
            limit = Long.MAX_VALUE;
        }
        return limit;
    }

    /**
     * @param videoSize a video size.
     * @return true if recordings of that size are limited: the MMS size, or a one-shot video
     *         launch with a size or duration limit.
     */
    public boolean isConstraint(String videoSize) {
        return VIDEO_SIZE_MMS.equals(videoSize)
                || getRequestedSizeLimit() > 0 || getRequestedDurationLimit() > 0;
    }

    private long getRequestedSizeLimit() {
        long limit = 0;
        if (mActivity.isOneShotVideo()) {
            Intent intent = mActivity.getIntent();
            limit = intent.getLongExtra(CameraConfig.EXTRA_SIZE_LIMIT_SEMC, 0);
            if (limit <= 0) {
                limit = intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0);
            }
        }
        return limit;
    }

    private long getRequestedDurationLimit() {
        long limit = 0;
        if (mActivity.isOneShotVideo()) {
            // The extra is given in seconds.
            limit = mActivity.getIntent().getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0)
                    * 1000L;
        }
        return limit;
    }

    /*-----------------------------------------------------------------------
     * Settings menu order and drawer state
     *-----------------------------------------------------------------------*/

    /**
     * @return the stored photo settings order of a camera and capturing mode, or null.
     */
    public String getCameraOrder(String cameraMode, String capturingMode) {
        return mPreferences.getString(
                KEY_PREFIX_CAMERA_ORDER + cameraMode + "_" + capturingMode, null);
    }

    /**
     * Stores the photo settings order, "_"-separated indices as SettingsController writes them.
     */
    public void setCameraOrder(String value, String cameraMode, String capturingMode) {
        mPreferences.edit()
                .putString(KEY_PREFIX_CAMERA_ORDER + cameraMode + "_" + capturingMode, value)
                .apply();
    }

    /**
     * @return the stored video settings order of a camera, or null.
     */
    public String getVideoOrder(String cameraMode) {
        return mPreferences.getString(KEY_PREFIX_VIDEO_ORDER + cameraMode, null);
    }

    public void setVideoOrder(String value, String cameraMode) {
        mPreferences.edit().putString(KEY_PREFIX_VIDEO_ORDER + cameraMode, value).apply();
    }

    /**
     * Stores the class name of the drawer state left at the last pause.
     */
    public void setLastDrawerState(String state) {
        mPreferences.edit().putString(KEY_LAST_DRAWER_STATE, state).apply();
    }

    /**
     * @return the class name stored by setLastDrawerState, or null.
     */
    public String getLastDrawerState() {
        return mPreferences.getString(KEY_LAST_DRAWER_STATE, null);
    }

    /*-----------------------------------------------------------------------
     * Internal
     *-----------------------------------------------------------------------*/

    private boolean isFrontCamera() {
        return CAMERA_MODE_FRONT.equals(mCameraMode);
    }

    /**
     * @return the photo capturing mode in effect; the front camera has none but NORMAL.
     */
    private String getCapturingMode() {
        if (isFrontCamera()) {
            return sFrontCameraDefaults.get(CameraSettings.CAPTURING_MODE);
        }
        return mCameraValues.get(CameraSettings.CAPTURING_MODE);
    }

    private CameraController getCameraController() {
        BaseController controller = getController();
        return (controller instanceof CameraController) ? (CameraController) controller : null;
    }

    private VideoController getVideoController() {
        BaseController controller = getController();
        return (controller instanceof VideoController) ? (VideoController) controller : null;
    }

    /**
     * @return the current controller, or null before the ControllerManager or the camera exists.
     */
    private BaseController getController() {
        ControllerManager manager = mActivity.getControllerManager();
        return (manager == null) ? null : manager.getController();
    }

    private void storeCameraMode(String value) {
        mCameraMode = value;
        mPreferences.edit().putString(KEY_CAMERA_MODE, value).apply();
    }

    private void storeCameraValue(CameraSettings key, String value) {
        mCameraValues.put(key, value);
        mPreferences.edit().putString(getPreferenceKey(key), value).apply();
    }

    private void storeVideoValue(VideoSettings key, String value) {
        mVideoValues.put(key, value);
        mPreferences.edit().putString(getPreferenceKey(key), value).apply();
    }

    private static String getPreferenceKey(CameraSettings key) {
        return KEY_PREFIX_CAMERA + key.name();
    }

    private static String getPreferenceKey(VideoSettings key) {
        return KEY_PREFIX_VIDEO + key.name();
    }

    private void notifyChanged(Object key, String value, boolean finish) {
        if (mListener != null) {
            mListener.onSettingsChanged(key, value, finish);
        }
    }
}
