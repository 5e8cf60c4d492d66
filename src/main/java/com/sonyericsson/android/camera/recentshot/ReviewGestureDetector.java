package com.sonyericsson.android.camera.recentshot;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Review mode Gesture detection class.
 * only detect scroll and double tap gesture.
 * this class provide a template for other sub-class
 */
public class ReviewGestureDetector {
    private static final String TAG = "ReviewGestureDetector";

    /**
     * Minimum gap in ms between the down times of two accepted double taps.
     */
    private static final int GESTUREDETECT_INTERVAL = 500;

    /**
     * Below 1.1 a pinch end leaves zoom mode. A double tap jumps to 3x. 16x is the ceiling for
     * pinch zoom and for the mapped zoom level.
     */
    protected static final float ZOOM_RAITIO_MINIMUM = 1.1f;
    protected static final float ZOOM_RAITIO_DOUBLETAP = 3.0f;
    protected static final float ZOOM_RAITIO_MAXIMUM = 16.0f;

    /**
     * Review gesture detection target interface class, which use to control gesture detection.
     * used to fetch status of caller
     */
    public interface ReviewGestureDetectTarget {
        /**
         * isPhotoReview.
         * @return true if target on photo review(single view) mode, flase otherwise
         */
        boolean isPhotoReview();
        /**
         * isVideoReview.
         * @return true if target on video review mode, false otherwise
         */
        boolean isVideoReview();
        /**
         * getContext.
         * @return current UI context
         */
        Context getContext();
        /**
         * getZoomRatio.
         * @return Current zoom ratio, photo review mode use only.
         */
        float getZoomRatio();
    }
    /**
     * When the target gesture event happen,
     * the Callback listener will be called.
     */
    public interface ReviewGestureListener {
        /**
         * onStartZoomMode.
         */
        void onStartZoomMode();
        /**
         * onEndZoomMode.
         */
        void onEndZoomMode();
        /**
         * onZoom.
         * operation to zoom current photo
         * @param ratio - zoom ratio
         */
        void onZoom(float ratio);
        /**
         * onZoom.
         * operation to zoom current photo
         * @param ratio - zoom ratio
         * @param centerX - zoom center X
         * @param centerY - zoom center Y
         */
        void onZoom(float ratio, int centerX, int centerY);
        /**
         * onMove.
         * operation to move current photo
         * @param offsetX - move offset X
         * @param offsetY - move offset Y
         */
        void onMove(int offsetX, int offsetY);
        /**
         * onPrevious.
         */
        void onPrevious();
        /**
         * onNext.
         */
        void onNext();
    }
    /** Reference to Review gesture handler listener*/
    private final ReviewGestureListener mListener;
    /** Reference to target holder interface*/
    private final ReviewGestureDetectTarget mTarget;
    /** The GestureDetector to detect user's touch, must initialize within ctor. */
    private final GestureDetector mGestureDetector;
    /** flag to avoid double tap duplicated, initialize with 0, means not tap yet. */
    private long mLastDoubleTapTime;
    /** flag to record zooming status, initialize with false, means not zooming yet. */
    protected boolean mNowZooming;
    /**
     * this function is used to return whether gesture in working progress.
     * @return always return false
     */
    public boolean nowZoomProgress() {
        // This class has no scale detector, so a zoom is never in progress here; the pinch
        // subclass overrides this.
        return false;
    }

    /**
     * this function is used to mark zooming operation status
     * @return boolean value represent current re-sizing status, true if resizing, false otherwise
     */
    public boolean nowZooming() {
        return mNowZooming;
    }
    /**
     * reset - reset internal parameters of the gesture detection methods,
     * such as pinch zoom operation will reset the original size of the photo
     */
    public void reset() {
        // onEndZoomMode is always sent, even when no zoom was active.
        mNowZooming = false;
        mListener.onEndZoomMode();
    }
    /**
     * release - release internal resources of the gesture detection methods.
     */
    public void release() {

    }
    /**
     * Constructor.
     * @param target Target object reference
     * @param listener ReviewGestureListener reference
     */
    public ReviewGestureDetector(final ReviewGestureDetectTarget target, final ReviewGestureListener listener) {
        mTarget  = target;
        mListener = listener;
        // The two listener fields are field initializers, which run before this body, so they are
        // already set here. The target must supply a context.
        mGestureDetector = new GestureDetector(mTarget.getContext(), mOnGestureListener);
        mGestureDetector.setOnDoubleTapListener(mOnDoubleTapListener);
        mLastDoubleTapTime = 0;
        mNowZooming = false;
    }

