package com.sonyericsson.android.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import com.sonyericsson.android.camera.configuration.parameters.ParameterApplicable;
import com.sonyericsson.android.camera.view.DetectedFaceRectangles;

/**
 * Interface that has to be implemented for Controller class.
 */
public interface ControllerInterface extends Capturer, SurfaceHolder.Callback,
        ExtendedActivity.CameraPhoneStateListener, ExtendedActivity.LowBatteryListener,
        ExtendedActivity.OrientationListener, ParameterApplicable,
        ImageManager.StoreDataCallback, Camera.ErrorCallback,
        View.OnTouchListener, DetectedFaceRectangles.ChangeFocusFaceListener {
    /**
     * Should be called by the view as soon as preview frame is ready and rendered on the screen.
     */
    void resume();

    /**
     * Should be called when view is disappeared from the screen.
     * @param sync sync
     */
    void suspend(boolean sync);

    /**
     * Should be called when camera preview resolution changed according to new aspect ratio.
     */
    void setup();

    /**
     * Should be called when main Camera app is about to finish.
     */
    void release();

    /**
     * Initiates zoomin operation.
     */
    void startZoomIn();

    /**
     * Initiates zoomout operation.
     */
    void startZoomOut();

    /**
     * Stop zoom operation.
     */
    void stopZoom();

    /**
     * Called by view in the end of the capture operation.
     */
    void capture();

    /**
     * Initiates auto focus.
     * @param focusArea tap position where focus point is set.
     * @param listener listener
     */
    void autofocus(Rect focusArea, int listener);

    /**
     * Cancel auto focus.
     */
    void cancelAutoFocus();

    /**
     * Start self-timer.
     */
    void startSelftimer();

    /**
     * Cancel self-timer.
     */
    void cancelSelftimer();

    /**
     * Abort long-shutter KeyDown
     */
    void abort();

    /**
     * System notification about external memory mounted
     */
    void onExternalMemoryMounted();

    /**
     * System notification about external memory problems
     * @param error error type
     */
    void onExternalMemoryError(int error);
}
