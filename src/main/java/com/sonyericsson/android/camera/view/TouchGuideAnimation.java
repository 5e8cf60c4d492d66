/*
 * Shows a touch-guide overlay: a frame split into photo and video sides, plus an indicator. The
 * overlay fades in after a delay, holds, then fades out. A constructor-built set of two alpha
 * animations runs on the base view. When the fade-in ends, the indicator blinks once. When the
 * fade-out ends, or on any touch-down, finish hides the overlay and tells the caller's listener.
 * updateLayout sizes and orients the two frame sides from the orientation, the aspect ratio and
 * the sliding drawer states that arrive through onStateChanged.
 */
package com.sonyericsson.android.camera.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.view.slidingdrawer.SlidingDrawerController;

import java.util.ArrayList;

/**
 * A class for handling touch guide animation.
 */
public class TouchGuideAnimation implements SlidingDrawerController.SlidingDrawerStateListener {

    private static final String TAG = "TouchGuideAnimation";

    private static final long INDICATOR_INTERVAL = 300L;

    /**
     * Used as both the length of each indicator fade and the wait before it.
     */
    private static final long INDICATOR_DISPLAYED_DURATION = 300L;

    private static final long GUIDE_DISPLAYED_DURATION = 500L;

    /**
     * Fade-in offset for the launch animation. The fade-in offset for other starts is
     * FADE_IN_DELAY_NOT_LAUNCH.
     */
    private static final long FADE_IN_DELAY = 1500L;

    private static final long FADE_IN_DELAY_NOT_LAUNCH = 1000L;

    /**
     * Added to the fade-in offset, so the fade-out begins 2000 ms after the fade-in starts, which
     * is 1700 ms after it completes.
     */
    private static final long FADE_OUT_DELAY = 2000L;

    private static final long FADE_IN_DURATION = INDICATOR_DISPLAYED_DURATION;

    private static final long FADE_OUT_DURATION = INDICATOR_DISPLAYED_DURATION;

    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;
    /**
     * Built with shareInterpolator false. Each child keeps its own offset and duration, and both
     * run on the base view together.
     */
    private AnimationSet mAnimation;
    /**
     * Holds the base view and the indicator, the two views that ever get animations here, so
     * clearAnimation can detach both.
     */
    private ArrayList<View> mAnimationViewList = new ArrayList<View>();

    private RelativeLayout mBaseView;
    /**
     * The caller's listener. start sets it and finish clears it, so each start produces at most
     * one onAnimationEnd.
     */
    private Animation.AnimationListener mListener;
    private View.OnTouchListener mCancelListener = new CancelListener();
    private int mAspectRatio = 0;
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Drawer states arrive through onStateChanged. The initial STATE_IDLE adds no expansion in
     * getExpandWidth.
     */
    private int mLeftDrawerState = SlidingDrawerController.STATE_IDLE;
    private int mRightDrawerState = SlidingDrawerController.STATE_IDLE;
    /**
     * Holds the four frame background drawables, picked once in the constructor by capture mode.
     */
    private FrameResources mFrameResources;

    /**
     * Constructor.
     * 
     * @param baseView the base view of touch guide animation.
     */
    public TouchGuideAnimation(RelativeLayout baseView) {
        CameraLogger.d(TAG, "TouchGuideAnimation: " + baseView.getVisibility());
        mBaseView = baseView;

        // Alpha goes from 0 to 1 over 300 ms. start replaces the offset on every run.
        mFadeInAnimation = createAlphaAnimation(0f, 1f, FADE_IN_DURATION, FADE_IN_DELAY,
                new FadeInAnimationListener());

        // Alpha goes from 1 to 0 over 300 ms. Its offset is also replaced by start, which always
        // keeps FADE_OUT_DELAY after the fade-in offset.
        mFadeOutAnimation = createAlphaAnimation(1f, 0f, FADE_OUT_DURATION, FADE_IN_DELAY
                + FADE_OUT_DELAY, new FadeOutAnimationListener());

        mAnimation = new AnimationSet(false);
        mAnimation.addAnimation(mFadeInAnimation);
        mAnimation.addAnimation(mFadeOutAnimation);

        mAnimationViewList.add(mBaseView);
        mAnimationViewList.add(mBaseView.findViewById(R.id.indicator));

        // The overlay stays hidden until a start, and finish hides it again.
        mBaseView.setVisibility(View.INVISIBLE);

        // The cast requires the base view's context to be a CameraActivity. One-shot launches get
        // a separate set of frame drawables.
        boolean isLaunchedAsOneshot = ((CameraActivity)(baseView.getContext()))
                .isLaunchAsOneShotCapturingMode();

        if (isLaunchedAsOneshot) {

            mFrameResources = new FrameResources(R.drawable.cam_touch_guide_line_left_oneshot_icn,
                    R.drawable.cam_touch_guide_line_right_oneshot_icn,
                    R.drawable.cam_touch_guide_line_top_oneshot_icn,
                    R.drawable.cam_touch_guide_line_bottom_oneshot_icn);

        } else {
            mFrameResources = new FrameResources(R.drawable.cam_touch_guide_line_left_icn,
                    R.drawable.cam_touch_guide_line_right_icn,
                    R.drawable.cam_touch_guide_line_top_icn,
                    R.drawable.cam_touch_guide_line_bottom_icn);
        }
    }

