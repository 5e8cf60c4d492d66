/*
 * Drives still-photo capture as a state machine: public request methods and camera driver
 * callbacks become events posted to mCapturer, and the current CapturerState subclass decides what
 * each event does. A typical shot runs ViewFinder, AfSearch, AfDone, Capture, Store and back to
 * ViewFinder. SelfTimerWait is inserted for the self timer, and Warning, Error and Pause cover
 * memory errors, camera errors and pausing. Settings reach CameraDevice either directly or through
 * one Camera.Parameters object that applyAllCameraSettings fills and hands over. Fields such as
 * mFocusMode, mCurrentOrientation, mLastTakenState and mOnCountDown are shared between the
 * handlers and the touch, face, zoom and picture callbacks. Several handlers set the next state
 * before starting the camera action, so the result event reaches that state.
 */
package com.sonyericsson.android.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.MeasurePerformance2;
import com.sonyericsson.android.camera.view.CameraWindow;
import com.sonyericsson.cameraextension.CameraExtension;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Iterator;

/**
 * Implementation of camera controller.
 *
 */
public class CameraController extends BaseController implements View.OnTouchListener, Capturer,
        ImageManager.StoreDataCallback, ExtendedActivity.OrientationListener,
        ExtendedActivity.OrientationListenerFromSensor {

    private static final String TAG = "CameraController";
    /**
     * Values carried as the cmd of AF result event EV_AF_DONE.
     */
    public static final int AF_SUCCESS = 0;
    public static final int AF_FAILED = 1;
    public static final int AF_STOP = 2;

    /**
     * Delay in milliseconds before a postponed EV_KEY_PREPARE_ICON is posted again by
     * handlePrepareIcon.
     */
    private static final int DELAY_TIME = 500;

    /**
     * Auto-focus lock flags, read by index as AE lock, AWB lock and AF lock in that order. This
     * set locks all three, and doAutoFocus uses it for every focus mode except INFINITY.
     */
    private static final boolean[] AF_ALLLOCK = {
            true, true, true
    };

    /**
     * AE and AWB locked with the AF lock flag false; doAutoFocus picks this set when mFocusMode is
     * INFINITY.
     */
    private static final boolean[] AF_AEAWBLOCK = {
            true, true, false
    };

    /**
     * Only the AF lock flag is set; doAutoFocusDetectedFace always uses this set, leaving exposure
     * and white balance unlocked.
     */
    private static final boolean[] AF_AFLOCK = {
            false, false, true
    };

    /**
     * Countdown for the user self timer. It is replaced on each start and set to null on cancel or
     * when the capture step begins, so a non-null value means a countdown may still be running.
     */
    private SelfTimer mSelfTimer = null;
    private long mShutterPressTime;
    /**
     * Short timer restarted on each shutter callback; its handler hides the take-picture feedback
     * view when the timer reports message 1 or 2.
     */
    private SelfTimer mTakePictureFeedbackViewTimer = null;

    /**
     * Guards the cancel-then-send pair in onChangedLandscape and onChangedPortrait.
     */
    protected Object mSurcaceChangedLock;

    /**
     * Two separate AutoFocusCallback instances: this one for ordinary AF and the next one for
     * face-triggered AF. Both report through EV_AF_DONE in the same way.
     */
    private CameraExtension.AutoFocusCallback mAutoFocusCallback;
    private CameraExtension.AutoFocusCallback mAutoFocusCallbackDetectedFace;
    private ShutterCallback mShutterCallback;
    private RawPictureCallback mRawPictureCallback;
    private JpegPictureCallback mJpegPictureCallback;
    private CameraExtension.SceneRecognitionCallback mSceneRecogCallback;
    private SelfTimerHandler mSelfTimerHandler;
    private AutoZoomCallback mAutoZoomCallback;
    private TakePictureFeedbackViewHandler mTakePictureFeedbackViewHandler;
    /**
     * Status of the shot in flight. doCapture sets it just before takePicture, and
     * doGetCompressedData takes and clears it, so each JPEG is paired with the status of the call
     * that produced it.
     */
    private TakenStatus mLastTakenState;

    // 2: landscape, 1: portrait
    private int mCurrentOrientation = 2;

    /**
     * False while the view setup is postponed because a shutter event was pending at the first
     * surface change. handlePrepareIcon finishes the setup once and then sets it true, after which
     * further EV_KEY_PREPARE_ICON events do nothing.
     */
    private boolean mIsFinishPreparing = false;

    /**
     * Constructor.
     * @param context Activity context.
     * @param devc    Camera device control.
     * @param window  View.
     */
    public CameraController(Context context, CameraDevice devc, CameraWindow window) {
        // Builds every callback and handler up front, so the same instances are reused for every
        // shot. The capture context starts in Inactive, which adds no handlers of its own;
        // setInitState later moves it to Idle.
        super(context, window, devc);
        mSurcaceChangedLock = new Object();
        mCapturer = new CameraCaptureContext((Activity) mContext, new Inactive());
        mAutoFocusCallback = new AutoFocusCallback();
        mAutoFocusCallbackDetectedFace = new AutoFocusCallback();
        mShutterCallback = new ShutterCallback();
        mRawPictureCallback = new RawPictureCallback();
        mJpegPictureCallback = new JpegPictureCallback();
        mSceneRecogCallback = new SceneRecognitionCallback();
        mSelfTimerHandler = new SelfTimerHandler();
        mFaceDetectionCallback = new FaceDetectionCallback();
        mAutoZoomCallback = new AutoZoomCallback();
        mTakePictureFeedbackViewHandler = new TakePictureFeedbackViewHandler();
        mLastTakenState = null;
    }

    /**
     * The zoom listener reference is dropped before the base release runs.
     */
    @Override
    public void release() {
        mAutoZoomCallback = null;
        super.release();
    }

    /**
     * The base class handles the surface first. The event carrying the holder is queued only for a
     * non-null holder, and the current state then attaches the holder as the preview display and
     * starts preview.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        if (holder != null) {
            mCapturer.sendEvent(Capturer.EV_SURFACE_CHANGED, 0, holder);
        }
    }

    /**
     * An emergency destroy goes through sendEmergencyEvent with a new Object as data, while the
     * normal path queues EV_SURFACE_DESTORY with null data.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder, boolean isEmergency) {
        if (isEmergency) {
            Object dummy = new Object();
            mCapturer.sendEmergencyEvent(Capturer.EV_SURFACE_DESTORY, 0, dummy);
        } else {
            mCapturer.sendEvent(Capturer.EV_SURFACE_DESTORY, 0, null);
        }
    }

    /**
     * Resizes the preview view and the device to the current preview and picture sizes, then
     * recomputes the maximum zoom step and resets zoom to step 0. Only on the first call after
     * opening is the activity's orientation read into mCurrentOrientation and pushed to the
     * device. restartPreview and Warning pass false and keep the current orientation.
     */
    private void setupCameraPreview(boolean isFirst) {
        mCameraWindow.changePreviewSize(mPreviewW, mPreviewH);

        int tmp_orientation = mCurrentOrientation;
        if (isFirst) {
            mCurrentOrientation = ((CameraActivity) mContext).getOrientation();
            mCameraDevice.setOrientation(mCurrentOrientation);
        }
        mCameraDevice.changeSize(true, mPreviewW, mPreviewH, mPictureW, mPictureH);
        setMaxZoomStep();
        initZoom();
    }

    /**
     * Execute auto focus.
     *
     * @throws IOException Camera auto focus failed.
     */
    public void doAutoFocus() throws IOException {
        boolean isAeLock = true;
        boolean isAwbLock = true;
        boolean isAfLock = true;

        // INFINITY focus uses AF_AEAWBLOCK; every other mode, including MULTI and TOUCH_FOCUS,
        // locks all three.
        if (mFocusMode.equals("INFINITY")) {
            isAeLock = AF_AEAWBLOCK[0];
            isAwbLock = AF_AEAWBLOCK[1];
            isAfLock = AF_AEAWBLOCK[2];
        } else {
            isAeLock = AF_ALLLOCK[0];
            isAwbLock = AF_ALLLOCK[1];
            isAfLock = AF_ALLLOCK[2];
        }
        startAutoFocus(isAeLock, isAwbLock, isAfLock, mAutoFocusCallback);
    }

    /**
     * Execute auto focus for detected face.
     *
     * @throws IOException Camera auto focus failed.
     */
    public void doAutoFocusDetectedFace() throws IOException {
        boolean isAeLock = true;
        boolean isAwbLock = true;
        boolean isAfLock = true;

        // Face-triggered focus locks only AF, whatever the focus mode.
        isAeLock = AF_AFLOCK[0];
        isAwbLock = AF_AFLOCK[1];
        isAfLock = AF_AFLOCK[2];

        startAutoFocus(isAeLock, isAwbLock, isAfLock, mAutoFocusCallbackDetectedFace);
    }

    /**
     * Start auto focus.
     *
     * @param isAeLock   Flag of exposure lock.
     * @param isAwbLock  Flag of white balance lock.
     * @param isAfLock   Flag of focus lock.
     * @param callback   AutoFocusCallback
     * @throws IOException Camera auto focus failed.
     */
    protected void startAutoFocus(boolean isAeLock, boolean isAwbLock, boolean isAfLock,
            CameraExtension.AutoFocusCallback callback) throws IOException {
        // Starts the AUTOFOCUS timing; AutoFocusCallback stops it when a non-null result arrives.
        MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.AUTOFOCUS, true);
        // Face detection callbacks are detached during AF, so no face result is handled while
        // focusing; ViewFinder's constructor and handleFaceDetect attach them again. Any exception
        // from the device start becomes a plain IOException, which the callers catch to fall back
        // to ViewFinder.
        mCameraDevice.setFaceDetectionCallback(null);
        try {
            mCameraDevice.startAutoFocus(callback, isAeLock, isAwbLock, isAfLock);
        } catch (Exception e) {
            throw new IOException();
        }
    }

    /**
     * Cancel auto focus.
     */
    public void doStopAf() {
        // Send a stop AF event. (fire & forget)
        mCameraDevice.stopAutoFocus();
        // AF_STOP as cmd makes AfSearch return to ViewFinder or Warning, and makes AfDone return
        // to ViewFinder.
        mCapturer.sendEvent(Capturer.EV_AF_DONE, AF_STOP, null);
    }

    /**
     * Plays shutter tone 0 on focus success except in INFINITY mode, then colours the AF
     * indicator. multiFocusState is the value the AF result carried, or 0 when it carried none.
     */
    private void doAfSuccessed(int multiFocusState, boolean isFromTouchFocus) {
        // Play AF success tone unless the focus mode is infinity
        if (!mFocusMode.equals("INFINITY")) {
            ((CameraActivity) mContext).getShutterToneGenerator().play(0);
        }
        mCameraWindow.setAfIndicatorColor(2, multiFocusState,
                isFromTouchFocus);
    }

    private void doAfFailed() {
        // Failed
        mCameraWindow.setAfIndicatorColor(3, 0, false);
    }

    /**
     * Takes the still picture. It gathers the per-shot data, computes the JPEG rotation and GPS
     * tags, writes them into the camera parameters, stores a TakenStatus and calls takePicture.
     * The shutter, raw and JPEG callbacks then post events that the Capture state consumes, so
     * callers set Capture before calling this.
     */
    private void doCapture() {

        MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.SHUTTER_TRANSITION, true);
        MeasurePerformance2.measureResource("Start take picture");

        // Stops any pending smile face-detect timeout, since the shot is being taken now.
        if (mFaceDetectTimer != null) {
            mFaceDetectTimer.cancel();
            mFaceDetectTimer = null;
        }

        CameraActivity activity = ((CameraActivity) mContext);

        // create picture data
        // The picture is stored later, so cache the data of this shot here
        long currentTime = System.currentTimeMillis();
        // The weak reference lets ImageManager report the store result without keeping the
        // controller reachable. Time, location and scene are read here, at the shutter press.
        WeakReference<ImageManager.StoreDataCallback> callback =
                new WeakReference<ImageManager.StoreDataCallback>(this);
        Location currentLocation = mImageManager.getCurrentLocation();
        int currentScene = mCurrentScene;

        // The default exif orientation degree
        // get current device orientaion(compass)
        int orientationDegree = activity.getLastOrientationDegree();
        // getLastOrientationDegree returns -1 when no sensor degree is known. The layout-derived
        // degree is tried next, and if that is -1 too, the layout-orientation branch below is
        // used.
        if (orientationDegree == -1) {
            // if this device has not device orientation(compass),
            // orientation is based on layout orientation
            orientationDegree = activity.getDeterminedLastOrientationDegree();
        }
        int orientation = 0;
        // 2: landscape, 1: portrait
        int thumbOrientation = 2;
        // Fallback without any degree: portrait layouts give a rotation of 90 and a portrait
        // thumbnail, and landscape layouts give 0 and a landscape thumbnail. Any other value keeps
        // 0 and landscape.
        if (orientationDegree == -1) {
            switch (activity.getLastLayoutOrientation()) {
            case Portrait:
            case ReversePortrait:
                thumbOrientation = 1;
                orientation = 90;
                break;
            case Landscape:
            case ReverseLandscape:
                thumbOrientation = 2;
                orientation = 0;
                break;
            default:
                break;
            }
        } else {
            // The device degree is shifted by 90 before normalizing, so a reading of 0 becomes 90.
            // If getNormalizedRotation then returns 90 or 270, the thumbnail is marked portrait
            // (1); 0 or 180 marks it landscape (2).
            orientationDegree += 90;
            orientationDegree %= 360;
            orientation = mImageManager.getNormalizedRotation(orientationDegree);
            if (orientation == 90
                    || orientation == 270) {
                thumbOrientation = 1;
            } else {
                thumbOrientation = 2;
            }
        }

        // convert the rotation to the orientation of the camera sensor
        Camera.CameraInfo info =
            CameraDevice.getStaticCameraInfo(activity.getControllerManager().getCameraId());
        // Rotation is rebased onto the sensor mounting angle from CameraInfo. Back camera with
        // info.orientation 90 and orientation 90 gives (90 + 90 - 90) % 360 = 90. Front camera
        // with info.orientation 270 and orientation 90 gives (270 + 90 + 90) % 360 = 90, mirrored
        // to (360 - 90) % 360 = 270.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (info.orientation + orientation + 90) % 360;
            orientation = (360 - orientation) % 360;
        } else {
            orientation = (info.orientation + orientation - 90) % 360;
        }
        CameraLogger.d(TAG, "ORIENTATION:setRotation:" + orientation);

        // When getParameters returns null, no rotation or GPS is written, and that null is what
        // setParametersSafe receives before takePicture.
        Camera.Parameters parameters = mCameraDevice.getParameters();
        if (parameters != null) {
            parameters.setRotation(orientation);

            // Old GPS tags are removed first, so a shot without a usable location never keeps
            // coordinates from an earlier shot.
            parameters.removeGpsData();
            if (currentLocation != null) {
                double latitude = currentLocation.getLatitude();
                double longitude = currentLocation.getLongitude();
                // A latitude and longitude both exactly 0 count as no fix, so no GPS tag at all is
                // written.
                if (latitude != 0 || longitude != 0) {
                    parameters.setGpsLatitude(latitude);
                    parameters.setGpsLongitude(longitude);

                    if (currentLocation.hasAltitude()) {
                        // Location reports altitude in meters, the unit the setter takes.
                        parameters.setGpsAltitude(currentLocation.getAltitude());
                    }

                    // Only a non-zero fix time is written; for example a Location time of 90,500
                    // ms becomes 90 seconds after integer division.
                    if (currentLocation.getTime() != 0) {
                        // The configuration interface accepts seconds in
                        // epoch time
                        long utcTimeSeconds = currentLocation.getTime() / 1000;
                        parameters.setGpsTimestamp(utcTimeSeconds);
                    }
                }
            }
        }

        // takes a picture
        mLastTakenState = new TakenStatus(currentTime, currentScene, thumbOrientation,
                orientation, orientationDegree, currentLocation, callback);

        // The TakenStatus above bundles time, scene, thumbnail orientation, JPEG rotation,
        // adjusted device degree, location and callback for doGetCompressedData to hand to
        // storePicture.
        MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.TAKE_PICTURE_START, true);
        mShutterPressTime = System.currentTimeMillis();
        // Parameters are applied before takePicture so the rotation and GPS tags take effect for
        // this shot.
        mCameraDevice.setParametersSafe(parameters);
        mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback, mJpegPictureCallback);

        // hide AF indicator
        mCameraWindow.hideAfIndicator();
        mCameraWindow.hideFaceRectangles();
        mCameraWindow.setNotificationMacro(false);
    }

    /**
     * Capture calls this only after both the raw and the JPEG events have arrived. The pending
     * status is taken and cleared first, so data is stored at most once per doCapture, and without
     * a pending status the JPEG is not stored. The window's doGetCompressedData supplies the
     * request id that onStoreComplete later passes back to the window.
     */
    private void doGetCompressedData(byte[] jpegData) {

        MeasurePerformance2.measureTime(
                CameraConfig.PerformanceIds.SAVING_TIME_PHOTO_EACH_SIZE, true, mPictureW + "x"
                        + mPictureH);
        TakenStatus taken_status = mLastTakenState;
        mLastTakenState = null;
        if (taken_status != null) {
            if (taken_status.requestID != 0) {
                // do nothing
            }
            taken_status.requestID = mCameraWindow.doGetCompressedData();

            // store Picture
            mImageManager.storePicture(jpegData, taken_status);
        }
    }

    /**
     * The raw bytes are not used; only the raw callback timings are recorded.
     */
    private void doGetRawData(Object raw_data) {
        MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.RAW_DATA_CALLBACK_START, true);
        MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.RAW_DATA_CALLBACK_END, true);
    }

    /**
     * Shows the self timer view, replaces any running countdown and starts a new one when the
     * configured time is positive. With a time of 0 or less, only the view is shown.
     */
    private void doSelfTimerStart() {
        mCameraWindow.showSelftimerView();

        if (mSelfTimer != null) {
            mSelfTimer.cancel();
            mSelfTimer = null;
        }

        int maxtime = getSelfTimerTime(CameraConfigManager.CameraSettings.SELF_TIMER);
        // The countdown stops short of the configured time by the 200 ms capture delay that
        // handleSelfTimerTimeOut adds, plus CameraConfig.AF_DELAY_AVERAGE_TIME outside INFINITY
        // mode. For example, a 10000 ms timer in INFINITY mode runs 9800 ms with 250 ms ticks. A
        // 10000 ms timer plays tone 2, and any other length plays tone 1.
        if (maxtime > 0) {
            int tone =
                    maxtime == 10000
                            ? 2
                            : 1;

            // When FOCUSMODE=Infinity, there is no need for AF waiting.
            if (mFocusMode.equals("INFINITY")) {
                // Count down to 200 ms before the end.
                mSelfTimer = new SelfTimer(maxtime - 200,
                        250L, mSelfTimerHandler, "SelfTimer");
            } else {
                // Count down to 200 ms + AF_DELAY_AVERAGE_TIME before the end.
                mSelfTimer = new SelfTimer(maxtime - 200
                        - CameraConfig.AF_DELAY_AVERAGE_TIME, 250L,
                        mSelfTimerHandler, "SelfTimer");
            }
            ((CameraActivity) mContext).getShutterToneGenerator().play(tone);
            mSelfTimer.start();
        }
    }

    /**
     * Cancels a running countdown and stops its tone and blinking, picking tone 2 for a 10000 ms
     * timer and tone 1 otherwise to match doSelfTimerStart. The flash mode is then set from
     * settings again, torch when the photo light is on, even when no countdown was running.
     */
    private void doSelfTimerCancel() {

        if (mSelfTimer != null) {
            // Send a cancel Selftimer event. (fire & forget)
            mSelfTimer.cancel();
            int tone = 1;
            if (getSelfTimerTime(CameraConfigManager.CameraSettings.SELF_TIMER) == 10000) {
                tone = 2;
            }
            ((CameraActivity) mContext).getShutterToneGenerator().cancelPlayAndBlink(tone);
            mSelfTimer = null;
        }

        if (mConfigManager.get(CameraConfigManager.CameraSettings.PHOTO_LIGHT).equals("PHOTOLIGHT_ON")) {
            mCameraDevice.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            mCameraDevice.setFlashMode(mConfigManager.get(CameraConfigManager.CameraSettings.FLASH));
        }
    }

    /**
     * A face counts as smiling when its score reaches mSmileLevel; an equal score passes.
     */
    private boolean doCheckSmileLevel(CameraExtension.FaceDetectionResult.FaceData data) {
        if (data.smileScore >= mSmileLevel) {
            return true;
        } else {
            return false;
        }
    }

    private void doUpdateSmileScore(CameraExtension.FaceDetectionResult result) {
        mCameraWindow.updateSmileGauge(result);
    }

    private void doHideSmileGauge() {
        mCameraWindow.hideSmileGauge();
    }

    /**
     * Registers the callback, starts recognition and sends scene 0 through changeRecognizedScene.
     * Because setupSceneRecognitionDefaultSettings has just set mCurrentScene to -1, scene 0
     * differs and is shown at once.
     */
    private void startSceneRecogition() {
        mCameraDevice.setSceneRecognitionCallback(mSceneRecogCallback);
        mCameraDevice.startSceneRecognition();
        changeRecognizedScene(0, false);
    }

    /**
     * Same as startSceneRecogition, but the device also stores the recognition setting into param,
     * for the batch path in applyAllCameraSettings.
     */
    private void startSceneRecognitionToParameters(Camera.Parameters param) {
        mCameraDevice.setSceneRecognitionCallback(mSceneRecogCallback);
        mCameraDevice.startSceneRecognitionAndStoreParameters(param);
        changeRecognizedScene(0, false);
    }

    private void stopSceneRecogition() {
        mCameraDevice.stopSceneRecognition();
    }

    /**
     * Request Auto focus for Touch AF or Face detection. Send a request event
     * to the capturer.
     * @param rect Rect.
     */
    @Override
    public void autofocus(Rect rect) {

        // A null rect focuses without moving the focus position; ViewFinder.handleKeyAutoFocus
        // moves it only for a non-null rect.
        mCapturer.sendEvent(Capturer.EV_KEY_AUTOFOCUS, 0, rect);
    }

    /**
     * Request Auto AF Cancel. Send a request event to the capturer.
     */
    @Override
    public void cancelAutoFocus() {
        // Send a cancel AF request event. (fire & forget)
        mCapturer.sendEvent(Capturer.EV_KEY_AUTOFOCUS_CANCEL, 0, null);
    }

    /**
     * Request capture. Send a request event to the capturer.
     */
    @Override
    public void capture() {

        // These request methods only queue events. The state that is current when each event is
        // handled decides the effect; for example, EV_KEY_CAPTURE leads to a shot only in AfDone.
        mCapturer.sendEvent(Capturer.EV_KEY_CAPTURE, 0, null);
    }

    /**
     * Request selftimer start. Send a request event to the capturer.
     */
    @Override
    public void startSelftimer() {

        mCapturer
                .sendEvent(Capturer.EV_SELF_TIMER_START, 0, null);
    }

    /**
     * Request selftimer cancel. Send a request event to the capturer.
     */
    @Override
    public void cancelSelftimer() {

        mCapturer.sendEvent(Capturer.EV_SELF_TIMER_CANCEL, 0, null);
    }

    /**
     * Request zoom in. Send a request event to the capturer.
     */
    @Override
    public void startZoomIn() {

        mCapturer.sendEvent(Capturer.EV_KEY_ZOOM_IN, 0, null);
    }

    /**
     * Request zoom out. Send a request event to the capturer.
     */
    @Override
    public void startZoomOut() {

        mCapturer.sendEvent(Capturer.EV_KEY_ZOOM_OUT, 0, null);
    }

    /**
     * Stop zoom. Send a request event to the capturer.
     */
    @Override
    public void stopZoom() {

        mCapturer.sendEvent(Capturer.EV_KEY_ZOOM_STOP, 0, null);
    }

    /**
     * Set scene recognition.
     * @param enable False if stop scene recognition,
     * true otherwise.
     */
    public void setSceneRecognitionToParameters(boolean enable, Camera.Parameters param) {

        // Resets the scene state and informs the device before branching, so disabling also clears
        // the shown scene.
        setupSceneRecognitionDefaultSettings(enable);

        // Enabling writes FACE_DETECTION focus into param and starts recognition; disabling only
        // stops it.
        if (mIsSceneRecognition == true) {
            MeasurePerformance2.measureTime(
                    CameraConfig.PerformanceIds.SCENE_RECOGNITION, true);
            setFocusModeToParameters("FACE_DETECTION", param);
            startSceneRecognitionToParameters(param);
        } else {
            stopSceneRecogition();
        }
    }

    /**
     * Set scene recognition.
     * @param enable False if stop scene recognition,
     * true otherwise.
     */
    public void setSceneRecognition(boolean enable) {

        // Same as the parameters variant, but the focus mode goes straight to the device.
        setupSceneRecognitionDefaultSettings(enable);

        if (mIsSceneRecognition == true) {
            MeasurePerformance2.measureTime(
                    CameraConfig.PerformanceIds.SCENE_RECOGNITION, true);
            setFocusModeToDevice("FACE_DETECTION");
            startSceneRecogition();
        } else {
            stopSceneRecogition();
        }
    }

    /**
     * mCurrentScene of -1 with mIsMacroFocus false means no scene is known, and telling the view
     * -1 clears the scene notification.
     */
    private void setupSceneRecognitionDefaultSettings(boolean enable) {
        mIsSceneRecognition = enable;
        mCurrentScene = -1;
        mIsMacroFocus = false;

        // Inform native part that Scene Recognition is selected
        mCameraDevice.setSceneRecognition(enable);
        // Update view
        mCameraWindow.setNotificationScene(-1);
    }

    /**
     * Set smile detection.
     * @param enable False if stop smile detection,
     * true otherwise.
     */
    public void setSmileDetectionToParameters(boolean enable, Camera.Parameters param) {

        // The flag and the device are updated for both values. Only enabling changes the focus
        // mode, to FACE_DETECTION; disabling leaves the focus mode as it was.
        mIsSmileDetection = enable;
        mCameraDevice.setSmileDetection(enable);
        if (mIsSmileDetection == true) {
            setFocusModeToParameters("FACE_DETECTION", param);
        }
    }

    /**
     * Set smile detection.
     * @param enable False if stop smile detection,
     * true otherwise.
     */
    public void setSmileDetection(boolean enable) {

        mIsSmileDetection = enable;
        mCameraDevice.setSmileDetection(enable);
        if (mIsSmileDetection == true) {
            setFocusModeToDevice("FACE_DETECTION");
        }
    }

    /**
     * Applies restored settings in one pass. Each entry updates controller state and writes into a
     * single Camera.Parameters, which is then handed to CameraDevice with the whole map. When
     * getParameters returns null, nothing is applied, not even controller state. Entries are
     * visited in EnumMap key order, which is the declaration order of CameraSettings.
     */
    public void applyAllCameraSettings(
            EnumMap<CameraConfigManager.CameraSettings, String> restoredCameraSettings) {
        Iterator<CameraConfigManager.CameraSettings> itr = restoredCameraSettings.keySet().iterator();
        CameraConfigManager.CameraSettings key;
        String value;

        Camera.Parameters targetParam = mCameraDevice.getParameters();
        if (targetParam != null) {
            while (itr.hasNext()) {
                key = itr.next();
                value = restoredCameraSettings.get(key);

                applyCameraSettingInControllerLayer(key, value, targetParam);
            }
            mCameraDevice.applyAllCameraSettings(restoredCameraSettings, targetParam);
        }
    }

    /**
     * Keys without a case here are left to CameraDevice.applyAllCameraSettings. Every case writes
     * into targetParam, not to the device.
     */
    private void applyCameraSettingInControllerLayer(CameraConfigManager.CameraSettings key,
            String value, Camera.Parameters targetParam) {
        switch (key) {
        // Any value other than SCENE_RECOGNITION or SMILE_DETECTION leaves both flags false. For
        // example, SMILE_DETECTION enables smile detection with FACE_DETECTION focus, then calls
        // the scene setter with false, which stops scene recognition.
        case CAPTURING_MODE:
            boolean isScene = false;
            boolean isSmile = false;

            if (value.equals("NORMAL")) {
                // scene and smile are already false
            } else if (value.equals("SCENE_RECOGNITION")) {
                isScene = true;
            } else if (value.equals("SMILE_DETECTION")) {
                isSmile = true;
            }
            // Smile is set before scene, so with scene recognition on, its FACE_DETECTION focus
            // and recognition setup are written last.
            setSmileDetectionToParameters(isSmile, targetParam);
            setSceneRecognitionToParameters(isScene, targetParam);
            break;

        case SCENE:
            setSceneToParameters(value, targetParam);
            break;

        case FOCUS_MODE:
            setFocusMode(value, targetParam);
            break;

        case EXPOSURE_SETTING:
            setEvToParameters(value, targetParam);
            break;

        case PHOTOMETRY:
            setPhotometryToParameters(value, targetParam);
            break;

        case IMAGE_STABILIZER:
            // The stabilizer is on only for the exact value ON; the first argument is 1 in both
            // cases.
            if (value.equals("ON")) {
                setImageStabilizerToParameters(1, true, targetParam);
            } else {
                setImageStabilizerToParameters(1, false,
                        targetParam);
            }
            break;

        case WHITE_BALANCE:
            setWhiteBalanceToParameters(value, targetParam);
            break;

        // FLASH and PHOTO_LIGHT are written only when the config manager reports them selectable,
        // so an unselectable key leaves the flash mode in targetParam unchanged.
        case FLASH:
            if (mConfigManager.isSelectable(key)) {
                setFlashModeToParameters(value, targetParam);
            }
            break;

        // The photo light shares the flash parameter: PHOTOLIGHT_ON maps to torch and every other
        // value to flash off. Both keys write the same field, so when both are selectable, the one
        // later in key order wins.
        case PHOTO_LIGHT:
            if (mConfigManager.isSelectable(key)) {
                if (value.equals("PHOTOLIGHT_ON")) {
                    value = Camera.Parameters.FLASH_MODE_TORCH;
                } else {
                    value = Camera.Parameters.FLASH_MODE_OFF;
                }
                setFlashModeToParameters(value, targetParam);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Set scene mode.
     * @param scene Scene string.
     */
    public void setSceneToParameters(String scene, Camera.Parameters param) {

        // Scenes listed in isSceneRequiresFocusModeAuto force AUTO focus, and other scenes restore
        // the configured focus mode. The focus mode is written before the scene mode.
        if (isSceneRequiresFocusModeAuto(scene)) {
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else {
            setFocusModeToParameters(mConfigManager.get(CameraConfigManager.CameraSettings.FOCUS_MODE),
                    param);
        }
        param.setSceneMode(scene);
    }

    /**
     * Set scene mode.
     * @param scene Scene string.
     */
    public void setScene(String scene) {

        // Device variant of setSceneToParameters, using the same rule and order.
        if (isSceneRequiresFocusModeAuto(scene)) {
            mCameraDevice.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else {
            setFocusModeToDevice(mConfigManager.get(CameraConfigManager.CameraSettings.FOCUS_MODE));
        }
        mCameraDevice.setScene(scene);
    }

    /**
     * Check to see if scene requires focus mode auto
     * @param scene Scene string.
     * @return true if the scene requires focus mode auto, false otherwise.
     */
    private boolean isSceneRequiresFocusModeAuto(String scene) {
        // landscape, night and document need AUTO focus; the comparison is exact and
        // case-sensitive.
        if (scene.equals("landscape") || scene.equals("night")
                || scene.equals("document")) {
            return true;
        }
        return false;
    }

    /**
     * Set focus mode.
     * @param focusMode Focus mode string.
     */
    public void setFocusMode(String focusMode, Camera.Parameters param) {

        // mFocusMode is recorded before any check, because touch handling, AF locking and the self
        // timer read it even when the mode is not pushed to the device. The view and face
        // detection follow the requested mode in every case.
        mFocusMode = focusMode;
        if (isFocusModeSetToDevice()) {
            setFocusModeToParameters(focusMode, param);
        }

        setFocusModeToView(focusMode);
        setFaceDetectionToParameters(focusMode, param);
    }

    /**
     * Set focus mode.
     * @param focusMode Focus mode string.
     */
    public void setFocusMode(String focusMode) {

        // Same order as the parameters variant, applied to the device directly.
        mFocusMode = focusMode;
        if (isFocusModeSetToDevice()) {
            setFocusModeToDevice(focusMode);
        }
        setFocusModeToView(focusMode);
        setFaceDetection(focusMode);
    }

    /**
     * Check to see if the focus mode can be set for the device
     * @return true if the focus mode can be set to the device, false otherwise.
     */
    public boolean isFocusModeSetToDevice() {
        // True only in NORMAL capturing mode with a scene other than landscape or night. For
        // example, NORMAL with scene document gives true here, though setScene then forces AUTO.
        // Any other capturing mode gives false; scene recognition and smile detection set
        // FACE_DETECTION focus through their own setters.
        boolean setToDevice = false;

        if (mConfigManager.get(CameraConfigManager.CameraSettings.CAPTURING_MODE).equals("NORMAL")) {
            String scene = mConfigManager.get(CameraConfigManager.CameraSettings.SCENE);
            if (scene.equals("landscape") || scene.equals("night")) {
                setToDevice = false;
            } else {
                setToDevice = true;
            }
        }
        return setToDevice;
    }

    /**
     * Set Resolution.
     * @param picture_width  Picture width.
     * @param picture_height Picture height.
     * @param preview_width  Preview width.
     * @param preview_height Preview height.
     */
    @Override
    public void setResolution(int picture_width, int picture_height,
            int preview_width, int preview_height) {

        // After the base class stores the given sizes, the picture and preview rectangles are
        // rebuilt from the configured RESOLUTION setting through CameraConfig, not from the
        // arguments.
        super.setResolution(picture_width, picture_height, preview_width, preview_height);
        mPictureRect = new Rect(0, 0, CameraConfig.getPictureWidth(mConfigManager
                .get(CameraConfigManager.CameraSettings.RESOLUTION)), CameraConfig.getPictureHeight(mConfigManager
                .get(CameraConfigManager.CameraSettings.RESOLUTION)));
        mPreviewRect = new Rect(0, 0, CameraConfig.getPreviewWidth(mConfigManager
                .get(CameraConfigManager.CameraSettings.RESOLUTION)), CameraConfig.getPreviewHeight(mConfigManager
                .get(CameraConfigManager.CameraSettings.RESOLUTION)));
    }

    /**
     * Stops preview with the current face and scene flags, resizes without rereading orientation,
     * and starts again with the same flags.
     */
    public void restartPreview() {
        stopPreview(mIsFaceDetection, mIsSceneRecognition);
        setupCameraPreview(false);
        startPreview(mIsFaceDetection, mIsSceneRecognition);
    }

    /**
     * Execute start preview.
     * @param is_face_detection        True if face detection is to be started as
     *                                 well.
     * @param is_scene_recognition     True if scene recognition is to be started
     *                                 as well.
     */
    public void startPreview(boolean is_face_detection, boolean is_scene_recognition) {

        // Start Preview unless in portrait
        if (mCurrentOrientation != 1) {
            ((CameraActivity) mContext).stopRotationForSensor();
            // Skipped entirely when mCameraDevice is null. Device failures are logged and not
            // passed on, so callers cannot tell whether preview started; the AF and self timer
            // handlers check isPreviewing instead.
            if (mCameraDevice != null) {
                // send event to set scene text if scene recognition is running and preview has not started
                if (is_scene_recognition && !mCameraDevice.isPreviewing()) {
                    changeRecognizedScene(0, false);
                }
                try {
                    mCameraDevice.startPreview(is_face_detection, is_scene_recognition);
                } catch (Exception e) {
                    CameraLogger.e(TAG, "startPreview: failed.", e);
                }
            }
        }
    }

    /**
     * Execute stop preview.
     * @param is_face_detection       True if face detection is running.
     * @param is_scene_recognition    True if scene recognition is running.
    */
    public void stopPreview(boolean is_face_detection, boolean is_scene_recognition) {

        // Stop Preview
        if (mCameraDevice != null) {
            // A null device is ignored; the flags tell the device whether face detection and scene
            // recognition are running.
            mCameraDevice.stopPreview(is_face_detection, is_scene_recognition);
        }
    }

    /**
     * Execute change Configuration.
     * @param orientation  New orientation.
     */
    public void setOrientation(int orientation) {

        // Change Configuration
        if (mCameraDevice != null) {
            // Errors from the device are logged and swallowed.
            try {
                mCameraDevice.setOrientation(orientation);
            } catch (Exception e) {
                CameraLogger.e(TAG, "changeConfiguration: failed.", e);
            }
        }
    }

    /**
     * Execute initialize zoom.
     */
    @Override
    public void initZoom() {
        // go to minimum position
        int zoom_step_val = 0;
        // Puts zoom back to step 0 in settings, view and device. If zooming had changed the AF
        // mode and the configured focus mode is MULTI, the flag is cleared and the MULTI setting
        // is written again.
        mConfigManager.setZoomStep(CameraConfigManager.CameraSettings.ZOOM_STEP, zoom_step_val);

        mCameraWindow.initZoom();
        mCameraDevice.setZoom(zoom_step_val);

        String focusmode = mConfigManager.get(CameraConfigManager.CameraSettings.FOCUS_MODE);
        if (mZoomingAfModeChanged == true) {
            // zooming finished
            if (focusmode.equals("MULTI")) {
                mZoomingAfModeChanged = false;
                mConfigManager.set(CameraConfigManager.CameraSettings.FOCUS_MODE, focusmode);
            }
        }

        // Also lifts any key-down suppression left over from a zoom.
        mZoomContinued = false;
        ((CameraActivity) mContext).clearIgnoreOnKeyDownEventUntilZoomStop();
    }

    @Override
    protected void startAutoZoom(int value) {
        // Auto zoom starts only while preview is running; otherwise the request is dropped.
        if (mCameraDevice.isPreviewing()) {
            super.startAutoZoom(value);
        }
    }

    @Override
    protected void doZoomIn() {
        // Zooms all the way in by targeting mMaxZoomStep; when the device is already there, only
        // the zoom bar is refreshed and shown. A maximum step of 0 means the current resolution
        // cannot zoom, so a message is shown instead.
        if (mMaxZoomStep > 0) {
            if (mCameraDevice.getZoomStep() == mMaxZoomStep) {
                updateZoombar(mMaxZoomStep);
                mCameraWindow.showZoombar(mIsRecording);
            } else {
                startAutoZoom(mMaxZoomStep);
            }
        } else {
            showZoomMessage(R.string.cam_strings_zoom_unavailable_resolution_txt);
        }
    }

    @Override
    protected void doZoomOut() {
        // Mirror of doZoomIn, targeting step 0.
        if (mMaxZoomStep > 0) {
            if (mCameraDevice.getZoomStep() == 0) {
                updateZoombar(0);
                mCameraWindow.showZoombar(mIsRecording);
            } else {
                startAutoZoom(0);
            }
        } else {
            showZoomMessage(R.string.cam_strings_zoom_unavailable_resolution_txt);
        }
    }

    @Override
    protected void doStopZoom() {
        // The device is told to stop only while a smooth zoom is marked as running; the zoom bar
        // is hidden in every case.
        if (mZoomContinued) {
            mCameraDevice.stopSmoothZoom();
        }
        mCameraWindow.hideZoombar(mIsRecording);
    }

    @Override
    protected void doZoomProgress(int value, boolean stopped) {

        // Driven by EV_ZOOM_PROGRESS from AutoZoomCallback. The bar follows every step. At the
        // final step the zoom flag is cleared, touch handling restored and key-down suppression
        // lifted. Arriving back at step 0 in MULTI mode, after zooming had changed AF, restores
        // multi-area AF.
        updateZoombar(value);
        if (stopped) {
            mZoomContinued = false;

            setTouchAreaListener();
            if (value == 0) {
                if (mFocusMode.equals("MULTI") && mZoomingAfModeChanged) {
                    mZoomingAfModeChanged = false;
                    setAfMulti();
                }

            }
            ((CameraActivity) mContext).clearIgnoreOnKeyDownEventUntilZoomStop();

        }
    }

    @Override
    public void onError(int error, Camera camera) {

        // Camera errors become EV_CAMERA_ERROR with the error code as cmd; CameraCapturerState
        // turns that into the Error state, whose message depends on the code.
        mCapturer.sendEvent(Capturer.EV_CAMERA_ERROR, error, camera);
    }

    @Override
    public void onExternalMemoryError(int error) {
        mCapturer.sendEvent(Capturer.EV_EXTERNAL_MEMORY_ERROR, error, null);
    }

    @Override
    public void onMemoryMounted() {
        mCapturer.sendEvent(Capturer.EV_MEMORY_MOUNTED, 0, null);
    }

    @Override
    public void onAddContent(int result) {
        // A result of 0 counts as success and anything else as failure.
        boolean isSuccess = (result == 0) ? true : false;
        if (mCameraWindow != null) {
            mCameraWindow.onAddContent(isSuccess);
        }
    }

    /**
     * Callback method that will be called when an StoreDataTask is completed
     *
     * @param taken_status Saved Contents status
     * @param store_result Contents save result
     * @param new_contentpath Contents file path
     * @param new_contenturi Contents URI
     */
    @Override
    public void onStoreComplete(TakenStatus taken_status, int store_result,
            String new_contentpath, Uri new_contenturi) {

        // The window is notified only when a URI exists. The auto-off timer, timing, result
        // message and EV_EXTMEM_STORE_DONE run for every result.
        if (new_contenturi != null) {
            if (mCameraWindow != null) {
                boolean isSuccess = (store_result == 0) ? true : false;
                mCameraWindow.onStoreComplete(taken_status.requestID, isSuccess,
                        new_contenturi, "image/jpeg",
                        taken_status.orientation);
            }
        }

        ((CameraActivity) mContext).enableAutoOffTimer();

        MeasurePerformance2.measureTime(
                CameraConfig.PerformanceIds.SAVING_TIME_PHOTO_EACH_SIZE,
                false);

        showStoreResult(store_result);

        Object[] value =  new Object[] { store_result, new_contentpath, new_contenturi};
        // The result, path and URI go to the capturer as an Object array in that order.
        mCapturer.sendRapidEvent(Capturer.EV_EXTMEM_STORE_DONE, 0, value);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion_event) {
        // Returns true, consuming the touch, when touch capture is on or the focus mode is
        // TOUCH_FOCUS, even for events it then ignores. Events in the first 1000 ms after the
        // activity was created are not acted on.
        boolean ex_value = false;

        if (mIsTouchCapturing) {
            ex_value = true;
        }

        if (mFocusMode.equals("TOUCH_FOCUS")) {
            ex_value = true;
        }

        if (((CameraActivity) mContext).getTimeSinceCreatedActivity() >= 1000L) {
            if (mIsTouchCapturing) {
                switch (motion_event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Case During Self Timer
                    if (mIsSelfTimer && mOnCountDown) {
                        ex_value = true;
                        break;
                    }

                    // Only TOUCH_FOCUS turns the tap into a focus rect; other modes request AF
                    // with null and keep the focus position.
                    Rect rect = null;
                    if (mFocusMode.equals("TOUCH_FOCUS")) {
                        rect = convertPositionToDevice((int) motion_event.getRawX(),
                                (int) motion_event.getRawY());
                    }
                    // call autofocus
                    autofocus(rect);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // On release, mOnCountDown (true in SelfTimerWait, AfSearch and AfDone) picks
                    // the path in self timer mode: counting down means capture now with the touch
                    // area detached, otherwise the tap starts the timer. Smile mode captures
                    // directly.
                    if (mIsSelfTimer) {
                        if (mOnCountDown) {
                            // Screen tap prohibition during Selftimer
                            mCameraWindow.setTouchAreaListener(null);
                            capture();
                        } else {
                            startSelftimer();
                        }
                    } else if (mIsSmileDetection) {
                        capture();
                    } else {
                        // Without self timer or smile detection, the tap release sends
                        // EV_KEY_CAPTURE_TOUCH.
                        mCapturer.sendEvent(Capturer.EV_KEY_CAPTURE_TOUCH, 0, null);
                    }
                    break;
                }

                // A cancelled gesture cancels the AF requested on ACTION_DOWN.
                case MotionEvent.ACTION_CANCEL: {
                        cancelAutoFocus();
                    break;
                }

                default:
                    break;
                }

            } else {
                switch (motion_event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Without touch capture, a touch only moves the focus position;
                        // EV_FOCUS_POSITION_CHANGED carries the device rect.
                        if (mFocusMode.equals("TOUCH_FOCUS")) {
                            Rect rect = convertPositionToDevice((int) motion_event.getRawX(),
                                    (int) motion_event.getRawY());
                            mCapturer.sendEvent(Capturer.EV_FOCUS_POSITION_CHANGED, 0,
                                    rect);
                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        }

        return ex_value;
    }

    /**
     * Executes when the state has changed to OFFHOOK.(incoming or dialing call)
     */
    @Override
    public void onOffHook() {
    }

    /**
     * Executes when new incoming call.
     */
    @Override
    public void onRinging() {
    }

    /**
     * Low battery is only queued; each state decides its effect, for example AfSearch and AfDone
     * stop AF.
     */
    @Override
    public void onBatteryLow() {
        mCapturer.sendEvent(Capturer.EV_LOW_BATTERY, 0, null);
    }

    @Override
    public void onChangedLandscape() {
        // Pending EV_CHANGE_ORIENTATION and EV_SURFACE_CHANGED events are dropped before the new
        // orientation is queued, so only the newest change is delivered. The lock keeps two
        // changes from interleaving their cancel and send.
        mCurrentOrientation = 2;
        synchronized (mSurcaceChangedLock) {
            mCapturer.cancel(Capturer.EV_CHANGE_ORIENTATION);
            mCapturer.cancel(Capturer.EV_SURFACE_CHANGED);
            mCapturer.sendRapidEvent(Capturer.EV_CHANGE_ORIENTATION, mCurrentOrientation,
                    null);
        }
    }

    /**
     * Same sequence as onChangedLandscape with portrait (1), which also makes startPreview skip
     * starting the preview.
     */
    @Override
    public void onChangedPortrait() {
        mCurrentOrientation = 1;
        synchronized (mSurcaceChangedLock) {
            mCapturer.cancel(Capturer.EV_CHANGE_ORIENTATION);
            mCapturer.cancel(Capturer.EV_SURFACE_CHANGED);
            mCapturer.sendRapidEvent(Capturer.EV_CHANGE_ORIENTATION, mCurrentOrientation,
                    null);
        }
    }

    @Override
    public void onChanged(CameraConfig.LayoutOrientation orient) {
        // A layout change stops any running smooth zoom directly, outside the event queue.
        if (mZoomContinued) {
            doStopZoom();
        }
    }

    @Override
    protected void setInitState() {
        // Idle's constructor runs here, enabling the back key and showing the idle view.
        mCapturer.setState(new Idle());
    }

    @Override
    public void switchCamera(int cameraId) {
        // Releases the current device before opening the new id; a failed open is only logged,
        // leaving the device released.
        if (mCameraDevice != null) {
            mCameraDevice.release();
            try {
                mCameraDevice.open(cameraId);
            } catch (CameraDevice.OpenCameraException e) {
                CameraLogger.e(TAG, "switchCamera: failed");
            }
        }
    }

    /**
     * Send a request of updating recognized scene. In addition if scene is
     * macro range
     * @param newScene Scene recognized by SR
     * @param isMacroRange If scene is macro range.
     */
    public void changeRecognizedScene(int newScene, boolean isMacroRange) {
        // The scene notification is updated only when the scene changes, but the macro flag is
        // applied every time. With recognition off, any call resets the scene to -1.
        if (mIsSceneRecognition) {
            if (mCurrentScene != newScene) {
                mCurrentScene = newScene;
                mCameraWindow.setNotificationScene(newScene);
            }
            mIsMacroFocus = isMacroRange;
            mCameraWindow.setNotificationMacro(isMacroRange);
        } else {
            mCurrentScene = -1;
            mCameraWindow.setNotificationScene(-1);
        }
    }

    /**
     * Inactive. Nothing to do here.
     *
     */
    private class Inactive extends Capturer.CapturerState {
    }

    /**
     * Idle state. Camera is opening.
     *
     */
    private class Idle extends CameraCapturerState {

        /**
         * Runs each time the state is created, so every entry into Idle re-enables the back key.
         */
        public Idle() {
            ((CameraActivity) mContext).enableBackKey();

            mCameraWindow.showIdleView(1);
        }

        @Override
        public void handleSetupController(Capturer.CapturerContext context, int cmd, Object data) {
            // Start set-up Camera
            super.handleSetupController(context, cmd, data);
            // Sets up the opened camera: listeners, then device-dependent setting ranges from the
            // cached parameters when available, then settings and preview size. With the window
            // already prepared, all settings are applied and the surface shown; otherwise only the
            // resolution is set again, and the rest waits for the first surface change.
            mCameraDevice.setPreviewMode(false);
            mCameraDevice.setZoomChangeListener(mAutoZoomCallback);

            setFaceListener();

            Camera.Parameters param = mCameraDevice.getLatestCachedParametersOfCurrentCamera();
            if (param != null) {
                mConfigManager.updateDeviceDependentSettingsValueMap(param);
            }

            // Setting values
            if (mCameraWindow.prepared()) {
                mConfigManager.updateLocationServiceAvailable();
                mConfigManager.setAllCameraSettings();
                mCameraWindow.showSurfaceView();
            } else {
                mConfigManager.set(CameraConfigManager.CameraSettings.RESOLUTION,
                        mConfigManager.get(CameraConfigManager.CameraSettings.RESOLUTION),
                        false);
            }
            // Camera opened. Setup preview.
            setupCameraPreview(true);

        }

        @Override
        public void handleSurfaceChanged(Capturer.CapturerContext context, int cmd, Object data) {

            // First surface after opening: attaches the holder, starts preview and prepares the
            // window. When a shutter event is already queued, the full view setup is postponed and
            // ViewFinder is created with isClearAllEvent false, so only wait events are cleared
            // and the queued shutter event survives.
            boolean isDelayToShowViewFinder = false;
            super.handleSurfaceChanged(context, cmd, data);
            try {
                mCameraDevice.setPreviewDisplay((SurfaceHolder) data);
            } catch (IOException e1) {
                CameraLogger.e(getClass().getName(),
                        "setPreviewDisplay failed and no error callback.");
                // can not send error message to controller

            }
            startPreview(mIsFaceDetection, mIsSceneRecognition);

            if (context.hasShutterEvent()) {
                isDelayToShowViewFinder = true;
            }

            // isPrepared is read before prepare() runs, so the checks further down see the window
            // as it was on entry.
            boolean isPrepared = mCameraWindow.prepared();
            if (!mCameraWindow.prepared()) {
                if (!isDelayToShowViewFinder) {
                    mIsFinishPreparing = true;
                    mCameraWindow.prepare();
                    mConfigManager.updateLocationServiceAvailable();
                    mConfigManager.setAllCameraSettings();
                    mCameraWindow.startFadeinAnimation();
                } else {
                    // Only device settings are applied now. View settings and the fade-in follow
                    // in handlePrepareIcon once EV_KEY_PREPARE_ICON is handled.
                    mIsFinishPreparing = false;
                    mConfigManager.setAllCameraDeviceSettings();
                }
            } else {
                mCameraWindow.doFadeinAndFadeoutDrawer();
            }

            // For example: no shutter event gives true, a full clear; a shutter event with an
            // unprepared window gives false, keeping queued events; a shutter event with an
            // already prepared window gives true again.
            boolean showViewFinder = !isDelayToShowViewFinder || isPrepared;
            context.setState(new ViewFinder(showViewFinder));

            CameraActivity nowActivity = ((CameraActivity) mContext);
            // Returning from the location settings screen reopens the geotag dialog through
            // ViewFinder's handler.
            if (nowActivity.getBackFromLocationSourceSettings()) {
                mCapturer.sendEvent(Capturer.EV_KEY_RESUME_GEOTAG_DIALOG,
                        0, null);
            }
            // The prepare request is posted through the state's Handler, so it is queued after
            // this handler returns and the state is ViewFinder. handlePrepareIcon posts it again
            // every DELAY_TIME ms while some other state is current.
            if (isDelayToShowViewFinder && !isPrepared) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCapturer.sendEvent(Capturer.EV_KEY_PREPARE_ICON, 0, null);
                    }
                });
            }
        }

        @Override
        public void handleChangeOrientation(Capturer.CapturerContext context, int cmd, Object data) {

            // Only resizes the preview while the window is unprepared; the device orientation is
            // not changed in Idle.
            if (!mCameraWindow.prepared()) {
                mCameraWindow.changePreviewSize(mPreviewW, mPreviewH);
            }
        }

        @Override
        public void handleExternalMemoryError(Capturer.CapturerContext context, int cmd,
                Object data) {
        }

        @Override
        public void handleSceneChange(Capturer.CapturerContext context, int cmd, Object data) {
        }

        @Override
        public void handleZoomProgress(Capturer.CapturerContext context, int cmd, Object data) {
           // ignore
        }

    }

    /**
     * Capture state. Processing picture data for saving.
     *
     */
    private class Capture extends CameraCapturerState {

        /**
         * Capture waits for both the raw and the JPEG events; each flag is set on arrival, and
         * checkGuardCondition decides when both are in.
         */
        private boolean isGotCompressedData = false;
        private boolean isGotRawData = false;

        @Override
        public void handleGetCompressedData(Capturer.CapturerContext context, int cmd, Object data) {

            isGotCompressedData = true;
            // The device orientation is set from mCurrentOrientation as soon as the JPEG arrives,
            // before the guard check.
            setOrientation(mCurrentOrientation);
            // The JPEG is stored only when the guard succeeds, and by then the state has already
            // moved to Store.
            if (checkGuardCondition(context)) {
                if (data != null) {
                    doGetCompressedData((byte[]) data);
                }
                MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.SHUTTER_TRANSITION,
                        false);
            }
        }

        @Override
        public void handleGetRawData(Capturer.CapturerContext context, int cmd, Object data) {

            doGetRawData(data);
            isGotRawData = true;
            if (checkGuardCondition(context)) {
                // do nothing
            }
        }

        /**
         * Check to see if both compressed and raw image data has been received
         * and update the state of the context
         *
         * @param context The state CameraContext
         * @return true if both compressed and raw image data are loaded
         */
        private boolean checkGuardCondition(Capturer.CapturerContext context) {
            boolean isFinished = false;

            // With both flags set, a store-done event addressed to Store is queued, the state
            // changes to Store and true is returned. JPEG without raw is reported as camera error
            // -2, which CameraCapturerState turns into Error. Raw alone does nothing yet, so the
            // raw event must be handled before the JPEG event.
            if (isGotCompressedData && isGotRawData) {
                context.sendEvent(Capturer.EV_EXTMEM_STORE_DONE,
                        0, null, Store.class);
                context.setState(new Store());
                isFinished = true;
            } else if (isGotCompressedData) {
                // got only CompressedData
                onError(-2, null);
            }

            return isFinished;
        }

        @Override
        public void handleAborting(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleAborting(context, cmd, data);
        }

        @Override
        public void handleSurfaceDestroyed(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleSurfaceDestroyed(context, cmd, data);
        }

    }

    /**
     * Store state. Waiting for the picture to be stored.
     *
     */
    private class Store extends CameraCapturerState {

        /**
         * Constructor. Restarts the preview.
         */
        public Store() {
            // Entering Store ends the shot: a stop-AF event is sent, and preview restarts without
            // face detection or scene recognition. The shutter animation backdrop is hidden, and
            // the auto-off timer is disabled until onStoreComplete enables it again.
            doStopAf();

            startPreview(false, false);
            mCameraWindow.hideShutterAnimeBack();
            ((CameraActivity) mContext).disableAutoOffTimer();
        }

        @Override
        public void handleStoreDone(Capturer.CapturerContext context, int cmd, Object data) {

            MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.HANDLE_STORE_DONE_START,
                    true);
            // The back key, disabled in onShutter, is re-enabled here, and the state returns to
            // ViewFinder, which updates the remaining count.
            super.handleStoreDone(context, cmd, data);

            ((CameraActivity) mContext).enableBackKey();
            context.setState(new ViewFinder());
        }

    }

    /**
     * State for pause.
     *
     */
    private class Pause extends CameraCapturerState {

        /**
         * Pause still attaches a new surface and starts preview, as ViewFinder does, but stays in
         * Pause.
         */
        @Override
        public void handleSurfaceChanged(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleSurfaceChanged(context, cmd, data);
            try {
                mCameraDevice.setPreviewDisplay((SurfaceHolder) data);
            } catch (IOException e1) {
                CameraLogger.e(getClass().getName(),
                        "setPreviewDisplay failed and no error callback.");
                // can not send error message to controller
            }
            startPreview(mIsFaceDetection, mIsSceneRecognition);
        }

        @Override
        public void handlePauseController(Capturer.CapturerContext context, int cmd, Object data) {
            // ignore
        }

        @Override
        public void handleResumeController(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleResumeController(context, cmd, data);


            CameraActivity activity = ((CameraActivity) mContext);
            // Nothing happens while returning from location source settings. Otherwise a running
            // preview is resumed with the same face and scene flags before moving to ViewFinder,
            // and a stopped one moves to ViewFinder and shows the surface.
            if (!activity.getBackFromLocationSourceSettings()) {
                if (mCameraDevice.isPreviewing()) {
                    mCameraDevice.resume(mIsFaceDetection, mIsSceneRecognition);
                    context.setState(new ViewFinder());
                } else {
                    context.setState(new ViewFinder());
                    mCameraWindow.showSurfaceView();
                }
            }

        }

        @Override
        public boolean isMenuAvailable() {
            return true;
        }

        @Override
        public boolean isSettingsAvailable() {
            return true;
        }

        @Override
        public boolean canOpenWindow() {
            return true;
        }

        @Override
        public void handleFaceDetect(Capturer.CapturerContext context, int cmd, Object data) {
            // ignore
        }

        @Override
        public void handleZoomProgress(Capturer.CapturerContext context, int cmd, Object data) {
            // Zoom steps while paused still update the bar and also reset the key state.
            super.handleZoomProgress(context, cmd, data);
            doResetKeyState();
        }

        @Override
        public void handleExternalMemoryError(Capturer.CapturerContext context, int cmd,
                Object data) {
            // ignore
        }
    }

    /**
     * State for error. View is trying to close now.
     *
     */
    private class Error extends Capturer.CapturerState {

        /**
         * Constructor. Shows the error message.
         * @param reason Reason of error.
         */
        public Error(int reason) {
            ((CameraActivity) mContext).enableBackKey();

            // Extends the plain CapturerState, so none of the shared camera handlers apply here.
            // Reason 100 shows the device-not-available message and every other reason the fatal
            // message, both through showErrorExit.
            if (reason == 100) {
                ((CameraActivity) mContext).getMessagePopup()
                        .showErrorExit(R.string.cam_strings_error_device_not_available_txt);
            } else {
                // fatal error
                ((CameraActivity) mContext).getMessagePopup()
                        .showErrorExit(R.string.cam_strings_error_fatal_txt);
            }
            doResetKeyState();
        }
    }

    /**
     * State for View Finder.
     *
     */
    private class ViewFinder extends CameraCapturerState {
        /**
         * The flag decides how much of the queue is dropped on entry: true clears every pending
         * event, and false clears only the wait events.
         */
        public ViewFinder(boolean isClearAllEvent) {
            constructorImpl(isClearAllEvent);
        }

        public ViewFinder() {
            constructorImpl(true);
        }

        public void constructorImpl(boolean isClearAllEvent) {

            MeasurePerformance2.measureTime(
                    CameraConfig.PerformanceIds.VIEWFINDER_CONSTRUCTOR, true);
            if (isClearAllEvent) {
                mCapturer.clear();
            } else {
                mCapturer.clearWaitEvent();
            }

            controlPhotoLight();
            // Re-attaches the face callback that startAutoFocus and FaceDetectionCallback detach,
            // so face results resume whenever the view finder is entered.
            if (mIsFaceDetection) {
                mCameraDevice.setFaceDetectionCallback(mFaceDetectionCallback);
            }
            if (mFocusMode != null) {
                if (mFocusMode.equals("TOUCH_FOCUS")) {
                    // A touch-focus position still at 0, 0 means none has been set, so focus goes
                    // to 50, 50 and the AF frame is reset.
                    if (mCameraWindow.getAfRectPosX() == 0
                            && mCameraWindow.getAfRectPosY() == 0) {
                        mCameraDevice.setFocusPosition(50, 50);// center
                        mCameraWindow.setAfMode(1, mPreviewW, mPreviewH,
                                null);
                    }
                }
            }
            setupDefaultView(1);

            ((CameraActivity) mContext).enableOrientation();
            MeasurePerformance2.measureTime(
                    CameraConfig.PerformanceIds.VIEWFINDER_CONSTRUCTOR, false);
            MeasurePerformance2.measureTime(
                    CameraConfig.PerformanceIds.STARTUP_TIME, false);
        }

        @Override
        public void handleAborting(Capturer.CapturerContext context, int cmd, Object data) {
            // Zoom is stopped and key suppression cleared before the common abort, which stops
            // preview and ends in Inactive.
            doStopZoom();
            ((CameraActivity) mContext).clearIgnoreOnKeyDownEventUntilZoomStop();
            super.handleAborting(context, cmd, data);
        }

        @Override
        public void handleSurfaceDestroyed(Capturer.CapturerContext context, int cmd, Object data) {
            doStopZoom();
            super.handleSurfaceDestroyed(context, cmd, data);
        }

        @Override
        public void handleSurfaceChanged(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleSurfaceChanged(context, cmd, data);
            try {
                mCameraDevice.setPreviewDisplay((SurfaceHolder) data);
            } catch (IOException e1) {
                CameraLogger.e(getClass().getName(),
                        "setPreviewDisplay failed and no error callback.");
                // can not send error message to controller
            }
            startPreview(mIsFaceDetection, mIsSceneRecognition);
        }

        @Override
        public boolean canChangeMode() {
            return true;
        }

        @Override
        public boolean canOpenWindow() {
            return true;
        }

        @Override
        public boolean isMenuAvailable() {
            // The menu is blocked while a smooth zoom is running.
            return (!mZoomContinued);
        }

        @Override
        public void handlePauseController(Capturer.CapturerContext context, int cmd, Object data) {
            super.handlePauseController(context, cmd, data);

            // data must be a Boolean error flag. On error, preview is stopped and the surface
            // hidden; otherwise the device is suspended with the current flags, which
            // Pause.handleResumeController later resumes.
            boolean isErrorOccured = (Boolean) data;
            if (isErrorOccured) {
                stopPreview(mIsFaceDetection, mIsSceneRecognition);
                mCameraWindow.hideSurfaceView();
            } else {
                mCameraDevice.suspend(mIsFaceDetection, mIsSceneRecognition);
            }

            doStopZoom();
            // Key state is reset only when no smooth zoom is still marked as running after
            // doStopZoom.
            if (!mZoomContinued) {
                doResetKeyState();
            }

            mCameraWindow.setTouchAreaListener(null);

            mCameraWindow.hideDefaultView(1);

            context.setState(new Pause());
        }

        @Override
        public void handleResumeGeoTagDialog(Capturer.CapturerContext context, int cmd, Object data) {
            mCameraWindow.openGeotagSettingsDialog();
        }

        @Override
        public void handleKeyAutoFocus(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyAutoFocus(context, cmd, data);


            // A non-null rect moves focus to its centre; for a rect of left 100, top 200, right
            // 300, bottom 400, the position becomes 200, 300.
            if (data != null) {
                Rect newrect = (Rect) data;
                doSetFocusPosition(newrect.centerX(), newrect.centerY());
                doSetAfMode(newrect);
            }

            // While the self timer is on, only the position is updated and no AF starts.
            if (!mIsSelfTimer) {
                try {
                    if (!mCameraDevice.isPreviewing()) {
                        throw new IOException("Preview has not started.");
                    }

                    mCameraWindow.showAutoFocusView();

                    // The state becomes AfSearch before AF starts, so the EV_AF_DONE result is
                    // handled there. If preview is not running or AF fails, the state goes back to
                    // ViewFinder only when it had already become AfSearch.
                    context.setState(new AfSearch());
                    doAutoFocus();
                } catch (IOException e) {
                    if (context.getState() instanceof AfSearch) {
                        context.setState(new ViewFinder());
                    }
                    doResetKeyState();
                    CameraLogger.e(getClass().getName(), "AF failed.", e);
                }
            }

        }

        @Override
        public void handleFocusPositionChanged(Capturer.CapturerContext context, int cmd,
                Object data) {
            super.handleFocusPositionChanged(context, cmd, data);


            if (data != null) {
                Rect newrect = (Rect) data;
                doSetFocusPosition(newrect.centerX(), newrect.centerY());
                doSetAfMode(newrect);
            }
        }

        @Override
        public void handleFaceDetectError(Capturer.CapturerContext context, int cmd, Object data) {

            super.handleFaceDetectError(context, cmd, data);
            // A face detection error restarts detection.
            mCameraDevice.stopFaceDetect();
            mCameraDevice.startFaceDetect();
        }

        @Override
        public void handleFaceDetect(Capturer.CapturerContext context, int cmd, Object data) {

            if (data instanceof CameraExtension.FaceDetectionResult) {
                CameraExtension.FaceDetectionResult result = (CameraExtension.FaceDetectionResult) data;
                doUpdateFaceDetectionResult(cmd, result, false);

                // Only cmd 0 with at least one face can trigger a smile shot. A zero face count in
                // smile mode sends EV_FACE_DETECT_TIMER_START, the event the callback also sends
                // while zooming.
                if (cmd == 0 && result.faceNum > 0) {
                    if (doCheckResults(result)) {
                        if (mFocusMode.equals("FACE_DETECTION")) {
                            if (mIsSmileDetection) {
                                if (mZoomContinued
                                        || (!mCameraDevice.isPreviewing())) {
                                    if (!mZoomContinued && !mCameraDevice.isPreviewing()) {
                                        CameraLogger.d(getClass().getName(), "Preview has not started.");
                                    }
                                } else {

                                    // A detected face ends the no-face timeout.
                                    if (mFaceDetectTimer != null) {
                                        mFaceDetectTimer.cancel();
                                        mFaceDetectTimer = null;
                                    }

                                    doUpdateSmileScore(result);
                                    // The face chosen by getIndexOfSelectedFace decides. A smile
                                    // sends an AF request with null, then a capture request;
                                    // ViewFinder moves to AfSearch on the AF event, and AfSearch
                                    // queues the capture for AfDone.
                                    int index = getIndexOfSelectedFace(result);
                                    if (doCheckSmileLevel(result.faceData[index])) {
                                        autofocus(null);
                                        capture();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (result.faceNum == 0) {
                        if (mFocusMode.equals("FACE_DETECTION")) {
                            if (mIsSmileDetection) {
                                mCapturer.sendEvent(Capturer.EV_FACE_DETECT_TIMER_START,
                                0, null);

                            }
                        }
                    }
                }
            }
            super.handleFaceDetect(context, cmd, data);
        }

        @Override
        public void handleFaceDetectTimerStart(Capturer.CapturerContext context, int cmd,
                Object data) {
            super.handleFaceDetectTimerStart(context, cmd, data);

            if (mFaceDetectTimer != null) {
                mFaceDetectTimer.cancel();
                mFaceDetectTimer = null;
            }

            // Smile mode without faces starts a 3000 ms timeout with 250 ms ticks, replacing any
            // earlier one; a detected face or EV_FACE_DETECT_TIMEOUT cancels it.
            mFaceDetectTimer = new SelfTimer(3000L,
                    250L, mFaceDetectTimerHandler, "FaceDetect");

            mFaceDetectTimer.start();
        }

        @Override
        public void handleFaceDetectTimeout(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleFaceDetectTimeout(context, cmd, data);

            if (mFaceDetectTimer != null) {
                mFaceDetectTimer.cancel();
                mFaceDetectTimer = null;
            }
        }

        @Override
        public void handleFocusedFaceChange(Capturer.CapturerContext context, int cmd, Object data) {
           super.handleFocusedFaceChange(context, cmd, data);

           if (data != null) {
               doChangeFocusedFace((int[]) data);
           }
        }

        @Override
        public void handleKeyZoomIn(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyZoomIn(context, cmd, data);
            doZoomIn();
        }

        @Override
        public void handleKeyZoomOut(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyZoomOut(context, cmd, data);
            doZoomOut();
        }

        @Override
        public void handleKeyZoom(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyZoom(context, cmd, data);
            doStopZoom();
        }

        @Override
        public void handleLowBattery(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleLowBattery(context, cmd, data);

            doStopZoom();
        }

        @Override
        public void handleChangeOrientation(Capturer.CapturerContext context, int cmd, Object data) {
            // Orientation is left alone while zooming. Otherwise the surface is hidden and preview
            // stopped before the device orientation changes, and the surface is then shown again;
            // the common in-place setOrientation is not used in this state.
            if (!mZoomContinued) {
                mCameraWindow.hideSurfaceView();
                stopPreview(mIsFaceDetection, mIsSceneRecognition);
                setOrientation(mCurrentOrientation);
                doStopZoom();
                mCameraWindow.showSurfaceView();
            }
        }

        @Override
        public void handleSelfTimerStart(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleSelfTimerStart(context, cmd, data);

            // The AF view is shown and the countdown started before moving to SelfTimerWait.
            mCameraWindow.showAutoFocusView();
            doSelfTimerStart();
            context.setState(new SelfTimerWait());
        }
    }

    /**
     * State for Self timer. Waiting for shutter OFF.
     *
     */
    private class SelfTimerWait extends CameraCapturerState {

        @Override
        public void handleSelfTimerCountDown(Capturer.CapturerContext context, int cmd,
                Object data) {

            super.handleSelfTimerCountDown(context, cmd, data);
            // The step value is shifted by the same amount doSelfTimerStart took off, so
            // remain_time counts toward the end of the full configured time. For example, in
            // INFINITY mode a step of 4800 becomes 5000.
            int remain_time = cmd;
            if (mFocusMode.equals("INFINITY")) {
                remain_time += 200;
            } else {
                remain_time += 200 + CameraConfig.AF_DELAY_AVERAGE_TIME;
            }

            // Find the first level that is not below the remaining time
            int level = 0;
            // level is the index of the first SELF_TIMER_LEVELS entry at or above remain_time; a
            // time above every entry is clamped to the last index.
            for (int i = 0; i < CameraConfig.SELF_TIMER_LEVELS.length; i++) {
                if (remain_time <= CameraConfig.SELF_TIMER_LEVELS[i]) {
                    break;
                }
                level++;
            }
            if (level >= CameraConfig.SELF_TIMER_LEVELS.length) {
                level = CameraConfig.SELF_TIMER_LEVELS.length - 1;
            }
            // Blink at the interval of the current level
            if (level == 0) {
                ((CameraActivity) mContext).getShutterToneGenerator().blink();
            } else {
                // Level 0 blinks on every step. Higher levels blink when the time past the lower
                // boundary is a multiple of that level's interval; for instance, with a lower
                // boundary of 3000 and an interval of 500, 3500 blinks and 3250 does not.
                int remain_time_in_each_sec = remain_time
                        - CameraConfig.SELF_TIMER_LEVELS[level - 1];
                if (remain_time_in_each_sec % CameraConfig.SELF_TIMER_INTERVALS[level] == 0) {
                    ((CameraActivity) mContext).getShutterToneGenerator().blink();
                }
            }
        }

        @Override
        public void handleSelfTimerTimeOut(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleSelfTimerTimeOut(context, cmd, data);

            // At time-out the flash mode is set from settings again, torch when the photo light is
            // on. Message 3 reaches mSelfTimerHandler 200 ms later and becomes
            // EV_SELF_TIMER_CAPTURE.
            if (mConfigManager.get(CameraConfigManager.CameraSettings.PHOTO_LIGHT)
                    .equals("PHOTOLIGHT_ON")) {
                mCameraDevice.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                mCameraDevice.setFlashMode(mConfigManager.get(CameraConfigManager.CameraSettings.FLASH));
            }
            // Request the self timer capture after a short delay.
            mSelfTimerHandler.sendEmptyMessageDelayed(3,
                    200L);
        }

        @Override
        public void handleSelfTimerCapture(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleSelfTimerCapture(context, cmd, data);

            try {
                if (!mCameraDevice.isPreviewing()) {
                    throw new IOException("Preview has not started.");
                }

                // The finished countdown is dropped without a cancel call.
                mSelfTimer = null;

                // As in ViewFinder, AfSearch is entered before AF so the result reaches it, and
                // the capture is queued for AfDone so it is taken once focus reports.
                context.setState(new AfSearch());
                doAutoFocus();
                mCapturer.sendEvent(Capturer.EV_KEY_CAPTURE,
                        0, null, AfDone.class);
            } catch (IOException e) {
                if (context.getState() instanceof AfSearch) {
                    context.setState(new ViewFinder());
                }
                // On failure a cancel request is queued and the key state reset.
                cancelSelftimer();
                doResetKeyState();
                CameraLogger.e(getClass().getName(), "AF failed.", e);
            }

        }

        @Override
        public void handleKeyBack(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyBack(context, cmd, data);

            // Cancel Selftimer
            doSelfTimerCancel();
            // The back key cancels the countdown, its tone and the flash override, then returns to
            // the view finder.
            context.setState(new ViewFinder());
        }

        @Override
        public void handleKeyAutoFocus(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyAutoFocus(context, cmd, data);

            try {
                if (!mCameraDevice.isPreviewing()) {
                    throw new IOException("Preview has not started.");
                }

                // A focus request during the countdown cancels the timer and focuses at once.
                doSelfTimerCancel();

                context.setState(new AfSearch());
                doAutoFocus();
            } catch (IOException e) {
                if (context.getState() instanceof AfSearch) {
                    context.setState(new ViewFinder());
                }
                cancelSelftimer();
                doResetKeyState();
                CameraLogger.e(getClass().getName(), "AF failed.", e);
            }

        }

        @Override
        public void handleKeyCapture(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyCapture(context, cmd, data);


            // A shutter press during the countdown becomes an AF request, which handleKeyAutoFocus
            // above turns into timer cancel plus AF. The capture queued for AfDone is then taken
            // right after focusing.
            autofocus(null);
            mCapturer.sendEvent(Capturer.EV_KEY_CAPTURE, 0,
                    null, AfDone.class);
        }

        @Override
        public void handleFaceDetect(Capturer.CapturerContext context, int cmd, Object data) {

            if (data instanceof CameraExtension.FaceDetectionResult) {
                doUpdateFaceDetectionResult(cmd, (CameraExtension.FaceDetectionResult) data, false);
            }
            super.handleFaceDetect(context, cmd, data);
        }

        @Override
        public void handleLowBattery(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleLowBattery(context, cmd, data);
        }
    }

    /**
     * State for AF. Waiting for shutter OFF. Shooting is prohibited.
     *
     */
    private class AfDone extends CameraCapturerState {

        @Override
        public void handleAutoFocusDone(Capturer.CapturerContext context, int cmd, Object data) {

            super.handleAutoFocusDone(context, cmd, data);

            // Only AF_STOP leaves AfDone, going to ViewFinder; otherwise the state waits for a
            // capture or a cancel.
            if (cmd == CameraController.AF_STOP) {
                context.setState(new ViewFinder());
            }
        }

        @Override
        public void handleKeyAutoFocusCancel(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyAutoFocusCancel(context, cmd, data);

            // Cancel stops AF and posts AF_STOP, which handleAutoFocusDone above turns into
            // ViewFinder.
            doStopAf();
        }

        @Override
        public void handleKeyCapture(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyCapture(context, cmd, data);

            // Touch input is detached before the shot, so taps during capture are ignored.
            mCameraWindow.setTouchAreaListener(null);

            // Capture becomes the state before doCapture, so the picture events reach it. The self
            // timer setting is reset after each shot, so a timer applies to one picture only.
            context.setState(new Capture());
            doCapture();
            // Reset selftimer setting
            mConfigManager.set(CameraConfigManager.CameraSettings.SELF_TIMER, "SELFTIMER_OFF");

        }

        @Override
        public void handleKeyCaptureTouch(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyCaptureTouch(context, cmd, data);

            mCameraWindow.setTouchAreaListener(null);
            // A touch-release capture is turned into a normal capture request, which
            // handleKeyCapture in this state then takes.
            capture();
        }

        @Override
        public void handleExternalMemoryError(Capturer.CapturerContext context, int cmd,
                Object data) {
            // A memory error while focused stops AF, and the resulting AF_STOP returns to
            // ViewFinder; the common handler's Warning is not entered from here.
            doStopAf();
        }

        @Override
        public void handleLowBattery(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleLowBattery(context, cmd, data);
            doStopAf();

        }
    }

    /**
     * State for AF. Waiting for shutter OFF. Shooting is prohibited.
     *
     */
    private class AfSearch extends CameraCapturerState {

        /**
         * When mCanceled is true, any AF result goes through backToViewFinder. mMemoryError holds
         * the code of the last memory error for Warning. mIsFullPressed records that a capture was
         * requested while focusing.
         */
        protected boolean mCanceled = false;
        protected int mMemoryError;
        private boolean mIsFullPressed = false;

        @Override
        public void handleKeyAutoFocusCancel(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyAutoFocusCancel(context, cmd, data);

            // Once the shutter has been fully pressed, cancel requests are ignored, so the queued
            // capture still happens.
            if (!mIsFullPressed) {
                doStopAf();
            }
        }

        @Override
        public void handleAutoFocusDone(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleAutoFocusDone(context, cmd, data);
            // Success and failure both lead to AfDone, with the indicator showing the result, and
            // any queued capture then fires there. AF_STOP leaves AF.
            if (mCanceled) {
                backToViewFinder(context);
            } else {
                if (cmd == AF_SUCCESS) {
                    // Null data on success counts as multi-focus state 0.
                    if (data == null) {
                        doAfSuccessed(0, false);
                    } else {
                        Integer multiState = (Integer) data;
                        doAfSuccessed(multiState.intValue(), false);
                    }
                    context.setState(new AfDone());
                } else if (cmd == AF_FAILED) {
                    doAfFailed();
                    context.setState(new AfDone());
                } else if (cmd == AF_STOP) {
                    backToViewFinder(context);
                }
            }
        }

        /**
         * A last external memory error of 0 means no error and leads to ViewFinder. Any other
         * value leads to Warning with mMemoryError, which is still 0 if no error event reached
         * this state.
         */
        protected void backToViewFinder(Capturer.CapturerContext context) {
            // memory error dialog
            if (mImageManager.getLastExternalMemoryError() == 0) {
                context.setState(new ViewFinder());
            } else {
                // memory error occur
                context.setState(new Warning(mMemoryError));
            }
            mCanceled = false;
        }

        @Override
        public void handleKeyCapture(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyCapture(context, cmd, data);

            // The capture event (EV_KEY_CAPTURE) is queued for AfDone, so the shot is taken only
            // after AF reports a result.
            mIsFullPressed = true;
            mCapturer.sendEvent(Capturer.EV_KEY_CAPTURE, 0,
                    null, AfDone.class);
        }

        @Override
        public void handleKeyCaptureTouch(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyCaptureTouch(context, cmd, data);

            mCameraWindow.setTouchAreaListener(null);
            capture();
        }

        @Override
        public void handleExternalMemoryError(Capturer.CapturerContext context, int cmd,
                Object data) {
            mMemoryError = cmd;
            // The error code is kept so backToViewFinder can show it. Without a full press, AF is
            // stopped and its AF_STOP result leads through backToViewFinder to Warning. With one,
            // Warning is shown at once.
            if (!mIsFullPressed) {
                doStopAf();
            } else {
                context.setState(new Warning(mMemoryError));
            }

        }

        @Override
        public void handleLowBattery(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleLowBattery(context, cmd, data);
            // Before a full press, low battery stops AF and returns through AF_STOP. After one, it
            // goes straight to ViewFinder, whose constructor clears the queued capture along with
            // every other event.
            if (!mIsFullPressed) {
                doStopAf();
            } else {
                context.setState(new ViewFinder());
            }

        }

        @Override
        public void handleAborting(Capturer.CapturerContext context, int cmd, Object data) {
            // Aborts and surface loss stop the running AF before the common handling.
            mCameraDevice.stopAutoFocus();
            super.handleAborting(context, cmd, data);
        }

        @Override
        public void handleSurfaceDestroyed(Capturer.CapturerContext context, int cmd, Object data) {
            mCameraDevice.stopAutoFocus();

            super.handleSurfaceDestroyed(context, cmd, data);
        }

        /**
         * Zoom, orientation and face events are ignored during the search, and the face callback
         * stays detached until ViewFinder attaches it again.
         */
        @Override
        public void handleZoomProgress(Capturer.CapturerContext context, int cmd, Object data) {
            // ignore
        }

        @Override
        public void handleChangeOrientation(Capturer.CapturerContext context, int cmd, Object data) {
            // ignore
        }

        @Override
        public void handleFaceDetect(Capturer.CapturerContext context, int cmd, Object data) {
            // ignore
        }
    }

    /**
     * State for Warning. The warning dialog to notification error.
     *
     */
    private class Warning extends ViewFinder {

        /**
         * Warning extends ViewFinder, so the ViewFinder constructor runs first, clearing every
         * queued event and setting up the view finder. Then, if preview has stopped, all settings
         * are reapplied and preview is set up and restarted.
         */
        public Warning(int reason) {
            ((CameraActivity) mContext).enableBackKey();

            if (!mCameraDevice.isPreviewing()) {
                // Setting values
                mConfigManager.setAllCameraSettings();

                setupCameraPreview(false);
                try {
                    mCameraDevice.setPreviewDisplay();
                } catch (IOException e1) {
                    CameraLogger.e(getClass().getName(),
                            "setPreviewDisplay failed and no error callback.");
                    // can not send error message to controller
                }
                startPreview(mIsFaceDetection, mIsSceneRecognition);
            }

            doResetKeyState();
            switch (reason) {
            default:
                break;
            }
        }

        @Override
        public void handleExternalMemoryInsert(Capturer.CapturerContext context, int cmd,
                Object data) {
            super.handleExternalMemoryInsert(context, cmd, data);

            // Inserting memory ends the warning.
            context.setState(new ViewFinder());

        }

        @Override
        public void handleExternalMemoryError(Capturer.CapturerContext context, int cmd,
                Object data) {
            // ignore
        }

        /**
         * Get raw data.
         * @param context Context.
         * @param cmd Command.
         * @param data Raw data.
         */
        @Override
        public void handleGetRawData(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleGetRawData(context, cmd, data);

            // Raw data arriving in Warning stops storing of the picture.
            mImageManager.stopStoringPicture();
        }

        @Override
        public void handleChangeOrientation(Capturer.CapturerContext context, int cmd, Object data) {
            if (!mZoomContinued) {
                mCameraDevice.setOrientation(mCurrentOrientation,
                        mCameraDevice.isPreviewing());
            }
        }

        @Override
        public void handleSelfTimerStart(Capturer.CapturerContext context, int cmd, Object data) {
            // ignore
        }

        @Override
        public void handleKeyAutoFocus(Capturer.CapturerContext context, int cmd, Object data) {
            // ignore
        }

        @Override
        public void handleKeyCapture(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleKeyCapture(context, cmd, data);
        }

        @Override
        public void handleFaceDetect(Capturer.CapturerContext context, int cmd, Object data) {
            // ignore
        }
    }

    /**
     * Common state handling of the camera controller.
     *
     */
    private class CameraCapturerState extends Capturer.CapturerState {

        /**
         * Each state object gets its own Handler, used to post and delay EV_KEY_PREPARE_ICON.
         */
        final Handler handler = new Handler();

        @Override
        public void handleAborting(Capturer.CapturerContext context, int cmd, Object data) {
            // Common abort: stops preview together with face and scene features, then passes
            // through Idle, whose constructor enables the back key and shows the idle view, and
            // ends in Inactive.
            super.handleAborting(context, cmd, data);
            stopPreview(true, true);
            context.setState(new Idle());
            context.setState(new Inactive());
        }

        @Override
        public void handleGetCompressedData(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleGetCompressedData(context, cmd, data);
        }

        @Override
        public void handleCameraError(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleCameraError(context, cmd, data);
            // The Error state keeps the error code as its reason.
            context.setState(new Error(cmd));
        }

        @Override
        public void handleExternalMemoryError(Capturer.CapturerContext context, int cmd,
                Object data) {
            super.handleExternalMemoryError(context, cmd, data);
            // Memory errors hide the shutter animation backdrop forcibly and show Warning with the
            // code.
            mCameraWindow.hideShutterAnimeBackForce();
            context.setState(new Warning(cmd));
        }

        @Override
        public void handleZoomProgress(Capturer.CapturerContext context, int cmd, Object data) {
            // Null data counts as not stopped.
            if (data == null) {
                doZoomProgress(cmd, false);
            } else {
                doZoomProgress(cmd, (Boolean) data);
            }
        }

        @Override
        public void handleFaceDetect(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleFaceDetect(context, cmd, data);
            // Re-attaches the face callback that FaceDetectionCallback removed after posting, so
            // one face result is handled at a time.
            mCameraDevice.setFaceDetectionCallback(mFaceDetectionCallback);
        }

        @Override
        public void handleSceneChange(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleSceneChange(context, cmd, data);
            // data must be the Boolean macro flag sent by SceneRecognitionCallback.
            changeRecognizedScene(cmd, (Boolean) data);
        }

        @Override
        public void handleChangeOrientation(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleChangeOrientation(context, cmd, data);
            // Changes orientation in place, telling the device whether preview is running; skipped
            // while zooming.
            if (!mZoomContinued) {
                mCameraDevice.setOrientation(mCurrentOrientation,
                        mCameraDevice.isPreviewing());
            }
        }

        @Override
        public void handleLowBattery(Capturer.CapturerContext context, int cmd, Object data) {
            super.handleLowBattery(context, cmd, data);
            doResetKeyState();
        }

        @Override
        public void handlePrepareIcon(Capturer.CapturerContext context, int cmd, Object data) {
            // Runs the postponed view setup once. While a state other than Idle or ViewFinder is
            // current, the request is posted again after DELAY_TIME ms.
            if (!mIsFinishPreparing) {
                if (!(context.getState() instanceof Idle)
                        && !(context.getState() instanceof ViewFinder)) {
                    // Retry later until the view finder is shown
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCapturer.sendEvent(Capturer.EV_KEY_PREPARE_ICON, 0, null);
                        }
                    }, DELAY_TIME);
                } else {
                    // Only view settings are applied here; Idle.handleSurfaceChanged already
                    // applied the device settings.
                    mCameraWindow.prepare();
                    mConfigManager.updateLocationServiceAvailable();
                    mConfigManager.setCameraViewSettings();
                    mCameraWindow.startFadeinAnimation();
                    setupDefaultView(1);
                    mImageManager.updateRemain(1,
                            mConfigManager.get(CameraConfigManager.CameraSettings.RESOLUTION));
                    mIsFinishPreparing = true;
                }
            }
        }
    }

    /**
     * Context method to control state.
     *
     */
    private class CameraCaptureContext extends Capturer.CapturerContext {

        /**
         * Constructor.
         * @param activity Activity.
         * @param state State.
         */
        public CameraCaptureContext(Activity activity, Capturer.CapturerState state) {
            super(activity, state);
        }

        @Override
        public void setState(Capturer.CapturerState state) {

            // Every state change also refreshes the remaining-shot count and mOnCountDown.
            super.setState(state);
            updateRemain(state);
            isSelfTimerRunning(state);

        }

        /**
         * Update available remaining photo.
         * @param state Current state.
         */
        protected void updateRemain(Capturer.CapturerState state) {
            // Warning is tested first because it is a ViewFinder subclass: entering plain
            // ViewFinder updates the count, and Warning does not.
            if (state instanceof Warning) {
                // do nothing
            } else if (state instanceof ViewFinder) {
                mImageManager.updateRemain(1,
                        mConfigManager.get(CameraConfigManager.CameraSettings.RESOLUTION));
            }
        }

        /**
         * mOnCountDown drives onTouch: while it is true in self timer mode, a tap down is ignored
         * and a tap up captures.
         */
        protected void isSelfTimerRunning(Capturer.CapturerState state) {
            // Counting down while in self timer wait, AF search or AF done.
            if (state instanceof SelfTimerWait || state instanceof AfSearch
                    || state instanceof AfDone) {
                mOnCountDown = true;
            } else {
                mOnCountDown = false;
            }
        }
    }

    /**
     * On shutter the back key is disabled until Store.handleStoreDone, and the feedback view is
     * shown for a 180 ms timer with 50 ms ticks, replacing any earlier timer.
     */
    private final class ShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            ((CameraActivity) mContext).disableBackKey();
            mCameraWindow.showTakePictureFeedbackView();
            
            if (mTakePictureFeedbackViewTimer != null) {
                mTakePictureFeedbackViewTimer.cancel();
                mTakePictureFeedbackViewTimer = null;
            }
            
            mTakePictureFeedbackViewTimer = new SelfTimer(180L,
                    50L, mTakePictureFeedbackViewHandler, "TakePictureFeedbackView");
            mTakePictureFeedbackViewTimer.start();
        }
    }

    /**
     * The raw callback only posts an event; the work happens in the current state's handler.
     */
    private final class RawPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] imageData, Camera c) {

            // Raw data goes out as EV_PICTURE_GET_RAW_DATA and JPEG as
            // EV_PICTURE_GET_COMPRESSED_DATA. Capture needs both before storing.
            mCapturer.sendEvent(Capturer.EV_PICTURE_GET_RAW_DATA, 0,
                    imageData);
        }
    }

    /**
     * Posts the JPEG bytes as an event; Capture treats a JPEG arriving before the raw event as an
     * error.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] imageData, Camera c) {

            MeasurePerformance2.measureResource("End take picture");
            MeasurePerformance2.measureTime(
                CameraConfig.PerformanceIds.JPEG_DATA_CALLBACK_START,
                true);
            mCapturer.sendEvent(Capturer.EV_PICTURE_GET_COMPRESSED_DATA, 0,
                    imageData);
        }
    }

    /**
     * Class to execute processing after auto focus was done.
     *
     */
    public final class AutoFocusCallback implements CameraExtension.AutoFocusCallback {

        /**
         * Execute processing after auto focus was done.
         * @param result Focus result.
         */
        public void onAutoFocus(CameraExtension.AutoFocusResult result) {

            // A null result reports AF_FAILED without data and leaves the AUTOFOCUS timing
            // running. Otherwise success or failure carries multiFocusState boxed as an Integer.
            if (result == null) {
                // AF failed
                mCapturer.sendEvent(Capturer.EV_AF_DONE, AF_FAILED, null);
            } else {
                MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.AUTOFOCUS, false);
                if (result.focused) {
                    // AF success
                    mCapturer.sendEvent(Capturer.EV_AF_DONE, AF_SUCCESS,
                            new Integer(result.multiFocusState));
                } else {
                    // AF failed
                    mCapturer.sendEvent(Capturer.EV_AF_DONE, AF_FAILED, new Integer(
                            result.multiFocusState));
                }
            }
        }
    }

    /**
     * Callback called by Camera driver while zooming.
     *
     */
    public final class AutoZoomCallback implements Camera.OnZoomChangeListener {

        @Override
        public void onZoomChange(int value, boolean stopped, android.hardware.Camera camera) {
            // Each zoom step is posted with the step as cmd and the stopped flag boxed as data.
            mCapturer.sendEvent(Capturer.EV_ZOOM_PROGRESS, value, new Boolean(stopped));
        }
    }

    /**
     * Handler callback called by CameraDevice, set recognized scene.
     *
     */
    private final class SceneRecognitionCallback implements CameraExtension.SceneRecognitionCallback {

        /**
         * Callback, called when scene is changed.
         * @param result Result of scene recognition.
         */
        public void onSceneModeChanged(CameraExtension.SceneRecognitionResult result) {

            // Null results are ignored.
            if (result != null) {
                MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.SCENE_RECOGNITION, false);
                // The scene string is converted to an int and sent as the cmd of EV_SCENE_CHANGE,
                // with the macro flag as data.
                int currentScene = CameraExtensionValues.convertSceneStringToInt(result.sceneMode);
                mCapturer.sendEvent(Capturer.EV_SCENE_CHANGE, currentScene,
                        result.isMacroRange);
            }
        }
    }

    /**
     * Face detection callback, check judgement of current face status.
     *
     */
    protected final class FaceDetectionCallback implements
            CameraExtension.FaceDetectionCallback {

        /**
         * Callback, called when face detection was done.
         * @param result Result of face detection.
         */
        public void onFaceDetection(CameraExtension.FaceDetectionResult result) {

            MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.FACE_DETECTION_SEARCH,
                    false);
            // While zooming in FACE_DETECTION mode, the result is not posted, and the no-face
            // timeout is started instead. Otherwise only FACE_DETECTION mode posts the result.
            if (mZoomContinued) {
                if (mFocusMode.equals("FACE_DETECTION")) {
                    mCapturer.sendEvent(Capturer.EV_FACE_DETECT_TIMER_START, 0,
                            null);
                }
            } else {

                if (result != null && result.faceNum > 0) {
                    for (int i = 0; i < result.faceNum; i++) {
                        // Do nothing!
                    }
                }
                if (mFocusMode.equals("FACE_DETECTION")) {
                    // Must be before handler handles the event to ensure no
                    // concurrency.
                    mCapturer.sendEvent(Capturer.EV_FACE_DETECT, 0, result);
                    // Detaches itself after posting; CameraCapturerState.handleFaceDetect attaches
                    // it again once the result is handled, so results do not pile up in the queue.
                    mCameraDevice.setFaceDetectionCallback(null);

                }
                MeasurePerformance2.measureTime(
                        CameraConfig.PerformanceIds.FACE_DETECTION_SEARCH, true);
            }
        }

    }

    /**
     * Converts timer messages into capturer events: 0 (step) and 1 (time-out) pass arg1 as cmd,
     * and 3 is the delayed capture sent by handleSelfTimerTimeOut.
     */
    public class SelfTimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 0: {
                // self timer progress
                mCapturer.sendEvent(Capturer.EV_SELF_TIMER_STEP,
                        msg.arg1, null);
                break;
            }
            case 1: {
                // self timer time out
                mCapturer.sendEvent(Capturer.EV_SELF_TIMER_TIMEOUT,
                        msg.arg1, null);
                break;
            }
            case 3: {
                // self timer capture
                mCapturer.sendEvent(Capturer.EV_SELF_TIMER_CAPTURE, 0,
                        null);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Messages 1 and 2 both hide the feedback view and drop the timer.
     */
    private class TakePictureFeedbackViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            case 2:
                mCameraWindow.hideTakePictureFeedbackView();
                if (mTakePictureFeedbackViewTimer != null) {
                    mTakePictureFeedbackViewTimer.cancel();
                    mTakePictureFeedbackViewTimer = null;
                }
                break;
            default:
                break;
            }
        }
    }
}
