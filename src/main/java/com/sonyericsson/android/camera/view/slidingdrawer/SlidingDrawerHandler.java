package com.sonyericsson.android.camera.view.slidingdrawer;

import android.content.Context;
import android.os.Handler;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds the drawer event codes and the state machine that dispatches them. SlidingDrawerContext
 * keeps the current state and routes each event to the matching handler of that state.
 */
public interface SlidingDrawerHandler {
    /**
     * SlidingDrawer move direction.
     */
    /** Move to the left.*/
    public static final int MOTION_TO_LEFT = 0x00000001;
    /** Move to the right.*/
    public static final int MOTION_TO_RIGHT = 0x00000002;

    /**
     * SlidingDrawer side.
     */
    /** Left side.*/
    public static final int SIDE_LEFT = 0x00000010;
    /** Right side.*/
    public static final int SIDE_RIGHT = 0x00000020;

    /**
     * SlidingDrawer move mode
     */
    /** Touched on the drawer.*/
    public static final int MOTION_TAP = 0x00000003;
    /** Drag to the left.*/
    public static final int MOTION_DRAG_TO_LEFT = 0x00000004;
    /** Drag to the right.*/
    public static final int MOTION_DRAG_TO_RIGHT = 0x00000005;

    /** Events*/
    public static final int EV_STATE_CHANGED = 0x00000100;

    /**
     * General events use codes from 0x100 upward. launchEvent compares codes for exact equality,
     * so every code must stay distinct from all the others in this interface.
     */
    public static final int EV_RESUME = 0x00000101;
    public static final int EV_PAUSE = 0x00000102;

    public static final int EV_KEY_BACK = 0x00000103;
    public static final int EV_KEY_SHUTTER = 0x00000104;

    public static final int EV_PICTURE_TAKEN = 0x00000105;

    public static final int EV_NO_DATA = 0x00000106;
    public static final int EV_DATA_LOADED = 0x00000107;

    public static final int EV_STOP_DRAWER = 0x00000108;

    public static final int EV_DISPLAY_ON_TAP = 0x00000111;
    public static final int EV_WINDOW_ON_TAP = 0x00000112;
    public static final int EV_LEFT_CONTENT_ON_TAP = 0x00000113;
    public static final int EV_RIGHT_CONTENT_ON_TAP = 0x00000114;

    public static final int EV_KEY_MENU = 0x00000115;

    /**
     * Left-drawer motions use 0x11 to 0x16 and right-drawer motions use 0x21 to 0x26, so their
     * upper hex digit matches SIDE_LEFT (0x10) or SIDE_RIGHT (0x20).
     */
    public static final int EV_LEFT_TO_LEFT = 0x00000011;
    public static final int EV_LEFT_TO_RIGHT = 0x00000012;
    public static final int EV_LEFT_ON_TAP = 0x00000013;
    public static final int EV_DRAG_LEFT_TO_LEFT = 0x00000014;
    public static final int EV_DRAG_LEFT_TO_RIGHT = 0x00000015;
    public static final int EV_LEFT_TO_FORCE_HALF = 0x00000016;

    public static final int EV_RIGHT_TO_LEFT = 0x00000021;
    public static final int EV_RIGHT_TO_RIGHT = 0x00000022;
    public static final int EV_RIHGT_ON_TAP = 0x00000023;
    public static final int EV_DRAG_RIGHT_TO_LEFT = 0x00000024;
    public static final int EV_DRAG_RIGHT_TO_RIGHT = 0x00000025;
    public static final int EV_RIHGT_TO_FORCE_HALF = 0x00000026;

    /**
     * Runs the drawer state machine. Events sent with the three-argument sendEvent go straight to
     * the current state on the caller's thread. Events sent with an expected state are queued and
     * then drained on the main thread by run(). All public methods lock this object.
     */
    public static class SlidingDrawerContext implements Runnable {
        private final static String TAG = "SlidingDrawerContext";
        /** Handler to handle events*/
        private Handler mHandler;
        /** Current state of sliding drawer*/
        protected SlidingDrawerState mCurrentState;
        /** Previous state of sliding drawer*/
        protected SlidingDrawerState mPreviousState;
        /** Message queue*/
        private Queue<Event> mEventQueue;

