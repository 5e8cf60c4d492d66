package com.sonyericsson.android.camera;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

/**
 * The host's part for the settings tests: a back camera with the sizes, flash, torch and focus
 * modes of an 8 megapixel camera phone, so that every setting offers more than one value.
 */
final class SettingsHost {

    private SettingsHost() {
    }

    /** Gives the device its cameras and storage (Host) and the back camera its capabilities. */
    static void prepareDevice() {
        Host.prepareDevice();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", "3264x2448,3264x1836,1632x1224,640x480");
        parameters.set("preview-size-values", "1280x720,864x480,640x480,320x240");
        parameters.set("flash-mode-values", "auto,on,off,red-eye,torch");
        parameters.set("focus-mode-values", "auto,macro,infinity");
        camera.setParameters(parameters);
        camera.release();
    }

    /**
     * The device as after a power cycle: the cameras forget the parameters the last activity
     * set (the host's camera keeps them between two opens, a device's camera does not).
     */
    static void powerCycle() {
        ShadowCamera.clearCameraInfo();
        prepareDevice();
    }
}
