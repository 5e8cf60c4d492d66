package com.sonyericsson.android.camera.front;

import android.content.Context;

import com.sonyericsson.android.camera.CameraDevice;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.VideoController;
import com.sonyericsson.android.camera.view.CameraWindow;

/**
 * Video controller for the front camera. Zoom requests only show the unavailable message, and the
 * scene, metering, white balance, flash and stabilizer settings are ignored.
 */
public class FrontVideoController extends VideoController {
    private static final String TAG = FrontVideoController.class.getSimpleName();
    /**
     * The Constructor.
     * @param context The application context.
     * @param cameraDevice The CameraDevice class.
     * @param cameraWindow The application main view.
     */
    public FrontVideoController(Context context, CameraDevice cameraDevice,
            CameraWindow cameraWindow) {
        super(context, cameraDevice, cameraWindow);
    }

    @Override
    protected void doZoomIn() {
        showZoomMessage(R.string.cam_strings_zoom_unavailable_front_cam_txt);
    }

    @Override
    protected void doZoomOut() {
        showZoomMessage(R.string.cam_strings_zoom_unavailable_front_cam_txt);
    }

    @Override
    public void initZoom() {
        /* DO NOTHING */
    }

    @Override
    public void stopZoom() {
        /* DO NOTHING */
    }

    @Override
    public void setPhotoLight(boolean mode) {
        // Photo light stays off whatever mode is asked for.
        mIsPhotoLightOn = false;
    }

    @Override
    public void setScene(String value) {
        /* STUB */
    }

    @Override
    public void setPhotometry(String value) {
        /* STUB */
    }

    @Override
    public void setWhiteBalance(String value) {
        /* STUB */
    }

    @Override
    public void setFlashMode(String value) {
        /* STUB */
    }

    @Override
    public void setImageStabilizer(int orientation, boolean isRecording) {
        /* STUB */
    }

    /**
     * Only the infinity focus mode is accepted; it maps to the fixed device mode.
     * @param value the focus mode.
     */
    @Override
    public void setFocusModeToDevice(String value) {
        // Only "INFINITY" with this exact case is accepted and anything else throws
        // IllegalArgumentException. A null value throws NullPointerException.
        if (value.equals("INFINITY")) {
            mCameraDevice.setFocusMode("fixed");
        } else {
            throw new IllegalArgumentException("Invalid focus mode: " + value);
        }
    }
}
