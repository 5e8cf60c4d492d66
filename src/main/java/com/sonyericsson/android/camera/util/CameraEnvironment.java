/*
 * Reports external storage as a single primary external storage directory, a fixed storage type,
 * and the primary storage state.
 */
package com.sonyericsson.android.camera.util;

import android.os.Environment;

import java.io.File;

/**
 * Provides external storage information.
 */
public class CameraEnvironment {

    public static final String EXTERNAL_STORAGE_TYPE_EMMC = "Emmc";
    public static final String EXTERNAL_STORAGE_TYPE_USBOTG = "UsbOtg";
    public static final String EXTERNAL_STORAGE_TYPE_SDCARD = "SdCard";

    /**
     * Get folders of external storages.
     * @return array of folders
     */
    public static File[] getExternalStorages() {
        File[] externalStorages = new File[1];
        externalStorages[0] = Environment.getExternalStorageDirectory();
        return externalStorages;
    }

    public static String getExternalStorageType(String path) {
        // The path is not consulted; every path is reported as the Emmc type.
        return EXTERNAL_STORAGE_TYPE_EMMC;
    }

    public static String getExternalStorageState(String path) {
        // The path is ignored; the state returned is that of the primary external storage.
        return Environment.getExternalStorageState();
    }
}