        /**
         * One queued event. An mExpectedState of null means the event may run in any state.
         */
        private static class Event {
            public int mEvent;
            public int mArg1;
            public Object mArg2;
            public Class<? extends SlidingDrawerState> mExpectedState;

            @Override
            public String toString() {
                StringBuffer buf = new StringBuffer("Event Data[ ");
                buf.append("Event: ");
                buf.append(Integer.toString(mEvent));
                buf.append("; Arg1: ");
                buf.append(Integer.toString(mArg1));
                if (mArg2 != null) {
                    buf.append("; Arg2: ");
                    buf.append(mArg2.toString());
                }
                if (mExpectedState != null) {
                    buf.append("; mExpectedState: ");
                    buf.append(mExpectedState.getCanonicalName());
                }
                buf.append(" ]");
                return buf.toString();
            }

            /**
             * Matches the exact class by identity. An event that expects a base class is not run
             * while the current state is a subclass of it.
             */
            public boolean isRunnable(Class<? extends SlidingDrawerState> currentState) {
                return (mExpectedState == null) ? true : (mExpectedState == currentState);
            }
        }

        /**
         * Constructor.
         * @param context Context of application.
         * @param state Initial state of the camera sliding drawer.
         */
        public SlidingDrawerContext(Context context, SlidingDrawerState state) {
            // Queued events run on the main looper's thread, whichever thread queued them. State
            // handlers reached through run() therefore execute on the UI thread.
            mHandler = new Handler(context.getMainLooper());
            mEventQueue = new ConcurrentLinkedQueue<Event>();

            // Both start at the initial state, so getPreviousState() returns it until the first
            // setState(state, smooth).
            mCurrentState = state;
            mPreviousState = state;
        }

        @Override
        public synchronized void run() {
            // The iterator supports remove(). Iteration is weakly consistent, so an event offered
            // during this pass may or may not be reached in it. Its sendEvent also posts run()
            // again, so it is tried in a later pass either way.
            Iterator<Event> i = mEventQueue.iterator();
            int launchedEvents = 0;
            int skippedEvents = 0;
            while (i.hasNext()) {
                Event eventData = i.next();
                if (eventData.isRunnable(mCurrentState.getClass())) {
                    launchedEvents++;
                    launchEvent(eventData.mEvent, eventData.mArg1, eventData.mArg2);
                    // Only launched events leave the queue. Skipped ones stay until a later pass
                    // or until clear().
                    i.remove();
                } else {
                    skippedEvents++;
                }
            }
            // Repost only when this pass both launched and skipped something: the launches may
            // have moved the state so that skipped events now match. For example, 2 launched and 1
            // skipped reposts, while 0 launched and 3 skipped does not. With nothing launched the
            // state cannot have changed here, so reposting would only spin. Those events wait
            // until the next queued sendEvent posts run().
            if (skippedEvents > 0 && launchedEvents > 0) {
                mHandler.post(this);
            }
        }

        /**
         * Get the previous state of sliding drawer.
         * @return the previous state of sliding drawer
         */
        public synchronized SlidingDrawerState getPreviousState() {
            return mPreviousState;
        }

        /**
         * Set the previous state of sliding drawer.
         * @param state is the previous state of sliding drawer
         */
        public synchronized void setPreviousState(SlidingDrawerState state) {
            mPreviousState = state;
        }

        /**
         * Get the current state of sliding drawer.
         * @return the current state of sliding drawer
         */
        public synchronized SlidingDrawerState getState() {
            return mCurrentState;
        }