    /**
     * Start launch animation.
     * 
     * @param orientation Orientation of the camera.
     * @param aspectRatio The aspectRatio of picture.
     * @param animationListener the animation listener.
     */
    public void startLaunchAnimation(int orientation, int aspectRatio,
            Animation.AnimationListener animationListener) {
        // Example: with a 1500 ms delay, the fade-in runs from 1500 to 1800 ms and the fade-out
        // from 3500 to 3800 ms.
        start(orientation, FADE_IN_DELAY, aspectRatio, animationListener);
    }

    /**
     * Start animation.
     * 
     * @param orientation Orientation of the camera.
     * @param aspectRatio The aspectRatio of picture.
     * @param animationListener the animation listener.
     */
    public void startAnimation(int orientation, int aspectRatio,
            Animation.AnimationListener animationListener) {
        // Example: with a 1000 ms delay, the fade-in runs from 1000 to 1300 ms and the fade-out
        // from 3000 to 3300 ms.
        start(orientation, FADE_IN_DELAY_NOT_LAUNCH, aspectRatio, animationListener);
    }

    /**
     * Start animation.
     *
     * @param orientation Orientation of the camera.
     * @param fadeinDelay The fadein delay.
     * @param aspectRatio The aspectRatio of picture.
     * @param animationListener the animation listener.
     */
    private void start(int orientation, long fadeinDelay, int aspectRatio,
            Animation.AnimationListener animationListener) {
        CameraLogger.d(TAG, "start: " + mBaseView.getVisibility());
        mListener = animationListener;
        mAspectRatio  = aspectRatio;
        mOrientation  = orientation;
        // The layout is refreshed before animating, so the frame matches the new orientation and
        // aspect ratio. The values are stored first because updateLayout and onStateChanged read
        // mAspectRatio and mOrientation.
        updateLayout(mOrientation);
        // Both animations are shared across runs, so their offsets are set on every start to pick
        // the launch or non-launch delay.
        mFadeInAnimation.setStartOffset(fadeinDelay);
        mFadeOutAnimation.setStartOffset(fadeinDelay + FADE_OUT_DELAY);
        // From now on, a touch-down on the overlay cancels it. finish removes this listener again.
        mBaseView.setOnTouchListener(mCancelListener);
        mBaseView.startAnimation(mAnimation);
        // The caller hears of the start at once, before the delayed fade-in becomes visible.
        if (mListener != null) {
            mListener.onAnimationStart(mFadeInAnimation);
        }
    }

    /**
     * Cancel animation.
     */
    public void cancel() {
        // Detaches the animations from both views, then finishes. Passing null lets the listener
        // tell a cancel apart from a normal end, which passes the fade-out animation.
        clearAnimation();
        finish(null);
        CameraLogger.d(TAG, "Touch guide animation has been canceled.");
    }

    /**
     * Finish animation.
     *
     * @param animation The animation target.
     */
    private void finish(Animation animation) {
        // The order matters: the overlay stops taking touches and is hidden before the caller is
        // told. Clearing mListener afterwards makes a later finish silent.
        mBaseView.setOnTouchListener(null);
        mBaseView.setVisibility(View.INVISIBLE);
        if (mListener != null) {
            mListener.onAnimationEnd(animation);
        }
        mListener = null;
    }

    /**
     * Clear all animation.
     */
    private void clearAnimation() {
        for (int i = 0; i < mAnimationViewList.size(); i++) {
            mAnimationViewList.get(i).setAnimation(null);
        }
    }

    /**
     * Release touch guide animations.
     */
    public void release() {
        // The base view is detached from its parent and the references are dropped. After this,
        // setSensorOrientation does nothing because of its null check.
        if (mBaseView != null) {
            ((ViewGroup) mBaseView.getParent()).removeView(mBaseView);
        }
        mBaseView = null;
        mFadeInAnimation = null;
        mAnimationViewList.clear();
    }

