/*
 * Forwards photo/video switch requests to a CameraActivity held only through a weak reference.
 * changeCameraType asks the activity for its current type to choose the direction, and the two
 * change methods start a MeasurePerformance2 timing before delegating. After release clears the
 * reference, or once the activity has been collected, the calls do nothing apart from starting
 * that timing.
 */
package com.sonyericsson.android.camera;

import com.sonyericsson.android.camera.util.MeasurePerformance2;

import java.lang.ref.WeakReference;

/**
 * Class of change camera type listener.
 */
public class TypeChanger implements ChangePhotoVideoChangeListener {

    /**
     * Weak so this listener does not keep the activity alive; release clears it, after which get
     * returns null and each method skips the activity call.
     */
    private WeakReference<CameraActivity> mCameraActivity;

    /**
     * Constructor.
     * @param context CameraActivity
     */
    public TypeChanger(CameraActivity context) {
        // Rejecting null here means the weak reference always starts out pointing at a real
        // activity.
        if (context == null) {
            throw new IllegalArgumentException("CameraActivity can not be null.");
        }
        mCameraActivity = new WeakReference<CameraActivity>(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        if (mCameraActivity != null) {
            mCameraActivity.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeCameraType() {
        CameraActivity cameraActivity = mCameraActivity.get();
        // A cleared or collected activity makes the toggle a no-op, and no timing is started on
        // this path.
        if (cameraActivity != null) {
            // The still camera leads to video; every other type leads to photo.
            if (cameraActivity.getCurrentCameraType() == CameraConfig.CAMERATYPE_STILL_CAMERA) {
                changeTypeToVideo();
            } else {
                changeTypeToPhoto();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeTypeToPhoto() {
        // The timing starts before the activity lookup, so it is recorded even when the activity
        // is already gone.
        MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.CHANGE_MODE_VIDEO_TO_CAMERA, true);
        CameraActivity cameraActivity = mCameraActivity.get();
        if (cameraActivity != null) {
            cameraActivity.changeTypeToPhoto();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeTypeToVideo() {
        MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.CHANGE_MODE_CAMERA_TO_VIDEO, true);
        CameraActivity cameraActivity = mCameraActivity.get();
        if (cameraActivity != null) {
            cameraActivity.changeTypeToVideo();
        }
    }
}
