/*
 * Moves a point along the x axis from a start to an end using constant acceleration: each frame
 * computes the offset from elapsed time as v·t + a·t²/2, with t in seconds. Frames are driven by
 * messages the manager posts to its own handler at fixed 16 ms steps from the start time. Each
 * frame reports the new point through onAnimation. When x reaches or passes the end, it is clamped
 * there, the state is cleared and onAnimationEnd fires. The y coordinate stays that of the start
 * point.
 */
package com.sonyericsson.android.camera.photostack;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.sonyericsson.android.camera.R;

/**
 * Manages PhotoStack animations.
 */
public class PhotoStackAnimationManager {

    private static final String TAG = "PhotoStackAnimationManager";
    /**
     * Always true here, so the path that only reports the end never runs.
     */
    private static final boolean NEED_ANIMATION = true;
    private static final float ANIMATION_BASE_TIME = 1000;
    /**
     * Integer division gives 16 ms per frame.
     */
    private static final int ANIMATION_FRAME_DURATION = 1000 / 60;
    private static final int MSG_ANIMATE = 1000;
    private float mVelocity = 0;
    /**
     * Magnitude only; getScrollOffset adds the sign for the direction of travel.
     */
    private float mAcceleration = 0;
    private boolean mIsAnimation = false;
    private long mStartTime = 0;
    /**
     * Uptime at which the next frame is due; it grows by a fixed 16 ms from the start, so frames
     * stay on a fixed schedule and do not drift.
     */
    private long mCurrentAnimationTime = 0;
    private Point mStartPosition;
    private Point mEndPosition;
    private Point mAnimeCurrentPosition = new Point();
    /**
     * Created with the object, so frames run on the looper of the thread that built the manager.
     */
    private final Handler mAnimationHandler = new AnimationHandler();

    private PhotoStackAnimationListener mListener;

    /**
     * @param context the context
     * @param listener animation listener to set
     */
    public PhotoStackAnimationManager(Context context, PhotoStackAnimationListener listener) {
        mAcceleration = context.getResources().getInteger(R.attr.photostack_acceleration);
        mListener = listener;
    }

    /**
     * Starts animation.
     *
     * @param from the start position of animation
     * @param to the end position of animation
     * @param initvel the velocity of animation
     */
    public void startAnimation(Point from, Point to, float initvel) {
        // Equal x values skip the animation and only report the end; a change in y alone never
        // animates.
        if (from.x != to.x) {
            if (NEED_ANIMATION) {
                // Removes a pending frame from an earlier animation, so a new start replaces it.
                mAnimationHandler.removeMessages(MSG_ANIMATE);
                mIsAnimation = true;
                mStartPosition = new Point(from);
                mEndPosition = new Point(to);
                // Aliases the start point, but doAnimation replaces it with a new Point, so the
                // start is never changed.
                mAnimeCurrentPosition = mStartPosition;
                mVelocity = initvel;
                mStartTime = SystemClock.uptimeMillis();
                mCurrentAnimationTime = mStartTime;
                // The first frame runs inside this call, so onAnimation, and onAnimationEnd for
                // very short moves, fire before startAnimation returns.
                doAnimation();
            } else {
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        } else if (mListener != null) {
            mListener.onAnimationEnd();
        }
    }

    /**
     * Cancels animation.
     *
     * @param toEndPosition if it is true, moves to end position.
     */
    public void cancelAnimation(boolean toEndPosition) {
        // No-op when idle; with toEndPosition false, neither listener call fires.
        if (mIsAnimation) {
            mAnimationHandler.removeMessages(MSG_ANIMATE);
            if (toEndPosition && mListener != null) {
                mListener.onAnimation(mEndPosition);
                mListener.onAnimationEnd();
            }
            mIsAnimation = false;
        }
    }

    /**
     * Gets isAnimation.
     *
     * @return the animation flag. If the animation is being executed, it
     *         returns true, otherwise false.
     */
    public boolean isAnimation() {
        return mIsAnimation;
    }

    private void doAnimation() {
        // For example, start 100, end 300 and an offset of 250 give 350, which is clamped to 300
        // and ends the animation.
        int offset = getScrollOffset();
        int x = mStartPosition.x + offset;
        if (mStartPosition.x < mEndPosition.x) {
            if (x >= mEndPosition.x) {
                x = mEndPosition.x;
                mIsAnimation = false;
            }
        } else {
            if (x <= mEndPosition.x) {
                x = mEndPosition.x;
                mIsAnimation = false;
            }
        }
        // Only x is computed, and y carries over from the start point.
        Point p = new Point(x, mAnimeCurrentPosition.y);
        mAnimeCurrentPosition = p;
        if (mListener != null) {
            mListener.onAnimation(p);
        }
        if (mIsAnimation) {
            mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
            // Uses the uptime base the handler uses; if a frame runs late, the next due time may
            // already be past and that frame runs at once.
            mAnimationHandler.sendMessageAtTime(mAnimationHandler.obtainMessage(MSG_ANIMATE),
                    mCurrentAnimationTime);
        } else {
            mAnimationHandler.removeMessages(MSG_ANIMATE);
            // The points are cleared once the animation ends, and a new startAnimation sets them
            // again.
            mStartPosition = null;
            mEndPosition = null;
            if (mListener != null) {
                mListener.onAnimationEnd();
            }
        }
    }

    private int getScrollOffset() {
        // For example, v = 1000, a = 2000 and 500 ms elapsed give t = 0.5 and s = 500 +
        // 0.5·2000·0.25 = 750.
        float t = (float) (timePassed()) / ANIMATION_BASE_TIME;
        float v = mVelocity;
        // Only acceleration is flipped for travel toward smaller x; the velocity keeps the sign
        // the caller gave.
        float a = mAcceleration * (mStartPosition.x >= mEndPosition.x ? -1 : 1);
        float s = v * t + 0.5f * a * t * t;
        return (int) s;
    }

    private int timePassed() {
        // Elapsed uptime since startAnimation, cast to int milliseconds.
        return (int) (SystemClock.uptimeMillis() - mStartTime);
    }

    /**
     * Implements message handler.
     */
    private class AnimationHandler extends Handler {
        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ANIMATE:
                    doAnimation();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * PhotoStackAnimationListener.
     */
    public interface PhotoStackAnimationListener {
        /**
         * Invoked on each animation frame.
         *
         * @param position the current position of animation
         */
        void onAnimation(Point position);

        /**
         * Invoked when animation has been ended.
         */
        void onAnimationEnd();
    };
}
