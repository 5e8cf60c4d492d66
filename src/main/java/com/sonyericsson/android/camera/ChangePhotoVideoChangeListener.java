package com.sonyericsson.android.camera;

/**
 * Listener of changing photo video mode.
 */
public interface ChangePhotoVideoChangeListener {

    /**
     * Release.
     */
    void release();

    /**
     * Reverse camera type.
     */
    void changeCameraType();

    /**
     * Change to camera mode.
     */
    void changeTypeToPhoto();

    /**
     * Change to video mode.
     */
    void changeTypeToVideo();
}
