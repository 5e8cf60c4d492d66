/*
 * Implements a drawer that slides the recent-shot grid in along one screen axis. Every stop is a
 * pixel offset measured back from the longer display side, and the code treats full as the
 * smallest offset, then half, handle and gone. onFinishInflate derives these stops from dimension
 * resources. onMoveHandle clamps each new offset, lays out the handle, background and grid, maps
 * the offset to a position state, and reports state changes and background alpha to the
 * SlidingDrawerAnimationListener. Touches are split between drawer and grid by hit ranges, and
 * events for the grid are shifted into its own coordinates.
 */
package com.sonyericsson.android.camera.view.slidingdrawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.recentshot.RecentShotGridView;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.view.settings.SettingsController;

public class RecentShotSlidingDrawer extends BaseSlidingDrawer {

    public static final String TAG = "RecentShotSlidingDrawer";

    private SlidingDrawerAnimationListener mSlidingDrawerAnimationListener;

    private View mRecentShotView;
    private int mExtensionHitRangeForOutSide;
    private int mHandleSize;
    /**
     * Offset where the drawer is fully off screen: the longer display side, so the same value
     * serves both orientations; the other stops are measured back from it.
     */
    private int mGonePosition;
    private int mHandlePosition;
    private int mHalfPosition;
    private int mFullPosition;
    /**
     * Distance from full or half within which a released drag with no velocity snaps to full; see
     * getMoveEndPositionForDragEnd.
     */
    private int mThresholdSizeForDragEnd;

    private SlidingDrawerHandleListener mHandleListener = new HandleListener();

    /**
     * Lets the base listener swap the handle between pressed and normal backgrounds, but returns
     * false so the touch is not consumed and the handle view still gets the event.
     */
    private static class HandleListener extends SlidingDrawerHandleListener {
        @Override
        public boolean onTouch(View view, MotionEvent motion) {
            super.onTouch(view, motion);
            return false;
        }
    }

    /**
     * Each of alph value is from 0 (fully transparent) to
     * 255 (fully opaque).
     */
    private static final int ALPHA_MAX_VALUE = 255;

    /**
     * Constructor for use when instantiate this class in de-serialization.
     *
     * @param context The context of this view.
     * @param attrs The attributes defines in XML file.
     */
    public RecentShotSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for use when instantiate this class in de-serialization.
     *
     * @param context The context of this view.
     * @param attrs The attributes defines in XML file.
     * @param defStyle The default style to apply to this view.
     */
    public RecentShotSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecentShotSlidingDrawer(Context context) {
        super(context);
    }

    @Override
    protected synchronized void onFinishInflate() {
        super.onFinishInflate();

        Resources res = getResources();
        // Dimensions come from resources, so stops scale with screen density; they must be read
        // before setup gets the handle size.
        mExtensionHitRangeForOutSide = res.getDimensionPixelSize(
                R.dimen.sliding_drawer_handle_hit_range_extension_outside);
        mHandleSize = res.getDimensionPixelSize(R.dimen.sliding_drawer_handle_size);

        WindowManager windowMgr = (WindowManager)getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowMgr.getDefaultDisplay();
        int widthPx = display.getWidth();
        int heightPx = display.getHeight();

        // Taking the longer side keeps the drawer's travel fixed when the device rotates. For
        // example, a 480x854 display gives a gone offset of 854 in either orientation.
        if (widthPx >= heightPx) {
            mGonePosition = widthPx;
        } else {
            mGonePosition = heightPx;
        }

        mHandlePosition = mGonePosition
                - res.getDimensionPixelSize(R.dimen.sliding_drawer_close_position);
        mHalfPosition = mGonePosition
                - res.getDimensionPixelSize(R.dimen.sliding_drawer_half_position);
        mFullPosition = mGonePosition
                - res.getDimensionPixelSize(R.dimen.sliding_drawer_right_full_position);
        mThresholdSizeForDragEnd = res.getDimensionPixelSize(
                R.dimen.sliding_drawer_threshold_size_for_drag_end);

        // The drawer starts at the gone offset, fully hidden, although the view itself is then
        // made visible.
        setup(mHandleSize, R.drawable.cam_tray_drawer_bkgd_bottom_icn,
                R.drawable.cam_tray_drawer_bkgd_right_icn, mGonePosition);
        setVisualFeedbackListener(mHandleListener);
        setResourceIdPressed();
        super.setTag("RecentShotSlidingDrawer_Base");

        setVisibility(VISIBLE);
    }

