package com.sonyericsson.android.camera.recentshot;

import android.view.MotionEvent;
import android.view.View;

/**
 * Use mochi view to zoom photo in.
 */
public class ReviewGestureDetectorWithMochiZoom extends ReviewGestureDetector {

    private static final String TAG = "ReviewGestureDetector";

    /**
     * The external zoom level scale of 0 to 256 maps linearly onto zoom ratios of 0 to 16.
     */
    private static final float MAX_ZOOM_LEVEL = 256.0f;

    /**
     * @see ReviewGestureDetector#ReviewGestureDetector(ReviewGestureDetectTarget, ReviewGestureListener)
     * @param view MochiDrawView
     * @param target ReviewGestureDetectTarget
     * @param listener reference to the review gesture lister
     */
    public ReviewGestureDetectorWithMochiZoom(final View view, final ReviewGestureDetectTarget target,
            final ReviewGestureListener listener) {
        super(target, listener);
    }

    @Override
    public void release() {
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Consumes every event without passing it to the base detector, so scroll, fling and
        // double tap are never recognised here.
        return true;
    }

    /**
     * Use mochi to adjust the position of photo.
     * @param offset + : right, - : left
     */
    public void setScrollOffsetDiff(final int offset) {
    }

    /**
     * Calculate mochi's parameters.
     */
    public void onMochiReleased() {
    }

    /**
     * Obtains the item number.
     * @return always returns 1.
     */
    public int getItemNum() {
        return 1;
    }

    /**
     * Set zoom level.
     * @param f range 0.0 to 256.0
     */
    public void setZoomLevel(final float f) {
        if (getTarget().isPhotoReview()) {
            // e.g. 128 gives 8x and 16 gives 1x. Values below 0 are sent as 0 and values above 256
            // as 16, so the lower bound here is 0, not 1.
            float level =  (f * ZOOM_RAITIO_MAXIMUM / MAX_ZOOM_LEVEL);
            if (level < 0.0f) {
                getListener().onZoom(0.0f);
            } else if (level > ZOOM_RAITIO_MAXIMUM) {
                getListener().onZoom(ZOOM_RAITIO_MAXIMUM);
            } else {
                getListener().onZoom(level);
            }
        }
    }

    /**
     * Obtains zoom level.
     * @return zoom level
     */
    public float getZoomLevel() {
        // Inverse of setZoomLevel, e.g. a ratio of 3 gives 48.
        return (getTarget().getZoomRatio() * MAX_ZOOM_LEVEL / ZOOM_RAITIO_MAXIMUM);
    }

    /**
     * @see com.sonyericsson.android.camera.recentshot.ReviewGestureDetector#onImageLongPress(MotionEvent)
     * @param event MotionEvent
     */
    @Override
    protected void onImageLongPress(final MotionEvent event) {
        super.onImageLongPress(event);
    }
}
