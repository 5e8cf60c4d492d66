package com.sonyericsson.android.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.MeasurePerformance2;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Capturer interface.
 */
public interface Capturer {
    /** Logging tag. */
    public static final String TAG = "Capturer";

    // View Events
    // ========================================================

    /** Shutter key is pressed. */
    public static final int EV_KEY_CAPTURE = 0x30;
    /** AF key is pressed. */
    public static final int EV_KEY_AUTOFOCUS = 0x31;
    /** AF key is released. */
    public static final int EV_KEY_AUTOFOCUS_CANCEL = 0x32;
    /** Zoom In key is pressed. */
    public static final int EV_KEY_ZOOM_IN = 0x33;
    /** Zoom Out key is pressed. */
    public static final int EV_KEY_ZOOM_OUT = 0x34;
    /** Zoom key is released. */
    public static final int EV_KEY_ZOOM_STOP = 0x35;
    /** Capture by touch. */
    public static final int EV_KEY_CAPTURE_TOUCH = 0x3A;

    /** Resume (Geotag) Dialog. */
    public static final int EV_KEY_RESUME_GEOTAG_DIALOG = 0x72;
    /** CapturerController paused. */
    public static final int EV_PAUSE_CONTROLLER = 0x70;
    /** CapturerController resumed. */
    public static final int EV_RESUME_CONTROLLER = 0x71;
    /** CapturerController setup. */
    public static final int EV_SETUP_CONTROLLER = 0x73;

    /** Focused face changed by touch. */
    public static final int EV_TOUCH_CHANGE_FOCUS_FACE = 0x41;

    /** Prepare icon. */
    public static final int EV_KEY_PREPARE_ICON = 0xF4;

    // Surface Events
    // ========================================================
    /** Surface is destroyed. */
    public static final int EV_SURFACE_DESTORY = 0x10;

    /** Surface is changed. */
    public static final int EV_SURFACE_CHANGED = 0x11;

    // Camera Events
    // ========================================================
    /** Zoom motion has been progressed. */
    public static final int EV_ZOOM_PROGRESS = 0x20;
    /** Focus point changed. */
    public static final int EV_FOCUS_POSITION_CHANGED = 0x42;
    /** Picture callback. */
    public static final int EV_PICTURE_GET_RAW_DATA = 0xC0;
    /** Store image to media was finished. */
    public static final int EV_EXTMEM_STORE_DONE = 0x50;
    /** Picture callback. */
    public static final int EV_PICTURE_GET_COMPRESSED_DATA = 0xC1;

    /** AF done. */
    public static final int EV_AF_DONE = 0xB0;
    /** Video Recorder progressed. */
    public static final int EV_VIDEO_PROGRESS = 0x60;
    /** Video Recorder information. */
    public static final int EV_VIDEO_INFO = 0x61;
    /** Orientation changed. */
    public static final int EV_CHANGE_ORIENTATION = 0xA0;
    /** Smile and Face detection. */
    public static final int EV_FACE_DETECT = 0xD2;
    /** Wrong result or something of Face detect. */
    public static final int EV_FACE_DETECT_ERROR = 0xD3;
    /** Face detection timeout time. */
    public static final int EV_FACE_DETECT_TIMEOUT = 0xD4;
    /** Smile detection is started. */
    public static final int EV_FACE_DETECT_TIMER_START = 0xD5;
    /** Camera error. */
    public static final int EV_CAMERA_ERROR = 0x80;
    /** Video error. */
    public static final int EV_VIDEO_ERROR = 0x84;
    /** Smart auto detect and change scene. */
    public static final int EV_SCENE_CHANGE = 0x90;
    /** External Memory mounted. */
    public static final int EV_MEMORY_MOUNTED = 0x82;

    /** Self Timer started. */
    public static final int EV_SELF_TIMER_START = 0xE0;
    /** Self Timer progressed. */
    public static final int EV_SELF_TIMER_STEP = 0xE1;
    /** Self Timer timed-out. */
    public static final int EV_SELF_TIMER_TIMEOUT = 0xE2;
    /** Self Timer capture. */
    public static final int EV_SELF_TIMER_CAPTURE = 0xE3;
    /** Self Timer cancel. */
    public static final int EV_SELF_TIMER_CANCEL = 0xE4;