    /**
     * Set the normal and pressed resource ids of the handle listener.
     */
    protected synchronized void setResourceIdPressed() {
        mHandleListener.setResId(
                R.drawable.cam_tray_drawer_bkgd_right_icn,
                R.drawable.cam_tray_drawer_bkgd_right_hilite_icn,
                R.drawable.cam_tray_drawer_bkgd_bottom_icn,
                R.drawable.cam_tray_drawer_bkgd_bottom_hilite_icn);
    }

    /**
     * Set the content view and the handle view of the drawer.
     *
     * @param contentView The content view.
     * @param contentBackground The content background view include handle view.
     * @param handleView The handle view.
     * @param moreView The more view.
     */
    @Override
    public synchronized void setContentView(View contentView, View contentBackground,
            View handleView, View moreView) {
        // A null content view keeps the previously set grid, and the container is only refilled
        // when both a new grid and a container exist.
        if (contentView != null) {
            mRecentShotView = contentView;
        }

        View drawerContent = getContentView();
        if (contentView != null && drawerContent != null) {
            ((ViewGroup)drawerContent).removeAllViews();
            ((ViewGroup)drawerContent).addView(mRecentShotView);
            mRecentShotView.setVisibility(VISIBLE);
        }

        View drawerHandle = getHandleView();
        // Any existing handle children are replaced so only one handle view stays in the
        // container.
        if (handleView != null) {
            ((ViewGroup)drawerHandle).removeAllViews();
            ((ViewGroup)drawerHandle).addView(handleView);
        }
    }

    @Override
    public void setSettingsController(SettingsController settingsController) {
    }

    /**
     * Release this view when it is detached from the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing on detach drops the listener and grid references together with the base state.
        release();
    }

    /**
     * Call when the view is finish with using.
     */
    @Override
    public synchronized void release() {
        super.release();

        // Detaching the handle views stops the shared listener from touching views of a released
        // drawer.
        mHandleListener.setHandle(null, null);
        mSlidingDrawerAnimationListener = null;
        mRecentShotView = null;
    }

    @Override
    public synchronized void setSlidingDrawerAnimationListener(
            SlidingDrawerAnimationListener listener) {
        mSlidingDrawerAnimationListener = listener;
    }

    @Override
    public void setHandleListener(View.OnTouchListener listener) {
    }

    @Override
    public void setEventListener(SlidingDrawerController.EventListener listener) {
    }

    /**
     * Set the orientation of Vertical or Horizontal.
     *
     * @param orientation The orientation to set.
     */
    @Override
    public void setOrientation(int orientation) {
        // A move in progress is stopped first, since its target offset was laid out for the old
        // axis.
        abortMove();
        super.setOrientation(orientation);
    }

    @Override
    public void setSensorOrientation(int degrees) {
    }

    @Override
    public synchronized void setGone(boolean animate) {
        move(mGonePosition, animate);
    }

    @Override
    public synchronized void setGone(SlidingDrawerMoveState unActivatedMore) {
        move(mGonePosition, unActivatedMore);
    }

    @Override
    public synchronized void setHandle(boolean animate) {
        move(mHandlePosition, animate);
    }

    @Override
    public synchronized void setHalfWithoutHandle(boolean animate) {
        // The tray base is hidden here and shown again by setFull, so a later full move restores
        // it.
        setTrayBaseVisibility(View.INVISIBLE);
        move(mHalfPosition, animate);
    }

    @Override
    public synchronized void setHalf(boolean animate) {
        move(mHalfPosition, animate);
    }

    @Override
    protected synchronized void forceSetHalf() {
        // Hands the forced half move to the listener's right-side callback; a listener must be set
        // before this is called.
        mSlidingDrawerAnimationListener.onForceHalfRight();
    }

    @Override
    public synchronized void setFull(boolean animate) {
        setTrayBaseVisibility(View.VISIBLE);
        move(mFullPosition, animate);
    }

    @Override
    public synchronized void postSetHandle(boolean animate) {
        postMove(mHandlePosition, animate);
    }

    @Override
    public synchronized void postSetHalf(boolean animate) {
        postMove(mHalfPosition, animate);
    }

    @Override
    public void runPostedMove() {
        super.runPostedMove();
    }

    @Override
    public void pause() {
        // The background is cleared before the base pause runs.
        this.setBackgroundColor(Color.TRANSPARENT);
        super.pause();
    }

    @Override
    public boolean isMovable() {
        return super.isMovable();
    }

