/*
 * Adapts the shared camera controller for the front camera by answering autofocus at once and
 * turning zoom, scene recognition, photo light and the scene, metering, white balance and flash
 * setters into fixed or empty responses. Autofocus start and stop both post EV_AF_DONE straight to
 * the capturer, so the capture flow moves on without waiting for the device. Zoom requests only
 * show an unavailable message, and the scene recognition and photo light flags are forced off
 * whatever mode is passed.
 */
package com.sonyericsson.android.camera.front;

import android.content.Context;

import com.sonyericsson.android.camera.CameraController;
import com.sonyericsson.android.camera.CameraDevice;
import com.sonyericsson.android.camera.Capturer;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.CameraWindow;
import com.sonyericsson.cameraextension.CameraExtension;

import java.io.IOException;

public class FrontCameraController extends CameraController {
    private static final String TAG = FrontCameraController.class.getSimpleName();
    /**
     * The constructor of camera controller class.
     * @param context The application context.
     * @param cameraDevice The CameraDevice class.
     * @param cameraWindow The CameraWindow class.
     */
    public FrontCameraController(Context context, CameraDevice cameraDevice,
            CameraWindow cameraWindow) {
        super(context, cameraDevice, cameraWindow);
    }

    @Override
    protected void startAutoFocus(boolean aeLock, boolean awbLock, boolean focusLock,
            CameraExtension.AutoFocusCallback callback) throws IOException {
        // Focus completes immediately with arguments 0, 0; the lock flags are ignored and the
        // given callback is never called.
        mCapturer.sendEvent(Capturer.EV_AF_DONE, 0, 0);
    }

    @Override
    public void doStopAf() {
        // Stopping posts the same event but with arguments 2 and null, unlike the 0, 0 sent on
        // start.
        mCapturer.sendEvent(Capturer.EV_AF_DONE, 2, null);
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
    public void setSceneRecognition(boolean mode) {
        // Recognition stays off whatever mode is requested, and -1 is pushed to the window's scene
        // notification.
        mIsSceneRecognition = false;
        mCameraWindow.setNotificationScene(-1);
    }

    @Override
    public void setPhotoLight(boolean mode) {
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

    /**
     * Only the infinity focus mode is accepted; it maps to the fixed device mode.
     * @param value the focus mode.
     */
    @Override
    public void setFocusModeToDevice(String value) {
        // A null value fails with NullPointerException before this check; the device receives only
        // "fixed".
        if (value.equals("INFINITY")) {
            mCameraDevice.setFocusMode("fixed");
        } else {
            throw new IllegalArgumentException("Invalid focus mode: " + value);
        }
    }

}