    // Call State events
    /** Aborting the application. */
    public static final int EV_ABORT = 0xF0;
    /** Phone is ringing. */
    public static final int EV_PHONE_RINGING = 0xF1;
    /** Phone offhook. */
    public static final int EV_PHONE_OFFHOOK = 0xF2;
    /** Battery is low. */
    public static final int EV_LOW_BATTERY = 0xF3;

    // External Memory Events
    /** Eject external memory. */
    public static final int EV_EXTERNAL_MEMORY_ERROR = 0x81;

    /**
     * State transition is described on this class.
     */
    public abstract class CapturerState {

        // Status-flag which cannot be defined in state transition
        // ================================================================

        /**
         * Setting menu is available on the condition.
         * @return true if setting is available.
         */
        public boolean isSettingsAvailable() {
            // Every status flag defaults to false, so a state allows settings, mode change, menus
            // or windows only by overriding the flag.
            return false;
        }

        /**
         * Camera changing is available on the Activity.
         * @return true if changing camera is available.
         */
        public boolean canChangeMode() {
            // Default false: a state must override this to allow changing camera mode.
            return false;
        }

        /**
         * Menu is available on one more state.
         * @return true if menu is available.
         */
        public boolean isMenuAvailable() {
            // Default false: a state must override this to make the menu available.
            return false;
        }

        /**
         * Window can be opened on the state.
         * @return true if a window can be opened.
         */
        public boolean canOpenWindow() {
            // Default false: a state must override this to allow opening a window.
            return false;
        }

        // ================================================================

        /**
         * Handle with capture event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleKeyCapture(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with key capture touch event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleKeyCaptureTouch(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with autoFocus event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleKeyAutoFocus(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with AutoFocus Cancel event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleKeyAutoFocusCancel(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with Zoom In event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleKeyZoomIn(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with Zoom Out event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleKeyZoomOut(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with Zoom stop.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleKeyZoom(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with Surface change event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleSurfaceChanged(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with Surface destroyed event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleSurfaceDestroyed(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with AF done event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleAutoFocusDone(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with store image to media done event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleStoreDone(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with get raw data picture event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleGetRawData(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with get compressed data picture event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleGetCompressedData(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with shutter close event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleShutterClose(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Camera module occur an error.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleCameraError(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with video error.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleVideoError(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with external memory error.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleExternalMemoryError(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with external memory insert event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleExternalMemoryInsert(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with CapturerController pause event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handlePauseController(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with CapturerController resume event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleResumeController(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with a resume geoTag dialog event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleResumeGeoTagDialog(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with focus position changed event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleFocusPositionChanged(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with focused face change event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleFocusedFaceChange(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with Self Timer started event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleSelfTimerStart(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with Self Timer count down event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleSelfTimerCountDown(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with Self Timer timed-out event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleSelfTimerTimeOut(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with Self Timer capture event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleSelfTimerCapture(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with video progress event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleVideoProgress(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * Handle with video information event.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleVideoInfo(CapturerContext context, int arg1, Object arg2) {
        }

        // Camera Detection

        /**
         * In the FaceDetect (Face & Smile), start the Smile detection.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleFaceDetect(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * In the FaceDetect (Face & Smile), Smile detection timeout.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleFaceDetectTimeout(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * In the FaceDetect (Face & Smile), Smile detection is started.
         * @param context Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleFaceDetectTimerStart(CapturerContext context, int arg1, Object arg2) {
        }

        /**
         * In the FaceDetect (Face & Smile), Smile detection has a problem.
         * @param capturerContext Capturer Context.
         * @param arg1
         * @param arg2
         */
        public void handleFaceDetectError(CapturerContext capturerContext, int arg1, Object arg2) {
        }

        /**
         * Handle with zoom progress event.
         * @param capturerContext Capturer Context.
         * @param arg1 Value(i.e. level).
         * @param arg2 Value.
         */
        public void handleZoomProgress(CapturerContext capturerContext, int arg1, Object arg2) {
        }