    /**
     * Clamps a dragged offset in two passes. First it never goes below full, and while tracking
     * never past handle. Then the range depends on the state the drag began in.
     */
    private synchronized int limitPosition(int position) {
        int limitedPosition = position;
        if (position < mFullPosition) {
            limitedPosition = mFullPosition;
        } else if (position > mHandlePosition && isTracking()) {
            limitedPosition = mHandlePosition;
        }

        // Position states: 1 close, 4 half, 5 full.
        switch (mDragStartState) {
            // A drag that began closed may only travel between half and gone, so one gesture
            // cannot jump straight to full.
            case 1:
                if (limitedPosition < mHalfPosition) {
                    limitedPosition = mHalfPosition;
                } else if (limitedPosition > mGonePosition) {
                    limitedPosition = mGonePosition;
                }
                break;
            // A drag that began at half or full stays between full and half. For example, with
            // full 200 and half 500, an offset of 650 is clamped to 500.
            case 4:
            case 5:
                if (limitedPosition < mFullPosition) {
                    limitedPosition = mFullPosition;
                } else if (limitedPosition > mHalfPosition) {
                    limitedPosition = mHalfPosition;
                }
                break;
        }
        return limitedPosition;
    }

    /**
     * Set the layout TrayBase corresponding to the horizontal and
     * vertical state.
     *
     * @param position Indicate the position of the TrayBase.
     */
    @Override
    protected synchronized void setTrayBaseLayout(int position) {
        final View trayBaseHandleView = getHandleView();
        final View trayBaseHandleViewWithoutBackground =
            getHandleViewWithoutBackground();
        final View trayBaseContentBackgroundView = getContentBackgroundView();

        int trayBaseHandleTop = position;
        int trayBaseHandleBottom = trayBaseHandleTop + mHandleSize;
        int paddingRight = trayBaseContentBackgroundView.getPaddingRight();
        // The background runs from the handle's far edge to one pixel past the gone offset plus
        // its own right padding. On the vertical axis this value is used as the bottom edge.
        int trayBaseContentBackgroundRight = mGonePosition + paddingRight + 1;
        if (isVertical()) {
            final int left = getLeft();
            final int right = getRight();
            trayBaseHandleView.layout(left, trayBaseHandleTop, right,
                    trayBaseHandleBottom);
            trayBaseHandleViewWithoutBackground.layout(
                    left, trayBaseHandleTop, right, trayBaseHandleBottom);
            trayBaseContentBackgroundView.layout(left, trayBaseHandleBottom,
                    right, trayBaseContentBackgroundRight);
        } else {
            final int top = getTop();
            final int bottom = getBottom();
            trayBaseHandleView.layout(trayBaseHandleTop, top,
                    trayBaseHandleBottom, bottom);
            trayBaseHandleViewWithoutBackground.layout(
                    trayBaseHandleTop, top,
                    trayBaseHandleBottom, bottom);
            trayBaseContentBackgroundView.layout(trayBaseHandleBottom, top,
                    trayBaseContentBackgroundRight, bottom);
        }
    }

    /**
     * Set the layout Tray corresponding to the horizontal and
     * vertical state.
     *
     * @param position Indicate the position of the Tray.
     */
    @Override
    protected synchronized void setContentLayout(int position) {
        final View content = getContentView();

        // The grid starts where the handle ends, less the overlap between the two, so the grid can
        // slide slightly under the handle. It always ends at the gone offset.
        int contentTop = position + (mHandleSize - getContentAndHandleOverlapSize());
        int contentBottom =  mGonePosition;
        if (isVertical()) {
            final int left = getLeft();
            final int right = getRight();
            content.layout(left, contentTop, right, contentBottom);
        } else {
            final int top = getTop();
            final int bottom = getBottom();
            content.layout(contentTop, top, contentBottom, bottom);
        }
    }

    @Override
    protected synchronized boolean containsHandle(int position) {
        int currentPosition = getCurrentPosition();
        // When the drawer sits beyond the handle stop it has no touchable handle. Otherwise the
        // hit range extends outward by the extension size and inward to the handle's far edge,
        // both ends inclusive.
        if (currentPosition > mHandlePosition) {
            return false;
        } else {
            int handleStartPosition = currentPosition + mHandleSize;
            int outsideIncludePosition = currentPosition - mExtensionHitRangeForOutSide;
            return (outsideIncludePosition <= position && position <= handleStartPosition);
        }
    }

    @Override
    protected synchronized boolean containsContent(int position) {
        int currentPosition = getCurrentPosition();
        int end = mGonePosition;
        // The content area is half-open, from the handle's far edge up to but excluding the gone
        // offset.
        int start = currentPosition + mHandleSize;
        return (start <= position && position < end);
    }

