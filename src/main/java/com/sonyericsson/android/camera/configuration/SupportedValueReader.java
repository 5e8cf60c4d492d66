package com.sonyericsson.android.camera.configuration;

import android.hardware.Camera;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.device.CameraDevice;

import java.lang.ref.WeakReference;

/**
 * Class managing supported value list per camera.
 *
 * @see SupportedValueList
 */
public class SupportedValueReader {
    private static final String TAG = "SupportedValues";

    private WeakReference<CameraActivity> mCameraActivity;

    SupportedValueList[] mSupportedValues;

    /**
     * Constructs a {@link SupportedValueReader} instance.
     *
     * @param cameraActivity
     *            The main activity.
     */
    public SupportedValueReader(CameraActivity cameraActivity) {
        mCameraActivity = new WeakReference<CameraActivity>(cameraActivity);
        // One slot per camera, counted at construction. A cameraId outside 0..count-1 throws
        // ArrayIndexOutOfBoundsException.
        mSupportedValues = new SupportedValueList[CameraDevice.getNumberOfCameras()];
    }

    /**
     * Reads supported values using camera parameters.
     *
     * @param cameraId
     *            The camera physical position.
     */
    public void readSupportedValues(int cameraId) {
        SupportedValueList s = read(cameraId);
        // Always re-reads and replaces the slot, unlike onActiveCameraIdChanged, which reads only
        // when the slot is empty.
        mSupportedValues[cameraId] = s;
    }

    /**
     * Release the resources consumed by this instance.
     */
    public void release() {
        mCameraActivity.clear();
    }

    /**
     * Gets supported value for the position of caller.
     *
     * @param cameraId
     *            The camera physical position.
     * @return List of supported values.
     */
    SupportedValueList getSupportedValues(int cameraId) {
        // Null if neither read method has run for this camera.
        return mSupportedValues[cameraId];
    }

    /**
     * Sets supported values again if null.
     *
     * @param cameraId
     *            The camera physical position.
     */
    public void onActiveCameraIdChanged(int cameraId) {
        if (mSupportedValues[cameraId] == null) {
            mSupportedValues[cameraId] = read(cameraId);
        }
    }

    private SupportedValueList read(int cameraId) {
        SupportedValueList s;

        CameraActivity activity = mCameraActivity.get();
        Camera.Parameters parameters = null;
        if (activity != null) {
            // Parameters come from the device the activity currently holds. If the activity is
            // gone, the list is built with a null activity and null parameters.
            parameters = activity.getCameraDevice().getParameters();
        }

        s = new SupportedValueList(activity, parameters, cameraId);

        return s;
    }

}