    /**
     * Set the orientation.
     * 
     * @param orientation The orientation.
     */
    public void setOrientation(int orientation) {
        // The orientation is not stored here. onStateChanged lays out again with the mOrientation
        // value last set by start.
        updateLayout(orientation);
    }

    /**
     * Create alphaAnimation.
     * 
     * @param start The starting alpha value for the animation.
     * @param end The ending alpha value for the animation.
     * @param duration The duration of the animation.
     * @param startOffset Can be used to delay the animation from the start time.
     * @param listener the animation listener.
     * @return the animation.
     */
    private AlphaAnimation createAlphaAnimation(float start, float end, long duration,
            long startOffset, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(start, end);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * Update the layout.
     * 
     * @param orientation The device orientation.
     */
    private void updateLayout(int orientation) {
        CameraLogger.d(TAG, "updateLayout: orientation: " + orientation);
        Resources res = mBaseView.getContext().getResources();
        // The frame is read from and written back to the view tree on each call. Forcing LTR keeps
        // photo and video sides in the same order under right-to-left locales.
        LinearLayout frame = (LinearLayout)mBaseView.findViewById(R.id.frame);
        RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams)
                frame.getLayoutParams();
        frame.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ViewGroup photoSide = (ViewGroup)frame.findViewById(R.id.side_photo);
        ViewGroup videoSide = (ViewGroup)frame.findViewById(R.id.side_video);
        ViewGroup.LayoutParams photoSideLayoutParams = photoSide.getLayoutParams();
        ViewGroup.LayoutParams videoSideLayoutParams = videoSide.getLayoutParams();
        // The base half-width is the same for both sides. The height depends only on whether the
        // aspect ratio is 0 (4:3 in getExpandWidth) or anything else.
        int drawer_width = res.getDimensionPixelSize(R.dimen.touch_guide_frame_width_half);
        int drawer_height = 0;
        if (mAspectRatio == 0) {
            drawer_height = res.getDimensionPixelSize(R.dimen.touch_guide_frame_height);
        } else {
            drawer_height = res.getDimensionPixelSize(R.dimen.touch_guide_frame_height_16_by_9);
        }
        // Each side grows separately. The photo side follows the left drawer, and the video side
        // follows the right drawer.
        int width1 = drawer_width + getExpandWidth(res, mAspectRatio, mLeftDrawerState);
        int width2 = drawer_width + getExpandWidth(res, mAspectRatio, mRightDrawerState);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The frame takes twice the wider side so both halves get equal space and meet at the
            // center. Example: widths 140 and 100 give a frame 280 wide.
            frameLayoutParams.width = Math.max(width1, width2) * 2;
            frameLayoutParams.height = drawer_height;
            photoSideLayoutParams.width = width1;
            photoSideLayoutParams.height = drawer_height;
            videoSideLayoutParams.width = width2;
            videoSideLayoutParams.height = drawer_height;
            ((RelativeLayout) photoSide.getParent())
                    .setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            ((RelativeLayout) videoSide.getParent())
                    .setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            frame.setOrientation(LinearLayout.HORIZONTAL);
            photoSide.setBackgroundResource(mFrameResources.mLeftResourceId);
            videoSide.setBackgroundResource(mFrameResources.mRightResourceId);
        } else {
            // In portrait, widths and heights are swapped. The frame is as wide as the landscape
            // height and stacks the sides vertically, with the photo side pushed down and the
            // video side pushed up.
            frameLayoutParams.width = drawer_height;
            frameLayoutParams.height = Math.max(width1, width2) * 2;
            photoSideLayoutParams.width = drawer_height;
            photoSideLayoutParams.height = width1;
            videoSideLayoutParams.width = drawer_height;
            videoSideLayoutParams.height = width2;
            ((RelativeLayout) photoSide.getParent())
                    .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            ((RelativeLayout) videoSide.getParent())
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            frame.setOrientation(LinearLayout.VERTICAL);
            photoSide.setBackgroundResource(mFrameResources.mTopResourceId);
            videoSide.setBackgroundResource(mFrameResources.mBottomResourceId);
        }

