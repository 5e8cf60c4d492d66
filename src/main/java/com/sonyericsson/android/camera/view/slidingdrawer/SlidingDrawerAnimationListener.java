package com.sonyericsson.android.camera.view.slidingdrawer;

/**
 * Callbacks from a sliding drawer about tracking, animation and position-state changes.
 * RecentShotSlidingDrawer makes these calls from synchronized methods, so implementations run
 * while the drawer's lock is held.
 */
public interface SlidingDrawerAnimationListener {

    /**
     * Set the alpha of background view.
     *
     * @param alpha The alpha value that want to set.
     */
    public void onSetAlphaToBackgroundView(int alpha);

    /**
     * Call back when the sliding drawer start to track.
     */
    public void onSlidingDrawerTrackingStart();

    /**
     * Call back when the sliding drawer finish tracking.
     */
    public void onSlidingDrawerTrackingEnd();

    /**
     * Call back when the animation start.
     */
    public void onSlidingDrawerAnimationStart();

    /**
     * Call back when the animation end.
     */
    public void onSlidingDrawerAnimationEnd();

    /**
     * Call back when the panel change its state.
     *
     * @param isHorizontalOrientation Whether the orientation is horizontal.
     * @param oldState The old state.
     * @param newState The new state.
     * @param moveState The move state.
     */
    public void onDrawerStateChanged(boolean isHorizontalOrientation,
            int oldState, int newState, SlidingDrawerMoveState moveState);

    /**
     * Called on {@link BaseSlidingDrawer#forceSetHalf()}.
     */
    public void onForceHalfLeft();

    /**
     * Called on {@link BaseSlidingDrawer#forceSetHalf()}.
     */
    public void onForceHalfRight();
}