    @Override
    public synchronized boolean onInterceptTouchEvent(MotionEvent event) {
        CameraLogger.d(TAG, "onInterceptTouchEvent:");
        boolean intercepted = super.onInterceptTouchEvent(event);
        // The grid also gets a translated copy of touches that land on it. Its own intercept
        // result is ignored, and only the base decision is returned.
        if (isTouchContent()) {
            CameraLogger.d(TAG, "sendOnInterceptTouchEventToContent:");
            MotionEvent newEvent = obtainMotionEventForContent(event);
            ((RecentShotGridView)mRecentShotView).onInterceptTouchEvent(newEvent);
        }
        return intercepted;
    }

    /** {@inheritDoc} */
    @Override
    protected synchronized void onTouchEventForContent(MotionEvent eventForContent) {
        MotionEvent newEvent = obtainMotionEventForContent(eventForContent);
        mRecentShotView.onTouchEvent(newEvent);
    }

    /**
     * Shifts only the sliding axis by the drawer offset and handle size. For example, on the
     * vertical axis with offset 600, handle 80 and y 700, the grid sees y 20.
     */
    private synchronized MotionEvent obtainMotionEventForContent(MotionEvent event) {
        MotionEvent newEvent = MotionEvent.obtain(event);
        float x = 0;
        float y = 0;
        if (isVertical()) {
            x = event.getX();
            y = (event.getY() -  getCurrentPosition()) - mHandleSize;
        } else {
            x = (event.getX() -  getCurrentPosition()) - mHandleSize;
            y = event.getY();
        }
        newEvent.setLocation(x, y);
        return newEvent;
    }

