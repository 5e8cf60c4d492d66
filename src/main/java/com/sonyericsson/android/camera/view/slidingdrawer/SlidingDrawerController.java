/*
 * Coordinates a left and a right sliding drawer through a state machine in which each inner state
 * class decides where both drawers go on entry and which state follows each event. Key presses,
 * touches on this layout, taps reported through EventListener and position changes reported by the
 * drawers are all turned into event codes and sent to mHandler, whose current state reacts in its
 * handle methods. SlidingDrawerContextImpl records mTargetDefaultState, the resting state that
 * full and pause states return to, and tells the activity whether the controller is paused.
 * onFinishInflate must run first to create mHandler and mStateMap, then setupDrawers (or the
 * drawer setters) and setContentView for both drawers, because drawing, key handling and
 * setOrientation dereference the drawers and handles. release, called on detach, clears the
 * listeners and nulls the drawer and handle fields.
 */
package com.sonyericsson.android.camera.view.slidingdrawer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.CameraConfigManager;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.CameraWindow;
import com.sonyericsson.android.camera.view.settings.SettingsController;

import java.util.ArrayList;
import java.util.HashMap;

public class SlidingDrawerController extends RelativeLayout implements SlidingDrawerHandler, SlidingDrawerAnimationListener {


    /**
     * Tag for class
     */
    public static final String TAG = "SlidingDrawerController";

    /**
     * Tap source codes passed to EventListener.onTap; EventListenerImpl maps each one to the
     * matching on...Tap method, and any other value is ignored.
     */
    public static final int TAP_DISPLAY = 0;

    public static final int TAP_WINDOW = 1;

    public static final int TAP_LEFT_CONTENT = 2;

    public static final int TAP_RIGHT_CONTENT = 3;

    public static final int TAP_LEFT_DRAWER = 4;

    public static final int TAP_RIGHT_DRAWER = 5;

    /**
     * Drawer positions as reported by SlidingDrawerInterface.getState and stored in mStateMap.
     * From STATE_GONE (0) to STATE_FULL (4), a larger value means a more open drawer, and
     * getLeftMotionType and getRightMotionType compare values with greater-than and less-than on
     * that basis.
     */
    public static final int STATE_IDLE = -1;

    public static final int STATE_GONE = 0;

    public static final int STATE_HANDLE = 1;

    public static final int STATE_HALF_WITHOUT_HANDLE = 2;

    public static final int STATE_HALF = 3;

    public static final int STATE_FULL = 4;

    /**
     * The right drawer reaching this position shows the camera window's black view at animation
     * end or tracking end. onDrawerStateChanged treats it as STATE_FULL once any real change is
     * confirmed.
     */
    public static final int STATE_FULL_JUST = 5;

    /**
     * Created in onFinishInflate with Idle as the first state; every event the controller sends
     * goes through it, so no event may be sent before inflation finishes.
     */
    protected SlidingDrawerContextImpl mHandler;

    /**
     * Chooses whether dispatchDraw measures the midpoint on the width (landscape) or the height
     * (any other value); updated only by setOrientation.
     */
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Only the value 2 is tested, in setSensorOrientation, where it forces landscape.
     */
    private int mMode = 1;

    private EventListener mEventListener = new EventListenerImpl();

    /**
     * Shared by both drawers' animation callbacks; setAnimationStatus acts only when the new value
     * differs from this one.
     */
    private boolean mAnimating = false;

    private SlidingDrawerInterface mLeftDrawer;

    private SlidingDrawerInterface mRightDrawer;

    /**
     * Resting state that back, shutter, display taps and stop requests return to.
     * SlidingDrawerContextImpl.setState updates it on each transition, and getTargetDefaultState()
     * sets it to HalfAndHalf if it is still null.
     */
    private SlidingDrawerHandler.SlidingDrawerState mTargetDefaultState;

    /**
     * Created by getHandleView; setOrientation dereferences both tabs, so setContentView must have
     * been called for both drawers first.
     */
    private SlidingDrawerTab mLeftHandle;

    private SlidingDrawerTab mRightHandle;

    /**
     * Resting states whose class names count as defaults. handleResume compares saved class names
     * against them and reuses these instances, SlidingDrawerContextImpl.setState makes a matching
     * state the new target default, and getTargetDefaultState(boolean, int) searches only these
     * classes.
     */
    private SlidingDrawerState[] DEFAULT_STATES = new SlidingDrawerState[] {new Handles(), new HalfLeft(),
            new HalfRight(), new HalfAndHalf(), new OneShot(), new OneShotHandle()};

    /**
     * Notified at the end of onDrawerStateChanged; getHandleView adds each tab it creates, with no
     * duplicate check, and release empties the list.
     */
    private ArrayList<SlidingDrawerStateListener> mSlidingDrawerStateListeners =
            new ArrayList<SlidingDrawerStateListener>();

    /**
     * Set by EventListenerImpl.onEmpty and cleared by onLoaded and handleDataLoaded. While it is
     * true, SlidingDrawerStateImpl.handleStateChanged sends EV_NO_DATA again on every state entry.
     */
    private boolean mEmpty = false;

    /**
     * Maps a state class to a DrawerCombination holding one instance of that state and a left and
     * right drawer position. getTargetDefaultState(boolean, int) looks the positions up and
     * searches them in reverse.
     */
    private HashMap<Object, DrawerCombination> mStateMap = new HashMap<Object, SlidingDrawerController.DrawerCombination>();

    /**
     * Before the children draw, when the left drawer's position exceeds the right's, both drawers
     * get one common layout position. For example, in landscape with width 1280 the midpoint is
     * 640: left at 800 and right at 300 set both to 800, while left at 500 and right at 300 set
     * both to 300. When left is not greater than right, nothing is changed. Both drawers must be
     * set before the first draw.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // To ensure that the front drawer is always shown
        int left = mLeftDrawer.getCurrentPosition();
        int right = mRightDrawer.getCurrentPosition();
        if (left > right) {
            int half;
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                half = getWidth() / 2;
            } else {
                half = getHeight() / 2;
            }
            // Past the midpoint the left drawer's position wins; otherwise the right drawer's
            // does.
            if (left > half) {
                mLeftDrawer.setDrawerLayout(left);
                mRightDrawer.setDrawerLayout(left);
            } else {
                mLeftDrawer.setDrawerLayout(right);
                mRightDrawer.setDrawerLayout(right);
            }
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Looks the camera window up from the root view on each call, so this works only while the
     * view is attached and the camera_window id resolves to a CameraWindow.
     */
    private void showBlackView() {
        CameraWindow window = (CameraWindow)this.getRootView().findViewById(R.id.camera_window);
        window.showBlackView();
    }

    private void hideBlackView() {
        CameraWindow window = (CameraWindow)this.getRootView().findViewById(R.id.camera_window);
        window.hideBlackView();
    }

    @Override
    public void onSlidingDrawerAnimationStart() {
        setAnimationStatus(true);
    }

    /**
     * Clears the shared animation flag first, which may settle focus, then shows the black view if
     * the right drawer's animation ended at STATE_FULL_JUST.
     */
    @Override
    public void onSlidingDrawerAnimationEnd() {
        setAnimationStatus(false);
        if (mRightDrawer.getState() == STATE_FULL_JUST) {
            showBlackView();
        }
    }

