package com.sonyericsson.android.camera;

import android.view.SurfaceHolder;

import com.sonyericsson.android.camera.front.FrontCameraController;
import com.sonyericsson.android.camera.front.FrontVideoController;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.view.CameraWindow;

/**
 * Owns the camera device and the controller of the current camera and type, and hands the
 * surface and the life cycle of the activity on to that controller.
 */
public class ControllerManager implements SurfaceHolder.Callback {

    private static final String TAG = "ControllerManager";

    private final CameraActivity mActivity;
    private final CameraWindow mCameraWindow;
    private CameraDevice mCameraDevice;
    private BaseController mController;
    private int mCameraId = 0;
    private int mType = CameraConfig.CAMERATYPE_STILL_CAMERA;

    private SurfaceHolder mHolder;
    private int mFormat;
    private int mWidth;
    private int mHeight;

    /**
     * Constructor.
     * @param activity the camera activity.
     * @param window the window whose surface shows the preview.
     */
    public ControllerManager(CameraActivity activity, CameraWindow window) {
        mActivity = activity;
        mCameraWindow = window;
        mCameraWindow.getSurfaceView().getHolder().addCallback(this);
    }

    /**
     * Opens the camera and sets up the controller of the given type.
     * @param cameraId 0 for the main camera, 1 for the front camera.
     * @param type CameraConfig.CAMERATYPE_STILL_CAMERA or CAMERATYPE_VIDEO_CAMERA.
     * @throws CameraDevice.OpenCameraException when the camera cannot be opened.
     */
    public void open(int cameraId, int type) throws CameraDevice.OpenCameraException {
        mCameraId = cameraId;
        mType = type;
        String cameraMode = (cameraId == 1) ? "FRONT" : "MAIN";
        CameraConfigManager configManager = mActivity.getCameraConfigManager();
        configManager.set(CameraConfigManager.CameraSettings.CAMERA_MODE, cameraMode, false);
        configManager.set(CameraConfigManager.VideoSettings.CAMERA_MODE, cameraMode, false);
        mCameraDevice = new CameraDevice(mActivity);
        mCameraDevice.open(cameraId);
        setupController();
    }

    /**
     * Aborts the controller and releases the camera.
     */
    public void close() {
        releaseController();
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }

    /**
     * Closes the current camera and opens the other one with a controller of the same type. The
     * window is paused and resumed with the camera, as on an activity pause, which closes the
     * camera-mode dialog that asked for the switch.
     * @param cameraId 0 for the main camera, 1 for the front camera.
     */
    public void switchCamera(int cameraId) {
        close();
        mCameraWindow.onPause();
        try {
            open(cameraId, mType);
        } catch (CameraDevice.OpenCameraException e) {
            CameraLogger.e(TAG, "switchCamera: failed.", e);
            mActivity.getMessagePopup().showErrorExit(
                    R.string.cam_strings_error_device_not_available_txt);
            return;
        }
        mCameraWindow.onResume();
    }

    /**
     * Replaces the controller by one of the other type on the same camera.
     * @param type CameraConfig.CAMERATYPE_STILL_CAMERA or CAMERATYPE_VIDEO_CAMERA.
     */
    public void changeType(int type) {
        releaseController();
        mType = type;
        if (mCameraDevice != null) {
            setupController();
        }
    }

    private void setupController() {
        if (mType == CameraConfig.CAMERATYPE_VIDEO_CAMERA) {
            mController = (mCameraId == 1)
                    ? new FrontVideoController(mActivity, mCameraDevice, mCameraWindow)
                    : new VideoController(mActivity, mCameraDevice, mCameraWindow);
        } else {
            mController = (mCameraId == 1)
                    ? new FrontCameraController(mActivity, mCameraDevice, mCameraWindow)
                    : new CameraController(mActivity, mCameraDevice, mCameraWindow);
        }
        mCameraDevice.setErrorCallback(mController);
        mActivity.setCameraInternalPhoneStateListener(mController);
        mActivity.setLowBatteryAlarmListener(mController);
        if (mController instanceof CameraController) {
            mActivity.setOrientationListener((CameraController) mController);
            mActivity.setOrientationListenerFromSensor((CameraController) mController);
        }
        mController.setInitState();
        mController.setupController();
        if (mHolder != null) {
            mController.surfaceChanged(mHolder, mFormat, mWidth, mHeight);
        }
    }

    private void releaseController() {
        if (mController != null) {
            mActivity.setCameraInternalPhoneStateListener(null);
            mActivity.setLowBatteryAlarmListener(null);
            mActivity.setOrientationListener(null);
            mActivity.setOrientationListenerFromSensor(null);
            mController.abortController();
            mController.release();
            mController = null;
        }
    }

    /**
     * @return the current controller, or null while no camera is open.
     */
    public BaseController getController() {
        return mController;
    }

    /**
     * @return the camera device, or null while no camera is open.
     */
    public CameraDevice getCameraDevice() {
        return mCameraDevice;
    }

    /**
     * @return 0 for the main camera, 1 for the front camera.
     */
    public int getCameraId() {
        return mCameraId;
    }

    /**
     * @return CameraConfig.CAMERATYPE_STILL_CAMERA or CAMERATYPE_VIDEO_CAMERA.
     */
    public int getType() {
        return mType;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mHolder = holder;
        mFormat = format;
        mWidth = width;
        mHeight = height;
        if (mController != null) {
            mController.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mController != null) {
            mController.surfaceDestroyed(holder, false);
        }
    }
}