    @Override
    protected synchronized void onMoveHandle(int position) {
        // Each move is clamped before it is stored and laid out, so the state and alpha below
        // always match what is drawn.
        int limitedPosition = limitPosition(position);

        setCurrentPosition(limitedPosition);
        setDrawerLayout(limitedPosition);

        int oldState = mPositionState;

        // Position states: 0 hidden, 1 close, 3 handle, 4 half, 5 full.
        if (limitedPosition == mFullPosition) {
            // State 5 is reached only at exactly the full offset, because this branch is tested
            // first. Reaching it stops the suspended preview and starts sensor rotation on the
            // activity.
            mPositionState = 5;
            ((CameraActivity)getContext()).stopPreviewInSuspended();
            ((CameraActivity)getContext()).startRotationForSensor();
        } else if (limitedPosition < mHalfPosition) {
            mPositionState = 4;
            // The background fades in linearly between half and full. For example, with full 100,
            // half 500 and offset 300: 255 - 255*200/400 = 255 - 127 = 128 in integer math.
            int alpha = ALPHA_MAX_VALUE - (ALPHA_MAX_VALUE * (limitedPosition - mFullPosition) /
                    (mHalfPosition - mFullPosition));
            if (mSlidingDrawerAnimationListener != null) {
                mSlidingDrawerAnimationListener.onSetAlphaToBackgroundView(alpha);
            }
        } else if (limitedPosition < mHandlePosition) {
            mPositionState = 3;
            if (mSlidingDrawerAnimationListener != null) {
                mSlidingDrawerAnimationListener.onSetAlphaToBackgroundView(0);
            }
            ((CameraActivity)getContext()).stopRotationForSensor();
        } else if (limitedPosition < mGonePosition) {
            mPositionState = 1;
        } else {
            mPositionState = 0;
        }

        // The listener hears only real state changes. The orientation flag is always false here,
        // and during a drag the move state also carries the current time and tracking velocity.
        if (mPositionState != oldState && mSlidingDrawerAnimationListener != null) {
            SlidingDrawerMoveState state = obtainMoveState();
            if (isTracking()) {
                state.startTime = SystemClock.uptimeMillis();
                state.initVelocity = getTrackingVelocity();
            }
            mSlidingDrawerAnimationListener.onDrawerStateChanged(
                    false, oldState, mPositionState, state);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.android.camera.view.slidingdrawer.BaseSlidingDrawer
     * #onStartTracking()
     */
    @Override
    protected synchronized void onStartTracking() {
        // A drag that starts on the handle moves the drawer. Any other drag goes to the grid
        // first, and onExceedTapRange may hand it back to the drawer.
        if (isTouchHandle()) {
            setTouchEventTraget(TouchEventTraget.DRAWER);
        } else {
            setTouchEventTraget(TouchEventTraget.CONTENT);
        }

        if (mSlidingDrawerAnimationListener != null) {
            mSlidingDrawerAnimationListener.onSlidingDrawerTrackingStart();
        }
    }

    @Override
    protected synchronized void onStopTracking() {
        // The grid is laid out again once the finger lifts, because its bounds changed while being
        // dragged.
        mRecentShotView.requestLayout();
        if (mSlidingDrawerAnimationListener != null) {
            mSlidingDrawerAnimationListener.onSlidingDrawerTrackingEnd();
        }
    }

    @Override
    protected synchronized void onExceedTapRange(MotionEvent event) {
        if (getTouchEventTraget() == TouchEventTraget.CONTENT) {
            float moveX = event.getX() - getStartTouchPositionX();
            float moveY = event.getY() - getStartTouchPositionY();
            // The axis test compares raw X and Y movement whatever the drawer's orientation. In
            // state 3 every move past the tap range goes to the drawer.
            boolean isMovingX = Math.abs(moveX) > Math.abs(moveY);

            // Hand the gesture over to the drawer and cancel it for the content.
            if (isMovingX || mPositionState == 3) {
                setTouchEventTraget(TouchEventTraget.DRAWER);
                MotionEvent content = obtainMotionEventForContent(event);
                content.setAction(MotionEvent.ACTION_CANCEL);
                mRecentShotView.onTouchEvent(content);
            }
        }
    }

    @Override
    protected synchronized void onStartAnimation() {
        if (mSlidingDrawerAnimationListener != null) {
            mSlidingDrawerAnimationListener.onSlidingDrawerAnimationStart();
        }
    }

    @Override
    protected synchronized void onEndAnimation() {
        if (mSlidingDrawerAnimationListener != null) {
            mSlidingDrawerAnimationListener.onSlidingDrawerAnimationEnd();
        }
        mRecentShotView.requestLayout();
    }

    @Override
    protected synchronized int getMoveEndPosition(int velocity) {
        int toPosition = getCurrentPosition();

        // Zero velocity means a plain release, decided by position and drag direction. Otherwise
        // the sign alone picks the next stop: negative moves toward full, positive toward handle.
        // An offset at or past gone is returned unchanged.
        if (velocity == 0) {
            toPosition = getMoveEndPositionForDragEnd();
        } else if (toPosition < mHalfPosition) {
            if (velocity < 0) {
                toPosition = mFullPosition;
            } else {
                toPosition = mHalfPosition;
            }
        } else if (toPosition < mHandlePosition) {
            if (velocity < 0) {
                toPosition = mHalfPosition;
            } else {
                toPosition = mHandlePosition;
            }
        } else if (toPosition < mGonePosition) {
            if (velocity < 0) {
                toPosition = mHalfPosition;
            } else {
                toPosition = mHandlePosition;
            }
        }
        return toPosition;
    }

    private synchronized int getMoveEndPositionForDragEnd() {
        int currentPosition =  getCurrentPosition();
        int initPosition =  getTrackingStartPosition();
        int movePosition = mHalfPosition;

        // Above half, the threshold is applied from the side the drag came from. Moving back
        // toward gone still lands on full when within the threshold of full. Moving toward full
        // lands on full once past half minus the threshold. Any other case lands on half.
        if (currentPosition < mHalfPosition) {
            int diffPosition = currentPosition - initPosition;
            if (diffPosition > 0) {
                if (currentPosition < mFullPosition + mThresholdSizeForDragEnd) {
                    movePosition = mFullPosition;
                }
            } else {
                if (currentPosition < mHalfPosition - mThresholdSizeForDragEnd) {
                    movePosition = mFullPosition;
                }
            }
        } else {
            // Below half, the midpoint between half and handle decides the stop. For example, with
            // half 500 and handle 900 the midpoint is 700, so a release at 750 settles on handle
            // and one at 650 on half.
            int middlePosition = mHandlePosition + ((mHalfPosition - mHandlePosition) / 2);
            if (currentPosition > middlePosition) {
                movePosition = mHandlePosition;
            }
        }
        return movePosition;
    }
    @Override
    public synchronized void startTrayBaseFadeOut() {
        // Fading is skipped while the drawer is opened beyond half, so the tray base is not faded
        // while the drawer is shown past half.
        if (getCurrentPosition() >= mHalfPosition) {
            super.startTrayBaseFadeOut();
        }
    }

    @Override
    public synchronized void startTrayBaseFadeIn() {
        if (getCurrentPosition() >= mHalfPosition) {
            super.startTrayBaseFadeIn();
        }
    }

}
