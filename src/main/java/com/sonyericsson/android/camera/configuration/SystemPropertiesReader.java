package com.sonyericsson.android.camera.configuration;

import android.os.SystemProperties;

/**
 * Class for manage value of system properties.
 */
public class SystemPropertiesReader {
    /**
     * System property value of force sound enable when it is ON.
     */
    public static final String FORCE_SOUND_TRUE = "1";

    /**
     * System property value of force sound disable when it is OFF.
     */
    public static final String FORCE_SOUND_FALSE = "0";

    /**
     * System property key of force sound.
     */
    public static final String KEY_FORCE_SOUND = "ro.camera.sound.forced";

    private static final String TAG = "SystemProperties";

    /**
     * Stays false until readSystemProperties runs.
     */
    boolean mIsForceSound = false;

    /**
     * Construct {@link SystemPropertiesReader} instance.
     */
    public SystemPropertiesReader() {
    }

    /**
     * Read system properties and set value.
     */
    public void readSystemProperties() {
        // A missing property defaults to "0". Force sound is on only for exactly "1"; any other
        // text, such as "true", means off.
        String str = SystemProperties.get(KEY_FORCE_SOUND, FORCE_SOUND_FALSE);

        setForceSound(str);
    }

    private void setForceSound(String forceSound) {
        if (forceSound.equals(FORCE_SOUND_TRUE)) {
            setIsForceSound(true);
        } else {
            setIsForceSound(false);
        }
    }

    private void setIsForceSound(boolean isForceSound) {
        mIsForceSound = isForceSound;
    }

}