        /**
         * Handle with Scene change event.
         * @param capturerContext Capturer Context.
         * @param arg1 Scene value.
         * @param arg2 Value.
         */
        public void handleSceneChange(CapturerContext capturerContext, int arg1, Object arg2) {
        }

        /**
         * Handle with change orientation event.
         * @param capturerContext Capturer Context.
         * @param arg1 Value.
         * @param arg2 Value.
         */
        public void handleChangeOrientation(CapturerContext capturerContext, int arg1, Object arg2) {
        }

        /**
         * Handle with key back event.
         * @param capturerContext Capturer Context.
         * @param arg1 Value.
         * @param arg2 Value.
         */
        public void handleKeyBack(CapturerContext capturerContext, int arg1, Object arg2) {
            // The default only logs; states override it to react to back, which also receives
            // EV_SELF_TIMER_CANCEL.
            CameraLogger.d(TAG, "invoked handleKeyBack()");
        }

        /**
         * Handle with CapturerController setup event.
         * @param capturerContext Capturer Context.
         * @param arg1 Value.
         * @param arg2 Value.
         */
        public void handleSetupController(CapturerContext capturerContext, int arg1, Object arg2) {
        }

        /**
         * Handle with abort event.
         * @param capturerContext Capturer Context.
         * @param arg1 Value.
         * @param arg2 Value.
         */
        public void handleAborting(CapturerContext capturerContext, int arg1, Object arg2) {
        }

        /**
         * Handle with phone ringing event.
         * @param capturerContext Capturer Context.
         * @param arg1 Value.
         * @param arg2 Value.
         */
        public void handlePhoneRinging(CapturerContext capturerContext, int arg1, Object arg2) {
        }

        /**
         * Handle with phone OFFHOOK event.
         * @param capturerContext Capturer Context.
         * @param arg1 Value.
         * @param arg2 Value.
         */
        public void handlePhoneOffHook(CapturerContext capturerContext, int arg1, Object arg2) {
        }

        /**
         * Handle with low battery event.
         * @param capturerContext Capturer Context.
         * @param arg1 Value.
         * @param arg2 Value.
         */
        public void handleLowBattery(CapturerContext capturerContext, int arg1, Object arg2) {
        }

        /**
         * Handle with prepare icon event.
         * @param capturerContext Capturer Context.
         * @param arg1 Value.
         * @param arg2 Value.
         */
        public void handlePrepareIcon(CapturerContext capturerContext, int arg1, Object arg2) {
            CameraLogger.d(TAG, "invoked handleResumeGeoTagDialog()");
        }

    }

    /**
     * Capturer context.
     */
    class CapturerContext implements Runnable {
        /**
         * Hides the interface's TAG inside this class.
         */
        private static final String TAG = "CapturerContext";

        /** Current Capturer State. */
        private volatile CapturerState mCurrentState;

        /** UI handler */
        private Handler mHandler;

        /** Handle queuing. */
        private Queue<EventData> mEventQueue;

        /**
         * Construction.
         * @param activity the Activity.
         * @param state the current state. It must be set.
         */
        public CapturerContext(Activity activity, CapturerState state) {
            // The Handler is bound to the main looper, so queued events are always dispatched on
            // the UI thread, whichever thread called sendEvent.
            mHandler = new Handler(activity.getMainLooper());
            // All access is under this object's monitor. The concurrent queue also gives iterators
            // that do not throw ConcurrentModificationException when the queue changes while run()
            // is iterating.
            mEventQueue = new ConcurrentLinkedQueue<CapturerContext.EventData>();
            // The state must be non-null. run() calls getClass() on it and dispatchEvent calls
            // into it without a null check.
            setState(state);
        }

        /**
         * Get the current state.
         * @return the current state.
         */
        public synchronized CapturerState getState() {
            // Synchronized and the field is volatile, so other threads see the latest state set.
            return mCurrentState;
        }

