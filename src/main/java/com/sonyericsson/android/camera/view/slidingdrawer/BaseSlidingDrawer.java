package com.sonyericsson.android.camera.view.slidingdrawer;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.util.CameraLogger;

/**
 * Implements the common part of the sliding drawer function. Subclasses
 * provide the touch handling and the layout of the drawer parts.
 */
abstract class BaseSlidingDrawer extends FrameLayout implements
        SlidingDrawerController.SlidingDrawerInterface {

    /**
     * The send message for animation.
     */
    private static final int MSG_ANIMATE = 1000;

    /**
     * The duration of each frame.
     */
    private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    /**
     * The conversion coefficient of velocity units.
     */
    private static final int VELOCITY_UNITS = 1000;

    /**
     * The sub log class name tag.
     */
    private String TAG = "BaseSlidingDrawer";

    /**
     * The value of the hysteresis used to judge whether it is in tap range.
     */
    private final float TAP_RANGE_HANDLE = getResources()
            .getDimensionPixelSize(R.dimen.sliding_drawer_motion_tap_range_handle);

    /**
     * The value of the hysteresis used to judge whether it is in tap range.
     * This is used for the content that has no handle.
     */
    private final float TAP_RANGE_CONETENT = getResources().getDimensionPixelSize(
            R.dimen.settings_button_height);

    /**
     * The animation controlling handler.
     */
    private final Handler mSlidingAnimationHandler = new SlidingHandler();

    /**
     * The end position on the screen where the sliding motion has to end.
     * [Pixel]
     */
    private int mEndPosition;

    /**
     * The current position on the screen in which the handle is referred to
     * the drawing.
     * [Pixel]
     */
    private int mCurrentPosition;

    /**
     * The start position on the screen where the sliding motion starts.
     * [Pixel]
     */
    private int mStartPosition;

    /**
     * The start touch position on the screen where the sliding motion starts.
     * [Pixel]
     */
    private float mStartTouchPositionX;

    /**
     * The start touch position on the screen where the sliding motion starts.
     * [Pixel]
     */
    private float mStartTouchPositionY;

    /**
     * The last position on the screen where the sliding motion started.
     * Update when initiating the move.
     * [Pixel]
     */
    private int mTrackingStartPosition;

    /**
     * The display width.
     */
    private int mDisplayWidth;

    /**
     * The display height.
     */
    private int mDisplayHeight;

    /**
     * The height of the handle bar.
     */
    private int mHandleSize;

    /**
     * The overlapping amount of content and handle.
     */
    private int mContentAndHandleOverlapSize = 0;

    /**
     * The handle visual feedback listener which let the hardware button know
     * the view.
     */
    private SlidingDrawerHandleListener mVisualFeedbackListener;

    /**
     * The resource id for vertical background image.
     */
    private int mHandleResourceIdVertical;

    /**
     * The resource id for horizontal background image.
     */
    private int mHandleResourceIdHorizontal;

    /**
     * The window manager.
     */
    private WindowManager mWindowManager;

    /**
     * The base view.
     */
    private View mTrayBaseView;

    /**
     * The handle view.
     */
    private View mHandleView;

    /**
     * The handle view without background.
     */
    private View mHandleViewWithoutBackground;

    /**
     * The content background view.
     */
    private View mContentBackgroundView;

    /**
     * The content view.
     */
    private View mContentView;

    /**
     * The animation object to use when base opens.
     */
    private Animation mTrayBaseFadeInAnimation;

    /**
     * The animation object to use when base closes.
     */
    private Animation mTrayBaseFadeOutAnimation;

    /**
     * The animation object to use after tapping content.
     */
    private Animation mTrayBaseFadeInAndFadeOutAnimation;

    /**
     * The flag indicating there is the movement.
     */
    private boolean mTracking;

    /**
     * Indicate when moving after the stop tracking process has started as to
     * whether to continue that move.
     */
    private boolean mAnimating;

    /**
     * The indicating start time of the move.
     * [ms]
     */
    private long mStartTime;

    /**
     * The indicating initial velocity of the move.
     */
    private float mInitVelocity;

    /**
     * The Acceleration.
     */
    private final int mAcceleration;

    /**
     * The animation acceleration.
     */
    private float mAnimatedAcceleration;

    /**
     * The current time of the animation. This is in uptimeMillis format.
     */
    private long mCurrentAnimationTime;

    /**
     * The flag which shows the movement is from SlidingDrawerController.
     */
    private boolean mMovedByController;

    /**
     * The delta between the initial and current position. [Pixel]
     */
    private int mTouchDelta;

    /**
     * The flag indicating the touch has moved beyond the tap range.
     */
    private boolean mExceededTapRange;

    /**
     * The VelocityTracker object used to moving average velocity.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * The unit for the VelocityTracker moving velocity.
     */
    private final int mVelocityUnits;

    /**
     * The flag indicating the handle bar has been touched.
     */
    private boolean mTouchHandle;

    /**
     * The flag indicating content has been touched.
     */
    private boolean mTouchContent;

    /**
     * This variable indicates the direction of the guide.
     * When the value is "true", it means the guide is vertical guide.
     */
    private boolean mVertical;

    /**
     * The variable showing sliding status.
     * @see SlidingDrawer
     */
    protected int mPositionState;

    /**
     * The variable indicating the sliding status at the beginning.
     * @see SlidingDrawer
     */
    protected int mDragStartState;

    /**
     * The variable indicating the touch target when between tracking start and
     * end.
     * @see TouchEventTraget
     */
    private TouchEventTraget mTouchEventTarget;

    /**
     * The posted order for move.
     */
    private MoveOrder mPostedMoveOrder = null;

    /**
     * The flag that it can lay out when requesting layout.
     */
    private boolean mCanSetDrawerLayout;

    /**
     * Construct sliding drawer.
     * @param context The Application environment.
     */
    public BaseSlidingDrawer(Context context) {
        super(context);
        final float density = getResources().getDisplayMetrics().density;
        mAcceleration = getResources().getInteger(R.attr.sliding_drawer_acceleration);
        // Velocity units are 1000 ms scaled by density and rounded. At density 1.5 this gives
        // 1500, so computeCurrentVelocity reports pixels per 1.5 s.
        mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
        setAlwaysDrawnWithCacheEnabled(true);
        mVertical = false;
    }

    /**
     * Construct sliding drawer.
     * @param context The Application environment.
     * @param attrs The xml attributes.
     * @param defStyle The style applied to xml layout.
     */
    public BaseSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final float density = getResources().getDisplayMetrics().density;
        mAcceleration = getResources().getInteger(R.attr.sliding_drawer_acceleration);
        mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
        setAlwaysDrawnWithCacheEnabled(true);
        mVertical = false;
    }

    /**
     * Construct sliding drawer with default style.
     * @param context The Application environment.
     * @param attrs The xml attributes.
     */
    public BaseSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets log tag name.
     * @param tag the tag that will be used instead of default.
     */
    protected synchronized void setTag(String tag) {
        // A String argument selects this overload, so only the log tag changes.
        // View.setTag(Object) is not affected.
        TAG = tag;
    }

    @Override
    protected synchronized void onFinishInflate() {
        // All five child ids must exist in the inflated layout, or inflation fails with
        // IllegalArgumentException.
        super.onFinishInflate();

        // Assign each view to the field when XML layout have been
        // inflated finished.
        mTrayBaseView = findViewById(R.id.tray_base);
        if (mTrayBaseView == null) {
            throw new IllegalArgumentException(
                    "The content attribute is must refer to an existing child.");
        }
        mHandleView = findViewById(R.id.handle);
        if (mHandleView == null) {
            throw new IllegalArgumentException(
                    "The handle attribute is must refer to an existing child.");
        }
        mHandleViewWithoutBackground = findViewById(R.id.handle_withoutbackground);
        if (mHandleViewWithoutBackground == null) {
            throw new IllegalArgumentException(
                    "The handle no background attribute is must refer to an existing child.");
        }
        mContentBackgroundView = findViewById(R.id.content_background);
        if (mContentBackgroundView == null) {
            throw new IllegalArgumentException(
                    "The content attribute is must refer to an existing child.");
        }
        mContentView = findViewById(R.id.content);
        if (mContentView == null) {
            throw new IllegalArgumentException(
                    "The content attribute is must refer to an existing child.");
        }
        // The animations are loaded once and reused for every fade.
        mTrayBaseFadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.sliding_drawer_tray_base_fade_out);
        mTrayBaseFadeInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.sliding_drawer_tray_base_fade_in);
        mTrayBaseFadeInAndFadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.sliding_drawer_tray_base_fade_in_and_fade_out);
        mContentAndHandleOverlapSize = getResources().getDimensionPixelSize(
                R.dimen.sliding_drawer_content_and_handle_overlap_size);
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();

        final View contentView = getContentView();
        if (contentView != null) {
            // Clear the horizontal padding of the content view.
            final int paddingTop = contentView.getPaddingTop();
            final int paddingBottom = contentView.getPaddingBottom();
            // Only the horizontal padding is cleared. Top and bottom padding are kept.
            contentView.setPadding(0, paddingTop, 0, paddingBottom);
        }
    }

    /**
     * Initializes parameter which necessarily to run sliding drawer.
     * @param handleSize The Handle size.
     * @param handleResource The vertical resource id for the handle
     * background.
     * @param handleResourceHD The horizontal resource id for the handle
     * background.
     * @param currentPosition The first position.
     */
    public synchronized void setup(int handleSize, int handleResource, int handleResourceHD,
            int currentPosition) {
        // The window manager must be set before setDisplaySize, which does nothing without it.
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        setDisplaySize();
        setHandleSize(handleSize);
        setHandleResourceId(handleResource, handleResourceHD);
        setCurrentPosition(currentPosition);
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The drawer's own shape also sets the direction, and a square counts as vertical.
        // Whichever of this and setOrientation runs last decides.
        if (w > h) {
            mVertical = false;

        } else {
            mVertical = true;
        }
    }

    @Override
    public synchronized void requestLayout() {
        // Between a layout request and the next onLayout, setDrawerLayout does nothing. onLayout
        // then applies mCurrentPosition once sizes are valid.
        mCanSetDrawerLayout = false;
        super.requestLayout();
    }

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        mCanSetDrawerLayout = true;
        mTrayBaseView.layout(getLeft(), getTop(), getRight(), getBottom());
        setDrawerLayout(mCurrentPosition);
    }

    /**
     * Sets the display size.
     */
    protected synchronized void setDisplaySize() {
        // Without a window manager the previous sizes, initially 0, are kept.
        if (mWindowManager != null) {
            final Display display = mWindowManager.getDefaultDisplay();
            mDisplayWidth = display.getWidth();
            mDisplayHeight = display.getHeight();
        }
    }

    /**
     * Set the Handle Size.
     * @param size The Height of the handle bar. [Pixel]
     */
    public synchronized void setHandleSize(int size) {
        mHandleSize = size;
    }

    /**
     * Set the resource id for the handle background images from outside.
     * Set the vertical resource id and the horizontal resource id of images.
     * @param vertical Drawer resource id of the vertical guide.
     * @param horizontal Drawer resource id of the horizontal guide.
     */
    public synchronized void setHandleResourceId(int vertical, int horizontal) {
        mHandleResourceIdVertical = vertical;
        mHandleResourceIdHorizontal = horizontal;
    }

    /**
     * Sets the visual feedback listener which let the hardware button know
     * the handle view.
     * @param listener The visual feedback listener.
     */
    public synchronized void setVisualFeedbackListener(SlidingDrawerHandleListener listener) {
        mVisualFeedbackListener = listener;
    }

    /**
     * Release the Drawer Handler.
     */
    public synchronized void release() {
        // Frames are removed first so none runs against the views cleared below. After release the
        // handle and content getters return null, while the tray base and content background are
        // kept.
        removeMessages();
        setVisualFeedbackListener(null);
        ((ViewGroup) mHandleView).removeAllViews();
        ((ViewGroup) mContentView).removeAllViews();
        mHandleView = null;
        mHandleViewWithoutBackground = null;
        mContentView = null;
        mWindowManager = null;
        mPostedMoveOrder = null;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Remove message queue.
     */
    public synchronized void removeMessages() {
        if (mSlidingAnimationHandler != null) {
            mSlidingAnimationHandler.removeMessages(MSG_ANIMATE);
        }
    }

    /**
     * Moves the sliding drawer.
     * @param position The indicating the end position.
     * @param smooth If it does a smooth move then true.
     */
    public synchronized void move(int position, boolean smooth) {
        // Any direct move replaces a pending posted order.
        mPostedMoveOrder = null;
        boolean canMove = isMovable();
        // A smooth request toward the end already being animated is dropped. A non-smooth request
        // always runs, even while the user is tracking.
        if (mAnimating && mEndPosition == position) {
            canMove = false;
        }
        if (!smooth) {
            canMove = true;
        }
        if (canMove) {
            mMovedByController = true;
            int start = getCurrentPosition();
            int end = position;
            float velocity = 0f;
            long startTime = SystemClock.uptimeMillis();
            animateMove(start, end, velocity, smooth, startTime);
        }
    }

    /**
     * Moves the sliding drawer.
     * It is assumed that this method uses from SlidingDrawerController.
     * @param position The indicating the end position.
     * @param obj The movement information to it from.
     */
    public synchronized void move(int position, SlidingDrawerMoveState obj) {
        mPostedMoveOrder = null;
        // A null snapshot starts no move, but the pending posted order is still dropped.
        if (obj != null) {
            mMovedByController = true;
            int start = getCurrentPosition();
            int end = position;
            boolean smooth = true;
            // The velocity and start time from the snapshot continue that motion. The move is
            // always smooth.
            float velocity = obj.initVelocity;
            long startTime = obj.startTime;
            animateMove(start, end, velocity, smooth, startTime);
        }
    }

    /**
     * Starts sliding drawer automatically after tracking finished.
     * @param isTapHandle The flag indicating handle has been tapped. If it is
     * true, the sliding animation should not start.
     */
    private synchronized void moveAfterTrakingEnd(boolean isTapHandle) {
        mPostedMoveOrder = null;
        // The animation that follows counts as user driven, so isMovable refuses smooth controller
        // moves until it ends.
        mMovedByController = false;
        int start = getCurrentPosition();
        int end;
        float velocity;
        // A handle tap starts no animation and does not stop tracking here. onTouchEvent stops
        // tracking on the same UP or CANCEL event.
        if(!isTapHandle){
            // The velocity must be read before stopTracking, which recycles the tracker. Once the
            // tracker is gone, getTrackingVelocity returns 0.
            velocity = getTrackingVelocity();
            // The sign is -1, 0 or 1, and it is 0 when the finger stopped before release.
            int directionSign = (int) Math.signum(velocity);
            end = getMoveEndPosition(directionSign);
            long startTime = SystemClock.uptimeMillis();
            // Stopping tracking first means onStopTracking runs before onStartAnimation. It also
            // makes the later stopTracking call in onTouchEvent do nothing.
            stopTracking();
            animateMove(start, end, velocity, true, startTime);
        }
    }

    /**
     * Posts order to move the sliding drawer to the message queue.
     * Actual moving is performed in the runPostedMove().
     * @see runPostedMove().
     * @param position The indicating the end position.
     * @param smooth If it does a smooth move then true.
     */
    public synchronized void postMove(int position, boolean smooth) {
        boolean canMove = isMovable();
        if (canMove) {
            // Only the latest posted order is kept. Nothing is posted while the user is tracking
            // or while a user-driven animation runs.
            mPostedMoveOrder = new MoveOrder(position, smooth);
        }
    }

    @Override
    public synchronized void runPostedMove() {
        // runPostedOrder calls move(), which checks isMovable again when the order runs, not when
        // it was posted.
        if (mPostedMoveOrder != null) {
            mPostedMoveOrder.runPostedOrder();
            mPostedMoveOrder = null;
        }
    }

    @Override
    public synchronized void pause() {
        // Tracking is stopped before the animation ends, and the pending posted order is dropped.
        if (mTracking) {
            stopTracking();
        }
        abortMove();
    }

    /**
     * Stops the sliding drawer movement.
     */
    public synchronized void abortMove() {
        mPostedMoveOrder = null;
        // Aborting jumps to mEndPosition rather than leaving the drawer between positions.
        if (mAnimating) {
            endAnimation();
        }
    }

    /**
     * Called when it can recognize that handle bar had been touched.
     * Invokes onStartTracking() when it succeeds.
     * @param event The detected touch event.
     */
    protected synchronized void startTracking(MotionEvent event) {
        // A tracker is obtained for each gesture and recycled in stopTracking.
        mTracking = true;
        mMovedByController = false;
        mExceededTapRange = false;
        mHandleView.setPressed(true);
        final float x = event.getX();
        final float y = event.getY();
        if (mVertical) {
            // This keeps the finger's offset from the handle during the drag. Position 300 touched
            // at 320 gives delta 20, so a finger at 400 places the handle at 380.
            mTouchDelta = (int) y - mCurrentPosition;
        } else {
            mTouchDelta = (int) x - mCurrentPosition;
        }
        // This is kept for getTrackingStartPosition after the drag has moved the handle.
        mTrackingStartPosition = mCurrentPosition;
        mStartTouchPositionX = x;
        mStartTouchPositionY = y;
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        onStartTracking();
    }

    /**
     * Stop tracking the handle bar.
     * Invokes onStopTracking() when it succeeds.
     */
    protected synchronized void stopTracking() {
        if (mTracking) {
            mHandleView.setPressed(false);
            mTracking = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            setVisualFeedback(false);
            startTrayBaseFadeOut();
            onStopTracking();
        }
    }

    /**
     * Starts TrayBase fade in.
     */
    protected synchronized void startTrayBaseFadeIn() {
        // A tray base that is already visible is not faded in again.
        if (mTrayBaseView.getVisibility() != VISIBLE) {
            mTrayBaseView.clearAnimation();
            mTrayBaseView.startAnimation(mTrayBaseFadeInAnimation);
            mTrayBaseView.setVisibility(VISIBLE);
        }
    }

    /**
     * Starts TrayBase fade out.
     */
    protected synchronized void startTrayBaseFadeOut() {
        // The view becomes INVISIBLE at once, and the fade-out animation still draws it until the
        // animation finishes.
        if (mTrayBaseView.getVisibility() == VISIBLE) {
            mTrayBaseView.clearAnimation();
            mTrayBaseView.startAnimation(mTrayBaseFadeOutAnimation);
            mTrayBaseView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Starts TrayBase fade in and fade out.
     */
    public synchronized void startTrayBaseFadeInAndFadeOut() {
        // This ends INVISIBLE, so a later fade-in still runs.
        if (mTrayBaseView.getVisibility() != VISIBLE) {
            CameraLogger.d(TAG, "startFadeInAndFadeOut: fade in and fade out start.");
            mTrayBaseView.clearAnimation();
            mTrayBaseView.startAnimation(mTrayBaseFadeInAndFadeOutAnimation);
            mTrayBaseView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Sets TrayBase visibility.
     * @param visibility The visibility flag.
     */
    protected synchronized void setTrayBaseVisibility(int visibility) {
        mTrayBaseView.clearAnimation();
        mTrayBaseView.setVisibility(visibility);
    }

    /**
     * Moves handle bar to new position.
     * Invokes onMoveHandle() when it succeeds.
     * @param newPos The indicating the new position.
     */
    private synchronized void moveHandle(int newPos) {
        onMoveHandle(newPos);
        invalidate();
    }

    @Override
    public synchronized void setDrawerLayout(int newPos) {
        if (mCanSetDrawerLayout) {
            setTrayBaseLayout(newPos);
            setContentLayout(newPos);
        }
    }

   /**
    * Animates moving the sliding drawer.
    * @param start The indicating the start position.
    * @param end The indicating the end position.
    * @param velocity The indicating the velocity.
    * @param smooth If it does a smooth move then true.
    * @param animationStartTime The indicating the animation starttime.
    */
    protected synchronized void animateMove(int start, int end, float velocity, boolean smooth,
            long animationStartTime) {
        // Equal start and end need no animation. A running animation is stopped at this position
        // instead.
        if (start == end) {
            if (mAnimating) {
                mEndPosition = end;
                endAnimation();
            }
            clearDragStartState();
        } else {
            // onStartAnimation runs only when moving from idle. Retargeting a running animation
            // does not call it again.
            if (!mAnimating) {
                onStartAnimation();
            }
            mStartPosition = start;
            mEndPosition = end;
            mInitVelocity = velocity;
            mStartTime = animationStartTime;
            // The acceleration always points from start toward end, so the drawer always reaches
            // the end. If the initial velocity points away from the end, the drawer first moves
            // away, slows down, and then turns back.
            if (start >= end) {
                mAnimatedAcceleration = -(float) mAcceleration;
            } else {
                mAnimatedAcceleration = (float) mAcceleration;
            }
            if (smooth) {
                mCurrentAnimationTime = animationStartTime;
                mAnimating = true;
                // Any pending frame is removed first, so retargeting a running animation never
                // leaves two frame chains.
                mSlidingAnimationHandler.removeMessages(MSG_ANIMATE);
                doAnimation();
            } else {
                // A non-smooth move jumps straight to the end and goes through the same end steps
                // as an animation.
                endAnimation();
            }
            // This is sent for every move that changes the position, whether smooth or not.
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        }
    }

    /**
     * Moves the sliding drawer.
     * Invokes endAnimation() when it succeeds.
     * Moves handle bar and the next frame animation is set up.
     */
    private synchronized void doAnimation() {
        if (!mAnimating) {
            return;
        }
        int newPos = getScrollOffset();
        int targetPos = mStartPosition + newPos;
        // Moved if the end position exceeded it.
        if (mAnimatedAcceleration < 0f) {
            // The end test follows the direction of the acceleration, so an overshoot past
            // mEndPosition ends the animation. endAnimation then puts the handle exactly on
            // mEndPosition.
            if (targetPos <= mEndPosition) {
                endAnimation();
            }
        } else {
            if (targetPos >= mEndPosition) {
                endAnimation();
            }
        }

        // Checked again because endAnimation above may have cleared mAnimating. In that case no
        // further frame is scheduled and the handle stays at mEndPosition.
        if (mAnimating) {
            moveHandle(targetPos);
            // Frames are due at fixed times counted from the start, every 16 ms (1000 / 60 in
            // integer division), so one late frame does not delay the later ones. The position
            // itself always comes from the real elapsed time.
            mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
            mSlidingAnimationHandler.sendMessageAtTime(
                    mSlidingAnimationHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
        }
    }

    /**
     * Stops moving the sliding drawer.
     * Invokes onEndAnimation() when it succeeds.
     * Repeats the animation is stopped.
     */
    private synchronized void endAnimation() {
        // Pending frames are removed and the flag is cleared before the final move, so a queued
        // frame cannot move the handle afterwards.
        mSlidingAnimationHandler.removeMessages(MSG_ANIMATE);
        mAnimating = false;
        moveHandle(mEndPosition);
        setVisualFeedback(false);
        onEndAnimation();
        startTrayBaseFadeOut();
        // The drag start state is cleared after every animation, including non-smooth jumps.
        clearDragStartState();
    }

    /**
     * Gets the sliding drawer status referenced by SlidingDrawerController.
     * @return SlidingDrawerMoveState instance.
     */
    protected synchronized SlidingDrawerMoveState obtainMoveState() {
        // These are the fields that move(int, SlidingDrawerMoveState) reads back.
        SlidingDrawerMoveState obj = new SlidingDrawerMoveState();
        if (obj == null) {
            obj = null;
        } else {
            obj.currentPosition = getCurrentPosition();
            obj.movedByController = mMovedByController;
            obj.startTime = mStartTime;
            obj.initVelocity = mInitVelocity;
        }
        return obj;
    }

    /**
     * Gets moving average velocity.
     * @return The indicating moving velocity.
     */
    protected synchronized float getTrackingVelocity() {
        float velocity = 0f;
        if (mVelocityTracker == null) {
            velocity = 0f;
        } else {
            mVelocityTracker.computeCurrentVelocity(mVelocityUnits);
            if (mVertical) {
                velocity = mVelocityTracker.getYVelocity();
            } else {
                velocity = mVelocityTracker.getXVelocity();
            }
            // The density is applied a second time here. At density 1.5, a 100 px/s fling reads
            // 150 from the tracker and 225 after this multiplication.
            velocity *= getContext().getResources().getDisplayMetrics().density;
        }
        return velocity;
    }

    /**
     * Gets a handleview position which is in the animation.
     * @return The indicating the position. [Pixel]
     */
    private synchronized int getScrollOffset() {
        float timeFactor = 0f;
        final float acceleration = mAnimatedAcceleration;
        float velocity = (float) 0.0;
        // The formula of a position of a move.
        timeFactor = (float) timePassed() / 1000f;
        velocity = mInitVelocity;
        // Position offset from mStartPosition under constant acceleration, s = v*t + a*t*t/2 with
        // t in seconds. For example, v = 1000 px/s, a = 2000 px/s² and 100 ms elapsed give 100 +
        // 10 = 110 px.
        return (int) (velocity * timeFactor + 0.5f * acceleration * timeFactor * timeFactor);
    }

    /**
     * Gets the time from the animation start.
     * @return The time. [ms]
     */
    private synchronized int timePassed() {
        // The time is measured from mStartTime, not from when this drawer began animating. A start
        // time passed in through move(int, SlidingDrawerMoveState) therefore puts this animation
        // on the same time curve as the motion it came from.
        return (int) (SystemClock.uptimeMillis() - mStartTime);
    }

    @Override
    public synchronized boolean isMovable() {
        boolean canMove = true;
        // The user's own tracking or fling blocks smooth moves. An animation started by the
        // controller can be replaced.
        if (mTracking) {
            canMove = false;
        } else if (mAnimating) {
            if (!mMovedByController) {
                canMove = false;
            }
        }
        return canMove;
    }

    /**
     * Check the sliding direction which is shown by SlidingDrawer.
     * @return It is the vertical direction then true.
     */
    protected synchronized boolean isVertical() {
        return mVertical;
    }

    @Override
    public synchronized boolean isTracking() {
        return mTracking;
    }

    @Override
    public synchronized boolean isAnimating() {
        return mAnimating;
    }

    /**
     * Check the state whether handle bar has been touched.
     * @return It has been touched then true.
     */
    protected synchronized boolean isTouchHandle() {
        return mTouchHandle;
    }

    /**
     * Check the state whether content bar has been touched.
     * @return It has been touched then true.
     */
    protected synchronized boolean isTouchContent() {
        return mTouchContent;
    }

    /**
     * Gets Handle View.
     * @return The handle.
     */
    public synchronized View getHandleView() {
        return mHandleView;
    }

    /**
     * Gets Handle View without background.
     * @return The no background handle
     */
    public synchronized View getHandleViewWithoutBackground() {
        return mHandleViewWithoutBackground;
    }

    /**
     * Gets the Content View.
     * @return The content.
     */
    public synchronized View getContentView() {
        return mContentView;
    }

    /**
     * Gets the Base View.
     * @return The Base Layout.
     */
    public synchronized View getTrayBaseView() {
        return mTrayBaseView;
    }

    /**
     * Gets the Content background View.
     * @return The content background.
     */
    public synchronized View getContentBackgroundView() {
        return mContentBackgroundView;
    }

    /**
     * Get the display width.
     * @return The display width.
     */
    protected synchronized int getDisplayWidth() {
        return mDisplayWidth;
    }

    /**
     * Get the display height.
     * @return The display height.
     */
    protected synchronized int getDisplayHeight() {
        return mDisplayHeight;
    }

    /**
     * Gets the touch start position X on the screen. [Pixel]
     * @return The indicating the last moved start position.
     */
    protected synchronized float getStartTouchPositionX() {
        return mStartTouchPositionX;
    }

    /**
     * Gets the touch start position Y on the screen. [Pixel]
     * @return The indicating the last moved start position.
     */
    protected synchronized float getStartTouchPositionY() {
        return mStartTouchPositionY;
    }

    /**
     * Gets the last tracking start position on the screen. [Pixel]
     * @return The indicating the last moved start position.
     */
    protected synchronized int getTrackingStartPosition() {
        return mTrackingStartPosition;
    }

    @Override
    public synchronized int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Get the Handle size.
     * This is a height if it is landscape or width if it is portrait
     * @return The Handle Size.
     */
    public synchronized int getHandleSize() {
        return mHandleSize;
    }

    /**
     * Get the overlap size of content and handle.
     * This is a height if it is landscape or width if it is portrait
     * @return The content and handle overlap size.
     */
    public synchronized int getContentAndHandleOverlapSize() {
        return mContentAndHandleOverlapSize;
    }

    /**
     * Set the current position.
     * @param value The indicating the position. [Pixel]
     */
    protected synchronized void setCurrentPosition(int value) {
        mCurrentPosition = value;
    }

    /**
     * Gets the touch event target when between tracking start and end.
     * @see TouchEventTraget
     * @return The indicating the touch event target.
     */
    protected synchronized TouchEventTraget getTouchEventTraget() {
        return mTouchEventTarget;
    }

    /**
     * Sets the touch event target when between tracking start and end.
     * @see TouchEventTraget
     * @param target The indicating the touch event target.
     */
    protected synchronized void setTouchEventTraget(TouchEventTraget target) {
        mTouchEventTarget = target;
        // DRAWER shows the tray base at once with visual feedback. CONTENT fades it in.
        if (target == TouchEventTraget.DRAWER) {
            setTrayBaseVisibility(VISIBLE);
            setVisualFeedback(true);
        } else {
            startTrayBaseFadeIn();
        }
    }

    /**
     * Set the handle visibility.
     * @param visible View.VISIBLE or View.INVISIBLE or View.GONE
     */
    public synchronized void setHandleVisibility(int visible) {
        if (mHandleView.getVisibility() != visible) {
            mHandleView.setVisibility(visible);
        }
    }

    /**
     * Set the content visibility.
     * @param visible View.VISIBLE or View.INVISIBLE or View.GONE
     */
    public synchronized void setContentVisibility(int visible) {
        if (mContentView.getVisibility() != visible) {
            mContentView.setVisibility(visible);
        }
    }

    /**
     * This is an implementation method for visual feedback control.
     * The implementor of the object will do needed processing from following
     * information.
     * @param visualFeedback just pressed handle then true.
     */
    protected void setVisualFeedback(boolean visualFeedback) {
        if (mVisualFeedbackListener != null) {
            mVisualFeedbackListener.setVisualFeedback(visualFeedback);
        }
    }

    @Override
    public synchronized void setOrientation(int orientation) {
        // Any value other than landscape, including undefined, is treated as vertical.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVertical = false;
        } else {
            mVertical = true;
        }
        setDisplaySize();
        updateLayout();

        // mVisualFeedbackListener must be set before this call, because
        // setHandleViewToVisualFeedback calls it without a null check.
        setHandleViewToVisualFeedback(mHandleView);
    }

    /**
     * Updates a layout.
     */
    public synchronized void updateLayout() {
        // The locals shadow the fields of the same name.
        final View mHandleView = this.mHandleView;
        final View mHandleViewWithoutBackground = this.mHandleViewWithoutBackground;
        if (mVertical) {
            mHandleView.setBackgroundResource(mHandleResourceIdVertical);
        } else {
            mHandleView.setBackgroundResource(mHandleResourceIdHorizontal);
        }
        LayoutParams layoutParam = (LayoutParams) mHandleView.getLayoutParams();
        LayoutParams layoutParamWithoutBackground = (LayoutParams) mHandleViewWithoutBackground
                .getLayoutParams();
        // When the handle has layout params, the handle without background must have them too.
        // Without params, both get display width by handle size whatever the orientation.
        if (layoutParam != null) {
            if (mVertical) {
                // Vertical means the handle spans the display width and is mHandleSize high.
                // Horizontal means it is mHandleSize wide and spans the display height.
                layoutParam.width = mDisplayWidth;
                layoutParam.height = mHandleSize;

                layoutParamWithoutBackground.width = mDisplayWidth;
                layoutParamWithoutBackground.height = mHandleSize;
            } else {
                layoutParam.width = mHandleSize;
                layoutParam.height = mDisplayHeight;

                layoutParamWithoutBackground.width = mHandleSize;
                layoutParamWithoutBackground.height = mDisplayHeight;
            }
        } else {
            layoutParam = new LayoutParams(mDisplayWidth, mHandleSize);
            layoutParamWithoutBackground = new LayoutParams(mDisplayWidth, mHandleSize);
        }
        mHandleView.setLayoutParams(layoutParam);
        mHandleViewWithoutBackground.setLayoutParams(layoutParamWithoutBackground);
        // This has no effect until onLayout has run since the last layout request.
        setDrawerLayout(mCurrentPosition);
    }

    /**
     * Sets handle visual feedback with current orientation.
     * @param handle The handleView that has to touch visual feedback.
     */
    protected void setHandleViewToVisualFeedback(View handle) {
        if (isVertical()) {
            mVisualFeedbackListener.setHandle(null, handle);
        } else {
            mVisualFeedbackListener.setHandle(handle, null);
        }
    }

    @Override
    public synchronized boolean onInterceptTouchEvent(MotionEvent event) {
        // The result of the superclass call is ignored. This method decides interception on its
        // own.
        super.onInterceptTouchEvent(event);
        boolean intercept;
        // While animating, every touch is taken but none starts tracking, so the user cannot grab
        // the drawer mid-animation.
        if (mAnimating) {
            intercept = true;
        } else if (mTracking) {
            intercept = true;
        } else {
            final int action = event.getAction();
            final float rawX = event.getRawX();
            final float rawY = event.getRawY();
            int touchPosition;
            if (mVertical) {
                // Hit tests use raw screen coordinates along the sliding axis, y when vertical and
                // x otherwise.
                touchPosition = (int) rawY;
            } else {
                touchPosition = (int) rawX;
            }
            // The hit flags are recomputed only while idle, so they keep their ACTION_DOWN values
            // for the whole tracked gesture.
            mTouchHandle = containsHandle(touchPosition);
            mTouchContent = containsContent(touchPosition);
            if (mTouchHandle || mTouchContent) {
                intercept = true;
            } else {
                intercept = false;
            }
            // Tracking starts only on ACTION_DOWN inside the handle or content. Other events in
            // those areas are intercepted but not tracked.
            if (intercept && action == MotionEvent.ACTION_DOWN) {
                startTracking(event);
            }
        }
        return intercept;
    }

    /**
     * Returns whether the touch position is handle view or not.
     * @param touchPosition touch position.
     * @return This function returns true if the touch point is handle view.
     */
    protected abstract boolean containsHandle(int touchPosition);

    /**
     * Returns whether the touch position is text view or not.
     * @param touchPosition touch position.
     * @return This function returns true if the touch point is text view.
     */
    protected abstract boolean containsContent(int touchPosition);

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        if (mTracking) {
            // startTracking sets the tracker together with mTracking, and stopTracking clears both
            // together.
            mVelocityTracker.addMovement(event);
            if (!mExceededTapRange) {
                final float deltaX = event.getX() - mStartTouchPositionX;
                final float deltaY = event.getY() - mStartTouchPositionY;
                // A touch outside the handle uses the settings button height as its tap range.
                float tapRange = TAP_RANGE_CONETENT;
                if (mTouchHandle) {
                    tapRange = TAP_RANGE_HANDLE;
                }
                // Squared distances avoid a square root. With a range of 20 px, a move of (12, 16)
                // gives 400, which is not greater than 400, so it still counts as a tap.
                if (deltaX * deltaX + deltaY * deltaY > (tapRange * tapRange)) {
                    mExceededTapRange = true;
                    onExceedTapRange(event);
                }
            }
            // The drag start state is recorded only when the target is DRAWER, and only on the
            // first such event after it was cleared.
            if (mTouchEventTarget == TouchEventTraget.DRAWER) {
                setDragStartState();
                onTouchEventForDrawer(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopTracking();
                    // A tap on the handle when the drag started in the half state (1).
                    if (mTouchHandle && !mExceededTapRange && mDragStartState == 1) {
                        forceSetHalf();
                    }
                    break;
                default:
                    break;
            }
            // Content gets the event after any UP or CANCEL has already stopped tracking, so
            // isTracking() is false there.
            if (mTouchEventTarget == TouchEventTraget.CONTENT) {
                onTouchEventForContent(event);
            }
        }
        // All events are consumed while tracking or animating.
        return mTracking || mAnimating || super.onTouchEvent(event);
    }

    /**
     * Called when the touch has moved beyond the tap range.
     * @param event touch event
     * @see SlidingDrawer
     */
    protected abstract void onExceedTapRange(MotionEvent event);

    /**
     * Called before the process the touch event when a content has been
     * touched.
     * This occurs after a start tracking.
     * @see SlidingDrawer
     * @param event touch event
     */
    protected abstract void onTouchEventForContent(MotionEvent event);

    /**
     * Called before the process the touch event when a handle has been touched.
     * @see SlidingDrawer
     * @param event touch event
     */
    protected synchronized void onTouchEventForDrawer(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mExceededTapRange) {
                    int targetPos;
                    if (mVertical) {
                        // This uses the same local axis as mTouchDelta in startTracking, while the
                        // hit test uses raw screen coordinates.
                        targetPos = (int) event.getY() - mTouchDelta;
                    } else {
                        targetPos = (int) event.getX() - mTouchDelta;
                    }
                    moveHandle(targetPos);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveAfterTrakingEnd(mTouchHandle && !mExceededTapRange);
                break;
        }
    }

    /**
     * Sets the position of the drawer at the start of the drag animation.
     * -1 means that no drag start state is stored.
     */
    private void setDragStartState() {
        // -1 is the cleared value, so only the first call after a clear stores the state.
        if (mDragStartState == -1) {
            mDragStartState = mPositionState;
        }
    }

    /**
     * Clears the position of the drawer at the start of the drag animation.
     */
    private void clearDragStartState() {
        mDragStartState = -1;
    }

    @Override
    public synchronized int getState() {
        return mPositionState;
    }

    /**
     * Execute when the end position has been changed at MSG_ANIMATE.
     *
     * @param newPos The end position.
     */
    protected abstract void onMoveHandle(int newPos);

    /**
     * Execute when the end position will be changed at moveAfterTrakingEnd.
     *
     * @see SlidingDrawer
     * @param direction The moving direction.
     * @return The new end position.
     */
    protected abstract int getMoveEndPosition(int direction);

    /**
     * Called when animation moving gets started.
     */
    protected abstract void onStartAnimation();

    /**
     * Called when animation moving gets ended.
     */
    protected abstract void onEndAnimation();

    /**
     * Called as the first processing when Tracking started.
     * @see SlidingDrawer
     */
    protected abstract void onStartTracking();

    /**
     * Called as the first processing when Tracking ended.
     * @see SlidingDrawer
     */
    protected abstract void onStopTracking();

    /**
     * Layout the tray base
     * @param newPos The target position
     */
    protected abstract void setTrayBaseLayout(int newPos);

    /**
     * Layout the contents
     * @param newPos The target position
     */
    protected abstract void setContentLayout(int newPos);

    /**
     * Force the drawer state to STATE_HALF.
     * This method is called when the drag started in the half state and the
     * user tapped the handle.
     */
    protected abstract void forceSetHalf();

    /**
     * Enum value for flag at touch event target when between tracking start and
     * end.
     * @see SlidingDrawer
     */
    public enum TouchEventTraget {
        /**
         * This value is set when the motion of the drawer scroll has to be
         * executed.
         */
        DRAWER,

        /**
         * This value is set when the touch event is made for the content.
         */
        CONTENT,
    }

    /**
     * The class introduced for post of move(). It has the data of the move()
     * which should be executed and can execute the move() later.
     */
    private class MoveOrder {

        /**
         * The end position.
         */
        int mEndPosition;

        /**
         * The flag for a smooth move.
         */
        boolean mSmooth;

        /**
         * Create MoveOrder class. To execute this order, use runPostedMove()
         * method.
         *
         * @param position The end position.
         * @param smooth The flag for smooth to move.
         */
        MoveOrder(int position, boolean smooth) {
            mEndPosition = position;
            mSmooth = smooth;
        }

        /**
         * Execute move with saved parameter.
         */
        synchronized void runPostedOrder() {
            // This calls the enclosing drawer's synchronized move().
            move(mEndPosition, mSmooth);
        }
    }

    /**
     * The message handler class for MSG_ANIMATE message.
     */
    private class SlidingHandler extends Handler {

        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_ANIMATE:
                    // Frames run on the looper of the thread that created this view, because the
                    // handler is created in a field initializer.
                    doAnimation();
                    break;

                default:
                    break;
            }
        }
    }
}
