package com.sonyericsson.android.camera;

/**
 * Helper for the intents sent to other applications.
 */
public final class IntentHelper {

    /**
     * Private constructor, to prevent instantiation.
     */
    private IntentHelper() {
        // Empty
    }

    /**
     * Converts a capturing mode to the value of the extra
     * "com.sonyericsson.camera.intent.extra.CAPTURING_MODE" for the 3D camera application, the
     * same values as the shortcuts of CreateShortcutActivity.
     *
     * @param capturingMode capturing mode.
     * @param defaultValue value returned for a mode the 3D camera does not handle.
     * @return the extra value.
     */
    public static String convertCapturingModeToIntent(String capturingMode,
            String defaultValue) {
        if ("PANORAMA_3D".equals(capturingMode)) {
            return "3D_panorama";
        } else if ("MULTI_ANGLE".equals(capturingMode)) {
            return "multi_angle";
        } else if ("PANORAMA_2D".equals(capturingMode)) {
            return "sweep_panorama";
        }
        return defaultValue;
    }
}