        /**
         * Set the state.
         * @param state the state.
         */
        public synchronized void setState(final CapturerState state) {
            // The state is replaced whether or not one was set before.
            if (mCurrentState != null) {
                // Do nothing.
            }
            // Replaces the state with no callback to the old or new state. Events waiting for the
            // new state's class run on the next run() pass.
            mCurrentState = state;
        }

        /**
         * Send the Event.
         * @param event EventId.
         * @param arg1 argumentation1.
         * @param arg2 argumentation2.
         * @param expectedState Expected State.
         */
        public synchronized void sendEvent(final int event, final int arg1, final Object arg2,
                final Class<? extends CapturerState> expectedState) {
            EventData eventData = new EventData();

            // The event id selects the handler in dispatchEvent.
            eventData.mEventId = event;
            eventData.mArg1 = arg1;
            eventData.mArg2 = arg2;
            // A null expected state means the event runs in any state; otherwise it waits in the
            // queue until the current state's class is exactly this one.
            eventData.mExpectedState = expectedState;

            // Events are offered in order, and run() walks them in that order. A waiting event
            // does not block later runnable ones.
            mEventQueue.offer(eventData);
            // One post per event, but a single run() drains every runnable event. A later post may
            // find the queue already empty, which is harmless.
            mHandler.post(this);
        }

        /**
         * Send the emergency event. The event is stronger than other event.
         * @param event EventId.
         * @param arg1 argumentation1.
         * @param arg2 argumentation2.
         */
        public synchronized void sendEmergencyEvent(final int event, final int arg1,
                final Object arg2) {
            // Drops every queued event, waiting or not, then dispatches on the calling thread at
            // once. The handler thread is bypassed and the expected state is not checked.
            clear();
            dispatchEvent(event, arg1, arg2);
        }

        /**
         * Send the rapid event. The event is strongest than other event. The event will be
         * evaluated as soon as posted.
         * @param event EventId.
         * @param arg1 argumentation1.
         * @param arg2 argumentation2.
         */
        public synchronized void sendRapidEvent(final int event, final int arg1, final Object arg2) {
            // Dispatched at once on the calling thread, ahead of anything queued. Unlike
            // sendEmergencyEvent, the queue is left untouched, so pending events still run later.
            dispatchEvent(event, arg1, arg2);
        }

        /**
         * Send the Event (without expectedState).
         * @param event EventId.
         * @param arg1 argumentation1.
         * @param arg2 argumentation2.
         */
        public void sendEvent(final int event, final int arg1, final Object arg2) {
            // Passes a null expected state, so the event is dispatched on the next run() whatever
            // the state is.
            sendEvent(event, arg1, arg2, null);
        }

        /**
         * Handle Message.
         */
        @Override
        public synchronized void run() {
            // Counts events left in the queue because the current state does not match their
            // expected state.
            int waitEventNum = 0;
            // Counts events dispatched in this pass; it decides, together with waitEventNum,
            // whether to repost.
            int runnableEventCount = 0;
            for (Iterator<EventData> iterator = mEventQueue.iterator(); iterator.hasNext();) {
                EventData eventData = iterator.next();

                // A handler called by dispatchEvent runs on this thread and can re-enter clear(),
                // cancel() or clearWaitEvent(), since the monitor is reentrant. The queue's
                // iterator is weakly consistent and may still return an element removed that way.
                // This check keeps such an event from being dispatched.
                if (mEventQueue.contains(eventData)) {
                    // The state class is read again for every event, so a state change made by an
                    // earlier event in this same pass decides whether later events run.
                    if (eventData.isRunnable(mCurrentState.getClass())) {
                        // event is handled at current state.
                        ++runnableEventCount;

                        // Starts the timing of one dispatch; the event's toString() labels the
                        // measurement.
                        MeasurePerformance2.measureTime(
                                CameraConfig.PerformanceIds.HANDLE_EVENT,
                                true,
                                eventData.toString());

                        dispatchEvent(eventData.mEventId, eventData.mArg1, eventData.mArg2);

                        // Closes the measurement opened before dispatchEvent.
                        MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.HANDLE_EVENT,
                                false);

                        // The event is removed only after dispatchEvent returns. Events dispatched
                        // earlier in the pass are already gone.
                        iterator.remove();
                    } else {
                        // event is in waiting now.
                        ++waitEventNum;
                    }
                }
            }

