/*
 * Adapts the shared photo controller for the front camera by replacing focus, zoom and several
 * capture settings with fixed or empty behaviour. Autofocus requests finish at once through
 * onAutoFocusDone without touching the device. Zoom requests only show a not-supported message.
 * Scene recognition and photo light are forced off whatever value is passed.
 */
package com.sonyericsson.android.camera.front;

import com.sonyericsson.android.camera.ActionMode;
import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.PhotoController;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.device.AutoFocusListener;
import com.sonyericsson.android.camera.device.CameraDevice;
import com.sonyericsson.android.camera.view.CameraWindow;

import java.io.IOException;

public class FrontPhotoController extends PhotoController {

    private static final String TAG = FrontPhotoController.class.getSimpleName();

    public FrontPhotoController(CameraActivity context, CameraDevice device,
            CameraWindow window) {
        super(context, device, window);
    }

    @Override
    protected ActionMode createActionMode() {
        return new ActionMode(mCameraActivity.isOneShot(), 1, 1);
    }

    @Override
    protected void startAutoFocus(boolean needUpdateRoi, boolean isZooming, boolean isAfAction,
            AutoFocusListener autoFocusCallback) throws IOException {
        // Reports completion immediately and ignores every argument, so callers waiting on focus
        // go straight to their next step.
        onAutoFocusDone(0, null);
    }

    @Override
    public void doStopAf() {
        onAutoFocusDone(2, null);
    }

    @Override
    protected void doZoomIn() {
        showZoomMessage(R.string.cam_strings_zoom_not_supported_txt);
    }

    @Override
    protected void doZoomOut() {
        showZoomMessage(R.string.cam_strings_zoom_not_supported_txt);
    }

    @Override
    public void resetZoom() {
    }

    @Override
    public void stopZoom() {
    }

    public void setSceneRecognition(boolean isOn) {
        // Ignores isOn: the flag is always cleared and the scene notification is removed.
        mIsSceneRecognition = false;
        mCameraWindow.setNotificationScene(null);
    }

    public void setPhotoLight(boolean isOn) {
        // Ignores isOn and keeps the light flag false.
        mIsPhotoLightOn = false;
    }

    /**
     * Scene, metering, white balance and flash settings are accepted here but have no effect.
     */
    public void setScene(String scene) {
    }

    public void setPhotometry(String meteringItem) {
    }

    public void setWhiteBalance(String wb) {
    }

    public void setFlashMode(String flashValue) {
    }
}
