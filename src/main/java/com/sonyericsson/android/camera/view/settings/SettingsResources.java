/*
 * Maps camera and video settings to the Android string and drawable resource ids the settings UI
 * shows. A static initializer fills two HashMaps of Resources records once, when the class loads.
 * One map is keyed by CameraConfigManager.CameraSettings and VideoSettings constants and holds
 * category titles; the other is keyed by value strings and holds each option's text and icons.
 * Every lookup ends in getResourceId, which picks one of five slots by a KIND_* code.
 * getValueResourceId first rewrites value strings that several settings share, and
 * getGrayedResourceId also substitutes the value a capturing mode or scene forces before that
 * lookup.
 */
package com.sonyericsson.android.camera.view.settings;

import com.sonyericsson.android.camera.CameraConfigManager;
import com.sonyericsson.android.camera.R;

import java.util.HashMap;

/**
 * Every member is static and the two maps are only written inside the static initializer, so
 * lookups need no setup call and return the same results for the life of the process.
 */
public class SettingsResources {

    /**
     * Sentinel for a missing key, an unset slot or an unknown kind, and the filler for unused
     * slots in the tables. Callers must check for it before handing a result to Android resource
     * APIs, which throw for an id that does not exist.
     */
    public static final int NO_RESOURCE_ID = -1;

    /**
     * Slot selectors for getResourceId, matching the Resources constructor order: 0 text, 1 icon,
     * 2 highlighted icon, 3 grayed icon, 4 mIconVfId; any other int yields NO_RESOURCE_ID.
     */
    public static final int KIND_TEXT_ID = 0;
    public static final int KIND_ICON_ID = 1;
    public static final int KIND_ICON_HIGH_ID = 2;
    public static final int KIND_ICON_GRAYED_ID = 3;
    public static final int KIND_ICON_VF_ID = 4;

    /**
     * Keyed by the setting constants themselves, stored as Object so CameraSettings and
     * VideoSettings share one map; a camera constant and a video constant for the same feature are
     * separate entries and must each be registered.
     */
    private static final HashMap<Object, Resources> sCategoryResources;
    /**
     * One key space for all settings, so a value string used by two settings can reach only one
     * record; getValueResourceId redirects the colliding cases to DummyStrings keys.
     */
    private static final HashMap<Object, Resources> sValueResources;

    /**
     * String resource that getErrorMessageId returns by default and whenever the capturing-mode
     * check fails.
     */
    public static final int MSG_UNAVAILABLE_CAPTURING_MODE = R.string.cam_strings_unavailable_in_capturing_mode_txt;
    /**
     * Returned by getErrorMessageId only when the capturing-mode check passes and the scene check
     * fails.
     */
    public static final int MSG_UNAVAILABLE_SCENE = R.string.cam_strings_unavailable_in_scene_txt;

