package com.sonyericsson.android.camera.view.slidingdrawer;

/**
 * The SlidingDrawerMoveState class includes following information
 * of the drawer handle automatically moving:
 * <dl>
 * <dt> 1. Drawer Position </dt>
 * <dd>
 *  hold the current position of drawer handle
 * </dd>
 * <dt> 2. Moved by Controller </dt>
 * <dd>
 *  hold the information which drawer is moved by controller
 * </dd>
 * <dt> 3. Start Time </dt>
 * <dd> hold the time when starting the movement
 * </dd>
 * <dt> 4. Initial Velocity </dt>
 * <dd> hold the initial velocity parameter when
 * starting the movement
 * </dd>
 * </dl>
 */
public class SlidingDrawerMoveState {

    /**
     * These are plain public fields with no locking or validation. Code sharing an instance must
     * agree on the units, for example for startTime and initVelocity.
     */
    public int currentPosition;
    public long startTime;
    public float initVelocity;
    public boolean movedByController;
}