    /**
     * Takes focus when a drag starts, so key events come to this view while a drawer moves
     * (onKeyDown consumes them then), unless the current state is PauseLeft, PauseRight or Gone.
     */
    @Override
    public void onSlidingDrawerTrackingStart() {
        if (canRequestFocus()) {
            requestFocus();
        }
    }

    /**
     * Focus is settled here only if neither drawer is still tracking or animating; otherwise the
     * later animation end does it through setAnimationStatus(false).
     */
    @Override
    public void onSlidingDrawerTrackingEnd() {
        if (!drawerIsMoving()) {
            setFocus();
        }
        if (mRightDrawer.getState() == STATE_FULL_JUST) {
            showBlackView();
        }
    }

    /**
     * Forwards the drawer-requested alpha to the camera window behind the drawers, looked up the
     * same way as in showBlackView.
     */
    @Override
    public void onSetAlphaToBackgroundView(int alpha) {
        CameraWindow window = (CameraWindow)this.getRootView().findViewById(R.id.camera_window);
        window.setAlpha(alpha);
    }

    /**
     * False when this view already has focus or when the current state is PauseLeft, PauseRight or
     * Gone, the states that hide the drawers.
     */
    private boolean canRequestFocus() {
        return !isFocused() && !(mHandler.getState() instanceof PauseLeft || mHandler.getState() instanceof PauseRight
                || mHandler.getState() instanceof Gone);
    }

    /**
     * Keeps focus only in FullLeft, FullRight and OneShotFull, the states in which onKeyDown and
     * onTouchEvent consume input; in any other state focus is given up.
     */
    public void setFocus() {
        if (mHandler.getState() instanceof FullLeft || mHandler.getState() instanceof FullRight
                || mHandler.getState() instanceof OneShotFull) {
            if (!isFocused()) {
                requestFocus();
            }
        } else {
            if (isFocused()) {
                clearFocus();
            }
        }
    }

    /**
     * True when either drawer follows a finger or runs an animation.
     */
    private boolean drawerIsMoving() {
        boolean drawerIsMoving = false;
        if (mLeftDrawer.isTracking() || mLeftDrawer.isAnimating()) {
            drawerIsMoving = true;
        }
        if (mRightDrawer.isTracking() || mRightDrawer.isAnimating()) {
            drawerIsMoving = true;
        }

        return drawerIsMoving;
    }

    /**
     * The constructors only pass through to RelativeLayout; the handler, state map and drawers are
     * set up later by onFinishInflate and setupDrawers.
     */
    public SlidingDrawerController(Context context) {
        super(context);
    }

    public SlidingDrawerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingDrawerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Creates the handler and fills mStateMap once the layout's children exist; the drawers
     * themselves are found later by setupDrawers.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Idle moves no drawer, and its handlePause passes null, so a pause before the first
        // resume saves no drawer state.
        mHandler = new SlidingDrawerContextImpl(getContext(), new Idle());

        //Initialize states
        mStateMap.put(new Idle().getClass(), new DrawerCombination(new Idle(), STATE_IDLE, STATE_IDLE));
        // Each entry, the Idle one above included, pairs a state class with a left and right
        // drawer position and a stored instance; getTargetDefaultState(boolean, int) returns these
        // stored instances, so the same objects are reused across transitions.
        mStateMap.put(new Handles().getClass(), new DrawerCombination(new Handles(), STATE_HANDLE, STATE_HANDLE));
        mStateMap.put(new HalfLeft().getClass(), new DrawerCombination(new HalfLeft(), STATE_HALF, STATE_HANDLE));
        mStateMap.put(new HalfRight().getClass(), new DrawerCombination(new HalfRight(), STATE_HANDLE, STATE_HALF));
        mStateMap.put(new HalfAndHalf().getClass(), new DrawerCombination(new HalfAndHalf(), STATE_HALF, STATE_HALF));
        mStateMap.put(new PauseLeft().getClass(), new DrawerCombination(new PauseLeft(), STATE_HALF, STATE_GONE));
        mStateMap.put(new PauseRight().getClass(), new DrawerCombination(new PauseRight(), STATE_GONE, STATE_GONE));
        mStateMap.put(new FullLeft().getClass(), new DrawerCombination(new FullLeft(), STATE_FULL, STATE_GONE));
        mStateMap.put(new FullRight().getClass(), new DrawerCombination(new FullRight(), STATE_GONE, STATE_FULL));
        mStateMap.put(new Gone().getClass(), new DrawerCombination(new Gone(), STATE_GONE, STATE_GONE));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * After release the drawer and handle fields are null, so drawing or sending events again
     * needs setupDrawers and setContentView to run again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * In the three full states, the focus, camera and back keys are consumed and forwarded. The
     * focus key is forwarded only on its first press (repeat count 0), so holding it sends one
     * shutter event, while camera and back are forwarded on every repeat. Any key is also reported
     * consumed while a drawer moves. The result of super.onKeyDown is ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEventConsumed = false;
        super.onKeyDown(keyCode, event);
        if (mHandler.getState() instanceof FullLeft || mHandler.getState() instanceof FullRight
                || mHandler.getState() instanceof OneShotFull) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                isEventConsumed = true;
                if (event.getRepeatCount() == 0) {
                    onKeyEventSent(keyCode);
                }
                break;

            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_BACK:
                onKeyEventSent(keyCode);
                isEventConsumed = true;
                break;