            // Enqueue event again.
            if (waitEventNum > 0) {
                // Repost only when this pass both ran something and left something waiting. A
                // dispatched event may have changed the state, so a waiting event can now match.
                // If nothing ran, the state did not change in this pass, and reposting would only
                // loop. In that case waiting events stay queued until the next sendEvent posts
                // this Runnable again.
                if (runnableEventCount > 0) {
                    mHandler.post(this);
                }
            }
        }

        /**
         * Clear the all of events in event queue.
         */
        public synchronized void clear() {
            // Removes all queued events, including those waiting for a state. Events already
            // dispatched are not affected.
            mEventQueue.clear();
        }

        /**
         * Clear the events waiting for a specific state.
         */
        public synchronized void clearWaitEvent() {
            // Only events that name an expected state are removed; events sent without one stay
            // queued.
            for (Iterator<EventData> iterator = mEventQueue.iterator(); iterator.hasNext();) {
                EventData eventData = iterator.next();
                if (eventData.mExpectedState != null) {
                    iterator.remove();
                }
            }
        }

        /**
         * Cancel a event.
         * @param event EventId.
         */
        public synchronized void cancel(final int event) {
            // Removes every queued event with this id, whether it is waiting for a state or ready
            // to run. An event already dispatched is not affected.
            for (Iterator<EventData> iterator = mEventQueue.iterator(); iterator.hasNext();) {
                EventData eventData = iterator.next();
                if (eventData.mEventId == event) {
                    iterator.remove();
                }
            }
        }