    static {
        //-- value_id
        sValueResources = new HashMap<Object, Resources>();

        //-- Capturing mode
        sValueResources.put("NORMAL", new Resources(
                R.string.cam_strings_auto_capturing_txt,
                R.drawable.cam_cap_mode_program_auto_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // Capturing-mode keys are upper-case strings; NORMAL, SMILE_DETECTION, SCENE_RECOGNITION
        // and CHANGE_MODE_IN_VIDEO are also the exact strings getGrayedResourceId compares
        // current_capturing_mode against.
        sValueResources.put("SMILE_DETECTION", new Resources(
                R.string.cam_strings_smile_detection_txt,
                R.drawable.cam_cap_mode_smile_detection_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("SCENE_RECOGNITION", new Resources(
                R.string.cam_strings_intelligent_auto_txt,
                R.drawable.cam_cap_mode_ingelligent_auto_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // Text only: an icon lookup for CHANGE_MODE_IN_VIDEO returns NO_RESOURCE_ID, so code
        // drawing it must handle the missing icon.
        sValueResources.put("CHANGE_MODE_IN_VIDEO", new Resources(
                R.string.cam_strings_video_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("PANORAMA_3D", new Resources(
                R.string.cam_3d_strings_3d_sweep_panorama_txt,
                R.drawable.cam_cap_mode_3d_panorama_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("MULTI_ANGLE", new Resources(
                R.string.cam_3d_strings_sweep_multi_angle_txt,
                R.drawable.cam_cap_mode_sweep_multi_ang_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("PANORAMA_2D", new Resources(
                R.string.cam_3d_strings_sweep_panorama_txt,
                R.drawable.cam_cap_mode_sweep_panorama_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Resolution
        sValueResources.put("EIGHT_MP", new Resources(
                R.string.cam_strings_resolution_8mp_txt,
                R.drawable.cam_resolution_setting_8mp_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("SIX_MP", new Resources(
                R.string.cam_strings_resolution_6mp_txt,
                R.drawable.cam_resolution_setting_6mp_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("FIVE_MP", new Resources(
                R.string.cam_strings_resolution_5mp_txt,
                R.drawable.cam_resolution_setting_5mp_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // THREE_MP_16_VS_9 and THREE_MP are distinct keys; only this one carries a text and an
        // icon.
        sValueResources.put("THREE_MP_16_VS_9", new Resources(
                R.string.cam_strings_resolution_3mp_txt,
                R.drawable.cam_resolution_setting_3mp_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));

        // Every slot is NO_RESOURCE_ID, so each lookup on THREE_MP gives the same result as an
        // unknown key; the entry only makes res_map.get return non-null.
        sValueResources.put("THREE_MP", new Resources(
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));

        sValueResources.put("TWO_MP", new Resources(
                R.string.cam_strings_resolution_2mp_txt,
                R.drawable.cam_resolution_setting_2mp_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Video size
        sValueResources.put("FULL_HD", new Resources(
                R.string.cam_strings_resolution_full_hd_txt,
                R.drawable.cam_resolution_setting_full_hd_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // First of two puts under "VGA"; the later put in the second video-size group replaces
        // this record with one holding the same ids, so the map ends with a single VGA entry.
        sValueResources.put("VGA", new Resources(
                R.string.cam_strings_video_size_vga_txt,
                R.drawable.cam_resolution_settings_vga_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Scene
        sValueResources.put("auto", new Resources(
                R.string.cam_strings_advanced_setting_off_txt,
                R.drawable.cam_scenes_normal_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // Scene keys are lower-case strings. The plain "auto" key above belongs to the scene
        // setting; white balance "auto" is rewritten to WHITE_BALANCE_AUTO so it does not land on
        // that record and show the scene's off text and normal-scene icon.
        sValueResources.put("portrait", new Resources(
                R.string.cam_strings_scenes_portrait_txt,
                R.drawable.cam_scenes_portrait_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("landscape", new Resources(
                R.string.cam_strings_scenes_landscape_txt,
                R.drawable.cam_scenes_landscape_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("night", new Resources(
                R.string.cam_strings_scenes_nightscene_txt,
                R.drawable.cam_scenes_nightscene_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("night-portrait", new Resources(
                R.string.cam_strings_scenes_nightportrait_txt,
                R.drawable.cam_scenes_nightportrait_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("snow", new Resources(
                R.string.cam_strings_scenes_beachsnow_txt,
                R.drawable.cam_scenes_beachsnow_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("sports", new Resources(
                R.string.cam_strings_scenes_sports_txt,
                R.drawable.cam_scenes_sports_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("party", new Resources(
                R.string.cam_strings_scenes_party_txt,
                R.drawable.cam_scenes_party_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("document", new Resources(
                R.string.cam_strings_scenes_document_txt,
                R.drawable.cam_scenes_document_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // Reached only through getValueResourceId's rewrite of VideoSettings.SCENE "night";
        // CameraSettings.SCENE "night" still uses the "night" record, so the two categories show
        // different text and icons for the same value string.
        sValueResources.put(DummyStrings.SCENE_NIGHT_MODE, new Resources(
                R.string.cam_strings_scenes_nightmode_txt,
                R.drawable.cam_scenes_nightmode_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Focus mode
        sValueResources.put("SINGLE", new Resources(
                R.string.cam_strings_focus_mode_single_af_txt,
                R.drawable.cam_focus_mode_single_af_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("MULTI", new Resources(
                R.string.cam_strings_focus_mode_multi_af_txt,
                R.drawable.cam_focus_mode_multi_af_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("MACRO", new Resources(
                R.string.cam_strings_focus_mode_macro_txt,
                R.drawable.cam_focus_mode_macro_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("FACE_DETECTION", new Resources(
                R.string.cam_strings_focus_mode_face_detection_txt,
                R.drawable.cam_focus_mode_face_detection_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("INFINITY", new Resources(
                R.string.cam_strings_focus_mode_infinity_txt,
                R.drawable.cam_focus_mode_infinity_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("TOUCH_FOCUS", new Resources(
                R.string.cam_strings_focus_mode_touch_focus_txt,
                R.drawable.cam_quick_set_touch_to_focus_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Exposure setting
        sValueResources.put("p6_3", new Resources(
                R.string.cam_strings_exposure_level_p20_txt,
                R.drawable.cam_quick_adv_set_exp_level_p20_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // Exposure keys run from p6_3 down through "zero" to m6_3, thirteen records, each with its
        // own text and icon and no vf slot.
        sValueResources.put("p5_3", new Resources(
                R.string.cam_strings_exposure_level_p17_txt,
                R.drawable.cam_quick_adv_set_exp_level_p17_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("p4_3", new Resources(
                R.string.cam_strings_exposure_level_p13_txt,
                R.drawable.cam_quick_adv_set_exp_level_p13_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("p3_3", new Resources(
                R.string.cam_strings_exposure_level_p10_txt,
                R.drawable.cam_quick_adv_set_exp_level_p10_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("p2_3", new Resources(
                R.string.cam_strings_exposure_level_p07_txt,
                R.drawable.cam_quick_adv_set_exp_level_p07_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("p1_3", new Resources(
                R.string.cam_strings_exposure_level_p03_txt,
                R.drawable.cam_quick_adv_set_exp_level_p03_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // "zero" is also the exposure value getGrayedResourceId forces in SCENE_RECOGNITION mode.
        sValueResources.put("zero", new Resources(
                R.string.cam_strings_exposure_level_pm0_txt,
                R.drawable.cam_quick_adv_set_exp_level_pm0_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("m1_3", new Resources(
                R.string.cam_strings_exposure_level_m03_txt,
                R.drawable.cam_quick_adv_set_exp_level_m03_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("m2_3", new Resources(
                R.string.cam_strings_exposure_level_m07_txt,
                R.drawable.cam_quick_adv_set_exp_level_m07_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("m3_3", new Resources(
                R.string.cam_strings_exposure_level_m10_txt,
                R.drawable.cam_quick_adv_set_exp_level_m10_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("m4_3", new Resources(
                R.string.cam_strings_exposure_level_m13_txt,
                R.drawable.cam_quick_adv_set_exp_level_m13_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("m5_3", new Resources(
                R.string.cam_strings_exposure_level_m17_txt,
                R.drawable.cam_quick_adv_set_exp_level_m17_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("m6_3", new Resources(
                R.string.cam_strings_exposure_level_m20_txt,
                R.drawable.cam_quick_adv_set_exp_level_m20_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Photo light
        sValueResources.put("PHOTOLIGHT_ON", new Resources(
                R.string.cam_strings_advanced_setting_on_txt,
                R.drawable.cam_quick_set_photo_light_on_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // Photo light, geotag, touch capture and microphone use prefixed on/off keys; the plain
        // "ON" and "OFF" keys map to image stabilizer icons, so any setting passing the unprefixed
        // strings would resolve to those.
        sValueResources.put("PHOTOLIGHT_OFF", new Resources(
                R.string.cam_strings_advanced_setting_off_txt,
                R.drawable.cam_quick_set_photo_light_off_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Self timer
        sValueResources.put("SELFTIMER_ON", new Resources(
                R.string.cam_strings_advanced_setting_selftimer_duration_txt,
                R.drawable.cam_adv_settings_selftimer_on_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                R.drawable.cam_vf_selftimer_icn));
        // The two self-timer-on records, stabilizer "ON" and TOUCH_CAPTURE_ON are the only value
        // records with an mIconVfId; getVfResourceId returns NO_RESOURCE_ID for every other value.
        sValueResources.put("SELFTIMER_2SECONDS", new Resources(
                R.string.cam_strings_advanced_setting_self_timer_two_sec_txt,
                R.drawable.cam_adv_settings_self_timer_on_two_sec_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                R.drawable.cam_vf_self_timer_on_2sec_icn));
        // SELFTIMER_OFF is the self-timer value getGrayedResourceId forces in SMILE_DETECTION
        // mode.
        sValueResources.put("SELFTIMER_OFF", new Resources(
                R.string.cam_strings_advanced_setting_off_txt,
                R.drawable.cam_adv_settings_self_timer_off_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Photometry
        sValueResources.put("center-weighted", new Resources(
                R.string.cam_strings_advanced_setting_photometry_center_txt,
                R.drawable.cam_adv_settings_metering_center_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // "center-weighted" is the photometry value getGrayedResourceId forces whenever a non-auto
        // scene is set in NORMAL, SMILE_DETECTION or video mode, and always in SCENE_RECOGNITION.
        sValueResources.put("frame-average", new Resources(
                R.string.cam_strings_advanced_setting_photometry_average_txt,
                R.drawable.cam_adv_settings_metering_average_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("spot", new Resources(
                R.string.cam_strings_advanced_setting_photometry_spot_txt,
                R.drawable.cam_adv_settings_metering_spot_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Image stabilizer
        sValueResources.put("ON", new Resources(
                R.string.cam_strings_advanced_setting_on_txt,
                R.drawable.cam_adv_set_image_stabiliser_on_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                R.drawable.cam_vf_stabiliser_on_icn));
        // "OFF" is the stabilizer value forced in SCENE_RECOGNITION mode; unlike "ON" it has no vf
        // icon.
        sValueResources.put("OFF", new Resources(
                R.string.cam_strings_advanced_setting_off_txt,
                R.drawable.cam_adv_set_image_stabiliser_off_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Smile level
        sValueResources.put("HIGH", new Resources(
                R.string.cam_strings_advanced_setting_smile_level_high_txt,
                R.drawable.cam_adv_settings_smile_level_big_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("MIDDLE", new Resources(
                R.string.cam_strings_advanced_setting_smile_level_medium_txt,
                R.drawable.cam_adv_settings_smile_level_normal_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("LOW", new Resources(
                R.string.cam_strings_advanced_setting_smile_level_low_txt,
                R.drawable.cam_adv_settings_smile_level_faint_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Geo tag
        sValueResources.put("GEOTAG_ON", new Resources(
                R.string.cam_strings_advanced_setting_on_txt,
                R.drawable.cam_adv_settings_geotag_on_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("GEOTAG_OFF", new Resources(
                R.string.cam_strings_advanced_setting_off_txt,
                R.drawable.cam_adv_settings_geotag_off_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Shutter sound
        sValueResources.put("SOUND1", new Resources(
                R.string.cam_strings_advanced_setting_shutter_sound1_txt,
                R.drawable.cam_adv_settings_shutter_sound_1_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("SOUND2", new Resources(
                R.string.cam_strings_advanced_setting_shutter_sound2_txt,
                R.drawable.cam_adv_settings_shutter_sound_2_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("SOUND3", new Resources(
                R.string.cam_strings_advanced_setting_shutter_sound3_txt,
                R.drawable.cam_adv_settings_shutter_sound_3_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // The silent option uses its own shutter-off text rather than the generic off text shared
        // by the other off records.
        sValueResources.put("SOUNDNON", new Resources(
                R.string.cam_strings_advanced_setting_shutter_off_txt,
                R.drawable.cam_adv_settings_shutter_sound_off_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- White balance
        sValueResources.put(DummyStrings.WHITE_BALANCE_AUTO, new Resources(
                R.string.cam_strings_advanced_setting_white_balance_auto_txt,
                R.drawable.cam_adv_set_w_balance_auto_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // The white balance auto record above sits under WHITE_BALANCE_AUTO; getValueResourceId
        // maps "auto" to it for both camera and video white balance, otherwise "auto" would return
        // the scene record's text and icon.
        sValueResources.put("incandescent", new Resources(
                R.string.cam_strings_advanced_setting_white_balance_incandescent_txt,
                R.drawable.cam_adv_set_w_balance_incandescent_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("fluorescent", new Resources(
                R.string.cam_strings_advanced_setting_white_balance_fluorescent_txt,
                R.drawable.cam_adv_set_w_balance_fluorescent_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("daylight", new Resources(
                R.string.cam_strings_advanced_setting_white_balance_day_light_txt,
                R.drawable.cam_adv_set_w_balance_daylight_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("cloudy-daylight", new Resources(
                R.string.cam_strings_advanced_setting_white_balance_cloudy_txt,
                R.drawable.cam_adv_set_w_balance_cloudy_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Touch capture
        sValueResources.put("TOUCH_CAPTURE_ON", new Resources(
                R.string.cam_strings_advanced_setting_on_txt,
                R.drawable.cam_adv_settings_touch_cap_on_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                R.drawable.cam_vf_touch_cap_on_icn));
        sValueResources.put("TOUCH_CAPTURE_OFF", new Resources(
                R.string.cam_strings_advanced_setting_off_txt,
                R.drawable.cam_adv_settings_touch_cap_off_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Flash
        sValueResources.put(DummyStrings.FLASH_MODE_AUTO, new Resources(
                R.string.cam_strings_advanced_setting_auto_txt,
                R.drawable.cam_quick_set_flash_auto_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // Flash records live only under DummyStrings keys. getValueResourceId rewrites "auto",
        // "on", "off" and "red-eye" to them only for CameraSettings.FLASH; for other categories
        // "auto" hits the scene record and "on"/"off" find nothing, since keys are case-sensitive.
        sValueResources.put(DummyStrings.FLASH_MODE_ON, new Resources(
                R.string.cam_strings_advanced_setting_flash_fill_flash_txt,
                R.drawable.cam_quick_set_flash_fill_flash_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put(DummyStrings.FLASH_MODE_OFF, new Resources(
                R.string.cam_strings_advanced_setting_off_txt,
                R.drawable.cam_quick_set_flash_off_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put(DummyStrings.FLASH_MODE_RED_EYE, new Resources(
                R.string.cam_strings_advanced_setting_flash_red_eye_reduc_txt,
                R.drawable.cam_quick_set_flash_red_eye_reduc_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Video size
        sValueResources.put("HD", new Resources(
                R.string.cam_strings_video_size_720p_txt,
                R.drawable.cam_resolution_settings_720p_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("FWVGA", new Resources(
                R.string.cam_strings_video_size_fwvga_txt,
                R.drawable.cam_resolution_settingd_fwvga_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // Second put under "VGA"; HashMap.put replaces the record added in the first video-size
        // group.
        sValueResources.put("VGA", new Resources(
                R.string.cam_strings_video_size_vga_txt,
                R.drawable.cam_resolution_settings_vga_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("QVGA", new Resources(
                R.string.cam_strings_video_size_qvga_txt,
                R.drawable.cam_resolution_settings_qvga_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("MMS", new Resources(
                R.string.cam_strings_video_size_mms_txt,
                R.drawable.cam_resolution_settings_mms_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Microphone
        sValueResources.put("MIC_ON", new Resources(
                R.string.cam_strings_advanced_setting_on_txt,
                R.drawable.cam_adv_settings_microphone_on_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sValueResources.put("MIC_OFF", new Resources(
                R.string.cam_strings_advanced_setting_off_txt,
                R.drawable.cam_adv_settings_microphone_off_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        //-- Camera switch
        sValueResources.put("MAIN", new Resources(
                R.string.cam_strings_camera_switch_txt,
                R.drawable.cam_front_main_toggle_switch_to_front_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // MAIN and FRONT share one text but have different icons, so only the icon lookup
        // distinguishes the two cameras.
        sValueResources.put("FRONT", new Resources(
                R.string.cam_strings_camera_switch_txt,
                R.drawable.cam_front_main_toggle_switch_to_main_icn,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));

        //-- category_id
        sCategoryResources = new HashMap<Object, Resources>();
        // Category records carry only a text id; every icon slot is NO_RESOURCE_ID, so
        // getCategoryResourceId returns a usable id only for KIND_TEXT_ID.
        sCategoryResources.put(CameraConfigManager.CameraSettings.CAPTURING_MODE, new Resources(
                R.string.cam_strings_capturing_mode_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.RESOLUTION, new Resources(
                R.string.cam_strings_resolution_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.SCENE, new Resources(
                R.string.cam_strings_scenes_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.FOCUS_MODE, new Resources(
                R.string.cam_strings_focus_mode_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.EXPOSURE_SETTING, new Resources(
                R.string.cam_strings_exposure_level_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.PHOTO_LIGHT, new Resources(
                R.string.cam_strings_advanced_setting_photo_light_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.SELF_TIMER, new Resources(
                R.string.cam_strings_advanced_setting_self_timer_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.PHOTOMETRY, new Resources(
                R.string.cam_strings_advanced_setting_photometry_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.IMAGE_STABILIZER, new Resources(
                R.string.cam_strings_advanced_setting_image_stabilizer_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.SMILE_LEVEL, new Resources(
                R.string.cam_strings_advanced_setting_smile_level_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.GEO_TAG, new Resources(
                R.string.cam_strings_advanced_setting_geo_tag_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.SHUTTER_SOUND,
                new Resources(
                        R.string.cam_strings_advanced_setting_shutter_sound_txt,
                        NO_RESOURCE_ID,
                        NO_RESOURCE_ID,
                        NO_RESOURCE_ID,
                        NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.WHITE_BALANCE, new Resources(
                R.string.cam_strings_advanced_setting_white_balance_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // RESET_SETTINGS has a title entry but no value records, so value lookups for it return
        // NO_RESOURCE_ID unless the value string happens to match another setting's key.
        sCategoryResources.put(CameraConfigManager.CameraSettings.RESET_SETTINGS, new Resources(
                R.string.cam_strings_advanced_setting_reset_setting_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.TOUCH_CAPTURE, new Resources(
                R.string.cam_strings_touch_capturing_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.CameraSettings.FLASH, new Resources(
                R.string.cam_strings_advanced_setting_flash_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // Video categories reuse the camera counterparts' string resources, but each needs its own
        // put because lookup goes through the constant's equals and hashCode.
        sCategoryResources.put(CameraConfigManager.VideoSettings.CAPTURING_MODE, new Resources(
                R.string.cam_strings_capturing_mode_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.VIDEO_SIZE, new Resources(
                R.string.cam_strings_video_size_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.SCENE, new Resources(
                R.string.cam_strings_scenes_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.FOCUS_MODE, new Resources(
                R.string.cam_strings_focus_mode_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.EXPOSURE_SETTING, new Resources(
                R.string.cam_strings_exposure_level_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.PHOTO_LIGHT, new Resources(
                R.string.cam_strings_advanced_setting_photo_light_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.SELF_TIMER, new Resources(
                R.string.cam_strings_advanced_setting_self_timer_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.PHOTOMETRY, new Resources(
                R.string.cam_strings_advanced_setting_photometry_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.IMAGE_STABILIZER, new Resources(
                R.string.cam_strings_advanced_setting_image_stabilizer_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.SHUTTER_SOUND, new Resources(
                R.string.cam_strings_advanced_setting_shutter_sound_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // MICROPHONE and VIDEO_SIZE are registered only for VideoSettings, while RESOLUTION,
        // SMILE_LEVEL, GEO_TAG and FLASH are registered only for CameraSettings.
        sCategoryResources.put(CameraConfigManager.VideoSettings.MICROPHONE, new Resources(
                R.string.cam_strings_advanced_setting_microphone_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.WHITE_BALANCE, new Resources(
                R.string.cam_strings_advanced_setting_white_balance_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.RESET_SETTINGS, new Resources(
                R.string.cam_strings_advanced_setting_reset_setting_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.TOUCH_CAPTURE, new Resources(
                R.string.cam_strings_touch_capturing_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        // CAMERA_MODE for both families uses the camera switch text, the same text the MAIN and
        // FRONT value records carry.
        sCategoryResources.put(CameraConfigManager.CameraSettings.CAMERA_MODE, new Resources(
                R.string.cam_strings_camera_switch_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
        sCategoryResources.put(CameraConfigManager.VideoSettings.CAMERA_MODE, new Resources(
                R.string.cam_strings_camera_switch_txt,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID,
                NO_RESOURCE_ID));
    }

    /**
     * Holder of five resource ids, one per KIND_* slot. The fields are public and mutable, and
     * each record is shared by every lookup, so writing a field changes the result for all
     * callers.
     */
    public static class Resources {
        public int mTextId;
        public int mIconId;
        public int mIconHighId;
        public int mIconGrayedId;
        public int mIconVfId;

        /**
         * Argument order follows the KIND_* codes 0 to 4: text, icon, highlighted, grayed, vf.
         * Pass NO_RESOURCE_ID for a slot with no resource.
         */
        public Resources(int text, int icon, int iconHigh, int iconGrayed, int iconVf) {
            mTextId = text;
            mIconId = icon;
            mIconHighId = iconHigh;
            mIconGrayedId = iconGrayed;
            mIconVfId = iconVf;
        }
    }

    /**
     * Returns the slot chosen by resource_kind from the record under the given key, which may be a
     * setting constant or a value string depending on the map passed. It returns NO_RESOURCE_ID
     * when the map has no entry for the key (a null key simply misses) or when the kind is outside
     * 0 to 4. Each case repeats res_map.get; nothing changes the map in between, so every read
     * sees the same record.
     */
    protected static int getResourceId(HashMap<Object, Resources> res_map, Object category,
            int resource_kind) {
        int ret = NO_RESOURCE_ID;
        if (res_map.get(category) != null) {
            switch (resource_kind) {
                case KIND_TEXT_ID:
                    ret = res_map.get(category).mTextId;
                    break;
                case KIND_ICON_ID:
                    ret = res_map.get(category).mIconId;
                    break;
                case KIND_ICON_HIGH_ID:
                    ret = res_map.get(category).mIconHighId;
                    break;
                case KIND_ICON_GRAYED_ID:
                    ret = res_map.get(category).mIconGrayedId;
                    break;
                case KIND_ICON_VF_ID:
                    ret = res_map.get(category).mIconVfId;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Title lookup for a setting constant. For example, (CameraSettings.SCENE, KIND_TEXT_ID)
     * returns cam_strings_scenes_txt, and any icon kind returns NO_RESOURCE_ID.
     */
    public static int getCategoryResourceId(Object category, int resource_kind) {
        return getResourceId(sCategoryResources, category, resource_kind);
    }

    /**
     * Chooses a value-map key, then delegates to getResourceId. category must be non-null because
     * equals is called on it first. value_id is dereferenced only for white balance,
     * CameraSettings.FLASH and VideoSettings.SCENE; elsewhere a null value_id just misses and
     * yields NO_RESOURCE_ID.
     */
    public static int getValueResourceId(Object category, String value_id, int resource_kind) {
        // Stays null unless one of the rewrites below applies; null means the raw value_id is used
        // as the key.
        String key = null;
        // Camera and video white balance both send "auto" to WHITE_BALANCE_AUTO. For example,
        // (CameraSettings.WHITE_BALANCE, "auto", KIND_ICON_ID) returns
        // cam_adv_set_w_balance_auto_icn, where the raw "auto" key would give
        // cam_scenes_normal_icn.
        if ((category.equals(CameraConfigManager.CameraSettings.WHITE_BALANCE) || category
                .equals(CameraConfigManager.VideoSettings.WHITE_BALANCE))
                && value_id.equals("auto")) {
            key = DummyStrings.WHITE_BALANCE_AUTO;
        }
        // Only CameraSettings.FLASH is rewritten. A flash value outside the four listed leaves key
        // null and falls back to the raw string, which finds a record only if it matches some
        // other setting's key.
        if (category.equals(CameraConfigManager.CameraSettings.FLASH)) {
            if (value_id.equals("auto")) {
                key = DummyStrings.FLASH_MODE_AUTO;
            } else if (value_id.equals("on")) {
                key = DummyStrings.FLASH_MODE_ON;
            } else if (value_id.equals("off")) {
                key = DummyStrings.FLASH_MODE_OFF;
            } else if (value_id.equals("red-eye")) {
                key = DummyStrings.FLASH_MODE_RED_EYE;
            }
        }
        // Only VideoSettings.SCENE "night" goes to SCENE_NIGHT_MODE; CameraSettings.SCENE "night"
        // keeps the "night" key and its night-scene resources.
        if (category.equals(CameraConfigManager.VideoSettings.SCENE)
                && value_id.equals("night")) {
            key = DummyStrings.SCENE_NIGHT_MODE;
        }

        // Fallback for every value that needed no rewrite.
        if (key == null) {
            key = value_id;
        }
        return getResourceId(sValueResources, key, resource_kind);
    }

    /**
     * Text slot of a value record; the same rewrite rules apply.
     */
    public static int getValueTextResourceId(Object category, String value_id) {
        return getValueResourceId(category, value_id, KIND_TEXT_ID);
    }

    /**
     * Returns NO_RESOURCE_ID for any value whose record leaves mIconVfId unset, so callers must
     * handle that case before drawing.
     */
    public static int getVfResourceId(Object category, String value_id) {
        return getValueResourceId(category, value_id, KIND_ICON_VF_ID);
    }

    /**
     * For example, (CameraSettings.FOCUS_MODE, "MACRO") returns cam_focus_mode_macro_icn.
     */
    public static int getDrawableResourceId(Object category, String value_id) {
        return getValueResourceId(category, value_id, KIND_ICON_ID);
    }

    /**
     * Highlighted-icon slot, looked up through the same key rewrite as the other value methods.
     */
    public static int getHighlightedResourceId(Object category, String value_id) {
        return getValueResourceId(category, value_id, KIND_ICON_HIGH_ID);
    }

    /**
     * Looks up the grayed icon for a setting whose value the current capturing mode or scene
     * fixes. It first replaces value_id with the forced value, then calls getValueResourceId with
     * KIND_ICON_GRAYED_ID, so the DummyStrings rewrites still apply afterwards.
     * current_capturing_mode must be non-null, and in NORMAL and video modes current_scene must be
     * as well. Modes other than the four handled pass value_id through unchanged.
     */
    public static int getGrayedResourceId(Object category, String value_id,
            String current_capturing_mode, String current_scene) {

        //-- Capturing mode is normal---------->
        if (current_capturing_mode.equals("NORMAL")) {

            // In NORMAL mode any scene other than "auto" pins photometry to center-weighted and
            // white balance to "auto", which getValueResourceId then turns into the
            // WHITE_BALANCE_AUTO key.
            if (!current_scene.equals("auto")) {
                if (category.equals(CameraConfigManager.CameraSettings.PHOTOMETRY)) {
                    value_id = "center-weighted";
                }

                if (category.equals(CameraConfigManager.CameraSettings.WHITE_BALANCE)) {
                    value_id = "auto";
                }
            }

            // Runs whatever the scene: landscape and night force INFINITY, document forces MACRO,
            // and any other scene keeps the caller's value. For example, NORMAL with scene
            // "night", FOCUS_MODE and "SINGLE" looks up the INFINITY record.
            if (category.equals(CameraConfigManager.CameraSettings.FOCUS_MODE)) {
                if (current_scene.equals("landscape") || current_scene.equals("night")) {
                    value_id = "INFINITY";
                } else if (current_scene.equals("document")) {
                    value_id = "MACRO";
                }
            }
        }
        //<---------Capturing mode is normal

        //-- Capturing mode is scene_recognition-------->
        if (current_capturing_mode.equals("SCENE_RECOGNITION")) {

            // In SCENE_RECOGNITION six settings are forced regardless of scene: scene auto, focus
            // FACE_DETECTION, exposure zero, stabilizer OFF, photometry center-weighted and white
            // balance auto.
            if (category.equals(CameraConfigManager.CameraSettings.SCENE)) {
                value_id = "auto";
            }

            if (category.equals(CameraConfigManager.CameraSettings.FOCUS_MODE)) {
                value_id = "FACE_DETECTION";
            }

            if (category.equals(CameraConfigManager.CameraSettings.EXPOSURE_SETTING)) {
                value_id = "zero";
            }

            if (category.equals(CameraConfigManager.CameraSettings.IMAGE_STABILIZER)) {
                value_id = "OFF";
            }

            if (category.equals(CameraConfigManager.CameraSettings.PHOTOMETRY)) {
                value_id = "center-weighted";
            }

            if (category.equals(CameraConfigManager.CameraSettings.WHITE_BALANCE)) {
                value_id = "auto";
            }
        }
        //<---------Capturing mode is SCENE_RECOGNITION

        //-- Capturing mode is smile_detection-------->
        if (current_capturing_mode.equals("SMILE_DETECTION")) {

            // In smile detection, scene, self timer and touch capture are always forced;
            // photometry and white balance are forced only when current_scene is not "auto".
            if (category.equals(CameraConfigManager.CameraSettings.SCENE)) {
                value_id = "auto";
            }

            if (category.equals(CameraConfigManager.CameraSettings.SELF_TIMER)) {
                value_id = "SELFTIMER_OFF";
            }

            if (category.equals(CameraConfigManager.CameraSettings.TOUCH_CAPTURE)) {
                value_id = "TOUCH_CAPTURE_OFF";
            }
            // Tests the current_scene argument, not the scene value forced above, so a caller
            // passing a non-auto scene still triggers these overrides.
            if (category.equals(CameraConfigManager.CameraSettings.PHOTOMETRY)
                    && !current_scene.equals("auto")) {
                value_id = "center-weighted";
            }

            if (category.equals(CameraConfigManager.CameraSettings.WHITE_BALANCE)
                    && !current_scene.equals("auto")) {
                value_id = "auto";
            }
        }
        //<---------Capturing mode is smile_detection

        //--Capturing mode is video-------->
        if (current_capturing_mode.equals("CHANGE_MODE_IN_VIDEO")) {

            // Video mode compares against VideoSettings constants, so a CameraSettings category
            // gets no override in this branch.
            if (!current_scene.equals("auto")) {
                if (category.equals(CameraConfigManager.VideoSettings.PHOTOMETRY)) {
                    value_id = "center-weighted";
                }

                if (category.equals(CameraConfigManager.VideoSettings.WHITE_BALANCE)) {
                    value_id = "auto";
                }
            }

            // Unlike NORMAL mode, only landscape forces INFINITY here; night and document leave
            // the video focus value as passed.
            if (category.equals(CameraConfigManager.VideoSettings.FOCUS_MODE)) {
                if (current_scene.equals("landscape")) {
                    value_id = "INFINITY";
                }
            }
        }
        //<---------Capturing mode is video

        return getValueResourceId(category, value_id, SettingsResources.KIND_ICON_GRAYED_ID);
    }

    /**
     * Picks one of the two unavailable messages by calling config_manager.isSelectable with the
     * capturing-mode constant and then the scene constant of the setting's own family. Capturing
     * mode is checked first, so when both return false the capturing-mode message is returned.
     */
    public static int getErrorMessageId(Object category, String item_id,
            CameraConfigManager config_manager) {
        // Default, also returned when config_manager is null or when both isSelectable calls
        // return true.
        int ret = MSG_UNAVAILABLE_CAPTURING_MODE;

        if (config_manager != null) {
            // Anything that is not a CameraSettings instance, including a VideoSettings constant,
            // takes the VideoSettings branch.
            if (category instanceof CameraConfigManager.CameraSettings) {
                if (!config_manager.isSelectable(category,
                        CameraConfigManager.CameraSettings.CAPTURING_MODE)) {
                    ret = MSG_UNAVAILABLE_CAPTURING_MODE;
                } else if (!config_manager.isSelectable(category,
                        CameraConfigManager.CameraSettings.SCENE)) {
                    ret = MSG_UNAVAILABLE_SCENE;
                }
            } else {
                if (!config_manager.isSelectable(category,
                        CameraConfigManager.VideoSettings.CAPTURING_MODE)) {
                    ret = MSG_UNAVAILABLE_CAPTURING_MODE;
                } else if (!config_manager.isSelectable(category,
                        CameraConfigManager.VideoSettings.SCENE)) {
                    ret = MSG_UNAVAILABLE_SCENE;
                }
            }
        }
        return ret;
    }

    /*
     * Placeholder keys that let values shared between settings map to distinct resources.
     */
    private static final class DummyStrings {
        /**
         * These strings must differ from every real value key in sValueResources; a collision
         * would make a rewritten value and an unrewritten one share one record.
         */
        static final String WHITE_BALANCE_AUTO = "WHITE_BALANCE_AUTO";
        static final String FLASH_MODE_AUTO = "FLASH_MODE_AUTO";
        static final String FLASH_MODE_ON = "FLASH_MODE_ON";
        static final String FLASH_MODE_OFF = "FLASH_MODE_OFF";
        static final String FLASH_MODE_RED_EYE = "FLASH_MODE_RED_EYE";
        /**
         * Used only for VideoSettings.SCENE "night", keeping it apart from the camera scene's
         * "night" record.
         */
        static final String SCENE_NIGHT_MODE = "SCENE_NIGHT_MODE";
    }

}
