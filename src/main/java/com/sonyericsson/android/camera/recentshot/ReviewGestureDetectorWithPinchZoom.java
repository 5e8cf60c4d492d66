/*
 * Adds pinch zoom to the base review gestures. Each touch event goes to a ScaleGestureDetector and
 * to the base detector. A pinch enters zoom mode, each scale step sends the target's ratio times
 * the step factor, clamped to 1.0–16.0, with the focus point, and the pinch end leaves zoom mode
 * only below 1.1. All steps ignore input outside photo review. mNowZooming is shared with the base
 * class, so scrolling and double tap see the same zoom state.
 */
package com.sonyericsson.android.camera.recentshot;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Gesture detection with pinch in / out.
 */
public class ReviewGestureDetectorWithPinchZoom extends ReviewGestureDetector {
    private static final String TAG = "ReviewGestureDetector";

    private final ScaleGestureDetector mScaleGestureDetector;

    /**
     * Constructor.
     * @param target ReviewGestureDetectTarget
     * @param listener reference to the review gesture lister
     */
    public ReviewGestureDetectorWithPinchZoom(final ReviewGestureDetectTarget target,
                                         final ReviewGestureListener listener) {
        super(target, listener);
        mScaleGestureDetector = new ScaleGestureDetector(getTarget().getContext(),
                                            mOnScaleGestureListener);
    }

    @Override
    public boolean nowZoomProgress() {
        return mScaleGestureDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Both detectors get every event, the scale detector first. The result is true if either
        // consumed it.
        boolean res1 = mScaleGestureDetector.onTouchEvent(event);
        boolean res2 = super.onTouchEvent(event);

        return res1 | res2;
    }

    private boolean onImageScale(final ScaleGestureDetector detector) {
        if (!getTarget().isPhotoReview()) {
            return false;
        }

        // Setting the zooming flag here lets the base class's scroll move the photo.
        if (nowZoomProgress()) {
            mNowZooming = true;

            float currScale = getTarget().getZoomRatio();
            // Example: ratio 2.0 × factor 1.25 sends 2.5. Ratio 15.0 × factor 1.2 gives 18.0, sent
            // as 16.0. A result below 1.0 is sent as 1.0.
            float newScale = currScale * detector.getScaleFactor();
            // Clamp the new ratio between 1.0 and the maximum zoom ratio
            getListener().onZoom(Math.max(1.0f, Math.min(ZOOM_RAITIO_MAXIMUM,
                                          newScale)), (int) detector.getFocusX(), (int) detector.getFocusY());
            return true;
        }
        return false;
    }

    private boolean onImageScaleBegin(final ScaleGestureDetector detector) {
        if (!getTarget().isPhotoReview()) {
            return false;
        }

        if (!nowZoomProgress()) {
            // onStartZoomMode is skipped when a double tap already began zoom mode. Returning true
            // lets the scale detector follow this gesture.
            if (!nowZooming()) {
                getListener().onStartZoomMode();
            }
            mNowZooming = true;
            return true;
        }
        return false;
    }

    private boolean onImageScaleEnd(final ScaleGestureDetector detector) {
        if (!getTarget().isPhotoReview()) {
            return false;
        }

        if (nowZoomProgress()) {
            float currScale = getTarget().getZoomRatio();
            // Zoom mode outlives the pinch unless the ratio ended under 1.1. For example, 1.05
            // ends it, while 1.3 keeps it so the photo can still be dragged.
            if (currScale < ZOOM_RAITIO_MINIMUM) {
                mNowZooming = false;
                getListener().onEndZoomMode();
            }
            return true;
        }

        return false;
    }

    /**
     * OnScaleGestureListener.
     */
    private final ScaleGestureDetector.OnScaleGestureListener mOnScaleGestureListener =
                    new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            return onImageScale(detector);
        }

        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            return onImageScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
            // onScaleEnd returns void, so the handler's result is dropped.
            onImageScaleEnd(detector);
        }
    };
}