        /**
         * Dispatch Event.
         * @param event EventId.
         * @param arg1 argumentation1.
         * @param object you would like to send (optional).
         */
        private synchronized void dispatchEvent(final int event, final int arg1,
                final Object object) {
            // An id with no case here is silently ignored. A new event constant needs both a case
            // here and a handler in CapturerState. Two constants with the same value would not
            // compile as case labels.
            switch (event) {
                    // ====================================================================
                    // Surface
                    // ====================================================================

                case EV_SURFACE_CHANGED:
                    mCurrentState.handleSurfaceChanged(this, arg1, object);
                    break;
                case EV_SURFACE_DESTORY:
                    mCurrentState.handleSurfaceDestroyed(this, arg1, object);
                    break;

                    // ===========================================================================
                    // Camera Events
                    // ===========================================================================

                case EV_ZOOM_PROGRESS:
                    mCurrentState.handleZoomProgress(this, arg1, object);
                    break;
                case EV_PICTURE_GET_RAW_DATA:
                    mCurrentState.handleGetRawData(this, arg1, object);
                    break;
                case EV_PICTURE_GET_COMPRESSED_DATA:
                    mCurrentState.handleGetCompressedData(this, arg1, object);
                    break;
                case EV_EXTMEM_STORE_DONE:
                    mCurrentState.handleStoreDone(this, arg1, object);
                    break;
                case EV_AF_DONE:
                    mCurrentState.handleAutoFocusDone(this, arg1, object);
                    break;
                case EV_CAMERA_ERROR:
                    mCurrentState.handleCameraError(this, arg1, object);
                    break;
                case EV_VIDEO_PROGRESS:
                    mCurrentState.handleVideoProgress(this, arg1, object);
                    break;
                case EV_VIDEO_INFO:
                    mCurrentState.handleVideoInfo(this, arg1, object);
                    break;
                case EV_VIDEO_ERROR:
                    // EV_VIDEO_ERROR is routed to handleCameraError.
                    mCurrentState.handleCameraError(this, arg1, object);
                    break;
                case EV_SCENE_CHANGE:
                    mCurrentState.handleSceneChange(this, arg1, object);
                    break;
                case EV_CHANGE_ORIENTATION:
                    mCurrentState.handleChangeOrientation(this, arg1, object);
                    break;
                case EV_FACE_DETECT:
                    mCurrentState.handleFaceDetect(this, arg1, object);
                    break;
                case EV_FACE_DETECT_TIMEOUT:
                    mCurrentState.handleFaceDetectTimeout(this, arg1, object);
                    break;
                case EV_FACE_DETECT_TIMER_START:
                    mCurrentState.handleFaceDetectTimerStart(this, arg1, object);
                    break;
                case EV_FACE_DETECT_ERROR:
                    mCurrentState.handleFaceDetectError(this, arg1, object);
                    break;

                    // ====================================================================
                    // Keys
                    // ====================================================================

                case EV_KEY_CAPTURE:
                    mCurrentState.handleKeyCapture(this, arg1, object);
                    break;
                case EV_KEY_CAPTURE_TOUCH:
                    mCurrentState.handleKeyCaptureTouch(this, arg1, object);
                    break;
                case EV_KEY_AUTOFOCUS:
                    mCurrentState.handleKeyAutoFocus(this, arg1, object);
                    break;
                case EV_KEY_AUTOFOCUS_CANCEL:
                    mCurrentState.handleKeyAutoFocusCancel(this, arg1, object);
                    break;
                case EV_KEY_ZOOM_IN:
                    mCurrentState.handleKeyZoomIn(this, arg1, object);
                    break;
                case EV_KEY_ZOOM_OUT:
                    mCurrentState.handleKeyZoomOut(this, arg1, object);
                    break;
                case EV_KEY_ZOOM_STOP:
                    mCurrentState.handleKeyZoom(this, arg1, object);
                    break;
                case EV_KEY_PREPARE_ICON:
                    mCurrentState.handlePrepareIcon(this, arg1, object);
                    break;

                case EV_KEY_RESUME_GEOTAG_DIALOG:
                    mCurrentState.handleResumeGeoTagDialog(this, arg1, object);
                    break;

                case EV_PAUSE_CONTROLLER:
                    mCurrentState.handlePauseController(this, arg1, object);
                    break;
                case EV_RESUME_CONTROLLER:
                    mCurrentState.handleResumeController(this, arg1, object);
                    break;
                case EV_SETUP_CONTROLLER:
                    mCurrentState.handleSetupController(this, arg1, object);
                    break;
                case EV_EXTERNAL_MEMORY_ERROR:
                    mCurrentState.handleExternalMemoryError(this, arg1, object);
                    break;
                case EV_MEMORY_MOUNTED:
                    mCurrentState.handleExternalMemoryInsert(this, arg1, object);
                    break;
                case EV_SELF_TIMER_START:
                    mCurrentState.handleSelfTimerStart(this, arg1, object);
                    break;
                case EV_SELF_TIMER_STEP:
                    mCurrentState.handleSelfTimerCountDown(this, arg1, object);
                    break;
                case EV_SELF_TIMER_TIMEOUT:
                    mCurrentState.handleSelfTimerTimeOut(this, arg1, object);
                    break;
                case EV_SELF_TIMER_CAPTURE:
                    mCurrentState.handleSelfTimerCapture(this, arg1, object);
                    break;
                case EV_SELF_TIMER_CANCEL:
                    // Self Timer cancel is handled as a back key.
                    mCurrentState.handleKeyBack(this, arg1, object);
                    break;
                case EV_ABORT:
                    mCurrentState.handleAborting(this, arg1, object);
                    break;
                case EV_PHONE_RINGING:
                    mCurrentState.handlePhoneRinging(this, arg1, object);
                    break;
                case EV_PHONE_OFFHOOK:
                    mCurrentState.handlePhoneOffHook(this, arg1, object);
                    break;
                case EV_LOW_BATTERY:
                    mCurrentState.handleLowBattery(this, arg1, object);
                    break;
                case EV_FOCUS_POSITION_CHANGED:
                    mCurrentState.handleFocusPositionChanged(this, arg1, object);
                    break;
                case EV_TOUCH_CHANGE_FOCUS_FACE:
                    mCurrentState.handleFocusedFaceChange(this, arg1, object);
                    break;
            }
        }