        /**
         * Has no effect; see {@link #setState(SlidingDrawerState, boolean)}.
         * @param state is the current state of sliding drawer
         */
        public synchronized void setState(SlidingDrawerState state) {
        }

        /**
         * Set the current state of sliding drawer.
         * @param state is the current state of sliding drawer
         * @param smooth passed with the state changed event
         */
        public synchronized void setState(SlidingDrawerState state, boolean smooth) {
            if (mCurrentState != null) {
            }
            // This must come before the assignment below. If the order were reversed, previous and
            // current would both hold the new state.
            setPreviousState(mCurrentState);
            mCurrentState = state;

            // send event : EV_STATE_CHANGED
            sendEvent(EV_STATE_CHANGED, 0, Boolean.valueOf(smooth));
        }

        /**
         * Send events to sliding drawer.
         * @param event is event type of MVC event
         * @param arg1 is the first parameter for the
         *             MVC event; means of value depends on the type of event
         * @param arg2 is the second parameter for the
         *             MVC event; means of value depends on the type of event
         */
        public synchronized void sendEvent(int event, int arg1, Object arg2) {
            launchEvent(event, arg1, arg2);
        }

        /**
         * Queue an event that is launched later, once the drawer is in the expected state.
         * @param state is the expected state of sliding drawer, or null for any state
         */
        public synchronized void sendEvent(
                int event, int arg1, Object arg2, Class<? extends SlidingDrawerState> state) {
            // Queued events keep their sending order among themselves. Each call posts run(), so
            // the new event is tried on the main thread even while earlier skipped events are
            // still waiting.
            Event eventData = new Event();

            eventData.mEvent = event;
            eventData.mArg1 = arg1;
            eventData.mArg2 = arg2;
            eventData.mExpectedState = state;

            mEventQueue.offer(eventData);
            mHandler.post(this);
        }

        /**
         * To force to clear all events.
         */
        public synchronized void clear() {
            // Drops only queued events. A run() that was already posted still executes but finds
            // nothing to do. Events sent with the three-argument sendEvent are not affected.
            mEventQueue.clear();
        }