    /**
     * Obtains ReviewGestureListener instance.
     * @return ReviewGestureListener instance
     */
    public ReviewGestureListener getListener() {
        return mListener;
    }
    /**
     * Obtains ReviewGestureDetectTarget instance.
     * @return ReviewGestureDetectTarget instance
     */
    public ReviewGestureDetectTarget getTarget() {
        return mTarget;
    }
    /**
     * onTouchEvent
     * @param event - MotionEvent object target
     * @return true if the event was consumed, false otherwise
     */
    public boolean onTouchEvent(final MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * checkGestureDetectorInterval - checking gesture time difference with previous gesture done
     * if the interval between them less than a specific value,
     * the event should be ignored.
     * @param event - motion event need to check
     * @return boolean - true if the event came too soon after the previous one
     */
    protected boolean checkGestureDetectorInterval(final MotionEvent event) {
        // The reference time moves on every call, even when the event is rejected. With a previous
        // down time of 1000, a down at 1400 is rejected and 1400 becomes the new reference, so
        // taps kept under 500 ms apart stay rejected.
        if (event.getDownTime() < (mLastDoubleTapTime + GESTUREDETECT_INTERVAL)) {
            mLastDoubleTapTime = event.getDownTime();
            return true;
        }
        mLastDoubleTapTime = event.getDownTime();
        return false;
    }
    /**
     * onImageScroll
     * @param e1 - The first down motion event that started the scrolling.
     * @param e2 - The move motion event that triggered the current onScroll.
     * @param distanceX - The distance along the X axis that has been scrolled since the last
     *    call to onScroll. This is NOT the distance between {@code e1}
     *           and {@code e2}.
     * @param distanceY - The distance along the Y axis that has been scrolled since the last
     *    call to onScroll. This is NOT the distance between {@code e1}
     *           and {@code e2}.
     * @return the event has been distributed?
     */
    protected boolean onImageScroll(final MotionEvent e1, final MotionEvent e2,
                                 final float distanceX, final float distanceY) {

        // Scrolling only pans a zoomed photo. GestureDetector reports the distance as the previous
        // position minus the current one, so it is negated to move the photo with the finger.
        if (!mTarget.isPhotoReview()) {
            return false;
        }

        if (nowZooming()) {
            mListener.onMove((int) -distanceX, (int) -distanceY);
            return true;
        }

        return false;
    }
    /**
     * onImageDoubleTap
     * @param e MotionEvent object reference
     * @return true if the event was handled, false otherwise
     */
    protected boolean onImageDoubleTap(final MotionEvent e) {

        // check the touch interval not so short.
        if (checkGestureDetectorInterval(e)) {
            return false;
        }

        // The interval check runs first, so double taps outside photo review still move the
        // reference time.
        if (!mTarget.isPhotoReview()) {
            return false;
        }


        // Double tap toggles zoom. Entering zoom sends the 3x zoom centred on the tap before
        // onStartZoomMode.
        if (nowZooming()) {
            mNowZooming = false;
            mListener.onEndZoomMode();
        } else {
            mNowZooming = true;
            mListener.onZoom(ZOOM_RAITIO_DOUBLETAP, (int) e.getX(), (int) e.getY());
            mListener.onStartZoomMode();
        }
        return true;
    }
    /**
     * onImageLongPress
     * @param e MotionEvent object reference
     */
    protected void onImageLongPress(final MotionEvent e) {
    }
    /**
     * onImageFling
     * @param e1 - The first down motion event that started the fling.
     * @param e2 - The move motion event that triggered the current onFling.
     * @param velocityX - The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY - The velocity of this fling measured in pixels per second along the y axis.
     * @return the event has been distributed?
     */
    protected boolean onImageFling(final MotionEvent e1, final MotionEvent e2,
                                final float velocityX, final float velocityY) {

        // Flings change photos only while not zoomed, and only when mostly horizontal: a positive
        // (rightward) velocity goes to the previous photo, a negative one to the next.
        if (nowZooming()) {
            return false;
        }

        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX > 0) {
                mListener.onPrevious();
            } else if (velocityX < 0) {
                mListener.onNext();
            }
            return true;
        }

        return false;
    }

    /**
     * Callback method to be invoked by GestureDetector for the action being detected
     */
    private final GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public void onShowPress(final MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                                final float distanceX, final float distanceY) {
            return onImageScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            onImageLongPress(e);
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                               final float velocityX, final float velocityY) {
            return onImageFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            return false;
        }
    };

    /**
     * Callback method to be invoked by GestureDetector for the action being detected.
     * Responds to presses on the photo
     */
    private final GestureDetector.OnDoubleTapListener mOnDoubleTapListener =
        new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent e) {
            // onDoubleTapEvent fires for the down, move and up events of the second tap. They
            // share one down time, so the interval check lets only the first of them toggle zoom.
            return onImageDoubleTap(e);
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            return false;
        }
    };
}