        /**
         * Check whether a shutter-event is posted.
         * @return true shutter-event is posted.
         */
        public synchronized boolean hasShutterEvent() {
            // Only events still queued are checked. Rapid and emergency events never enter the
            // queue, and dispatched events are already removed.
            for (Iterator<EventData> iterator = mEventQueue.iterator(); iterator.hasNext();) {
                EventData eventData = iterator.next();
                // The AF key counts as a shutter event here, together with both capture events.
                if (eventData.mEventId == EV_KEY_CAPTURE
                        || eventData.mEventId == EV_KEY_AUTOFOCUS
                        || eventData.mEventId == EV_KEY_CAPTURE_TOUCH) {
                    // Returns on the first match; the queue is not changed.
                    return true;
                }
            }

            // False also when the queue is empty.
            return false;
        }

        /**
         * Event data.
         */
        private static class EventData {
            /**
             * The fields are written only by sendEvent before the event is offered and are read on
             * the UI thread.
             */
            public int mEventId;
            public int mArg1;
            public Object mArg2;
            /**
             * Null means the event may run in any state.
             */
            public Class<? extends CapturerState> mExpectedState;

            @Override
            public String toString() {
                // The result labels the performance measurement in run().
                StringBuffer buffer = new StringBuffer();
                {
                    buffer.append("Event Data[");
                    buffer.append("Event=");
                    buffer.append(Integer.toString(mEventId));
                    buffer.append("; Arg1=");
                    buffer.append(Integer.toString(mArg1));

                    // Arg2 is omitted when null.
                    if (mArg2 != null) {
                        buffer.append("; ");
                        buffer.append("Arg2=");
                        buffer.append(mArg2.toString());
                    }
                    // Omitted when the event can run in any state.
                    if (mExpectedState != null) {
                        buffer.append("; ");
                        buffer.append("mExpectedState=");
                        // getCanonicalName() is null for anonymous or local classes. StringBuffer
                        // then appends the text "null".
                        buffer.append(mExpectedState.getCanonicalName());
                    }
                    buffer.append("]");
                }

                // Example output: "Event Data[Event=48; Arg1=0]" for EV_KEY_CAPTURE (0x30) with no
                // Arg2 and no expected state.
                return buffer.toString();
            }

            /**
             * Get whether event data is runnable.
             * @param currentState current state.
             * @return true the event is runnable.
             */
            public boolean isRunnable(Class<? extends CapturerState> currentState) {
                // With no expected state, the event runs in whatever state is current.
                if (mExpectedState == null) {
                    return true;
                } else {
                    // Exact class identity, not instanceof: an event expecting a base state class
                    // never runs while the current state is a subclass of it.
                    return (mExpectedState == currentState ? true : false);
                }
            }
        }
    }

    /**
     * Surface is changed.
     * @param holder is the surface holder
     * @param format is the pixel format of the surface
     * @param width is the width of the surface
     * @param height is the height of the surface
     */
    void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

    /**
     * Surface is destroyed.
     * @param holder is the surface holder
     * @param forceFinishCapturer true : close operation, false: sleep operation.
     */
    void surfaceDestroyed(SurfaceHolder holder, boolean forceFinishCapturer);

    /**
     * Capturer release.
     */
    void release();

    /**
     * Shutter clicked.
     */
    void capture();

    /**
     * EV_KEY_AUTOFOCUS.
     * @param focusingFaceRect focusing face rect or null.
     */
    void autofocus(Rect focusingFaceRect);

    /**
     * EV_KEY_AUTOFOCUS_CANCEL
     */
    void cancelAutoFocus();

    /**
     * Start zoom in
     */
    void startZoomIn();

    /**
     * Start zoom out
     */
    void startZoomOut();

    /**
     * Stop zoomming
     */
    void stopZoom();

    /**
     * Self Timer is start/ waiting for the timeout/ count down count and
     * capture/ cancel
     */
    void startSelftimer();

    /**
     * Cancel the self timer
     */
    void cancelSelftimer();
}