        /**
         * Dispatches to whichever state is current at the time of the call. Unknown codes fall
         * through to default and are ignored without error. The base-class handlers do nothing, so
         * an event that the current state does not override is silently dropped.
         */
        private synchronized void launchEvent(int event, int arg1, Object arg2) {
            switch (event) {
                case EV_STATE_CHANGED:
                    mCurrentState.handleStateChanged(this, arg1, arg2);
                    break;

                case EV_RESUME:
                    mCurrentState.handleResume(this, arg1, arg2);
                    break;

                case EV_PAUSE:
                    mCurrentState.handlePause(this, arg1, arg2);
                    break;

                case EV_KEY_BACK:
                    mCurrentState.handleKeyBack(this, arg1, arg2);
                    break;

                case EV_KEY_SHUTTER:
                    mCurrentState.handleKeyShutter(this, arg1, arg2);
                    break;

                case EV_PICTURE_TAKEN:
                    mCurrentState.handlePictureTaken(this, arg1, arg2);
                    break;

                case EV_NO_DATA:
                    mCurrentState.handleNoData(this, arg1, arg2);
                    break;
                case EV_DATA_LOADED:
                    mCurrentState.handleDataLoaded(this, arg1, arg2);
                    break;

                case EV_STOP_DRAWER:
                    mCurrentState.handleStopDrawer(this, arg1, arg2);
                    break;

                case EV_DISPLAY_ON_TAP:
                    mCurrentState.handleDisplayOnTap(this, arg1, arg2);
                    break;
                case EV_WINDOW_ON_TAP:
                    mCurrentState.handleWindowOnTap(this, arg1, arg2);
                    break;
                case EV_LEFT_CONTENT_ON_TAP:
                    mCurrentState.handleLeftContentOnTap(this, arg1, arg2);
                    break;
                case EV_RIGHT_CONTENT_ON_TAP:
                    mCurrentState.handleRightContentOnTap(this, arg1, arg2);
                    break;

                case EV_KEY_MENU:
                    mCurrentState.handleKeyMenu(this, arg1, arg2);
                    break;

                case EV_LEFT_TO_LEFT:
                    mCurrentState.handleLeftToLeft(this, arg1, arg2);
                    break;
                case EV_LEFT_TO_RIGHT:
                    mCurrentState.handleLeftToRight(this, arg1, arg2);
                    break;
                case EV_LEFT_ON_TAP:
                    mCurrentState.handleLeftOnTap(this, arg1, arg2);
                    break;
                case EV_DRAG_LEFT_TO_LEFT:
                    mCurrentState.handleDragLeftToLeft(this, arg1, arg2);
                    break;
                case EV_DRAG_LEFT_TO_RIGHT:
                    mCurrentState.handleDragLeftToRight(this, arg1, arg2);
                    break;
                case EV_LEFT_TO_FORCE_HALF:
                    mCurrentState.handleForceHalfLeft(this, arg1, arg2);
                    break;

                case EV_RIGHT_TO_LEFT:
                    mCurrentState.handleRightToLeft(this, arg1, arg2);
                    break;
                case EV_RIGHT_TO_RIGHT:
                    mCurrentState.handleRightToRight(this, arg1, arg2);
                    break;
                case EV_RIHGT_ON_TAP:
                    mCurrentState.handleRightOnTap(this, arg1, arg2);
                    break;
                case EV_DRAG_RIGHT_TO_LEFT:
                    mCurrentState.handleDragRightToLeft(this, arg1, arg2);
                    break;
                case EV_DRAG_RIGHT_TO_RIGHT:
                    mCurrentState.handleDragRightToRight(this, arg1, arg2);
                    break;
                case EV_RIHGT_TO_FORCE_HALF:
                    mCurrentState.handleForceHalfRight(this, arg1, arg2);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Base for drawer states. Every handler defaults to doing nothing, so a subclass overrides
     * only the events it reacts to. arg1 and arg2 carry whatever the sender passed, and their
     * meaning depends on the event.
     */
    static abstract class SlidingDrawerState {

        public static final String TAG = "SlidingDrawerState";

        /**
         * Handle state changed event.
         * @param context context of sliding drawer process
         */
        public void handleStateChanged(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }

        /**
         * Handle resume event.
         * @param context context of sliding drawer process
         */
        public void handleResume(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        /**
         * Handle pause event.
         * @param context context of sliding drawer process
         */
        public void handlePause(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }

        /**
         * Handle key-back event.
         * @param context context of sliding drawer process
         */
        public void handleKeyBack(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        /**
         * Handle key-shuttler event.
         * @param context context of sliding drawer process
         */
        public void handleKeyShutter(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }

        /**
         * Handle menu key event.
         * @param context context of sliding drawer process
         */
        public void handleKeyMenu(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }

        /**
         * Handle picture taken event.
         * @param context context of sliding drawer process
         */
        public void handlePictureTaken(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }

        /**
         * Handle empty data.
         * @param context context of sliding drawer process
         */
        public void handleNoData(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleDataLoaded(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }

        /**
         * Handle stop drawer event.
         * @param context context of sliding drawer process
         */
        public void handleStopDrawer(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleDisplayOnTap(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleWindowOnTap(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleLeftContentOnTap(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleRightContentOnTap(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }

        /**
         * Handle state changed from left drawer to right drawer event.
         * @param context context of sliding drawer process
         */
        public void handleLeftToRight(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleLeftToLeft(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleLeftOnTap(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleDragLeftToLeft(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleDragLeftToRight(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleRightToLeft(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleRightToRight(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleRightOnTap(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleDragRightToLeft(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleDragRightToRight(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleForceHalfRight(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
        public void handleForceHalfLeft(SlidingDrawerContext context, int arg1, Object arg2) {
            // Default implementation do nothing.
        }
    }
}