        // The edited params objects are assigned back before requestLayout, so the new sizes take
        // effect on the next layout pass.
        frame.setLayoutParams(frameLayoutParams);
        photoSide.setLayoutParams(photoSideLayoutParams);
        videoSide.setLayoutParams(videoSideLayoutParams);
        mBaseView.requestLayout();
    }

    /**
     * Get the expand width.
     *
     * @param res the resource.
     * @param ratio the aspect ratio
     * @param state the state of slide.
     * @return the expand width.
     */
    private int getExpandWidth(Resources res, int ratio, int state) {
        // STATE_GONE and STATE_HANDLE add the expanded size. Any other value, including the
        // initial STATE_IDLE, adds nothing.
        int width = 0;
        switch (state) {
        case SlidingDrawerController.STATE_GONE:
        case SlidingDrawerController.STATE_HANDLE:
            // Ratio 0 adds the 4:3 expansion and any other ratio adds the 16:9 expansion, matching
            // updateLayout's height choice.
            if (ratio == 0) {
                width += res
                        .getDimensionPixelSize(R.dimen.touch_guide_frame_width_expanded_size_4_by_3);
            } else {
                width += res
                        .getDimensionPixelSize(R.dimen.touch_guide_frame_width_expanded_size_16_by_9);
            }
            break;
        default:
            break;
        }
        return width;
    }

    /**
     * An animation listener class for handling fade in animation.
     */
    private class FadeInAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            CameraLogger.d(TAG, "onAnimationEnd: " + animation);
            // The indicator's blink starts when the frame finishes fading in. It waits 300 ms,
            // fades out over 300 ms, and then the next listener brings it back.
            AlphaAnimation animation1 = createAlphaAnimation(1f, 0f,
                    INDICATOR_DISPLAYED_DURATION, INDICATOR_DISPLAYED_DURATION,
                    new IndicatorAnimationListener());
            mBaseView.findViewById(R.id.indicator).startAnimation(animation1);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // NOP
        }

        @Override
        public void onAnimationStart(Animation animation) {
            CameraLogger.d(TAG, "onAnimationStart: " + animation);
        }

    }

    /**
     * An animation listener class for handling indicator fade in animation.
     */
    private class IndicatorAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            CameraLogger.d(TAG, "onAnimationEnd: " + animation);
            // This is the final step of the blink: a 300 ms wait, then a 300 ms fade back to full
            // alpha, with no further listener.
            AlphaAnimation animation1 = createAlphaAnimation(0f, 1f, INDICATOR_DISPLAYED_DURATION,
                    INDICATOR_DISPLAYED_DURATION, null);
            mBaseView.findViewById(R.id.indicator).startAnimation(animation1);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // NOP
        }

        @Override
        public void onAnimationStart(Animation animation) {
            CameraLogger.d(TAG, "onAnimationStart: " + animation);
        }
    }

    /**
     * An animation listener class for handling fade out animation.
     */
    private class FadeOutAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            CameraLogger.d(TAG, "onAnimationEnd: " + animation);
            // A natural end goes through the same finish as a cancel, but the listener receives
            // the fade-out animation.
            finish(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // NOP
        }

        @Override
        public void onAnimationStart(Animation animation) {
            CameraLogger.d(TAG, "onAnimationStart: " + animation);
        }
    }

    /**
     * An animation cancel listener class.
     */
    private class CancelListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            CameraLogger.d(TAG, "CancelListener.onTouch: " + event.getAction());
            switch (event.getAction()) {
                // Only touch-down cancels the guide. Returning false on every action leaves the
                // event unconsumed.
                case MotionEvent.ACTION_DOWN:
                    cancel();
                    return false;
                default:
                    return false;
            }
        }

    }

    /**
     * Set sensor orientation.
     *
     * @param sensorOrientation The sensor orientation.
     */
    public void setSensorOrientation(int sensorOrientation) {
        if (mBaseView != null) {
            // The indicator is forwarded the sensor orientation. The cast requires the layout's
            // indicator to be a RotatableImageView.
            RotatableImageView image = (RotatableImageView)mBaseView.findViewById(R.id.indicator);
            image.setSensorOrientation(sensorOrientation);
        }
    }

    // SlidingDrawerStateListener
    @Override
    public void onStateChanged(int address, boolean tracking, int videoAddress, boolean video) {
        // address sets the left (photo) side and videoAddress the right (video) side. The tracking
        // and video flags are not used.
        mLeftDrawerState = address;
        mRightDrawerState = videoAddress;
        updateLayout(mOrientation);
    }

    /**
     * Holds the four frame backgrounds: left and right are used in landscape, top and bottom in
     * portrait.
     */
    private static class FrameResources {
        public final int mLeftResourceId;

        public final int mRightResourceId;

        public final int mTopResourceId;

        public final int mBottomResourceId;

        public FrameResources(int mLeftResourceId, int mRightResourceId, int mTopResourceId,
                int mBottomResourceId) {
            super();
            this.mLeftResourceId = mLeftResourceId;
            this.mRightResourceId = mRightResourceId;
            this.mTopResourceId = mTopResourceId;
            this.mBottomResourceId = mBottomResourceId;
        }

    }
}