            default:
                isEventConsumed = false;
                break;
            }
        }

        return isEventConsumed || drawerIsMoving();
    }

    /**
     * The menu key is handled on release and only when the activity reports the menu as available;
     * getContext() must be a CameraActivity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isEventConsumed = false;
        super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (((CameraActivity)getContext()).isMenuAvailable()) {
                onKeyEventSent(keyCode);
                isEventConsumed = true;
            }
        }

        return isEventConsumed;
    }

    /**
     * Handles touches that reach this layout itself. In the three full states, with both drawers
     * movable, every event of the gesture is consumed so the later up or cancel is also delivered,
     * and that up or cancel is sent as a display tap, which those states answer by leaving the
     * full state. Otherwise nothing is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isEventConsumed = false;
        super.onTouchEvent(event);
        // Accept touch only when both drawers are movable.
        boolean movable = (mLeftDrawer.isMovable() && mRightDrawer.isMovable());
        SlidingDrawerState state = mHandler.getState();

        if (movable && (state instanceof FullLeft || state instanceof FullRight
                || state instanceof OneShotFull)) {
            isEventConsumed = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onDisplayTap();
                    break;

                default:
                    break;
            }
        }

        return isEventConsumed;
    }

    /**
     * Must run before any drawing or event, since most methods dereference both drawers. Only the
     * animation listener is registered, because setListener uses only its last argument.
     */
    public void setupDrawers() {
        mLeftDrawer = (SlidingDrawerInterface)findViewById(R.id.sliding_drawer_left);
        mRightDrawer = (SlidingDrawerInterface)findViewById(R.id.sliding_drawer_right);
        setListener(mLeftDrawer, null, null, this);
        setListener(mRightDrawer, null, null, this);
    }

    /**
     * Unlike setupDrawers, neither setter registers this controller as the drawer's animation
     * listener.
     */
    public void setLeftSlidingDrawer(SlidingDrawerInterface left) {
        mLeftDrawer = left;
    }

    public void setRightSlidingDrawer(SlidingDrawerInterface right) {
        mRightDrawer = right;
    }

    public SlidingDrawerInterface getLeftDrawer() {
        return mLeftDrawer;
    }

    public SlidingDrawerInterface getRightDrawer() {
        return mRightDrawer;
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    protected void setAnimationStatus(boolean isAnimating) {
        if (mAnimating != isAnimating) {
            if (isAnimating) {
                if (canRequestFocus()) {
                    requestFocus();
                }
                mAnimating = true;
            } else {
                mAnimating = false;
                if (!drawerIsMoving()) {
                    setFocus();
                }
            }
        }
    }

    public void setSlidingDrawerStateListener(SlidingDrawerStateListener listener) {
        mSlidingDrawerStateListeners.add(listener);
    }

    /**
     * Only the left drawer receives the settings controller.
     */
    public void setSettingsController(SettingsController settingsController) {
        mLeftDrawer.setSettingsController(settingsController);
    }

    /**
     * The handle is built before the null check; getHandleView returns null for a null host, so a
     * null host does nothing.
     */
    public void setContentView(SlidingDrawerInterface host, View below, View above, View singleContent) {
        View handle = getHandleView(host);
        if (host != null) {
            host.setContentView(below, above, handle, singleContent);
        }
    }

    /**
     * Inflates a fresh notification tab for the given drawer and stores it as the left handle when
     * the drawer equals mLeftDrawer; any other non-null drawer is treated as the right. The tab's
     * direction is true for left and false for right, it receives the drawer's handle view without
     * background (the drawer must be a BaseSlidingDrawer), and it is added as a state listener.
     * Calling this twice for one drawer replaces the field, but the earlier tab stays in the
     * listener list.
     */
    protected View getHandleView(SlidingDrawerInterface drawer) {
        SlidingDrawerTab handle = null;
        if (drawer != null) {
            if (drawer.equals(mLeftDrawer)) {
                handle = (SlidingDrawerTab)((CameraActivity)getContext()).getLayoutInflater()
                        .inflate(R.layout.notification, null);
                mLeftHandle = handle;
                mLeftHandle.setDirection(true);
            } else {
                handle = (SlidingDrawerTab)((CameraActivity)getContext()).getLayoutInflater()
                        .inflate(R.layout.notification, null);
                mRightHandle = handle;
                mRightHandle.setDirection(false);
            }
            View handleWithoutBackground = ((BaseSlidingDrawer)drawer).getHandleViewWithoutBackground();
            handle.setHandleWithoutBackground(handleWithoutBackground);
            this.setSlidingDrawerStateListener(handle);
        }
        return handle;
    }

    /**
     * Only the animation listener argument is used; the touch and event listener arguments are
     * ignored. Passing null detaches the controller, as release does.
     */
    protected void setListener(SlidingDrawerInterface host, 
            OnTouchListener hl, EventListener el, SlidingDrawerAnimationListener sl) {
        if (host != null) {
            host.setSlidingDrawerAnimationListener(sl);
        }
    }

    /**
     * Stores the orientation for dispatchDraw and passes it to both drawers and both handle tabs,
     * so all four must be set.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        mLeftDrawer.setOrientation(orientation);
        mRightDrawer.setOrientation(orientation);
        mLeftHandle.updateOrientation(orientation);
        mRightHandle.updateOrientation(orientation);
    }

    /**
     * Only the left drawer follows the sensor. In mode 2 it is always given landscape whatever the
     * sensor reports.
     */
    public void setSensorOrientation(int orientation) {
        // Sliding controller only rotate one drawer.
        if (mMode == 2) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        if (mLeftDrawer != null) {
            mLeftDrawer.setSensorOrientation(orientation);
        }
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Sends EV_RESUME with onPauseState and the saved state name; handleResume treats a value of 1
     * as one-shot mode and otherwise matches the name against DEFAULT_STATES. The black view is
     * hidden after the resume state has been entered.
     */
    public void onResume(int onPauseState, String previousState) {
        mHandler.sendEvent(SlidingDrawerHandler.EV_RESUME, onPauseState, previousState);
        hideBlackView();
    }

    /**
     * Passes the current state as the object; each state's handlePause substitutes the state it
     * wants saved before the base handlePause stores its class name.
     */
    public void onPause() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_PAUSE, 0, mHandler.getState());
    }

    public void onPictureTaken() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_PICTURE_TAKEN, 0, null);
    }

    public void onStopDrawer() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_STOP_DRAWER, 0, null);
    }

    /**
     * Sends EV_NO_DATA; while mEmpty is true, every state entry calls this again.
     */
    protected void onNoData() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_NO_DATA, 0, null);
    }

    protected void onDataLoaded() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_DATA_LOADED, 0, null);
    }

    /**
     * Keys are forwarded only when both drawers are movable. Camera and focus both become
     * EV_KEY_SHUTTER, and any other key is dropped.
     */
    protected void onKeyEventSent(int key) {
        boolean movable = (mLeftDrawer.isMovable() && mRightDrawer.isMovable());
        if (movable) {
            switch (key) {
            case KeyEvent.KEYCODE_BACK:
                mHandler.sendEvent(SlidingDrawerHandler.EV_KEY_BACK, 0, null);
                break;

            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                mHandler.sendEvent(SlidingDrawerHandler.EV_KEY_SHUTTER, 0, null);
                break;

            case KeyEvent.KEYCODE_MENU:
                mHandler.sendEvent(SlidingDrawerHandler.EV_KEY_MENU, 0, null);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Each tap method below only sends the matching event code; what happens depends on the
     * current state, and states that don't override the handler make no transition of their own.
     */
    protected void onDisplayTap() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_DISPLAY_ON_TAP, 0, null);
    }

    protected void onWindowTap() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_WINDOW_ON_TAP, 0, null);
    }

    protected void onLeftContentTap() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_LEFT_CONTENT_ON_TAP, 0, null);
    }

    protected void onRightContentTap() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_RIGHT_CONTENT_ON_TAP, 0, null);
    }

    protected void onLeftDrawerTap() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_LEFT_ON_TAP, 0, null);
    }

    protected void onRightDrawerTap() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_RIHGT_ON_TAP, 0, null);
    }

    /**
     * Forced-half requests come from the drawers through the animation listener; among the states
     * here, only Handles, HalfLeft and HalfRight react, each moving to a state where the requested
     * drawer is half open.
     */
    @Override
    public void onForceHalfRight() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_RIHGT_TO_FORCE_HALF, 0, null);
    }

    @Override
    public void onForceHalfLeft() {
        mHandler.sendEvent(SlidingDrawerHandler.EV_LEFT_TO_FORCE_HALF, 0, null);
    }

    /**
     * Turns a drawer's position change into a motion event and notifies the state listeners. A
     * change between STATE_FULL_JUST and STATE_FULL in either direction is not a real change and
     * returns before the listeners are told. Otherwise STATE_FULL_JUST counts as STATE_FULL, and
     * the motion code is the motion type plus 16 for the left drawer or plus 32 for the right. For
     * example, the user dragging the left drawer from STATE_HANDLE (1) to STATE_FULL (4) gives
     * type 5 and event 21.
     */
    @Override
    public void onDrawerStateChanged(boolean isLeft, int fromState, int toState, SlidingDrawerMoveState moveState) {
        if (moveState == null) {
            return;
        }
        // Checked before the early return, since this exact change returns below: the right drawer
        // settling from STATE_FULL_JUST to STATE_FULL hides the black view, except in PauseRight
        // or Gone.
        boolean changeToFullOneShot = !isLeft && fromState == STATE_FULL_JUST && toState == STATE_FULL;
        SlidingDrawerState currentState = mHandler.getState();
        boolean canNotChangeToFull = currentState instanceof PauseRight || currentState instanceof Gone;
        if (changeToFullOneShot && !canNotChangeToFull) {
            hideBlackView();
        }
        boolean movedByController = moveState.movedByController;
        int leftState = mLeftDrawer.getState();
        int rightState = mRightDrawer.getState();
        boolean changedState = !(fromState == STATE_FULL_JUST && toState == STATE_FULL)
                && !(fromState == STATE_FULL && toState == STATE_FULL_JUST);
        if (!changedState) {
            return;
        }
        // The listeners always receive the folded positions, so they never see STATE_FULL_JUST.
        if (leftState == STATE_FULL_JUST) {
            leftState = STATE_FULL;
        }
        if (rightState == STATE_FULL_JUST) {
            rightState = STATE_FULL;
        }
        if (fromState == STATE_FULL_JUST) {
            fromState = STATE_FULL;
        }
        if (toState == STATE_FULL_JUST) {
            toState = STATE_FULL;
        }
        // Left drawer motion events start at 16, right drawer motion events at 32.
        int motion;
        if (isLeft) {
            motion = getLeftMotionType(fromState, toState) + 16;
        } else {
            motion = getRightMotionType(fromState, toState) + 32;
        }

        // Moves flagged movedByController send no event to the handler; only the listeners hear
        // about them.
        if (!movedByController) {
            mHandler.sendEvent(motion, 0, null);
        }

        // Listeners hear every real change with both drawers' positions and whether each is
        // tracking or animating.
        for (int i = 0; i < mSlidingDrawerStateListeners.size(); i++) {
            SlidingDrawerStateListener listener = mSlidingDrawerStateListeners.get(i);
            if (listener != null) {
                listener.onStateChanged(leftState, mLeftDrawer.isTracking() || mLeftDrawer.isAnimating(), rightState,
                        mRightDrawer.isTracking() || mRightDrawer.isAnimating());
            }
        }
    }

    /**
     * Motion type for the left drawer: 5 for STATE_HANDLE to STATE_FULL, 4 for STATE_FULL to
     * STATE_HANDLE, 2 for any other opening, 1 for any other closing and 0 for no change. For
     * example, STATE_GONE to STATE_FULL is not from STATE_HANDLE, so it is an ordinary opening and
     * gives 2.
     */
    private int getLeftMotionType(int from, int to) {
        int type = 0;

        if (from == STATE_HANDLE && to == STATE_FULL) {
            type = 5;
        } else if (from == STATE_FULL && to == STATE_HANDLE) {
            type = 4;
        } else if (to > from) {
            type = 2;
        } else if (to < from) {
            type = 1;
        }

        return type;
    }

    /**
     * Motion type for the right drawer, with the opening and closing codes swapped relative to the
     * left. Type 4 is STATE_GONE or STATE_HANDLE to STATE_FULL, 5 is STATE_FULL to either of
     * those, 1 is any other opening and 2 any other closing. For example, STATE_HANDLE (1) to
     * STATE_HALF (3) gives 1, so onDrawerStateChanged sends 33, while the same move on the left
     * gives 2 and sends 18.
     */
    private int getRightMotionType(int from, int to) {
        int type = 0;
        if (from <= STATE_HANDLE && to == STATE_FULL) {
            type = 4;
        } else if (from == STATE_FULL && to <= STATE_HANDLE) {
            type = 5;
        } else if (to > from) {
            type = 1;
        } else if (to < from) {
            type = 2;
        }

        return type;
    }

    /**
     * Detaches this controller from both drawers before nulling them; setListener checks for null,
     * so a second call or a call before setupDrawers gets through that step.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.clear();
        }
        mSlidingDrawerStateListeners.clear();
        setListener(mLeftDrawer, null, null, null);
        setListener(mRightDrawer, null, null, null);
        mLeftDrawer = null;
        mRightDrawer = null;
        mLeftHandle = null;
        mRightHandle = null;
    }

    /**
     * Returns the recorded resting state, choosing HalfAndHalf if none has been recorded yet.
     */
    protected SlidingDrawerHandler.SlidingDrawerState getTargetDefaultState() {
        if (mTargetDefaultState == null) {
            mTargetDefaultState = new HalfAndHalf();
        }
        return mTargetDefaultState;
    }

    /**
     * Finds the resting state in which the given drawer sits at targetState and the other drawer
     * keeps its position from the current target default. For example, with HalfAndHalf
     * (STATE_HALF, STATE_HALF) as default, a call for the left drawer with STATE_HANDLE looks for
     * (STATE_HANDLE, STATE_HALF) and returns the stored HalfRight. The current default's class
     * must be a key of mStateMap.
     */
    protected SlidingDrawerHandler.SlidingDrawerState getTargetDefaultState(boolean isLeftDrawer, int targetState) {
        DrawerCombination target;
        // Also makes sure mTargetDefaultState is not null before its class is looked up below, and
        // is what is returned when no entry matches.
        SlidingDrawerState newState = getTargetDefaultState();
        int targetLeft = STATE_GONE;
        int targetRight = STATE_GONE;
        if (isLeftDrawer) {
            targetLeft = targetState;
            targetRight = mStateMap.get(mTargetDefaultState.getClass()).mRightState;
        } else {
            targetLeft = mStateMap.get(mTargetDefaultState.getClass()).mLeftState;
            targetRight = targetState;
        }
        // Only keys that are DEFAULT_STATES classes are checked. Handles, HalfLeft, HalfRight and
        // HalfAndHalf carry four different position pairs, so at most one entry can match and the
        // HashMap's order does not change the result.
        for (Object key : mStateMap.keySet()) {
            boolean found = false;
            for (int i = 0; i < DEFAULT_STATES.length; i++) {
                if (key.equals(DEFAULT_STATES[i].getClass())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                target = mStateMap.get(key);
                if (targetLeft == target.mLeftState && targetRight == target.mRightState) {
                    newState = target.mStateInstance;
                    break;
                }
            }
        }
        return newState;
    }

    /**
     * Left drawer fully open and right drawer gone. SlidingDrawerContextImpl makes OneShot the
     * target default on entry, so back, shutter, menu and display taps return to OneShot. Content
     * taps go to PauseLeft or Gone without animation, and pushing or dragging the left drawer
     * leftwards steps back to OneShot or OneShotHandle.
     */
    private class OneShotFull extends SlidingDrawerStateImpl {
        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStateChanged(context, event, object);
            // The object carries the animation flag as a Boolean, as in every state's
            // handleStateChanged; a non-Boolean object would fail this cast.
            boolean animation = (Boolean)object;

            mLeftDrawer.setFull(animation);
            mRightDrawer.setGone(animation);
        }

        @Override
        public void handleKeyBack(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyBack(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleKeyShutter(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyShutter(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleKeyMenu(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyMenu(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleDisplayOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDisplayOnTap(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleLeftContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftContentOnTap(context, event, object);
            context.setState(new PauseLeft(), false);
        }

        @Override
        public void handleRightContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightContentOnTap(context, event, object);
            context.setState(new Gone(), false);
        }

        @Override
        public void handleLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToLeft(context, event, object);
            context.setState(new OneShot());
        }

        @Override
        public void handleLeftOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftOnTap(context, event, object);
        }

        @Override
        public void handleDragLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToLeft(context, event, object);
            context.setState(new OneShotHandle());
        }
    }

    /**
     * Only the left drawer's handle is shown and the right drawer is gone. The menu key or a drag
     * to the right fully opens the left drawer, and a left-to-right motion only half opens it as
     * OneShot.
     */
    private class OneShotHandle extends SlidingDrawerStateImpl {
        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStateChanged(context, event, object);
            boolean animation = (Boolean)object;

            mLeftDrawer.setHandle(animation);
            mRightDrawer.setGone(animation);
        }

        @Override
        public void handleKeyMenu(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyMenu(context, event, object);
            context.setState(new OneShotFull());
        }

        @Override
        public void handleLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToRight(context, event, object);
            context.setState(new OneShot());
        }

        @Override
        public void handleLeftOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftOnTap(context, event, object);
        }

        @Override
        public void handleDragLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToRight(context, event, object);
            context.setState(new OneShotFull());
        }
    }

    /**
     * Left drawer half open and right drawer gone. Moves toward the right open it fully
     * (OneShotFull), moves toward the left shrink it to a handle (OneShotHandle), and a left
     * content tap hides it into PauseLeft without animation.
     */
    private class OneShot extends SlidingDrawerStateImpl {
        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStateChanged(context, event, object);
            boolean animation = (Boolean)object;

            mLeftDrawer.setHalf(animation);
            mRightDrawer.setGone(animation);
        }

        @Override
        public void handleKeyMenu(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyMenu(context, event, object);
            context.setState(new OneShotFull());
        }

        @Override
        public void handleLeftContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftContentOnTap(context, event, object);
            context.setState(new PauseLeft(), false);
        }

        @Override
        public void handleLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToLeft(context, event, object);
            context.setState(new OneShotHandle());
        }

        @Override
        public void handleLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToRight(context, event, object);
            context.setState(new OneShotFull());
        }

        @Override
        public void handleLeftOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftOnTap(context, event, object);
        }

        @Override
        public void handleDragLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToLeft(context, event, object);
            context.setState(new OneShotHandle());
        }

        @Override
        public void handleDragLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToRight(context, event, object);
            context.setState(new OneShotFull());
        }
    }

    /**
     * Both drawers hidden. A pause saves the target default rather than Gone, so a resume never
     * comes back here. Back returns to the state before Gone, while shutter and display or window
     * taps go to the target default.
     */
    private class Gone extends SlidingDrawerStateImpl {
        public Gone() {
        }

        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStateChanged(context, event, object);
            boolean animation = (Boolean)object;

            mLeftDrawer.setGone(animation);
            mRightDrawer.setGone(animation);
        }

        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handlePause(context, event, getTargetDefaultState());
        }

        @Override
        public void handleKeyBack(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyBack(context, event, object);
            context.setState(context.getPreviousState());
        }

        @Override
        public void handleKeyShutter(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyShutter(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleDisplayOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDisplayOnTap(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleWindowOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleWindowOnTap(context, event, object);
            context.setState(getTargetDefaultState());
        }
    }

    /**
     * Right drawer fully open and left drawer gone. Back, shutter, display taps and a
     * right-to-right motion return to the target default, and content taps hide both drawers
     * without animation. Dragging the right drawer rightwards instead picks the resting state in
     * which the right drawer is a handle and the left keeps its default position.
     */
    private class FullRight extends SlidingDrawerStateImpl {
        public FullRight() {
        }

        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStateChanged(context, event, object);
            boolean animation = (Boolean)object;

            mLeftDrawer.setGone(animation);
            mRightDrawer.setFull(animation);
        }

        /**
         * Saves the target default instead of this state, so a resume never reopens the drawer
         * fully.
         */
        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handlePause(context, event, getTargetDefaultState());
        }

        @Override
        public void handleKeyBack(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyBack(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleKeyShutter(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyShutter(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleDisplayOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDisplayOnTap(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleLeftContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftContentOnTap(context, event, object);
            context.setState(new Gone(), false);
        }

        @Override
        public void handleRightContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightContentOnTap(context, event, object);
            context.setState(new Gone(), false);
        }

        @Override
        public void handleRightToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightToRight(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleDragRightToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragRightToRight(context, event, object);
            context.setState(getTargetDefaultState(false, STATE_HANDLE));
        }
    }

    /**
     * Left drawer fully open and right drawer gone, which is also what the menu key opens from the
     * resting states. A left content tap moves to PauseLeft and a right content tap to Gone, both
     * without animation. Dragging the left drawer leftwards picks the resting state with the left
     * drawer as a handle and the right drawer at its default position; other exits go to the
     * target default.
     */
    private class FullLeft extends SlidingDrawerStateImpl {
        public FullLeft() {
        }

        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStateChanged(context, event, object);
            boolean animation = (Boolean)object;

            mLeftDrawer.setFull(animation);
            mRightDrawer.setGone(animation);
        }

        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handlePause(context, event, getTargetDefaultState());
        }

        @Override
        public void handleKeyBack(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyBack(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleKeyShutter(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyShutter(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleKeyMenu(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyMenu(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleDisplayOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDisplayOnTap(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleLeftContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftContentOnTap(context, event, object);
            context.setState(new PauseLeft(), false);
        }

        @Override
        public void handleRightContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightContentOnTap(context, event, object);
            context.setState(new Gone(), false);
        }

        @Override
        public void handleLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToLeft(context, event, object);
            context.setState(getTargetDefaultState());

        }

        @Override
        public void handleDragLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToLeft(context, event, object);
            context.setState(getTargetDefaultState(true, STATE_HANDLE));
        }
    }

    /**
     * Represents the state of the SlidingDrawerController when
     * the content of the Right Drawer is tapped and both drawers are hidden.
     */
    private class PauseRight extends SlidingDrawerStateImpl {
        public PauseRight() {
        }

        /**
         * Hides both drawers. SlidingDrawerContextImpl leaves the target default unchanged on
         * entry, because this is not a default state.
         */
        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStateChanged(context, event, object);
            boolean animation = (Boolean)object;

            mLeftDrawer.setGone(animation);
            mRightDrawer.setGone(animation);
        }

        /**
         * Saves the state that was current before this pause, not the target default, so a resume
         * reopens what the user had before tapping right content; every exit below also returns to
         * that previous state.
         */
        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handlePause(context, event, context.getPreviousState());
        }

        @Override
        public void handleKeyBack(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyBack(context, event, object);
            context.setState(context.getPreviousState());
        }

        @Override
        public void handleKeyShutter(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyShutter(context, event, object);
            context.setState(context.getPreviousState());
        }

        @Override
        public void handleDisplayOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDisplayOnTap(context, event, object);
            context.setState(context.getPreviousState());
        }

        @Override
        public void handleWindowOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleWindowOnTap(context, event, object);
            context.setState(context.getPreviousState());
        }

    }

    /**
     * Represents the state of the SlidingDrawerController when
     * the content of the Left Drawer is tapped.
     */
    private class PauseLeft extends SlidingDrawerStateImpl {
        public PauseLeft() {
        }

        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStateChanged(context, event, object);
            boolean animation = (Boolean)object;

            // A boolean resource decides whether the left drawer hides completely or stays half
            // open without its handle while its content is paused.
            if (!getResources().getBoolean(R.bool.isVisibleQuickSettingsTrayWithOpeningDialog)) {
                mLeftDrawer.setGone(animation);
            } else {
                mLeftDrawer.setHalfWithoutHandle(animation);
            }
            mRightDrawer.setGone(animation);
        }

        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            // Saves the target default rather than this state, so a resume does not come back to
            // the paused left content.
            super.handlePause(context, event, getTargetDefaultState());
        }

        @Override
        public void handleKeyBack(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyBack(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleKeyShutter(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyShutter(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleDisplayOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDisplayOnTap(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleWindowOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleWindowOnTap(context, event, object);
            context.setState(getTargetDefaultState());
        }

        @Override
        public void handleLeftOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftOnTap(context, event, object);
        }
    }

    /**
     * Both drawers half open, the state used when no other default has been recorded or restored.
     * Moving the left drawer leftwards or the right drawer rightwards shrinks that drawer to a
     * handle (HalfRight or HalfLeft). Moving the left drawer rightwards or the right drawer
     * leftwards opens it fully, and content taps pause the matching side without animation.
     */
    public class HalfAndHalf extends SlidingDrawerStateImpl {
        public HalfAndHalf() {
        }

        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            mLeftDrawer.getState();
            mRightDrawer.getState();

            super.handleStateChanged(context, event, object);

            boolean animation = (Boolean)object;
            // Move both drawers to half.
            mLeftDrawer.setHalf(animation);
            mRightDrawer.setHalf(animation);
        }

        /**
         * Passes this state as the object, so the base handlePause saves this class's name and a
         * later resume returns here.
         */
        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handlePause(context, event, this);
        }

        /**
         * Replaces the object with this state before the base no-data handling; HalfLeft and
         * HalfRight do the same.
         */
        @Override
        public void handleNoData(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleNoData(context, event, this);
        }

        @Override
        public void handleKeyMenu(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyMenu(context, event, object);
            context.setState(new FullLeft());
        }

        @Override
        public void handleLeftContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftContentOnTap(context, event, object);
            context.setState(new PauseLeft(), false);
        }

        @Override
        public void handleRightContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightContentOnTap(context, event, object);
            context.setState(new PauseRight(), false);
        }

        @Override
        public void handleLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToLeft(context, event, object);
            context.setState(new HalfRight());
        }

        @Override
        public void handleLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToRight(context, event, object);
            context.setState(new FullLeft());
        }

        @Override
        public void handleLeftOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftOnTap(context, event, object);
        }

        @Override
        public void handleDragLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToLeft(context, event, object);
            context.setState(new HalfRight());
        }

        @Override
        public void handleDragLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToRight(context, event, object);
            context.setState(new FullLeft());
        }

        @Override
        public void handleRightToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightToLeft(context, event, object);
            context.setState(new FullRight());
        }

        @Override
        public void handleRightToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightToRight(context, event, object);
            context.setState(new HalfLeft());
        }

        @Override
        public void handleRightOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightOnTap(context, event, object);
        }

        @Override
        public void handleDragRightToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragRightToLeft(context, event, object);
            context.setState(new FullRight());
        }

        @Override
        public void handleDragRightToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragRightToRight(context, event, object);
            context.setState(new HalfLeft());
        }
    }

    /**
     * Left drawer as a handle and right drawer half open. Shrinking the right drawer leads to
     * Handles, opening the left drawer rightwards restores HalfAndHalf, and a drag rightwards
     * opens it fully. A forced half for the left drawer also restores HalfAndHalf, and the
     * left-to-left motions and left content taps are deliberately left without a transition.
     */
    private class HalfRight extends SlidingDrawerStateImpl {
        public HalfRight() {
        }

        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            mLeftDrawer.getState();
            mRightDrawer.getState();

            super.handleStateChanged(context, event, object);

            boolean animation = (Boolean)object;

            mLeftDrawer.setHandle(animation);
            mRightDrawer.setHalf(animation);
        }

        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handlePause(context, event, this);
        }

        @Override
        public void handleNoData(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleNoData(context, event, this);
        }

        @Override
        public void handleKeyMenu(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyMenu(context, event, object);
            context.setState(new FullLeft());
        }

        @Override
        public void handleLeftContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftContentOnTap(context, event, object);
        }

        @Override
        public void handleRightContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightContentOnTap(context, event, object);
            context.setState(new PauseRight(), false);
        }

        @Override
        public void handleLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToLeft(context, event, object);
        }

        @Override
        public void handleLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToRight(context, event, object);
            context.setState(new HalfAndHalf());
        }

        @Override
        public void handleLeftOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftOnTap(context, event, object);
        }

        @Override
        public void handleDragLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToLeft(context, event, object);
        }

        @Override
        public void handleDragLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToRight(context, event, object);
            context.setState(new FullLeft());
        }

        @Override
        public void handleRightToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightToLeft(context, event, object);
            context.setState(new FullRight());
        }

        @Override
        public void handleRightToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightToRight(context, event, object);
            context.setState(new Handles());
        }

        @Override
        public void handleRightOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightOnTap(context, event, object);
        }

        @Override
        public void handleDragRightToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragRightToLeft(context, event, object);
            context.setState(new FullRight());
        }

        @Override
        public void handleDragRightToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragRightToRight(context, event, object);
            context.setState(new Handles());
        }

        @Override
        public void handleForceHalfLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleForceHalfLeft(context, event, object);
            context.setState(new HalfAndHalf());
        }
    }

    /**
     * Left drawer half open and right drawer as a handle, the mirror of HalfRight. Moving the left
     * drawer leftwards leads to Handles, a right-to-left motion restores HalfAndHalf, and a right
     * drag leftwards opens the right drawer fully. A forced half for the right drawer restores
     * HalfAndHalf, and right-to-right motions and right content taps make no transition.
     */
    private class HalfLeft extends SlidingDrawerStateImpl {
        public HalfLeft() {
        }

        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            mLeftDrawer.getState();
            mRightDrawer.getState();

            super.handleStateChanged(context, event, object);
            boolean animation = (Boolean)object;

            mLeftDrawer.setHalf(animation);
            mRightDrawer.setHandle(animation);
        }

        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handlePause(context, event, this);
        }

        @Override
        public void handleNoData(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleNoData(context, event, this);
        }

        @Override
        public void handleKeyMenu(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyMenu(context, event, object);
            context.setState(new FullLeft());
        }

        @Override
        public void handleLeftContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftContentOnTap(context, event, object);
            context.setState(new PauseLeft(), false);
        }

        @Override
        public void handleRightContentOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightContentOnTap(context, event, object);
        }

        @Override
        public void handleLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToLeft(context, event, object);
            context.setState(new Handles());
        }

        @Override
        public void handleLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToRight(context, event, object);
            context.setState(new FullLeft());
        }

        @Override
        public void handleLeftOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftOnTap(context, event, object);
        }

        @Override
        public void handleDragLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToLeft(context, event, object);
            context.setState(new Handles());
        }

        @Override
        public void handleDragLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToRight(context, event, object);
            context.setState(new FullLeft());
        }

        @Override
        public void handleRightToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightToLeft(context, event, object);
            context.setState(new HalfAndHalf());
        }

        @Override
        public void handleRightToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightToRight(context, event, object);
        }

        @Override
        public void handleRightOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightOnTap(context, event, object);
        }

        @Override
        public void handleDragRightToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragRightToLeft(context, event, object);
            context.setState(new FullRight());
        }

        @Override
        public void handleDragRightToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragRightToRight(context, event, object);
        }

        @Override
        public void handleForceHalfRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleForceHalfRight(context, event, object);
            context.setState(new HalfAndHalf());
        }
    }

    /**
     * Represents the state of the SlidingDrawerController when
     * only the handles of each drawer are shown.
     */
    private class Handles extends SlidingDrawerStateImpl {

        public Handles() {
        }

        /**
         * Shows both drawers as handles only; motions that would close them further are ignored,
         * while taps and drags outward reopen one side half or fully.
         */
        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {

            super.handleStateChanged(context, event, object);
            boolean animation = (Boolean)object;

            mLeftDrawer.setHandle(animation);
            mRightDrawer.setHandle(animation);
        }

        /**
         * Saves this state itself, so a resume comes back with both handles shown.
         */
        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handlePause(context, event, this);
        }

        @Override
        public void handleNoData(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleNoData(context, event, object);
        }

        @Override
        public void handleKeyMenu(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleKeyMenu(context, event, object);
            context.setState(new FullLeft());
        }

        @Override
        public void handleLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToLeft(context, event, object);
        }

        @Override
        public void handleLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftToRight(context, event, object);
            context.setState(new HalfLeft());
        }

        @Override
        public void handleLeftOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleLeftOnTap(context, event, object);
        }

        @Override
        public void handleDragLeftToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToLeft(context, event, object);
        }

        @Override
        public void handleDragLeftToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragLeftToRight(context, event, object);
            context.setState(new FullLeft());
        }

        @Override
        public void handleRightToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightToLeft(context, event, object);
            context.setState(new HalfRight());
        }

        @Override
        public void handleRightToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightToRight(context, event, object);
        }

        @Override
        public void handleRightOnTap(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleRightOnTap(context, event, object);
        }

        @Override
        public void handleDragRightToLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragRightToLeft(context, event, object);
            context.setState(new FullRight());
        }

        @Override
        public void handleDragRightToRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDragRightToRight(context, event, object);
        }

        @Override
        public void handleForceHalfRight(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleForceHalfRight(context, event, object);
            context.setState(new HalfRight());
        }

        @Override
        public void handleForceHalfLeft(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleForceHalfLeft(context, event, object);
            context.setState(new HalfLeft());
        }
    }

    /**
     * Initial state and the state every paused default or full state rests in until resume;
     * entering it moves neither drawer.
     */
    private class Idle extends SlidingDrawerStateImpl {
        public Idle() {
        }

        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStateChanged(context, event, object);
        }

        /**
         * Passes null so the base handlePause saves nothing and stays in Idle: a second pause
         * while already paused keeps the name saved earlier.
         */
        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handlePause(context, event, null);
        }
    }

    /**
     * Base for every state here. It adds the no-data replay on entry, the resume choice, the
     * shared pause sequence, data-loaded bookkeeping and the stop-drawer reset to the handler's
     * default behaviour.
     */
    private class SlidingDrawerStateImpl extends SlidingDrawerHandler.SlidingDrawerState {
        @Override
        public void handleStateChanged(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStateChanged(context, event, object);

            // Repeats the no-data event after each state entry while mEmpty is true, so the newly
            // entered state also handles it.
            if (mEmpty) {
                onNoData();
            }
        }

        /**
         * Chooses the state to enter on resume. An event value of 1 gives OneShot. Otherwise the
         * object is a saved class name compared with the DEFAULT_STATES classes, whose getName
         * includes the enclosing class with a dollar sign; a match reuses that array's instance,
         * and an unknown or missing name falls back to HalfAndHalf. The new state is entered with
         * animation.
         */
        @Override
        public void handleResume(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleResume(context, event, object);
            SlidingDrawerState resumeState = null;
            if (event == 1) {
                resumeState = new OneShot();
            } else {
                String lastSavedDrawerState = null;
                if (object != null) {
                    lastSavedDrawerState = (String)object;
                    for (int i = 0; i < DEFAULT_STATES.length; i++) {
                        if (lastSavedDrawerState.compareTo(DEFAULT_STATES[i].getClass().getName()) == 0) {
                            resumeState = DEFAULT_STATES[i];
                        }
                    }
                }
                // When returning from location source settings, reopen the left drawer
                // depending on whether geotag is a quick setting
                if (((CameraActivity)mContext).getBackFromLocationSourceSettings()) {
                    SettingsController cont = (SettingsController)getRootView().findViewById(R.id.settings_controller);
                    if (cont.isQuickSettings(CameraConfigManager.CameraSettings.GEO_TAG)) {
                        resumeState = new PauseLeft();
                    } else {
                        resumeState = new FullLeft();
                    }
                }
                if (resumeState == null) {
                    resumeState = new HalfAndHalf();
                }
            }
            mHandler.setState(resumeState, true);
        }

        /**
         * Stops both drawers and hides them without animation. Then, if a state to save was passed
         * and the activity was not launched in one-shot capturing mode, stores that state's class
         * name in the config manager and switches to Idle without animation. With a null object or
         * in one-shot mode, nothing is saved and the current state stays.
         */
        @Override
        public void handlePause(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handlePause(context, event, object);
            mLeftDrawer.pause();
            mRightDrawer.pause();
            mLeftDrawer.setGone(false);
            mRightDrawer.setGone(false);

            boolean isOneShot = ((CameraActivity)getContext()).isLaunchAsOneShotCapturingMode();
            if (object != null && !isOneShot) {
                ((CameraActivity)getContext()).getCameraConfigManager().setLastDrawerState(object.getClass().getName());
                context.setState(new Idle(), false);
            }
        }

        @Override
        public void handleNoData(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleNoData(context, event, object);
        }

        /**
         * Clears mEmpty here too, so a data-loaded event stops the no-data replay even when it
         * does not arrive through EventListenerImpl.onLoaded.
         */
        @Override
        public void handleDataLoaded(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleDataLoaded(context, event, object);
            mEmpty = false;
        }

        /**
         * Stops any drawer motion first and then jumps without animation to the target default.
         */
        @Override
        public void handleStopDrawer(SlidingDrawerHandler.SlidingDrawerContext context, int event, Object object) {
            super.handleStopDrawer(context, event, object);
            mLeftDrawer.pause();
            mRightDrawer.pause();
            context.setState(getTargetDefaultState(), false);
        }

    }

    /**
     * Adds the target-default bookkeeping and the pause or resume report to the activity on every
     * transition.
     */
    private class SlidingDrawerContextImpl extends SlidingDrawerHandler.SlidingDrawerContext {
        public SlidingDrawerContextImpl(Context ctx, SlidingDrawerHandler.SlidingDrawerState initial) {
            super(ctx, initial);
        }

        /**
         * The one-argument form animates: after the super call it repeats the change through the
         * two-argument form with animation set to true.
         */
        @Override
        public void setState(SlidingDrawerHandler.SlidingDrawerState state) {
            super.setState(state);
            this.setState(state, true);
        }

        /**
         * After the super call, a state whose class name matches a DEFAULT_STATES entry becomes
         * the new target default and the activity is told the controller resumed. Any other state
         * reports a pause, and FullLeft, FullRight and OneShotFull also move the default. For
         * example, entering FullLeft while HalfRight (STATE_HANDLE, STATE_HALF) is the default
         * looks for (STATE_HALF, STATE_HALF) and records HalfAndHalf, so closing FullLeft lands
         * both drawers half open. PauseLeft, PauseRight, Gone and Idle leave the default as it
         * was.
         */
        @Override
        public void setState(SlidingDrawerHandler.SlidingDrawerState state, boolean animation) {
            super.setState(state, animation);
            boolean isDefaultState = false;
            for (int i = 0; i < DEFAULT_STATES.length; i++) {
                if (state.getClass().getName().compareTo(DEFAULT_STATES[i].getClass().getName()) == 0) {
                    mTargetDefaultState = state;
                    isDefaultState = true;
                    break;
                }
            }
            boolean isPauseState = false;
            if (!isDefaultState) {
                // If the state is not one of the default ones,
                // calculate which state should be the new default.
                if (state instanceof FullLeft) {
                    mTargetDefaultState = getTargetDefaultState(true, STATE_HALF);
                } else if (state instanceof FullRight) {
                    mTargetDefaultState = getTargetDefaultState(false, STATE_HALF);
                } else if (state instanceof OneShotFull) {
                    mTargetDefaultState = new OneShot();
                }
                isPauseState = true;
            }

            if (isPauseState) {
                ((CameraActivity)getContext()).notifyControllerPause(false);
            } else {
                ((CameraActivity)getContext()).notifyControllerResume();
            }
        }
    }

    /**
     * Immutable record in mStateMap of one state instance and the left and right STATE_* positions
     * stored for it.
     */
    private static class DrawerCombination {
        SlidingDrawerState mStateInstance;

        private int mLeftState;

        private int mRightState;

        public DrawerCombination(SlidingDrawerState stateInstance, int leftDrawerState, int rightDrawerState) {
            mStateInstance = stateInstance;
            mLeftState = leftDrawerState;
            mRightState = rightDrawerState;
        }
    }

    /**
     * Entry point that drawer content uses to reach the controller; each call is forwarded to the
     * matching controller method, which sends the event through mHandler.
     */
    private class EventListenerImpl implements EventListener {
        @Override
        public void onTap(int view) {
            switch (view) {
            case SlidingDrawerController.TAP_DISPLAY:
                SlidingDrawerController.this.onDisplayTap();
                break;

            case SlidingDrawerController.TAP_WINDOW:
                SlidingDrawerController.this.onWindowTap();
                break;

            case SlidingDrawerController.TAP_LEFT_CONTENT:
                SlidingDrawerController.this.onLeftContentTap();
                break;

            case SlidingDrawerController.TAP_RIGHT_CONTENT:
                SlidingDrawerController.this.onRightContentTap();
                break;

            case SlidingDrawerController.TAP_LEFT_DRAWER:
                SlidingDrawerController.this.onLeftDrawerTap();
                break;

            case SlidingDrawerController.TAP_RIGHT_DRAWER:
                SlidingDrawerController.this.onRightDrawerTap();
                break;

            default:
                break;
            }
        }

        @Override
        public void onKeyEvent(int key) {
            SlidingDrawerController.this.onKeyEventSent(key);
        }

        /**
         * Sets mEmpty before sending the event, so states entered later repeat the no-data event
         * until data loads again.
         */
        @Override
        public void onEmpty() {
            SlidingDrawerController.this.mEmpty = true;
            onNoData();
        }

        @Override
        public void onLoaded() {
            SlidingDrawerController.this.mEmpty = false;
            onDataLoaded();
        }
    }

    /**
     * Callbacks the drawer content uses; onTap takes one of the TAP_* codes.
     */
    public interface EventListener {
        public void onTap(int view);

        public void onKeyEvent(int key);

        public void onEmpty();

        public void onLoaded();
    }

    /**
     * The booleans are true when that drawer is tracking a touch or animating, and the states are
     * STATE_* values, never STATE_FULL_JUST.
     */
    public static interface SlidingDrawerStateListener {
        public void onStateChanged(int leftDrawerState, boolean isLeftTrackingOrScrolling, int rightDrawerState,
                boolean isRightTrackingOrScrolling);
    }

    /**
     * Operations each drawer view provides to the controller. getState returns a STATE_* value,
     * getCurrentPosition and setDrawerLayout serve dispatchDraw, and isMovable gates key and touch
     * forwarding. The set methods move the drawer to a position, with or without animation.
     */
    public interface SlidingDrawerInterface {

        public void setFull(boolean animation);

        public void setHalf(boolean animation);

        public void setHalfWithoutHandle(boolean animation);

        public void setHandle(boolean animation);

        public void setGone(boolean animation);

        public void setGone(SlidingDrawerMoveState moveState);

        public void pause();

        public int getState();

        public void postSetHandle(boolean animation);

        public void postSetHalf(boolean animation);

        public void runPostedMove();

        public void setSlidingDrawerAnimationListener(SlidingDrawerAnimationListener listener);

        public void setContentView(View content, View handleContent, View handle, View singleContent);

        public void setEventListener(EventListener listener);

        public void setOrientation(int orientation);

        public void setHandleListener(OnTouchListener listener);

        public void setSettingsController(SettingsController settingsController);

        public void setSensorOrientation(int orientation);

        public boolean isTracking();

        public boolean isAnimating();

        public int getCurrentPosition();

        public void setDrawerLayout(int position);

        public boolean isMovable();
    }
}
