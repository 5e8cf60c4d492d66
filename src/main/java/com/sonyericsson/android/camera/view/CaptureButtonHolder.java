package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.ControllerManager;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.ParameterManager;
import com.sonyericsson.android.camera.configuration.parameters.TouchCapture;

/**
 * Holder class of PhotoButton/VideoButton
 */
public class CaptureButtonHolder extends RelativeLayout {
    private static final String TAG = CaptureButtonHolder.class.getSimpleName();

    private CaptureButton mCurrentCaptureButton;
    private int mMode = 0;

    /**
     * Constructor.
     * @param context context
     */
    public CaptureButtonHolder(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param attrs attrs
     */
    public CaptureButtonHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Init the object.
     */
    public void init() {
        // getContext() must be a CameraActivity, or the cast fails.
        ControllerManager cont = ((CameraActivity) getContext()).getControllerManager();
        // Must run before setTouchCapture, because it assigns mCurrentCaptureButton, which
        // setTouchCapture dereferences.
        setMode(cont.getType());

        ParameterManager paramManager = (
                (CameraActivity) getContext()).getParameterManager();
        setTouchCapture((TouchCapture) paramManager.get(ParameterKey.TOUCH_CAPTURE));
    }

    /**
     * Set the TouchCapture type
     * @param value check the type electrically
     */
    public void setTouchCapture(TouchCapture value) {
        // Throws NullPointerException if setMode has not run or the chosen button view was not
        // found.
        mCurrentCaptureButton.setTouchCapture(value);
    }

    /**
     * Set the mode of current application.
     * @param cameraMode camera mode
     */
    public void setMode(int cameraMode) {
        mMode = cameraMode;
        setCaptureButton(mMode);
    }

    // Mode 1 is photo; any other mode shows the video button.
    private void setCaptureButton(int mode) {
        if (mode == 1) {
            setPhotoButton();
        } else {
            setVideoButton();
        }
    }

    private void setPhotoButton() {
        // Buttons are looked up in the activity window, not among this holder's children. If the
        // view is absent, mCurrentCaptureButton becomes null.
        CapturePhotoButton mPhotoButton = (CapturePhotoButton) ((CameraActivity)
                getContext()).getWindow().findViewById(R.id.capturePhotoButton);
        if (mPhotoButton != null) {
            // This goes through CaptureButton.setVisibility, so the button stays GONE while touch
            // capture is not SCREEN_BUTTON. That includes the first setMode in init.
            mPhotoButton.setVisibility(View.VISIBLE);
        }

        CaptureVideoButton mVideoButton = (CaptureVideoButton) ((CameraActivity)
                getContext()).getWindow().findViewById(R.id.captureVideoButton);
        if (mVideoButton != null) {
            mVideoButton.setVisibility(View.GONE);
        }
        mCurrentCaptureButton = mPhotoButton;
    }

    private void setVideoButton() {
        CapturePhotoButton mPhotoButton = (CapturePhotoButton) ((CameraActivity)
                getContext()).getWindow().findViewById(R.id.capturePhotoButton);
        if (mPhotoButton != null) {
            mPhotoButton.setVisibility(View.GONE);
        }

        CaptureVideoButton mVideoButton = (CaptureVideoButton) ((CameraActivity)
                getContext()).getWindow().findViewById(R.id.captureVideoButton);
        if (mVideoButton != null) {
            mVideoButton.setVisibility(View.VISIBLE);
        }
        mCurrentCaptureButton = mVideoButton;
    }

    /**
     * Notify the state has changed to "update".
     */
    public void notifyUpdateVisibility() {
        mCurrentCaptureButton.notifyUpdateVisibility();
    }

    /**
     * Notify the state has changed to "focused".
     */
    public void notifyAutoFocus() {
        mCurrentCaptureButton.notifyAutoFocus();
    }

    /**
     * Notify the state has changed to "startRecording".
     */
    public void notifyRecording() {
        mCurrentCaptureButton.notifyRecording();
    }

    /**
     * Notify the state has changed to "selftimer countdown".
     */
    public void notifySelftimer() {
        mCurrentCaptureButton.notifySelftimer();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only the current button changes; super is not called, so the holder's own visibility
        // never changes.
        mCurrentCaptureButton.setVisibility(visibility);
    }

    /**
     * Change the capture button to follow the current sensor orientation.
     * @param sensorOrientation sensor orientation.
     */
    public void setSensorOrientation(int sensorOrientation) {
        mCurrentCaptureButton.setSensorOrientation(sensorOrientation);
    }

}
