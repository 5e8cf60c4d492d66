package com.sonyericsson.android.camera.view.settings;

/**
 * SettingsConstants
 */
public class SettingsConstants {

    /**
     * File name of settings shared preferences.
     */
    public static final String SETTINGS_SHARED_PREFS_NAME =
            "com.sonyericsson.android.camera.setting_sharedprefs";

    /**
     * Color(Gray out) including transparency.
     */
    public static final int GRAY_OUT_COLOR_INCLUDING_TRANSPARENCY = 0x80888888;

    /**
     * The alpha byte is 0x80 (128 of 255, about half opacity) and the color channels are zero.
     */
    private static final int GRAY_OUT_TRANSPARENCY = 0x80000000;
}
