package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.sonyericsson.android.camera.CameraConfig;
import com.sonyericsson.android.camera.util.MeasurePerformance2;

import java.security.InvalidParameterException;

/**
 * Control class for animation.
 * This class provide semantics for other class
 * in the package who want to use system property
 * animation giving one more layer (this class is not
 * inherited from Animation class). The clients can start an
 * animation and specify the target View instance for it and give
 * this class a listener implementing
 * {@link AnimationControl.AnimationControlListener} to know when
 * the animation finished. Also this class has method
 * restart() to start the ended animation.
 */
public class AnimationControl {
    private static final String TAG = "AnimationControl";
    private Context mContext;
    private Animation mAnimation;
    private View mTarget;
    private AnimationControlListener mListener;
    private Animation.AnimationListener mSelfListener = new AnimationListenerImple();
    /**
     * Set to true only by the end callback, and reset to false whenever an animation is prepared
     * or started.
     */
    protected boolean mEnded;

    /**
     * Listener for AnimationControl.
     */
    public interface AnimationControlListener {
        /**
         * Called when the animation ends.
         * @param target The View animated by this AnimationControl.
         */
        void onAnimationEnd(View target);
    }

    /**
     * A simple implementation of
     * {@link android.view.animation.Animation.AnimationListener}.
     */
    private class AnimationListenerImple
    implements Animation.AnimationListener {
        /**
         * Every animation built here shares this callback. It records the performance mark, then
         * sets the end flag before notifying the client.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            MeasurePerformance2.measureTime(
                    CameraConfig.PerformanceIds.SHOW_TRAY_ANIMATION_END, true);
            mEnded = true;
            if (mListener != null) {
                mListener.onAnimationEnd(mTarget);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Exception to notify AnimationControl is
     * not prepared by the clients.
     */
    public static class NotPreparedException extends RuntimeException {
    }

    /**
     * Constructor.
     * @param context The Context from which animation obtain resources.
     */
    public AnimationControl(Context context) {
        mContext = context;
        mEnded = false;
    }

    /**
     * Sets an animation which animates alpha value of the view.
     * @param target The view this instance controls.
     * @param from The start alpha value of the view.
     * @param to The end alpha value of the view.
     * @param delay Delay of the start of the animation.
     * @param duration Duration of the animation.
     * @param repeatCount Times of repeat.
     * @throws InvalidParameterException if any of the arguments
     * is out of its range.
     */
    public void setAlphaAnimation(
            View target,
            float from,
            float to,
            int delay,
            int duration,
            int repeatCount) throws InvalidParameterException {
        // Alpha values must be within 0 to 1 inclusive, delay must be at least 0, and duration
        // must be positive. repeatCount is not checked. On a throw, the previous target and
        // animation stay in place.
        if ((target == null)
                || (from > 1.0f)
                || (from < 0f)
                || (to > 1.0f)
                || (to < 0)
                || (delay < 0)
                || (duration <= 0)) {
            throw new InvalidParameterException();
        }
        mTarget = target;
        mAnimation = new AlphaAnimation(from, to);
        mAnimation.setDuration(duration);
        mAnimation.setStartOffset(delay);
        mAnimation.setAnimationListener(mSelfListener);
        mAnimation.setRepeatCount(repeatCount);
        mEnded = false;
    }

    /**
     * Prepare fade out animation for the target.
     * @param target The View this instance
     * controls.
     * @param delayResourceId Resource ID of delay.
     * @param durationResourceId Resource ID of duration.
     */
    public void setFadeOutAnimation(
            View target,
            int delayResourceId,
            int durationResourceId) {
        Resources res = mContext.getResources();
        // A fade from fully opaque to transparent, without repeat. The resource values must pass
        // the checks in setAlphaAnimation().
        setAlphaAnimation(
                target,
                1.0f,
                0.0f,
                res.getInteger(delayResourceId),
                res.getInteger(durationResourceId),
                0);
    }

    /**
     * Prepare fade out animation for the target and starts it.
     * @param target The View this instance
     * controls.
     * @param delayResourceId Resource ID of delay.
     * @param durationResourceId Resource ID of duration.
     */
    public void startFadeOutAnimation(
            View target,
            int delayResourceId,
            int durationResourceId) {
        setFadeOutAnimation(
                target,
                delayResourceId,
                durationResourceId);
        start();
    }

    /**
     * Set up an animation which moves the target from startPoint
     * to endPoint.
     * @param target View this instance controls.
     * @param startPoint The start position.
     * @param endPoint The end position.
     * @param delay Delay of the start of the animation.
     * @param duration Duration of the animation.
     * @throws InvalidParameterException if any of the arguments
     * is out of its range.
     */
    public void setSlideAnimation(
            View target,
            Point startPoint,
            Point endPoint,
            int delay,
            int duration) throws InvalidParameterException {
        // Only target, delay and duration are checked. The points are read directly.
        if ((target == null)
                || (delay < 0)
                || (duration <= 0 )) {
            throw new InvalidParameterException();
        }
        mTarget = target;
        mAnimation = new TranslateAnimation(
                startPoint.x,
                endPoint.x,
                startPoint.y,
                endPoint.y);
        mAnimation.setStartOffset(delay);
        mAnimation.setDuration(duration);
        mAnimation.setAnimationListener(mSelfListener);
        // This attaches the animation without starting it; start() runs it.
        target.setAnimation(mAnimation);
        mEnded = false;
    }

    /**
     * Set the animation that shrinks the target, then
     * moves it to endPoint, and start it.
     * @param target View to be animated.
     * @param center Center of shrinking animation.
     * @param scale Scaling rate.
     * @param endPoint The end point.
     * @param delay Delay of the start of the animation.
     * @param durationShrink Duration of the shrinking.
     * @param durationMove Duration of the moving.
     */
    public void setShrinkAnimation(
            View target,
            Point center,
            float scale,
            Point endPoint,
            int delay,
            int durationShrink,
            int durationMove) {
        if ((target == null)
                || (delay < 0)
                || (durationShrink <= 0)
                || (durationMove <= 0)) {
            throw new InvalidParameterException();
        }
        mTarget = target;
        // Scales from full size down to scale, pivoting on center.
        ScaleAnimation shrink = new ScaleAnimation(
                1.0f,
                scale,
                1.0f,
                scale,
                center.x,
                center.y);
        shrink.setDuration(durationShrink);
        shrink.restrictDuration(durationShrink);
        shrink.setZAdjustment(Animation.ZORDER_TOP);
        shrink.setStartTime(Animation.START_ON_FIRST_FRAME);
        shrink.setStartOffset(0);
        // Moves the shrunk view so that center lands on endPoint. A center of (100,200) with an
        // endPoint of (300,50) gives a delta of (200,-150).
        TranslateAnimation putOn = new TranslateAnimation(
                0.0f,
                endPoint.x - center.x,
                0.0f,
                endPoint.y - center.y);
        putOn.setDuration(durationMove);
        // The move starts only when the shrink has finished.
        putOn.setStartOffset(durationShrink);
        putOn.restrictDuration(durationMove);
        putOn.setZAdjustment(Animation.ZORDER_TOP);
        putOn.setStartTime(Animation.START_ON_FIRST_FRAME);
        // false means each child keeps its own interpolator.
        AnimationSet animeSet = new AnimationSet(false);
        animeSet.addAnimation(shrink);
        animeSet.addAnimation(putOn);
        animeSet.setAnimationListener(mSelfListener);
        // The whole set is limited to the two phases, for example 200 + 300 = 500 ms.
        animeSet.restrictDuration(durationShrink + durationMove);
        mAnimation = animeSet;
        mEnded = false;
        // Unlike the other setters, this starts the animation immediately.
        target.startAnimation(mAnimation);
    }

    /**
     * Sets a listener to be called back at the end of animation.
     * @param listener The listener to notify the end.
     */
    public void setListener(AnimationControlListener listener) {
        mListener = listener;
    }

    /**
     * Start the animation.
     * @throws NotPreparedException if AnimationControl is
     * not prepared for the animation, that is,
     * setXXXAnimation() method has not been called yet.
     */
    public void start() throws NotPreparedException {
        // One of the setXXXAnimation() methods must have succeeded first.
        if ((mTarget == null) || (mAnimation == null)) {
            throw new NotPreparedException();
        }
        // The target is made visible first, so a hidden view appears while it animates.
        mTarget.setVisibility(View.VISIBLE);
        mTarget.startAnimation(mAnimation);
        mEnded = false;
    }

    /**
     * Start an animation with already restored animation object.
     * This method is currently just an alias of start().
     */
    public void restart() {
        start();
    }

    /**
     * Cancel an animation.
     */
    public void cancel() {
        // Needs a prepared target. It detaches the animation without changing hasEnded().
        mTarget.setAnimation(null);
    }

    /**
     * Is used to see whether the animation has finished.
     * @return True if the animation has finished, False otherwise.
     */
    public boolean hasEnded() {
        return mEnded;
    }

    /**
     * Is used to see whether the animation has started.
     * @return True if the animation has already started.
     */
    public boolean hasStarted() {
        // Requires a prepared animation.
        return mAnimation.hasStarted();
    }
}
