/*
 * Runs still-photo capture as a state machine. Touch, key, camera and storage callbacks become
 * events on mCapturer, and the current inner state decides what each event does. The usual path is
 * Inactive, then Idle for device setup and the surface, ViewFinder, AfSearch or AfSearchInTouch,
 * AfDone or AfDoneInTouch, Capture, Store, and back to ViewFinder; side paths run through
 * DraggingFocusPosition, SelfTimerWait, WaitForNextCapture, Pause, Warning and Error. doCapture
 * records a TakenStatus and asks the device for a picture; the shutter and JPEG callbacks return
 * as events, and doStorePicture hands the bytes and that status to the image manager, whose
 * onStoreComplete reply also returns as an event. Every setState goes through PhotoCaptureContext,
 * which copies the new state's isSelfTimerRunning into mCountDownStarted, and many handlers set
 * the next state before a device call so that the call's callback lands in that state.
 */
package com.sonyericsson.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;

import com.sonyericsson.android.camera.configuration.Configurations;
import com.sonyericsson.android.camera.configuration.parameters.CapturingMode;
import com.sonyericsson.android.camera.configuration.parameters.Flash;
import com.sonyericsson.android.camera.configuration.parameters.FocusMode;
import com.sonyericsson.android.camera.configuration.parameters.Microphone;
import com.sonyericsson.android.camera.configuration.parameters.Resolution;
import com.sonyericsson.android.camera.configuration.parameters.SelfTimer;
import com.sonyericsson.android.camera.configuration.parameters.SmileCapture;
import com.sonyericsson.android.camera.configuration.parameters.VideoSize;
import com.sonyericsson.android.camera.device.AutoFocusListener;
import com.sonyericsson.android.camera.device.CameraDevice;
import com.sonyericsson.android.camera.device.FaceDetectionListener;
import com.sonyericsson.android.camera.device.SceneMode;
import com.sonyericsson.android.camera.device.SceneRecognitionListener;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.CoordinateUtil;
import com.sonyericsson.android.camera.util.MeasurePerformance2;
import com.sonyericsson.android.camera.view.CameraWindow;
import com.sonyericsson.android.camera.view.TouchMoveAndStopDetector;
import com.sonyericsson.android.camera.view.settings.SettingsController;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Implements the stop-detector listener so that mTouchMoveAndStopDetector, built in the
 * constructor, reports drags and pauses back through onTouchMoveDetected and onTouchStopDetected.
 */
public class PhotoController extends BaseController implements TouchMoveAndStopDetector.TouchStopDetectorListener {
    /**
     * Values for the int carried with touch autofocus event 68. AfSearchInTouch turns 0 into "a
     * later drag stops autofocus and returns to DraggingFocusPosition"; 1 leaves autofocus running
     * through a drag.
     */
    static final int CANCELABLE_WITH_DRAG = 0;
    static final int NONCANCELABLE_WITH_DRAG = 1;
    /**Auto focus is succeeded*/
    public static final int AF_SUCCESS = 0;
    /**Auto focus is failed*/
    public static final int AF_FAILED = 1;
    /**Auto focus is canceled*/
    public static final int AF_STOP = 2;
    private static final String TAG = "PhotoController";
    /**If auto focus is normal mode, 0 : Exposure, 1 : AWB, 2 : Focus lock flags.
     */
    private static final boolean[] AF_ALLLOCK = {true, true, true};
    /**If auto focus is fixed mode, 0 : Exposure, 1 : AWB, 2 : Focus lock flags.
     */
    private static final boolean[] AF_AEAWBLOCK = {true, true, false};
    /**If auto focus is for a detected face, 0 : Exposure, 1 : AWB, 2 : Focus lock flags.
     */
    private static final boolean[] AF_AFLOCK = {false, false, true};
    /**
     * Last scene sent to the window. onRecognizedSceneChanged compares against it so the scene
     * notification is only re-sent when the scene differs, and sets it to null whenever
     * recognition is off.
     */
    protected SceneMode mExifScene;
    /**
     * When null, controlPhotoLight and turnOffPhotoLight switch the photo light directly;
     * otherwise controlPhotoLight applies this value as the device flash mode and
     * turnOffPhotoLight does nothing.
     */
    protected Flash mFlash;
    protected Resolution mResolution;
    /**
     * Threshold copied from SmileCapture; ViewFinder.handleFaceDetect shoots when the selected
     * face's smile score is at least this value.
     */
    protected int mSmileLevel;
    /**
     * set(CapturingMode) makes this true for SCENE_RECOGNITION and false for every other mode. The
     * no-argument preview calls pass it on, so recognition starts and stops with the preview.
     */
    protected boolean mIsSceneRecognition;
    protected boolean mIsSmileDetection;

    /**
     * Held by onChangedLandscape and onChangedPortrait so that each cancel-and-send pair on
     * mCapturer runs as one step.
     */
    protected Object mSurcaceChangedLock = new Object();

    /**
     * Feedback timer started in onShutter. onShutter cancels any previous one before starting a
     * new one, and TakePictureFeedbackViewHandler cancels and nulls it when it reports, so at most
     * one is live.
     */
    private CameraTimer mTakePictureFeedbackViewTimer = null;
    private ShutterCallback mShutterCallback;
    private JpegPictureCallback mJpegPictureCallback;
    private SceneRecognitionListener mSceneRecogCallback;
    private TakePictureFeedbackViewHandler mTakePictureFeedbackViewHandler;
    private AutoFocusListener mAutoFocusCallback;
    private AutoFocusListener mAutoFocusCallbackDetectedFace;
    /**
     * Set to 1 by onChangedPortrait, to 2 by onChangedLandscape, and from the activity by
     * setupCameraPreview(true); it starts at 2. startPreview(boolean, boolean) does nothing while
     * it is 1.
     */
    private int mCurrentOrientation = 2;
    /**
     * Device-space focus rectangle from the latest valid touch, or null when neither scene
     * recognition nor touch focus is on. The detector callbacks reuse it: the stop callback
     * carries no position, and the move callback's event is never converted.
     */
    private Rect mRectAfPos;
    private long mShutterPressTime;
    /**
     * Set by doCapture and taken and cleared by doStorePicture, so each capture's status is stored
     * at most once.
     */
    private TakenStatus mLastTakenStatus;
    /**
     * Delays focus-position moves during a drag so that only the latest one reaches the capturer;
     * see changeFocusPositionDelayed.
     */
    protected TouchFocusTimerHandler mTouchFocusTimerHandler;
    private final TouchMoveAndStopDetector mTouchMoveAndStopDetector;

    /**
     * @param activity Instance of CameraActivity.
     * @param device Instance of CameraDevice.
     * @param window Instance of CameraWindow.
     */
    public PhotoController(final CameraActivity activity, final CameraDevice device,
            final CameraWindow window) {
        super(activity, device, window);
        // The controller starts in Inactive; setInitState later moves it to Idle, whose
        // constructor sets up the idle UI.
        mCapturer = new PhotoCaptureContext(mCameraActivity, new Inactive());
        mAutoFocusCallback = new AutoFocusCallback();
        // This is a second AutoFocusCallback instance, so face autofocus gives the device a
        // listener object distinct from the one normal autofocus uses.
        mAutoFocusCallbackDetectedFace = new AutoFocusCallback();
        mShutterCallback = new ShutterCallback();
        mJpegPictureCallback = new JpegPictureCallback();
        mSceneRecogCallback = new SceneRecognitionCallback();
        mTakePictureFeedbackViewHandler = new TakePictureFeedbackViewHandler();
        mTouchFocusTimerHandler = new TouchFocusTimerHandler();
        mFaceDetectionCallback = new FaceDetectionCallback();
        mLastTakenStatus = null;
        // The system touch slop in pixels, scaled for the display, is the detector's movement
        // threshold, so small finger jitter is not reported as a drag.
        final int slopThreshold = ViewConfiguration.get(activity).getScaledTouchSlop();
        mTouchMoveAndStopDetector = new TouchMoveAndStopDetector(slopThreshold);
        mTouchMoveAndStopDetector.setTouchStopDetectorListener(this);
    }

    @Override
    protected ActionMode createActionMode() {
        return new ActionMode(mCameraActivity.isOneShot(), 1, 0);
    }

    /**
     * Only init reads the activity's orientation and pushes it to the device. Both paths then
     * recompute the maximum zoom step and reset zoom and focus mode. Idle.handleSetupController
     * calls this with true; startPreview() and Warning call it with false.
     */
    private void setupCameraPreview(boolean init) {
        int lastOrientation = mCurrentOrientation;
        if (init) {
            mCurrentOrientation = mCameraActivity.getOrientation();
            mCameraDevice.setOrientation(mCurrentOrientation);
        }
        setMaxZoomStep();
        resetZoom();
        resetFocusMode();
    }

    @Override
    public void autofocus(final Rect focusPosition, final int source) {
        // Source 1 hides the capture button unless the self-timer is set; every other source
        // leaves the button shown before the base autofocus runs.
        if (source == 1 && !mIsSelfTimer){
            mCameraWindow.hideCaptureButton();
        }
        super.autofocus(focusPosition, source);
    }

    /**
     * Do auto focus.
     * @throws IOException throw when transferring to Camera's Api.
     */
    public void doAutoFocus() throws IOException{
        final boolean lockExp;
        final boolean lockWb;
        final boolean lockAF;
        // FIXED focus locks exposure and white balance but leaves focus unlocked. Every other
        // focus mode locks all three, as read from the flag arrays above.
        if (mFocusMode == FocusMode.FIXED) {
            lockExp = AF_AEAWBLOCK[0];
            lockWb = AF_AEAWBLOCK[1];
            lockAF = AF_AEAWBLOCK[2];
        } else {
            lockExp = AF_ALLLOCK[0];
            lockWb = AF_ALLLOCK[1];
            lockAF = AF_ALLLOCK[2];
        }
        startAutoFocus(lockExp, lockWb, lockAF, mAutoFocusCallback);
    }

    /**
     * Do auto focus detected face.
     * @throws IOException throw when transferring to Camera's Api.
     */
    public void doAutoFocusDetectedFace() throws IOException{
        // Face autofocus locks only focus, so exposure and white balance keep adjusting, and it
        // passes its own listener instance.
        final boolean lockExp = AF_AFLOCK[0];
        final boolean lockWb = AF_AFLOCK[1];
        final boolean lockAF = AF_AFLOCK[2];
        startAutoFocus(lockExp, lockWb, lockAF, mAutoFocusCallbackDetectedFace);
    }

    /**
     * start auto focus.
     * @throws IOException throw when transferring to Camera's Api.
     */
    protected void startAutoFocus(final boolean lockExp,
            final boolean lockWb,
            final boolean lockAF,
            final AutoFocusListener callback) throws IOException {
        // Starts the AUTOFOCUS timing; AutoFocusCallback stops it when a non-null result arrives.
        MeasurePerformance2.measureTime(Constants.PerformanceIds.AUTOFOCUS, true);
        // Any exception from the device is rethrown as a bare IOException. Callers such as the
        // changeToAfState methods catch it, reset key state and log.
        try {
            mCameraDevice.startAutoFocus(callback, lockExp, lockWb, lockAF);
        } catch (Exception e) {
            throw new IOException();
        }
    }

    /**
     * Stop auto focus.
     */
    public void doStopAf(){
        // The device is stopped, then AF_STOP is fed through the same path a real result takes.
        // AfSearch and AfDone therefore leave through their AF_STOP branches back to the
        // viewfinder.
        mCameraDevice.stopAutoFocus();
        onAutoFocusDone(AF_STOP, null);
    }

    /**
     * @param result auto focus result
     * @param multiResult MultiFocus result
     */
    protected void onAutoFocusDone(final int result, final AutoFocusListener.Result multiResult) {
        // The result is passed on as EV_AF_DONE rather than handled here, so whichever state is
        // current when the callback arrives decides what happens.
        mCapturer.sendEvent(Capturer.EV_AF_DONE, result, multiResult);
    }

    private void doAfSuccessed(final AutoFocusListener.Result result, final boolean isMultiFocus) {
        // The success tone plays only when the focus mode asks for it. Both shown callers pass
        // false for isMultiFocus, so the indicator is coloured with code 2 and the result in
        // single-focus form.
        if (mFocusMode.isSuccessSound()){
            mCameraActivity.getShutterToneGenerator().play(ShutterToneGenerator.Type.SOUND_AF_SUCCESS);
        }
        mCameraWindow.setAfIndicatorColor(
                2, result, isMultiFocus);
    }

    /**
     * Failure colours the indicator with code 3 and no result; AfSearch still moves on to AfDone
     * after this.
     */
    private void doAfFailed(){
        mCameraWindow.setAfIndicatorColor(
                3, null, false);
    }

    private void doCapture() {
        MeasurePerformance2.measureTime(Constants.PerformanceIds.SHUTTER_TRANSITION, true);
        MeasurePerformance2.measureResource("Start take picture");
        // The time is read before any device work, so it marks when capture started rather than
        // when the JPEG arrived.
        final long dateTaken = System.currentTimeMillis();
        // The image manager reaches onStoreComplete through a weak reference to this controller,
        // so a pending store does not keep the controller reachable by itself.
        final WeakReference<ImageManager.StoreDataCallback> callback = new WeakReference<ImageManager.StoreDataCallback>(this);
        final Location location = mImageManager.getLocation();
        int orientation = mCameraActivity.getLastOrientationDegree();
        int rotation;
        int layout = 2;
        // set rotation
        if (orientation == -1) {
            orientation = mCameraActivity.getDeterminedLastOrientationDegree();
        }
        // Fallback from the UI layout. For example, ReversePortrait gives layout 1 and rotation
        // 270, and Landscape gives layout 2 and rotation 0. In this branch orientation stays -1,
        // and that -1 is what TakenStatus records.
        if (orientation == -1) {
            // fall back to the last layout(UI)'s orientation
            switch(mCameraActivity.getLastLayoutOrientation()){
            case Portrait:
                layout = 1;
                rotation = 90;
                break;
            case ReversePortrait:
                layout = 1;
                rotation = 270;
                break;

            case Landscape:
                layout = 2;
                rotation = 0;
                break;

            case ReverseLandscape:
                layout = 2;
                rotation = 180;
                break;

            default:
                rotation = 0;
                break;
            }
        } else {
            // A sensor reading is shifted a quarter turn first; for example, 270 becomes (270 +
            // 90) % 360 = 0. Layout is then 1 only when the normalized rotation is 90 or 270, and
            // stays 2 otherwise.
            orientation = (orientation + 90) % 360;
            rotation = mImageManager.getNormalizedRotation(orientation);
            if (rotation == 90 || rotation == 270) {
                layout = 1;
            }
        }
        final int facing = mCameraActivity.getControllerManager().getFacing();
        final Camera.CameraInfo info = CameraDevice.getCameraInfo(facing);
        // set orientation(EXIF)
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = ((info.orientation + rotation + 90) % 360);
            rotation = (360 - rotation) % 360;
        } else {
            rotation = ((info.orientation + rotation - 90) % 360);
        }
        Double latitude = null, longitude = null, altitude = null;
        Long timestamp = null;
        if (location != null) {
            final double lat = location.getLatitude();
            final double lon = location.getLongitude();
            // Latitude and longitude both exactly 0.0 count as no fix. In that case latitude,
            // longitude, altitude and timestamp all stay null, and the EXIF receives no position.
            final boolean validLatLon = (lat != 0.0) || (lon != 0.0);
            if (validLatLon) {
                latitude = lat;
                longitude = lon;
                if (location.hasAltitude()) {
                    altitude = location.getAltitude();
                }
                if (location.getTime() != 0) {
                    // Location time is in milliseconds and becomes whole seconds by integer
                    // division; for example, 1500 ms gives 1. A time of 0 leaves the timestamp
                    // null.
                    timestamp = location.getTime() / 1000;
                }
            }
        }
        // EXIF data and JPEG quality are set and committed before takePicture is called, so the
        // device has them before this capture is requested.
        mCameraDevice.setExifInfo(rotation, latitude, longitude, altitude, timestamp);
        mCameraDevice.setJpegEncodingQuality(2);
        mCameraDevice.commitParameters();
        // The status is saved before takePicture so that it exists when the JPEG callback leads to
        // doStorePicture. The orientation it holds is the value after the +90 step, or -1 from the
        // layout fallback.
        mLastTakenStatus = new TakenStatus(dateTaken, layout, rotation, orientation, location, callback);
        MeasurePerformance2.measureTime(Constants.PerformanceIds.TAKE_PICTURE_START, true);
        mShutterPressTime = System.currentTimeMillis();
        // The shutter callback starts the feedback view and timer. The JPEG callback sends the
        // compressed bytes back as an event for the current state to handle.
        mCameraDevice.takePicture(mShutterCallback, mJpegPictureCallback);
        mCameraWindow.setNotificationMacro(false);
    }

    /**
     * Store picture.
     * @param data picture data.
     */
    protected void doStorePicture(final byte[] data, boolean isLoadingIconRequired) {
        MeasurePerformance2.measureTime(
                Constants.PerformanceIds.SAVING_TIME_PHOTO_EACH_SIZE, true, mPictureW + "x" + mPictureH);
        // Taking and clearing the status first means a second call for the same capture finds null
        // and stores nothing.
        final TakenStatus takenStatus = mLastTakenStatus;
        mLastTakenStatus = null;
        if (takenStatus != null) {
            // The window's request id ties its loading item to the later onStoreComplete. Capture
            // passes true for the loading icon; WaitForNextCapture passes false.
            takenStatus.requestId = mCameraWindow.getRequestId(isLoadingIconRequired);
            mImageManager.storePicture(data, takenStatus);
        }
    }

    @Override
    protected void doSelfTimerStart() {
        // The self-timer view is shown even when the configured time is 0 or less; in that case no
        // timer starts and no sound plays.
        mCameraWindow.showSelftimerView();
        if (mCameraSelfTimer != null) {
            mCameraSelfTimer.cancel();
            mCameraSelfTimer = null;
        }
        final int maxtime = mSelfTimer.getTime();
        if (maxtime > 0) {
            // The timer is shortened so it fires ahead of the nominal time. For example, 10000 ms
            // with FIXED focus gives 9800 ms ticking every 250 ms; other focus modes also subtract
            // AF_DELAY_AVERAGE_TIME. SelfTimerWait adds the same amounts back when it counts down.
            if (mFocusMode == FocusMode.FIXED) {
                mCameraSelfTimer = new CameraTimer(maxtime - 200, 250L,
                        mSelfTimerHandler, "SelfTimer");
            } else {
                mCameraSelfTimer = new CameraTimer(maxtime - 200 - AF_DELAY_AVERAGE_TIME, 250L,
                        mSelfTimerHandler, "SelfTimer");
            }
            mCameraActivity.getShutterToneGenerator().play(mSelfTimer.getSoundType());
            mCameraSelfTimer.start();
        }
    }

    @Override
    protected void doSelfTimerCancel() {
        super.doSelfTimerCancel();
        // After the base cancel, the photo light or flash is reapplied from the current settings.
        controlPhotoLight();
    }

    private void doUpdateSmileScore(final FaceDetectionListener.Result result) {
        mCameraWindow.updateSmileGauge(result);
    }

    /**
     * The callback is registered before recognition starts. The scene notification resets to AUTO
     * while recognition is on, or is cleared when it is off.
     */
    private void startSceneRecognition() {
        if (mIsSceneRecognition) {
            mCameraDevice.setSceneRecognitionCallback(mSceneRecogCallback);
            mCameraDevice.startSceneRecognition();
            onRecognizedSceneChanged(SceneMode.AUTO, false);
        } else {
            onRecognizedSceneChanged(null, false);
        }
    }

    private void stopSceneRecognition() {
        mCameraDevice.stopSceneRecognition();
        // clean up notification mode and macro
        onRecognizedSceneChanged(null, false);
    }

    @Override
    public void stopPreview() {
        // Uses the current face-detection and scene-recognition settings, so whatever started with
        // the preview is stopped with it.
        stopPreview(isFaceDetect(), mIsSceneRecognition);
    }

    @Override
    public void startPreview() {
        // setupCameraPreview(false) resets zoom and focus mode, and the commit sends those
        // parameters to the device before the preview starts.
        setupCameraPreview(false);
        mCameraDevice.commitParameters();
        startPreview(isFaceDetect(), mIsSceneRecognition);
    }

    /**
     * Start preview unless the current orientation is portrait.
     * @param isFaceDetection enable Face Detection
     * @param isSceneRecognition enable Scene Recognition
     */
    public void startPreview(final boolean isFaceDetection, final boolean isSceneRecognition) {
        // Skipped entirely while mCurrentOrientation is 1, including hiding the black screen.
        if (mCurrentOrientation != 1) {
            if (mCameraDevice != null) {
                // The scene shows as AUTO only when the preview is not already running, so a
                // repeated start keeps the scene already recognized.
                if (isSceneRecognition && !mCameraDevice.isPreviewing()) {
                    onRecognizedSceneChanged(SceneMode.AUTO, false);
                }
                try {
                    // Start failures are logged and not rethrown, and the black screen below is
                    // still hidden.
                    mCameraDevice.startPreview(isFaceDetection, isSceneRecognition);
                } catch (final Exception ex) {
                    CameraLogger.e(TAG, "startPreview: failed.", ex);
                }
            }
            mCameraWindow.hideBlackScreen();
        }
    }

    /**
     * @param isFaceDetection enable Face Detection
     * @param isSceneRecognition enable Scene Recognition
     */
    public void stopPreview(final boolean isFaceDetection, final boolean isSceneRecognition) {
        if (mCameraDevice != null) {
            // Scene recognition and face detection are stopped through this controller before the
            // device preview stops, which also clears the scene and macro notifications.
            if (isSceneRecognition) {
                stopSceneRecognition();
            }
            if (isFaceDetection) {
                stopFaceDetection();
            }
            mCameraDevice.stopPreview(isFaceDetection, isSceneRecognition);
        }
    }

    public void setOrientation(final int orientation) {
        if (mCameraDevice != null) {
            // Errors are logged only. Capture calls this after the JPEG arrives, and ViewFinder
            // calls it when the orientation changes while not zooming.
            try {
                mCameraDevice.setOrientation(orientation);
            } catch (final Exception ex) {
                CameraLogger.e(TAG, "changeConfiguration: failed.", ex);
            }
        }
    }

    @Override
    public void onChangedLandscape() {
        // Orientation handlers read mCurrentOrientation rather than the event argument, so they
        // always apply the latest value even if an older event is still being handled.
        mCurrentOrientation = 2;
        // Pending EV_CHANGE_ORIENTATION and EV_SURFACE_CHANGED events are dropped before the new
        // EV_CHANGE_ORIENTATION is sent, so a burst of rotations leaves only the latest
        // orientation queued. The lock makes the cancel-and-send pair atomic.
        synchronized (mSurcaceChangedLock) {
            mCapturer.cancel(Capturer.EV_CHANGE_ORIENTATION);
            mCapturer.cancel(Capturer.EV_SURFACE_CHANGED);
            mCapturer.sendRapidEvent(Capturer.EV_CHANGE_ORIENTATION, mCurrentOrientation, null);
        }
    }

    @Override
    public void onChangedPortrait() {
        // Value 1 also makes startPreview(boolean, boolean) do nothing until a landscape change
        // arrives.
        mCurrentOrientation = 1;
        synchronized (mSurcaceChangedLock) {
            mCapturer.cancel(Capturer.EV_CHANGE_ORIENTATION);
            mCapturer.cancel(Capturer.EV_SURFACE_CHANGED);
            mCapturer.sendRapidEvent(Capturer.EV_CHANGE_ORIENTATION, mCurrentOrientation, null);
        }
    }

    @Override
    protected void setInitState() {
        // Creating Idle runs its constructor at once: the back key is enabled, the idle view
        // shown, the photo light turned off and the zoom listener cleared.
        mCapturer.setState(new Idle());
    }

    /**
     * Updates the scene and macro notifications for the recognized scene.
     * @param curScene current Scene
     */
    protected void onRecognizedSceneChanged(final SceneMode curScene, boolean isMacroFocus) {
        // The macro flag and its notification are applied on every call. The scene notification
        // goes out only when the scene changes, or is forced to null while recognition is off.
        mIsMacroFocus = isMacroFocus;
        mCameraWindow.setNotificationMacro(isMacroFocus);
        if (mIsSceneRecognition) {
            if (mExifScene != curScene) {
                mExifScene = curScene;
                mCameraWindow.setNotificationScene(curScene);
            }
        } else {
            mExifScene = null;
            mCameraWindow.setNotificationScene(null);
        }
    }

    @Override
    public void set(final CapturingMode mode) {
        // The flag is reset first, so switching to any other capturing mode turns scene
        // recognition off.
        mIsSceneRecognition = false;
        switch (mode) {
        case SCENE_RECOGNITION:
            mIsSceneRecognition = true;
            break;
        default:
            break;
        }
    }

    @Override
    public void set(final Flash value) {
        mFlash = value;
    }

    @Override
    public void set(final Microphone value) {
        // Do nothing.
    }

    @Override
    public void set(final Resolution value) {
        // Surface size comes from the resolution's surface rectangle and preview size from its
        // preview rectangle. The maximum zoom step is recomputed after both are updated.
        mResolution = value;
        final Rect rect = Resolution.getSurfaceRect(value);
        mSurfaceW = rect.width();
        mSurfaceH = rect.height();
        mPreviewW = value.getPreviewRect().width();
        mPreviewH = value.getPreviewRect().height();
        setMaxZoomStep();
    }

    @Override
    public void set(final SmileCapture value) {
        // The face-detection state is built from the focus mode stored in the parameter set for
        // the current action mode type and facing, not from mFocusMode.
        mFaceDetectionState = createFaceDetectionState(
                mParameterManager.getParameterSet(
                        mActionMode.mType, mActionMode.mFacing).mFocusMode.get(), value);
        mSmileLevel = value.getIntValue();
        mIsSmileDetection = value.isSmileCaptureOn();
    }

    @Override
    public void set(final VideoSize value) {
        // Do nothing.
    }

    @Override
    public void releaseResources() {
        // nothing need to be freed yet
    }

    @Override
    public void controlPhotoLight() {
        // Without a flash setting, the photo light follows mIsPhotoLightOn. With one, the flash
        // mode is set and committed to the device.
        if (mFlash == null) {
            if (mIsPhotoLightOn) {
                mCameraDevice.turnOnLight();
            } else {
                mCameraDevice.turnOffLight();
            }
        } else {
            mCameraDevice.setFlashMode(mFlash);
            mCameraDevice.commitParameters();
        }
    }

    public void turnOffPhotoLight() {
        // Only acts when mFlash is null; with a flash setting, the light is left to the flash
        // mode.
        if (mFlash == null) {
            mCameraDevice.turnOffLight();
        } else {
            // do nothing.
        }
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void setZoomChangeListener(final BaseController.AutoZoomCallback callback) {
        mCameraDevice.setZoomChangeListener(callback);
    }

    @Override
    public void onStoreComplete(final TakenStatus takenStatus,
            final int errorCode, final String filePath, final Uri uri) {
        // The window is told only when a URI came back. isSaved is true only for error code 0, so
        // a code of 2, for example, reports the item as not saved.
        if (uri != null && mCameraWindow != null) {
            final boolean isSaved = (errorCode == 0);
            mCameraWindow.onStoreComplete(takenStatus.requestId, isSaved, uri, "image/jpeg", takenStatus.orientation, mResolution.getPreviewRect());
        }
        // Re-enables the auto-off timer that the Store constructor disabled. The timing stop and
        // showStoreResult run whether or not a URI was returned.
        mCameraActivity.enableAutoOffTimer();
        MeasurePerformance2.measureTime(
                Constants.PerformanceIds.SAVING_TIME_PHOTO_EACH_SIZE, false);
        showStoreResult(errorCode, takenStatus.requestId);
        final Object[] args = new Object[] {errorCode, filePath, uri};
        // The store result is sent on as a rapid EV_EXTMEM_STORE_DONE with the error code, path
        // and URI.
        mCapturer.sendRapidEvent(Capturer.EV_EXTMEM_STORE_DONE, 0, args);
    }

    /**
     * Handle touch event.
     * @param event Instance of MotionEvent
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // The touch counts as consumed in touch-capture or touch-focus mode even before validity
        // is checked; only cancel paths below turn it back to false.
        boolean processed = false;
        if(mIsTouchCapturing || mFocusMode == FocusMode.TOUCH_FOCUS) {
            processed = true;
        }
        // Scene recognition or touch focus needs a device-space rectangle. Raw screen coordinates
        // are converted against the surface rectangle, the display rectangle and the size of the
        // single focus rectangle.
        if (isTouchEventValid()) {
            // Rect of AfIndicator and FaceRectangle
            Rect rectAfPos = null;
            if (mIsSceneRecognition || mFocusMode == FocusMode.TOUCH_FOCUS) {
                final RectF rect = mCameraDevice.getSingleFocusRectangle();
                rectAfPos = CoordinateUtil.convertPositionToDevice((int) event.getRawX(), (int) event.getRawY(),
                        Resolution.getSurfaceRect(mResolution), rect.width(), rect.height(), mDisplayRect);
            }
            final int action = event.getAction();
            // Stored on each valid event, including null, so the detector callbacks always see the
            // latest touch.
            mRectAfPos = rectAfPos;
            if(mIsTouchCapturing) {
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (mIsSceneRecognition || mFocusMode == FocusMode.TOUCH_FOCUS) {
                        // Event 67 carries the rectangle, and stop detection begins, so a pause in
                        // the drag later triggers a cancelable autofocus through
                        // onTouchStopDetected.
                        mCapturer.sendEvent(67, 0, rectAfPos);
                        mTouchMoveAndStopDetector.startTouchStopDetection((int) event.getRawX(), (int) event.getRawY());
                    }else{
                        // In other focus modes, a non-cancelable autofocus is requested at once.
                        autofocusForTouch(rectAfPos, false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger triggers a smile-detection capture, starts the self-timer
                    // if it is set but not yet counting, or otherwise sends event 71.
                    if (mIsSmileDetection) {
                        touchCapture(null);
                    } else if (mIsSelfTimer && mCountDownStarted == false) {
                        startSelftimer();
                    }else{
                        mCapturer.sendEvent(71, 0, null);
                    }
                    // Stop detection ends on lift so that no stop callback fires after the
                    // gesture.
                    mTouchMoveAndStopDetector.stopTouchStopDetection();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchMoveAndStopDetector.updateCurrentPosition(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Event 69 carries ACTION_CANCEL, the gesture is reported as not consumed, and
                    // stop detection ends.
                    mCapturer.sendEvent(69, action, null);
                    processed = false;
                    mTouchMoveAndStopDetector.stopTouchStopDetection();
                    break;
                default:
                    break;
                }
            } else if (mFocusMode == FocusMode.TOUCH_FOCUS) {
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // While a self-timer countdown runs, a touch-down is left unconsumed and no
                    // focus event is sent.
                    if (mIsSelfTimer && mCountDownStarted) {
                        processed = false;
                    } else {
                        mCapturer.sendEvent(Capturer.EV_FOCUS_POSITION_CHANGED, action, rectAfPos);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Event 69 here carries ACTION_UP; DraggingFocusPosition checks this argument
                    // and does its full reset only for ACTION_CANCEL.
                    mCapturer.sendEvent(69, action, null);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move sends the new rectangle. DraggingFocusPosition delays it through
                    // changeFocusPositionDelayed, and the touch autofocus states stop autofocus on
                    // it when cancelable.
                    mCapturer.sendEvent(Capturer.EV_FOCUS_POSITION_CHANGED, action, rectAfPos);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A pending delayed focus move and any queued EV_FOCUS_POSITION_CHANGED are
                    // dropped, so nothing acts on the cancelled drag.
                    mTouchFocusTimerHandler.removeMessages(TouchFocusTimerHandler.FOCUS_CHANGE);
                    mCapturer.cancel(Capturer.EV_FOCUS_POSITION_CHANGED);
                    mCapturer.sendEvent(69, action, null);
                    processed = false;
                    break;
                default:
                    break;
                }
            }
        }
        return processed;
    }

    @Override
    public void onTouchMoveDetected(MotionEvent motion) {
        // The detector's event supplies only the action; the position is the rectangle saved by
        // the last valid onTouch.
        mCapturer.sendEvent(Capturer.EV_FOCUS_POSITION_CHANGED, motion.getAction(), mRectAfPos);
    }

    @Override
    public void onTouchStopDetected() {
        // A stop starts cancelable autofocus unless a self-timer is set but not yet counting down.
        if (mIsSelfTimer == false || mCountDownStarted == true) {
            autofocusForTouch(mRectAfPos, true);
        }
    }

    /**
     * Do auto focus for touch
     * @param isCancelableWithDrag Is auto focus cancelable by dragging.
     */
    public void autofocusForTouch(final Rect focusPosition, final boolean isCancelableWithDrag) {
        // Maps the boolean to the int constants: true gives CANCELABLE_WITH_DRAG (0), false gives
        // NONCANCELABLE_WITH_DRAG (1).
        int cancelableWithDrag = CANCELABLE_WITH_DRAG;
        if (!isCancelableWithDrag) {
            cancelableWithDrag = NONCANCELABLE_WITH_DRAG;
        }
        // Event 68 is sent normally once the window is prepared, and as a rapid event before that.
        if (mCameraWindow.prepared()) {
            mCapturer.sendEvent(68, cancelableWithDrag, focusPosition);
        } else {
            mCapturer.sendRapidEvent(68, cancelableWithDrag, focusPosition);
        }
    }

    @Override
    protected void doFaceRectTap() {
        // Tapping a face rectangle focuses with source 3 and then requests a capture, as a smile
        // shot does.
        autofocus(null, 3);
        capture();
    }

    private void changeFocusPositionDelayed(final Rect focusPosition) {
        // Debounces drag moves. Any pending move is removed before the new one is posted with a
        // 200 ms delay, so moves at 0, 100 and 150 ms send only the last rectangle, as event 70 at
        // 350 ms. The indicator moves at once.
        final Message msg = Message.obtain();
        msg.obj = focusPosition;
        msg.what = TouchFocusTimerHandler.FOCUS_CHANGE;
        mTouchFocusTimerHandler.removeMessages(TouchFocusTimerHandler.FOCUS_CHANGE);
        mTouchFocusTimerHandler.sendMessageDelayed(msg,
                TouchFocusTimerHandler.FOCUS_CHANGE_TIMEOUT);
        mCameraWindow.setAfPosition(focusPosition);
    }

    public void onChanged(final ExtendedActivity.LayoutOrientation orient) {
        // A layout orientation change ends an ongoing zoom.
        if (mZooming) {
            doStopZoom();
        }
    }

    public void switchCamera(final int mode) {
        // Does nothing without a device; otherwise the current device is released before opening
        // the requested one.
        if (mCameraDevice != null) {
            mCameraDevice.release();
            open(mode);
        }
    }

    @Override
    protected void releaseTouchAreaListener() {
        // Also ends touch stop detection, so no late stop callback starts autofocus after the
        // listener is released.
        super.releaseTouchAreaListener();
        mTouchMoveAndStopDetector.stopTouchStopDetection();
    }

    /**
     * No overrides, so only the base handling applies; used before setInitState and as the last
     * step of an abort.
     */
    private class Inactive extends Capturer.CapturerState {
    }

    private class PhotoCaptureContext extends Capturer.CapturerContext {

        public PhotoCaptureContext(final Activity activity, final Capturer.CapturerState state) {
            super(activity, state);
        }

        /**
         * Every state change also refreshes mCountDownStarted. States whose isSelfTimerRunning
         * returns mCountDownStarted therefore keep the previous value.
         */
        @Override
        public void setState(Capturer.CapturerState state) {
            super.setState(state);
            mCountDownStarted = state.isSelfTimerRunning();
        }
    }

    /**
     * Common behavior of the photo capturing states.
     */
    private class PhotoCapturerState extends Capturer.CapturerState {

        /**
         * After the base handling, queued events are cleared and preview stops with both face
         * detection and scene recognition flagged. Passing through Idle runs its constructor's UI
         * reset before the controller settles in Inactive.
         */
        @Override
        public void handleAborting(final Capturer.CapturerContext context, final int arg1, final Object arg2) {
            super.handleAborting(context, arg1, arg2);
            mCapturer.clear();
            stopPreview(true, true);
            mCameraDevice.resetZoom();
            context.setState(new Idle());
            context.setState(new Inactive());
        }

        @Override
        public void handleGetCompressedData(final Capturer.CapturerContext context, final int arg1,
                final Object arg2) {
            super.handleGetCompressedData(context, arg1, arg2);
        }

        @Override
        public void handleCameraError(final Capturer.CapturerContext context, final int errorCode,
                final Object arg2) {
            super.handleCameraError(context, errorCode, arg2);
            // A camera error always ends in Error, whose constructor shows an exit popup.
            context.setState(new Error(errorCode));
        }

        @Override
        public void handleExternalMemoryError(final Capturer.CapturerContext context,
                final int errorCode, final Object unused) {
            super.handleExternalMemoryError(context, errorCode, unused);
            // The shutter animation is forced hidden before Warning, which restarts the preview if
            // needed.
            mCameraWindow.hideShutterAnimeBackForce();
            context.setState(new Warning(errorCode));
        }

        @Override
        public void handleZoomProgress(final Capturer.CapturerContext context,
                final int direction, final Object eventData) {
            // A missing payload is treated as false for the zoom progress flag; otherwise it must
            // be a Boolean.
            if (eventData == null) {
                doZoomProgress(direction, false);
            } else {
                doZoomProgress(direction, (Boolean) eventData);
            }
        }

        @Override
        public void handleFaceDetect(final Capturer.CapturerContext context, final int result,
                final Object obj) {
            super.handleFaceDetect(context, result, obj);
            // Re-registers the face-detection callback, which FaceDetectionCallback removes after
            // each result. States that override this without calling super leave it unregistered.
            mCameraDevice.setFaceDetectionCallback(mFaceDetectionCallback);
        }

        @Override
        public void handleSceneChange(final Capturer.CapturerContext context, final int arg1,
                final Object arg2) {
            super.handleSceneChange(context, arg1, arg2);
            // The payload must be a SceneRecognitionListener.Result, as sent by
            // SceneRecognitionCallback.
            final SceneRecognitionListener.Result result = (SceneRecognitionListener.Result) arg2;
            onRecognizedSceneChanged(result.getMode(), result.isMacroRange());
        }

        @Override
        public void handleChangeOrientation(final Capturer.CapturerContext context,
                final int orientation, final Object data) {
            super.handleChangeOrientation(context, orientation, data);
            // While zooming, the device orientation is left unchanged; otherwise the latest
            // orientation is applied, with the preview-running flag passed along.
            if (!mZooming) {
                mCameraDevice.setOrientation(mCurrentOrientation, mCameraDevice.isPreviewing());
            }
        }

        @Override
        public void handleLowBattery(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            super.handleLowBattery(context, unused1, unused2);
            // Key state is reset after the base low-battery handling.
            doResetKeyState();
        }

        @Override
        public void handlePrepareView(final Capturer.CapturerContext context, final int arg1,
                final Object arg2) {
            super.handlePrepareView(context, arg1, arg2);
            // If the window is still not prepared, EV_KEY_PREPARE_ICON is sent again after 500 ms.
            // The Handler is created on the calling thread, so the retry runs on that thread's
            // looper.
            if (!mCameraWindow.prepared()) {
                // retry preparing the view later
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCapturer.sendEvent(Capturer.EV_KEY_PREPARE_ICON, 0, null);
                    }
                }, 500L);
            }
        }
    }

    private class Idle extends PhotoCapturerState {

        /**
         * The constructor has side effects, so each new Idle resets the back key, idle view, photo
         * light and zoom listener.
         */
        public Idle() {
            mCameraActivity.enableBackKey();
            mCameraWindow.showIdleView(1);
            turnOffPhotoLight();
            setZoomChangeListener(null);
        }

        @Override
        public void handleSceneChange(final Capturer.CapturerContext context, final int arg1,
                final Object arg2) {
            // do nothing
        }

        @Override
        public void handleExternalMemoryError(final Capturer.CapturerContext context, final int arg1,
                final Object arg2) {
            // handle external memory error later.
        }

        @Override
        public void handleZoomProgress(final Capturer.CapturerContext context,
                final int arg1, final Object arg2) {
            // do nothing, handle it later.
        }

        @Override
        public void handleSurfaceDestroyed(final Capturer.CapturerContext context,
                final int arg1, final Object arg2) {
            // do nothing
        }

        @Override
        public void handleSetupController(final Capturer.CapturerContext context, final int mode,
                final Object size) {
            super.handleSetupController(context, mode, size);
            // Re-registers the zoom listener that the constructor cleared, and the face listener.
            setZoomChangeListener(mAutoZoomCallback);
            setFaceListener();
            // A prepared window gets the full capturing mode; otherwise only the resolution is
            // applied here, and handleSurfaceChanged applies the capturing mode later.
            if (mCameraWindow.prepared()) {
                mParameterManager.applyCapturingMode();
            } else {
                mParameterManager.applyResolution();
            }
            mCameraWindow.showSurfaceView();
            // true makes the setup read the activity orientation and push it to the device.
            setupCameraPreview(true);
        }

        @Override
        public void handleSurfaceChanged(final Capturer.CapturerContext context, final int mode,
                final Object holder) {
            super.handleSurfaceChanged(context, mode, holder);
            try {
                // A failure to set the preview display is logged only, and the preview is still
                // started.
                mCameraDevice.setPreviewDisplay((SurfaceHolder)holder);
            } catch (IOException e) {
                CameraLogger.e(this.getClass().getName(), "setPreviewDisplay failed and no error callback.");
            }
            startPreview(isFaceDetect(), mIsSceneRecognition);
            if (!mCameraWindow.prepared()) {
                mParameterManager.applyCapturingMode();
            }
            // The state must be ViewFinder before the sticky events are sent, so it is ViewFinder
            // that receives them. EV_KEY_RESUME_GEOTAG_DIALOG replaces EV_KEY_PREPARE_ICON when
            // returning from the location source settings.
            context.setState(new ViewFinder());
            if (mCameraActivity.getBackFromLocationSourceSettings()) {
                mCapturer.sendStickyEvent(Capturer.EV_KEY_RESUME_GEOTAG_DIALOG, 0, null, null);
            } else {
                mCapturer.sendStickyEvent(Capturer.EV_KEY_PREPARE_ICON, 0, null, null);
            }
        }

        @Override
        public void handleChangeOrientation(final Capturer.CapturerContext context,
                final int orientation, final Object data) {
            super.handleChangeOrientation(context, orientation, data);
            // Before the window is prepared, an orientation change resizes the surface.
            if (!mCameraWindow.prepared()) {
                mCameraWindow.changeSurfaceSize();
            }
        }

        @Override
        public void handleKeyCapture(final Capturer.CapturerContext context, final int arg1,
                final Object arg2) {
            super.handleKeyCapture(context, arg1, arg2);
            // Both events are posted as sticky events tagged with ViewFinder.class and
            // AfDone.class. ViewFinder handles key autofocus by moving to AfSearch, and AfDone
            // handles key capture by starting doCapture, so an early press replays through the
            // normal path.
            mCapturer.sendStickyEvent(Capturer.EV_KEY_AUTOFOCUS, arg1, arg2, ViewFinder.class);
            mCapturer.sendStickyEvent(Capturer.EV_KEY_CAPTURE, arg1, arg2,
                    PhotoController.AfDone.class);
        }
    }

    private class Pause extends PhotoCapturerState {

        @Override
        public void handleFaceDetect(final Capturer.CapturerContext context, final int arg1, final Object obj) {
            // Do nothing.
        }

        @Override
        public void handleExternalMemoryError(final Capturer.CapturerContext context, final int arg1, final Object arg2) {
            // do nothing.
        }

        @Override
        public void handleSurfaceChanged(final Capturer.CapturerContext context, final int format, final Object arg2) {
            super.handleSurfaceChanged(context, format, arg2);
            try {
                // Same as Idle: a display failure is only logged, and the preview restarts so the
                // paused screen comes back.
                mCameraDevice.setPreviewDisplay((SurfaceHolder)arg2);
            } catch (IOException e) {
                CameraLogger.e(this.getClass().getName(), "setPreviewDisplay failed and no error callback.");
            }
            startPreview(isFaceDetect(), mIsSceneRecognition);
        }

        @Override
        public void handlePauseController(final Capturer.CapturerContext context, final int arg1, final Object arg2) {
            // do nothing.
        }

        @Override
        public boolean isMenuAvailable() {
            // Menus, settings and windows may open while paused.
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
        public void handleResumeController(final Capturer.CapturerContext context, final int arg1, final Object arg2) {
            super.handleResumeController(context, arg1, arg2);
            if (mCameraActivity.getBackFromLocationSourceSettings() == false) {
                // If the preview was kept, the device resumes before the state changes. Otherwise
                // ViewFinder is set first, so ViewFinder.handleSurfaceChanged, which starts the
                // preview, handles any surface change that follows.
                if (mCameraDevice.isPreviewing()) {
                    mCameraDevice.resume(isFaceDetect(), mIsSceneRecognition);
                    context.setState(new ViewFinder());
                } else {
                    context.setState(new ViewFinder());
                    mCameraWindow.showSurfaceView();
                }
            } else {
                // Returning from the location source settings: stay in this state.
            }
        }

        @Override
        public void handleZoomProgress(final Capturer.CapturerContext context,
                final int arg1, final Object arg2) {
            // Zoom progress is still applied by the shared handler, then key state is reset.
            super.handleZoomProgress(context, arg1, arg2);
            doResetKeyState();
        }
    }

    private class DraggingFocusPosition extends PhotoCapturerState {
        private DraggingFocusPosition() {
            super();
            // The indicator is coloured with code 1 as soon as dragging begins.
            mCameraWindow.setAfIndicatorColor(1, null, false);
        }

        @Override
        public boolean isSelfTimerRunning() {
            // Returns the current flag, so entering this state keeps whatever countdown status the
            // previous state set.
            return mCountDownStarted;
        }

        @Override
        public void handleTouchAutoFocus(final Capturer.CapturerContext context,
                final int cancelableWithDrag, final Object focusPositionObj) {
            super.handleTouchAutoFocus(context, cancelableWithDrag, focusPositionObj);
            // The position is applied before autofocus starts, and this state always enters
            // AfSearchInTouch as cancelable, whatever the argument.
            if (focusPositionObj != null) {
                doSetFocusPosition((Rect)focusPositionObj);
            }
            try {
                if (!mCameraDevice.isPreviewing()) {
                    throw new IOException("Preview has not started.");
                }
                // The state is set before doAutoFocus so that the EV_AF_DONE from the callback
                // reaches AfSearchInTouch.
                mCapturer.setState(new AfSearchInTouch(CANCELABLE_WITH_DRAG));
                doAutoFocus();
            } catch (IOException e) {
                doResetKeyState();
                CameraLogger.e(this.getClass().getName(), "AF failed.", e);
            }
        }

        @Override
        public void handleFocusPositionChanged(final Capturer.CapturerContext context,
                final int event, final Object focusPostionObj) {
            super.handleFocusPositionChanged(context, event, focusPostionObj);
            // Moves go through the 200 ms debounce instead of being applied directly.
            if (focusPostionObj != null) {
                changeFocusPositionDelayed((Rect)focusPostionObj);
            }
        }

        @Override
        public void handleUpdateDeviceFocusPosition(final Capturer.CapturerContext context,
                final int action, final Object focusPostionObj) {
            super.handleUpdateDeviceFocusPosition(context, action, focusPostionObj);
            // The delayed rectangle from TouchFocusTimerHandler is applied to the device here.
            if (focusPostionObj != null) {
                doSetFocusPosition((Rect)focusPostionObj);
            }
        }

        @Override
        public void handleTouchAutoFocusCancel(final Capturer.CapturerContext context,
                final int cancelableWithDrag, final Object nullObj) {

            // Only an ACTION_CANCEL argument ends touch-focus mode, resets the position and drops
            // the pending move. Other values return to the viewfinder and keep the position,
            // because ViewFinder(false) skips the focus reset.
            if (cancelableWithDrag == MotionEvent.ACTION_CANCEL) {
                mCameraWindow.stopTouchFocusAndCapture();
                doResetFocusPosition();
                mTouchFocusTimerHandler.removeMessages(TouchFocusTimerHandler.FOCUS_CHANGE);
            }
            context.setState(new ViewFinder(false));
        }

        @Override
        public void handleSelfTimerStart(final Capturer.CapturerContext context,
                final int waitingTime, final Object object) {
            super.handleSelfTimerStart(context, waitingTime, object);

            // The timer starts before the state change, so the countdown handlers run in
            // SelfTimerWait.
            doSelfTimerStart();
            context.setState(new SelfTimerWait());
        }

        @Override
        public void handleKeyCaptureTouch(final Capturer.CapturerContext context, final int previousState,
                final Object object) {
            // Runs the same touch autofocus as a drag stop, then asks for a capture addressed to
            // AfDoneInTouch.
            handleTouchAutoFocus(context, previousState, object);
            touchCapture(AfDoneInTouch.class);
        }
    }

    private class SelfTimerWait extends PhotoCapturerState {
        /**
         * Position returned by doSetFocusPosition in changeToAfState, or null if none was set;
         * handleKeyCapture focuses there.
         */
        private Rect mFocusPosition;

        @Override
        public boolean isSelfTimerRunning() {
            // Always true, so mCountDownStarted is true for as long as this state is current.
            return true;
        }

        @Override
        public void handleSelfTimerCountDown(final Capturer.CapturerContext context,
                final int delay, final Object object) {
            super.handleSelfTimerCountDown(context, delay, object);
            // The offset removed in doSelfTimerStart is added back. For example, with FIXED focus
            // a delay of 800 gives t = 1000; other focus modes also add AF_DELAY_AVERAGE_TIME.
            int t = delay;
            if (mFocusMode == FocusMode.FIXED) {
                t += 200;
            } else {
                t += 200 + AF_DELAY_AVERAGE_TIME ;
            }
            int level;
            // level becomes the first index whose threshold t does not exceed; a t above every
            // threshold is clamped to the last level.
            for (level = 0; level < SELF_TIMER_LEVELS.length && t > SELF_TIMER_LEVELS[level]; level++);
            if (level >= SELF_TIMER_LEVELS.length) {
                level = SELF_TIMER_LEVELS.length - 1;
            }
            // At level 0 the tone blinks on every tick. At higher levels it blinks only when t
            // minus the previous level's threshold is a multiple of that level's interval.
            if (level == 0) {
                mCameraActivity.getShutterToneGenerator().blink();
            } else if ((t - SELF_TIMER_LEVELS[level - 1]) % SELF_TIMER_INTERVALS[level] == 0) {
                mCameraActivity.getShutterToneGenerator().blink();
            }
        }

        @Override
        public void handleSelfTimerTimeOut(final Capturer.CapturerContext context,
                final int delay, final Object object) {
            super.handleSelfTimerTimeOut(context, delay, object);
            // Message 3 is posted 200 ms later, matching the 200 ms taken off the timer in
            // doSelfTimerStart.
            mSelfTimerHandler.sendEmptyMessageDelayed(3, 200L);
        }

        @Override
        public void handleSelfTimerCapture(final Capturer.CapturerContext context,
                final int delay, final Object object) {
            super.handleSelfTimerCapture(context, delay, object);
            try {
                if (!mCameraDevice.isPreviewing()) {
                    throw new IOException("Preview has not started.");
                }
                // The fired timer is dropped and the light or flash applied before focusing.
                mCameraSelfTimer = null;
                controlPhotoLight();
                // AfSearch is set before autofocus so the result reaches it. capture names AfDone,
                // whose handleKeyCapture starts doCapture once focus is done.
                context.setState(new AfSearch());
                doAutoFocus();
                capture(AfDone.class);
            } catch (IOException e) {
                // Without a running preview, the timer is cancelled and keys reset instead of
                // capturing.
                cancelSelftimer();
                doResetKeyState();
                CameraLogger.e(this.getClass().getName(), "AF failed.", e);
            }
        }

        @Override
        public void handleKeyBack(final Capturer.CapturerContext context,
                final int keyCode, final Object event) {
            super.handleKeyBack(context, keyCode, event);
            // Back cancels the countdown and returns to the viewfinder, keeping the focus
            // position.
            doSelfTimerCancel();
            context.setState(new ViewFinder(false));
        }

        @Override
        public void handleKeyAutoFocus(final Capturer.CapturerContext context,
                final int keyCode, final Object event) {
            super.handleKeyAutoFocus(context, keyCode, event);
            // A key half-press during the countdown cancels the timer and enters AfSearch.
            changeToAfState(context, keyCode, event, false);
        }

        @Override
        public void handleTouchAutoFocus(final Capturer.CapturerContext context,
                final int cancelableWithDrag, final Object focusPositionObj) {
            super.handleTouchAutoFocus(context, cancelableWithDrag, focusPositionObj);
            // A touch autofocus cancels the timer and enters AfSearchInTouch with the passed
            // cancel mode.
            changeToAfState(context, cancelableWithDrag, focusPositionObj, true);
        }

        // default behavior:
        // auto focus will be done. but capture will be started right after focus is done.
        @Override
        public void handleKeyCapture(final Capturer.CapturerContext context, final int unused1, final Object unused2) {
            super.handleKeyCapture(context, unused1, unused2);
            // Focuses at the stored position, which is null when none was set, with source 3, then
            // requests a capture through AfDone.
            autofocus(mFocusPosition, 3);
            capture(AfDone.class);
        }

        @Override
        public void handleFaceDetect(final Capturer.CapturerContext context, final int result,
                final Object obj) {
            if (obj instanceof FaceDetectionListener.Result) {
                FaceDetectionListener.Result faceDetectionResult = (FaceDetectionListener.Result) obj;
                // The face overlay is updated before the shared handler re-registers the callback.
                doUpdateFaceDetectionResult(result, faceDetectionResult, false);
            }
            super.handleFaceDetect(context, result, obj);
        }

        @Override
        public void handleLowBattery(Capturer.CapturerContext context, int unused1, Object unused2) {
            super.handleLowBattery(context, unused1, unused2);
        }

        @Override
        public void handleExternalMemoryError(final Capturer.CapturerContext context,
                final int errorCode, final Object unused) {
            // The countdown is cancelled before the shared handling moves to Warning.
            doSelfTimerCancel();
            super.handleExternalMemoryError(context, errorCode, unused);
        }

        @Override
        public void handleTouchFocusAndCapture(Capturer.CapturerContext context, int action,
                Object rect) {
            super.handleTouchFocusAndCapture(context, action, rect);

            // Touch focus-and-capture stops the countdown and face detection, switches device and
            // window to touch focus, shows the autofocus view at the touched rectangle, and then
            // waits for the drag.
            doSelfTimerCancel();

            stopFaceDetection();
            mCameraDevice.setFocusMode(FocusMode.TOUCH_FOCUS);
            mCameraWindow.setFocusMode(FocusMode.TOUCH_FOCUS);
            mCameraWindow.startTouchFocusAndCapture((Rect)rect);
            doSetFocusPosition((Rect)rect);
            mCameraWindow.showAutoFocusView();

            context.setState(new DraggingFocusPosition());
        }

        private void changeToAfState(final Capturer.CapturerContext context,
                final int cancelableAfWithDrag, final Object focusPositionObj,
                final boolean isTouchCapture) {
            // The stored position stays from an earlier call when this call passes no rectangle.
            if (focusPositionObj != null) {
                mFocusPosition = doSetFocusPosition((Rect)focusPositionObj);
            }

            try {
                if (!mCameraDevice.isPreviewing()) {
                    throw new IOException("Preview has not started.");
                }
                // The timer is cancelled only after the preview check passes; a failed check
                // cancels it in the catch instead.
                doSelfTimerCancel();
                if (isTouchCapture) {
                    context.setState(new AfSearchInTouch(cancelableAfWithDrag));
                } else {
                    context.setState(new AfSearch());
                }
                doAutoFocus();
            } catch (IOException e) {
                cancelSelftimer();
                doResetKeyState();
                CameraLogger.e(this.getClass().getName(), "AF failed.", e);
            }
        }
    }

    private class AfSearch extends PhotoCapturerState {
        /**
         * Last memory error code seen here; backToViewFinder passes it to Warning.
         */
        protected int mMemoryError;
        /**
         * Set once the capture key arrives during the search. After that, AF cancel is ignored, a
         * memory error goes straight to Warning and low battery goes to ViewFinder.
         */
        private boolean mIsFullPressed = false;
        protected boolean mCanceled = false;

        public AfSearch() {
            super();
        }

        @Override
        public boolean isSelfTimerRunning() {
            // Always true, so mCountDownStarted is true while searching, whether or not a
            // self-timer started the search.
            return true;
        }

        @Override
        public void handleKeyAutoFocusCancel(final Capturer.CapturerContext context,
                final int unused1, final Object unused2) {
            super.handleKeyAutoFocusCancel(context, unused1, unused2);
            // Before a full press, cancel becomes AF_STOP and leads back to the viewfinder; after
            // one, focusing continues so the capture can follow.
            if (!mIsFullPressed) {
                doStopAf();
            } else {
                // do nothing
            }
        }

        @Override
        public void handleAutoFocusDone(final Capturer.CapturerContext context, final int result,
                final Object multiResult) {
            super.handleAutoFocusDone(context, result, multiResult);
            // A fresh AfDone is the next state for success or failure.
            doAutoFocusDone(context, result, multiResult, new AfDone());
        }

        @Override
        public void handleKeyCapture(final Capturer.CapturerContext context, final int unused1, final Object unused2) {
            super.handleKeyCapture(context, unused1, unused2);
            mIsFullPressed = true;
            // Marks the full press and requests a capture addressed to AfDone, which runs it once
            // focus completes.
            capture(AfDone.class);
        }

        @Override
        public void handleKeyCaptureTouch(final Capturer.CapturerContext context, final int action,
                final Object value) {
            // do nothing
        }

        @Override
        public void handleFaceDetect(final Capturer.CapturerContext context,
                final int result, final Object multiResult) {
            // do nothing
        }

        @Override
        public void handleExternalMemoryError(final Capturer.CapturerContext context,
                final int errorCode, final Object unused) {
            // The code is kept for backToViewFinder in case AF_STOP returns before a full press.
            mMemoryError = errorCode;
            if (!mIsFullPressed) {
                doStopAf();
            } else {
                context.setState(new Warning(mMemoryError));
            }
        }

        @Override
        public void handleAborting(Capturer.CapturerContext context, int unused1, Object unused2) {
            // Device autofocus is stopped before the shared abort clears events and moves through
            // Idle to Inactive.
            mCameraDevice.stopAutoFocus();
            super.handleAborting(context, unused1, unused2);
        }

        @Override
        public void handleLowBattery(Capturer.CapturerContext context, int unused1, Object unused2) {
            super.handleLowBattery(context, unused1, unused2);
            if (!mIsFullPressed) {
                doStopAf();
            } else {
                context.setState(new ViewFinder());
            }
        }

        @Override
        public void handleSurfaceDestroyed(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            // Autofocus stops before the shared surface handling, so the device is not focusing
            // once the surface is gone.
            mCameraDevice.stopAutoFocus();
            super.handleSurfaceDestroyed(context, unused1, unused2);
        }

        @Override
        public void handleZoomProgress(final Capturer.CapturerContext context, final int direction,
                final Object eventData) {
            // Do nothing.
        }

        @Override
        public void handleChangeOrientation(final Capturer.CapturerContext context, final int result,
                final Object obj) {
            // Do nothing.
        }

        protected void doAutoFocusDone(final Capturer.CapturerContext context,
                final int result, final Object multiResult, final AfDone nextState) {
            // A result that comes after a cancel only leads back to the viewfinder.
            if (mCanceled) {
                // Success and failure both advance to nextState, so a capture still follows a
                // failed focus. For example, AF_FAILED colours the indicator with code 3 and then
                // sets AfDone.
                backToViewFinder(context);
            } else if (result == AF_SUCCESS) { // Auto focus succeeded.
                if (multiResult == null) {
                    doAfSuccessed(null, false);
                } else {
                    doAfSuccessed((AutoFocusListener.Result) multiResult, false);
                }
                context.setState(nextState);
            } else if (result == AF_FAILED) { // Auto focus failed.
                doAfFailed();
                context.setState(nextState);
            } else if (result == AF_STOP) {
                // AF_STOP, as sent by doStopAf, returns without entering nextState.
                backToViewFinder(context);
            }
        }

        protected void backToViewFinder(final Capturer.CapturerContext context) {
            // Returns to ViewFinder(false) when the image manager reports no external memory
            // error; otherwise it goes to Warning. The cancel flag resets either way.
            if (mImageManager.getLastExternalMemoryError() == 0) {
                context.setState(new ViewFinder(false));
            } else {
                context.setState(new Warning(mMemoryError));
            }
            mCanceled = false;
        }
    }

    private class AfSearchInTouch extends AfSearch {
        private final boolean mIsCancelableWithDrag;

        private AfSearchInTouch(final int cancelableWithDrag) {
            super();
            // Stores whether the int from event 68 equals CANCELABLE_WITH_DRAG; the flag is passed
            // on to AfDoneInTouch.
            mIsCancelableWithDrag = cancelableWithDrag == CANCELABLE_WITH_DRAG;
        }

        @Override
        public void handleKeyCaptureTouch(final Capturer.CapturerContext context, final int action,
                final Object value) {
            // A touch capture during the search is addressed to AfDoneInTouch, so it runs once
            // focus completes.
            touchCapture(AfDoneInTouch.class);
        }

        @Override
        public void handleTouchAutoFocusCancel(final Capturer.CapturerContext context,
                final int action, final Object unused) {
            // The touch-focus UI ends and any pending move is dropped. AfSearch's cancel, not this
            // class's empty override, then stops autofocus unless a full press arrived, and the
            // position resets.
            mCameraWindow.stopTouchFocusAndCapture();
            mTouchFocusTimerHandler.removeMessages(TouchFocusTimerHandler.FOCUS_CHANGE);
            super.handleKeyAutoFocusCancel(context, action, unused);
            doResetFocusPosition();
        }

        @Override
        public void handleAutoFocusDone(final Capturer.CapturerContext context, final int result,
                final Object multiResult) {
            // Skips AfSearch's override and goes straight to doAutoFocusDone, with AfDoneInTouch
            // carrying the drag mode as the next state.
            doAutoFocusDone(context, result, multiResult, new AfDoneInTouch(mIsCancelableWithDrag));
        }

        @Override
        public void handleKeyAutoFocus(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            // do nothing
        }

        @Override
        public void handleKeyAutoFocusCancel(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            // do nothing
        }

        @Override
        public void handleKeyCapture(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            // do nothing
        }

        @Override
        public boolean isSelfTimerRunning() {
            // Keeps the previous countdown flag instead of forcing it true as AfSearch does.
            return mCountDownStarted;
        }

        @Override
        public void handleFocusPositionChanged(final Capturer.CapturerContext context,
                final int event, final Object focusPostionObj) {
            super.handleFocusPositionChanged(context, event, focusPostionObj);
            // In cancelable mode, a drag stops autofocus and returns to dragging so focus restarts
            // where the finger stops.
            if (mIsCancelableWithDrag) {
                mCameraDevice.stopAutoFocus();
                context.setState(new DraggingFocusPosition());
            }
        }
    }

    private class AfDone extends PhotoCapturerState {

        @Override
        public boolean isSelfTimerRunning() {
            // Always true, so mCountDownStarted stays set until the capture or a cancel moves on.
            return true;
        }

        @Override
        public void handleKeyCapture(final Capturer.CapturerContext context,
                final int unused1, final Object unused2) {
            super.handleKeyCapture(context, unused1, unused2);
            // Capture is set before doCapture so that the shutter and JPEG events reach Capture.
            context.setState(new Capture());
            doCapture();
        }

        @Override
        public void handleKeyCaptureTouch(Capturer.CapturerContext context, int unused, Object unused2) {
            // do nothing
        }

        @Override
        public void handleKeyAutoFocusCancel(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            super.handleKeyAutoFocusCancel(context, unused1, unused2);
            // Cancel becomes AF_STOP, which handleAutoFocusDone turns into ViewFinder(false).
            doStopAf();
        }

        @Override
        public void handleAutoFocusDone(final Capturer.CapturerContext context,
                final int result, final Object multiResult) {
            super.handleAutoFocusDone(context, result, multiResult);
            // Only AF_STOP changes state here; other results leave the controller waiting for a
            // capture.
            if (result == AF_STOP) {
                context.setState(new ViewFinder(false));
            }
        }

        @Override
        public void handleExternalMemoryError(final Capturer.CapturerContext context, final int errorCode,
                final Object unused) {
            // A memory error or low battery also stops focus and returns through AF_STOP.
            doStopAf();
        }

        @Override
        public void handleLowBattery(Capturer.CapturerContext context, int unused1, Object unused2) {
            super.handleLowBattery(context, unused1, unused2);
            doStopAf();
        }
    }

    private class AfDoneInTouch extends AfDone {
        /**
         * Copied from AfSearchInTouch; decides whether a drag stops focus and reopens dragging.
         */
        private final boolean mIsCancelableWithDrag;

        private AfDoneInTouch(final boolean cancelableWithDrag) {
            super();
            mIsCancelableWithDrag = cancelableWithDrag;
        }

        @Override
        public void handleKeyCaptureTouch(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            // A touch capture runs AfDone's key-capture handling, which sets Capture and calls
            // doCapture. This class's own handleKeyCapture is empty, so only the touch path
            // captures here.
            super.handleKeyCapture(context, unused1, unused2);
        }

        @Override
        public void handleTouchAutoFocusCancel(final Capturer.CapturerContext context,
                final int action, final Object unused) {
            // Same cleanup as AfSearchInTouch, but the cancel goes to AfDone's handler, which
            // calls doStopAf and ends in ViewFinder(false).
            mCameraWindow.stopTouchFocusAndCapture();
            mTouchFocusTimerHandler.removeMessages(TouchFocusTimerHandler.FOCUS_CHANGE);
            super.handleKeyAutoFocusCancel(context, action, unused);
            doResetFocusPosition();
        }

        @Override
        public void handleKeyAutoFocusCancel(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            // do nothing
        }

        @Override
        public void handleKeyCapture(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            // do nothing
        }

        @Override
        public void handleFocusPositionChanged(final Capturer.CapturerContext context,
                final int event, final Object focusPostionObj) {
            super.handleFocusPositionChanged(context, event, focusPostionObj);
            // In cancelable mode, a drag after focus stops autofocus and reopens dragging instead
            // of capturing.
            if (mIsCancelableWithDrag) {
                mCameraDevice.stopAutoFocus();
                context.setState(new DraggingFocusPosition());
            }
        }
    }

    private class Capture extends PhotoCapturerState {
        /**
         * Records that the feedback view hid before the next capture request, so
         * WaitForNextCapture does not wait for it again.
         */
        boolean mIsTakePictureFeedbackViewAlreadyHidden = false;
        /**
         * Once set, a further capture press no longer opens WaitForNextCapture.
         */
        private boolean mIsMemoryErrorOccured = false;

        @Override
        public void handleOnTakePictureFeedbackViewHidden(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            mIsTakePictureFeedbackViewAlreadyHidden = true;
        }

        @Override
        public void handleKeyCapture(final Capturer.CapturerContext unused1,
                final int unused2, final Object unused3) {
            super.handleKeyCapture(unused1, unused2, unused3);
            // A capture press during a capture queues another shot unless in one-shot mode or
            // after a memory error; the touch variant below does the same.
            requestNextCaptureIfPossible(unused1);
        }

        @Override
        public void handleKeyCaptureTouch(final Capturer.CapturerContext unused1,
                final int unused2, final Object unused3) {
            super.handleKeyCapture(unused1, unused2, unused3);
            requestNextCaptureIfPossible(unused1);
        }

        private void requestNextCaptureIfPossible(final Capturer.CapturerContext context) {
            // One-shot or a memory error leaves the press without effect.
            if (!mCameraActivity.isOneShotPhoto() && !mIsMemoryErrorOccured) {
                context.setState(new WaitForNextCapture(mIsTakePictureFeedbackViewAlreadyHidden));
            }
        }

        @Override
        public void handleGetCompressedData(final Capturer.CapturerContext context,
                final int unused1, final Object compressedData) {
            // The AF indicator, face rectangles and touch listener are cleared before the next
            // state.
            mCameraWindow.hideAfIndicator();
            mCameraWindow.hideFaceRectangles();
            releaseTouchAreaListener();
            // orientation should be change after taking picture.
            setOrientation(mCurrentOrientation);
            if (!mCameraActivity.isOneShotPhoto()) {
                // EV_EXTMEM_STORE_DONE is addressed to Store, and Store is set before the data is
                // stored, so the store result reaches Store.
                context.sendEvent(Capturer.EV_EXTMEM_STORE_DONE, 0, null, Store.class);
            }
            // The Store constructor stops autofocus, restarts the preview, hides the shutter
            // animation and disables auto-off. The bytes are then stored with a loading icon.
            context.setState(new Store());
            if (compressedData != null) {
                // store picture and update remaining
                doStorePicture((byte[]) compressedData, true);
            }
            MeasurePerformance2.measureTime(Constants.PerformanceIds.SHUTTER_TRANSITION, false);
        }

        @Override
        public void handleExternalMemoryError(final Capturer.CapturerContext context,
                final int errorCode, final Object unused) {
            mIsMemoryErrorOccured = true;
        }
    }

    private class WaitForNextCapture extends PhotoCapturerState {
        /**
         * Set once the previous JPEG has arrived; with the hidden-feedback flag, both must be true
         * before the next shot.
         */
        private boolean mIsPreviousCaptureAlreadyDone;
        private boolean mIsMemoryErrorOccured;
        private int mErrorCode;
        /**
         * JPEG bytes held until the feedback view is hidden; may stay null if none came.
         */
        private byte[] mData;
        private boolean mIsTakePictureFeedbackAlreadyHidden;

        public WaitForNextCapture(final boolean isTakePictureFeedbackViewAlreadyHidden) {
            mIsPreviousCaptureAlreadyDone = false;
            mIsMemoryErrorOccured = false;
            mErrorCode = 0;
            mData = null;
            // Starts true when Capture already saw the feedback view hide.
            mIsTakePictureFeedbackAlreadyHidden = isTakePictureFeedbackViewAlreadyHidden;
        }

        @Override
        public void handleOnTakePictureFeedbackViewHidden(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            mIsTakePictureFeedbackAlreadyHidden = true;
            checkAndRequestNextCapture(context);
        }

        @Override
        public void handleGetCompressedData(final Capturer.CapturerContext context, final int unused,
                final Object compressedData) {
            mData = (byte[]) compressedData;
            mIsPreviousCaptureAlreadyDone = true;
            checkAndRequestNextCapture(context);
        }

        private void checkAndRequestNextCapture(final Capturer.CapturerContext context) {
            // Either event may arrive first. For example, the JPEG comes first and is held; when
            // the feedback hides, both flags are true, the bytes are stored without a loading
            // icon, the remaining count is updated, and a new Capture starts or Warning is
            // entered.
            if (mIsTakePictureFeedbackAlreadyHidden && mIsPreviousCaptureAlreadyDone) {
                if (mData != null) {
                    // store picture and update remaining
                    doStorePicture(mData, false);
                }
                mImageManager.updateRemain(mResolution);
                if (mIsMemoryErrorOccured) {
                    mCameraWindow.hideShutterAnimeBackForce();
                    context.setState(new Warning(mErrorCode));
                } else {
                    // The preview restarts without face detection or scene recognition, and
                    // Capture is set before doCapture so the new shot's events reach it.
                    startPreview(false, false);
                    context.setState(new Capture());
                    doCapture();
                }
            }
        }

        @Override
        public void handleExternalMemoryError(final Capturer.CapturerContext context,
                final int errorCode, final Object unused) {
            // The error is only recorded here and acted on in checkAndRequestNextCapture, after
            // the pending shot is stored.
            mErrorCode = errorCode;
            mIsMemoryErrorOccured = true;
        }
    }

    private class Store extends PhotoCapturerState {
        public Store() {
            // Each new Store stops autofocus and restarts the preview at once, and keeps auto-off
            // disabled until onStoreComplete re-enables it.
            doStopAf();
            startPreview(false, false);
            mCameraWindow.hideShutterAnimeBack();
            mCameraActivity.disableAutoOffTimer();
        }

        @Override
        public void handleStoreDone(final Capturer.CapturerContext context,
                final int errorCode, final Object data) {
            MeasurePerformance2.measureTime(Constants.PerformanceIds.HANDLE_STORE_DONE_START, true);
            super.handleStoreDone(context, errorCode, data);
            // Re-enables the back key that onShutter disabled.
            mCameraActivity.enableBackKey();
            // Back to OFF.
            mParameterManager.set(SelfTimer.OFF);
            // Creating ViewFinder with true also resets the focus position.
            context.setState(new ViewFinder());
        }
    }

    /**
     * Extends CapturerState directly, so none of PhotoCapturerState's shared handlers apply here.
     */
    private class Error extends Capturer.CapturerState {

        /**
         * Construction does the work: back key, light off, the exit popup, then key reset.
         */
        public Error(final int errorCode) {
            mCameraActivity.enableBackKey();
            // Photo light may still be lit when an error happens.
            turnOffPhotoLight();
            // Code 100 selects one popup message; every other code selects the general one.
            if (errorCode == 100) {
                mCameraActivity.getMessagePopup().showRotatablePopupErrorExit(
                        R.string.cam_strings_error_device_not_available_txt,
                        R.string.cam_strings_error_dialog_title_txt, true);
            } else {
                mCameraActivity.getMessagePopup().showRotatablePopupErrorExit(
                        R.string.cam_strings_error_fatal_txt,
                        R.string.cam_strings_error_dialog_title_txt, true);
            }
            doResetKeyState();
            // In one-shot mode, a failed result is returned and the activity finishes 800 ms
            // later.
            if (mCameraActivity.isOneShotPhoto()) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCameraActivity.setResult(false, null, null, null);
                        mCameraActivity.finish();
                    }
                }, 800L);
            }
        }
    }

    private class ViewFinder extends PhotoCapturerState {
        /**
         * true also resets the focus position. ViewFinder(false) is used when returning from
         * autofocus or dragging, so the chosen position survives.
         */
        public ViewFinder(final boolean calledFromAbstractController) {
            super();

            MeasurePerformance2.measureTime(Constants.PerformanceIds.VIEWFINDER_CONSTRUCTOR, true);

            // Non-sticky events left from the previous state are dropped when the viewfinder
            // opens.
            mCapturer.clearUnstickyEvent();

            // The remaining-picture count and light are refreshed each time the viewfinder is
            // entered.
            mImageManager.updateRemain(mResolution);
            controlPhotoLight();
            if (calledFromAbstractController) {
                doResetFocusPosition();
            }

            // Scene recognition and face detection restart on every entry.
            startSceneRecognition();
            startFaceDetection();

            setupDefaultView(1);

            // Enable Orientation listener.
            mCameraActivity.enableOrientation();

            MeasurePerformance2.measureTime(Constants.PerformanceIds.VIEWFINDER_CONSTRUCTOR, false);
            MeasurePerformance2.measureTime(Constants.PerformanceIds.STARTUP_TIME, false);
        }

        public ViewFinder() {
            this(true);
        }

        @Override
        public void handlePrepareView(final Capturer.CapturerContext context, final int arg1, final Object arg2) {
            if (!mCameraWindow.prepared()) {
                final boolean isOneShot = mCameraActivity.isOneShot();
                final int launchType = mCameraActivity.getLaunchType();
                final int launchFacing = mCameraActivity.getLaunchFacing();
                mCameraWindow.prepare(isOneShot, launchType, launchFacing, 2);
                setupDefaultView(1);
                mCameraWindow.startFadeinAnimation();

                boolean requestedSettingsMenuOpen = false;

                Intent intent = mCameraActivity.getIntent();
                Bundle bundle = intent.getExtras();

                // The settings-open request extra is honoured once. It is reset to false in the
                // bundle and written back to the intent, so a later prepare does not reopen the
                // menu.
                if (bundle != null) {
                    boolean isDialogOpenRequested = bundle.getBoolean(
                            "com.sonyericsson.android.camera3d.extra.requstadvancedsettingsdialogopen",
                            false);

                    // A launch from the recent-apps history skips the request even when the extra
                    // is still set.
                    boolean isLauncedByHistory = ((intent.getFlags() &
                            Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);

                    if (isDialogOpenRequested && !isLauncedByHistory) {
                        SettingsController sc = (SettingsController)mCameraActivity
                                .findViewById(R.id.setting_controller);
                        sc.requestSettingsMenuOpen();
                        requestedSettingsMenuOpen = true;
                        bundle.putBoolean(
                                "com.sonyericsson.android.camera3d.extra.requstadvancedsettingsdialogopen",
                                false);
                        mCameraActivity.getIntent().putExtras(bundle);
                    }
                }

                boolean launchByCvc = mCameraActivity.isLaunchedBy3DCamera();
                boolean launchedByFastCapturing = intent.getBooleanExtra(
                        "com.sonyericsson.android.camera.extra.launchedByFastCapturing", false);

                // Zoom help appears only for a normal launch: not one-shot, not launched by the 3D
                // camera or fast capture, no settings request, launch type 1 and launch facing 0.
                // Each showing is counted.
                if (!isOneShot
                        && !launchByCvc
                        && !launchedByFastCapturing
                        && !requestedSettingsMenuOpen
                        && launchType == 1
                        && launchFacing == 0) {
                    final Configurations config = mCameraActivity.getConfigurations();
                    if (config.isNeedToShowZoomHelp()) {
                        mCameraActivity.getMessagePopup()
                                .showZoomHelpMessage(isZoomable());
                        config.countUpZoomHelpShownTimes();
                    }
                }
            }
        }

        @Override
        public void handleAborting(Capturer.CapturerContext context, int arg1, Object arg2) {
            // Zoom stops before the shared abort or surface teardown.
            doStopZoom();
            super.handleAborting(context, arg1, arg2);
        }

        @Override
        public void handleSurfaceDestroyed(final Capturer.CapturerContext context, final int arg1, final Object arg2) {
            doStopZoom();
            super.handleSurfaceDestroyed(context, arg1, arg2);
        }

        @Override
        public void handleSurfaceChanged(final Capturer.CapturerContext context, final int arg1, final Object arg2) {
            // Same handling as Pause: a display failure is logged and the preview is started
            // anyway.
            super.handleSurfaceChanged(context, arg1, arg2);
            try {
                mCameraDevice.setPreviewDisplay((SurfaceHolder)arg2);
            } catch (IOException e) {
                CameraLogger.e(this.getClass().getName(), "setPreviewDisplay failed and no error callback.");
            }
            startPreview(isFaceDetect(), mIsSceneRecognition);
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
            // Menus are blocked while zooming.
            return !mZooming;
        }

        @Override
        public void handleResumeGeoTagDialog(final Capturer.CapturerContext context, final int arg1, final Object arg2) {
            // check if the settings windows are opened or not.
            if (mCameraWindow.openGeotagSettingsDialog()) {
                suspend(false);
            }
        }

        @Override
        public void handlePauseController(final Capturer.CapturerContext context, final int arg1, final Object arg2) {
            super.handlePauseController(context, arg1, arg2);
            // arg2 is unboxed, so it must be a non-null Boolean. true stops the preview and hides
            // the surface; false suspends the device and keeps the last frame on screen.
            final boolean releaseResources = (Boolean) arg2;
            if (releaseResources) {
                stopPreview(isFaceDetect(), mIsSceneRecognition);
                mCameraWindow.hideSurfaceView();
            } else {
                // The surface view is kept for keeping the current preview screen.
                mCameraDevice.suspend(isFaceDetect(), mIsSceneRecognition);
            }
            doStopZoom();
            turnOffPhotoLight();
            // Key state resets only when mZooming is false after doStopZoom.
            if (!mZooming) {
                doResetKeyState();
            }
            doResetFocusPosition();
            releaseTouchAreaListener();
            mCameraWindow.hideDefaultView(1);
            mCameraActivity.getMessagePopup().hideZoomHelpMessage();

            // Pause is set last, after zoom, light, focus position, touch listener and default
            // view have been reset.
            context.setState(new Pause());
        }

        @Override
        public void handleKeyAutoFocus(final Capturer.CapturerContext context,
                final int cancelableAfWithDrag, final Object focusPosition) {
            super.handleKeyAutoFocus(context, cancelableAfWithDrag, focusPosition);
            // Key autofocus uses a plain AfSearch as the next state.
            changeToAfState(context, cancelableAfWithDrag, focusPosition, new AfSearch());
        }

        @Override
        public void handleFocusPositionChanged(final Capturer.CapturerContext context,
                final int event, final Object focusPostionObj) {
            super.handleFocusPositionChanged(context, event, focusPostionObj);

            if (focusPostionObj != null) {
                // Case 0 is MotionEvent.ACTION_DOWN. A touch-down switches to touch focus and
                // starts dragging; moves sent from onTouch are ignored until then.
                switch (event) {
                case 0:
                    mCameraDevice.setFocusMode(FocusMode.TOUCH_FOCUS);
                    mCameraWindow.setFocusMode(FocusMode.TOUCH_FOCUS);
                    mCameraWindow.startTouchFocusAndCapture((Rect)focusPostionObj);
                    changeFocusPositionDelayed((Rect)focusPostionObj);

                    context.setState(new DraggingFocusPosition());
                    break;
                default:
                    // do nothing;
                }
            }
        }

        @Override
        public void handleUpdateDeviceFocusPosition(final Capturer.CapturerContext context,
                final int action, final Object focusPostionObj) {
            super.handleUpdateDeviceFocusPosition(context, action, focusPostionObj);
            if (focusPostionObj != null) {
                doSetFocusPosition((Rect)focusPostionObj);
            }
        }

        @Override
        public void handleTouchAutoFocus(Capturer.CapturerContext context, int arg1, Object arg2) {
            super.handleTouchAutoFocus(context, arg1, arg2);
            // The int argument becomes AfSearchInTouch's cancel mode.
            changeToAfState(context, arg1, arg2, new AfSearchInTouch(arg1));
        }

        private void changeToAfState(final Capturer.CapturerContext context,
                final int cancelableAfWithDrag, final Object focusPosition, final AfSearch nextState) {
            // The position is always applied, but focusing starts only when no self-timer is set.
            if (focusPosition != null) {
                doSetFocusPosition((Rect)focusPosition);
            }

            if (!mIsSelfTimer) {
                try {
                    if (!mCameraDevice.isPreviewing()) {
                        throw new IOException("Preview has not started.");
                    }
                    // The state is set before doAutoFocus so that the callback's result reaches
                    // it.
                    mCameraWindow.showAutoFocusView();
                    context.setState(nextState);
                    doAutoFocus();
                } catch (IOException e) {
                    doResetKeyState();
                    CameraLogger.e(this.getClass().getName(), "AF failed.", e);
                }
            }
        }

        @Override
        public void handleTouchFocusAndCapture(final Capturer.CapturerContext context,
                final int cancelableAfWithDrag, final Object focusPosition) {
            super.handleTouchFocusAndCapture(context, cancelableAfWithDrag, focusPosition);

            stopFaceDetection();
            mCameraDevice.setFocusMode(FocusMode.TOUCH_FOCUS);
            mCameraWindow.setFocusMode(FocusMode.TOUCH_FOCUS);
            mCameraWindow.startTouchFocusAndCapture((Rect)focusPosition);
            doSetFocusPosition((Rect)focusPosition);
            mCameraWindow.showAutoFocusView();

            // With a self-timer, the controller waits in DraggingFocusPosition; otherwise focusing
            // starts at once through handleTouchAutoFocus.
            if (mIsSelfTimer) {
                // In case of Self timer, do the same behavior except display position
                context.setState(new DraggingFocusPosition());
            } else {
                handleTouchAutoFocus(context, cancelableAfWithDrag, focusPosition);
            }
        }

        @Override
        public void handleFaceDetectError(final Capturer.CapturerContext context,
                final int result, final Object obj) {
            super.handleFaceDetectError(context, result, obj);
            // A face-detection error restarts detection after the shared handling.
            doRestartFaceDetection();
        }

        @Override
        public void handleFaceDetect(final Capturer.CapturerContext context, final int result,
                final Object obj) {
            if (obj instanceof FaceDetectionListener.Result) {
                FaceDetectionListener.Result faceDetectionResult = (FaceDetectionListener.Result) obj;
                doUpdateFaceDetectionResult(result, faceDetectionResult, false);
                // Is shot when focused on the subject with smile
                if (result == 0
                    && faceDetectionResult.size() > 0
                    && faceDetectionResult.hasDetectedFace()
                    && mIsSmileDetection
                    && mZooming == false
                    && mCameraDevice.isPreviewing()) {

                    doUpdateSmileScore(faceDetectionResult);

                    // Uses the selected face's score. For example, with mSmileLevel 50, a score of
                    // 62 triggers autofocus with source 3 and a capture, while 40 only updates the
                    // gauge.
                    int score = faceDetectionResult.get(faceDetectionResult
                                    .getSelectedIndex()).mSmileScore;
                    if (score >= mSmileLevel) {
                        autofocus(null, 3);
                        capture();
                    }
                }
            }
            super.handleFaceDetect(context, result, obj);
        }

        @Override
        public void handleFocusedFaceChange(final Capturer.CapturerContext context, final int result,
                final Object data) {
            super.handleFocusedFaceChange(context, result, data);
            if (data != null) {
                // The payload must be an int array of face rectangles.
                int[] rects = (int[])data;
                doChangeFocusedFace(rects);
            }
        }

        @Override
        public void handleKeyZoomIn(final Capturer.CapturerContext context, final int unused1, final Object unused2) {
            // Zoom keys act only in this state: in and out step the zoom, and the plain zoom key
            // stops it.
            super.handleKeyZoomIn(context, unused1, unused2);
            doZoomIn();
        }

        @Override
        public void handleKeyZoomOut(final Capturer.CapturerContext context, final int unused1,
                final Object unused2) {
            super.handleKeyZoomOut(context, unused1, unused2);
            doZoomOut();
        }

        @Override
        public void handleKeyZoom(final Capturer.CapturerContext context, final int unused1, final Object unused2) {
            super.handleKeyZoom(context, unused1, unused2);
            doStopZoom();
        }

        @Override
        public void handleLowBattery(Capturer.CapturerContext context, int unused1, Object unused2) {
            super.handleLowBattery(context, unused1, unused2);
            doStopZoom();
        }

        @Override
        public void handleChangeOrientation(Capturer.CapturerContext context, int orientation,
                Object data) {
            // Outside zoom, the surface is hidden and the preview stopped, the latest orientation
            // applied, zoom stopped and the surface shown again. During zoom the change is
            // ignored.
            if (!mZooming) {
                mCameraWindow.hideSurfaceView();
                stopPreview(isFaceDetect(), mIsSceneRecognition);
                setOrientation(mCurrentOrientation);
                doStopZoom();
                mCameraWindow.showSurfaceView();
            } else {
                // do nothing
            }
        }

        @Override
        public void handleSelfTimerStart(final Capturer.CapturerContext context,
                final int waitingTime, final Object object) {
            super.handleSelfTimerStart(context, waitingTime, object);
            // The timer starts before SelfTimerWait takes over.
            doSelfTimerStart();
            context.setState(new SelfTimerWait());
        }

        @Override
        public void handleExternalMemoryError(final Capturer.CapturerContext context,
                final int errorCode, final Object unused) {
            // Zoom stops before the shared memory-error handling moves to Warning.
            doStopZoom();
            super.handleExternalMemoryError(context, errorCode, unused);
        }
    }

    private class Warning extends ViewFinder {
        public Warning(int errorCode) {
            // The ViewFinder constructor runs first with focus reset. If the preview is then not
            // running, capturing mode and preview setup are reapplied and the preview restarts on
            // the existing display.
            super();
            mCameraActivity.enableBackKey();
            if (!mCameraDevice.isPreviewing()) {
                mParameterManager.applyCapturingMode();
                setupCameraPreview(false);
                try {
                    mCameraDevice.setPreviewDisplay();
                } catch (IOException e) {
                    CameraLogger.e(this.getClass().getName(), "setPreviewDisplay failed and no error callback.");
                }
                startPreview(isFaceDetect(), mIsSceneRecognition);
            }
            // Key state resets after every Warning entry.
            doResetKeyState();
        }

        /**
         * Self-timer, key autofocus, touch focus, focus moves, face results and further memory
         * errors are ignored while warning.
         */
        @Override
        public void handleSelfTimerStart(final Capturer.CapturerContext context,
                final int unused1, final Object unused2) {
            // do nothing
        }

        @Override
        public void handleKeyAutoFocus(final Capturer.CapturerContext context,
                final int unused1, final Object unused2) {
            // do nothing
        }

        @Override
        public void handleKeyCapture(final Capturer.CapturerContext context,
                final int unused1, final Object unused2) {
            super.handleKeyCapture(context, unused1, unused2);
        }

        @Override
        public void handleExternalMemoryInsert(final Capturer.CapturerContext context,
                final int unused1, final Object unused2) {
            // Inserting external memory returns to a fresh ViewFinder.
            super.handleExternalMemoryInsert(context, unused1, unused2);
            context.setState(new ViewFinder());
        }

        @Override
        public void handleExternalMemoryError(final Capturer.CapturerContext context,
                final int errorCode, final Object unused) {
            // do nothing
        }

        @Override
        public void handleChangeOrientation(final Capturer.CapturerContext context,
                final int orientation, final Object data) {
            // Only the device orientation is updated, without the surface and preview restart
            // ViewFinder does.
            if (!mZooming) {
                mCameraDevice.setOrientation(mCurrentOrientation, mCameraDevice.isPreviewing());
            } else {
                // do nothing
            }
        }

        @Override
        public void handleFocusPositionChanged(final Capturer.CapturerContext context,
                final int event, final Object focusPostionObj) {
            // do nothing
        }

        @Override
        public void handleTouchAutoFocus(Capturer.CapturerContext context, int arg1, Object arg2) {
            // do nothing
        }

        @Override
        public void handleTouchFocusAndCapture(Capturer.CapturerContext context, int arg1,
                Object arg2) {
            // do nothing
        }

        @Override
        public void handleFaceDetect(Capturer.CapturerContext context, int result,
                Object obj) {
            // do nothing
        }
    }

    /**
     * Timer messages 1 and 2 both hide the feedback view, end the timer and send
     * EV_PICTURE_GET_RAW_DATA; other codes are ignored.
     */
    private class TakePictureFeedbackViewHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            default:
                break;
            // Message codes 1 and 2 both end the feedback: the view is hidden, the timer is
            // dropped and EV_PICTURE_GET_RAW_DATA is sent.
            case 1:
            case 2:
                mCameraWindow.hideTakePictureFeedbackView();
                if (mTakePictureFeedbackViewTimer != null) {
                    mTakePictureFeedbackViewTimer.cancel();
                    mTakePictureFeedbackViewTimer = null;
                }
                mCapturer.sendEvent(Capturer.EV_PICTURE_GET_RAW_DATA, 0, null);
                break;
            }
        }
    }

    /**
     * Receives the delayed FOCUS_CHANGE posted by changeFocusPositionDelayed and sends event 70
     * with the stored rectangle.
     */
    class TouchFocusTimerHandler extends Handler {
        private static final int FOCUS_CHANGE = 1;
        private static final int FOCUS_CHANGE_TIMEOUT = 200;

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case FOCUS_CHANGE:
                mCapturer.sendEvent(70, 0, msg.obj);
                break;
            default:
                break;
            }
        }
    }

    private final class ShutterCallback implements Camera.ShutterCallback {
        /**
         * ShutterCallback.
         */
        @Override
        public void onShutter() {
            // This method is called while taking picture
            System.currentTimeMillis();

            // Disables the back key until Store, Idle, Error or Warning enables it again.
            mCameraActivity.disableBackKey();

            mCameraWindow.showTakePictureFeedbackView();

            // Any running feedback timer is replaced by a new one of 180 ms with 50 ms ticks,
            // which drives TakePictureFeedbackViewHandler.
            if (mTakePictureFeedbackViewTimer != null) {
                mTakePictureFeedbackViewTimer.cancel();
                mTakePictureFeedbackViewTimer = null;
            }
            mTakePictureFeedbackViewTimer = new CameraTimer(180L,
                    50L, mTakePictureFeedbackViewHandler, "TakePictureFeedbackView");
            mTakePictureFeedbackViewTimer.start();
        }
    }

    private final class JpegPictureCallback implements Camera.PictureCallback {
        /**
         * PictureCallback.
         */
        @Override
        public void onPictureTaken(final byte[] imageData, final Camera camera) {
            MeasurePerformance2.measureResource("End take picture");
            MeasurePerformance2.measureTime(Constants.PerformanceIds.JPEG_DATA_CALLBACK_START, true);
            // The JPEG bytes are passed on as EV_PICTURE_GET_COMPRESSED_DATA, so the current state
            // decides what happens; Capture stores them and WaitForNextCapture holds them.
            mCapturer.sendEvent(Capturer.EV_PICTURE_GET_COMPRESSED_DATA, 0, imageData);
        }
    }

    private final class SceneRecognitionCallback implements SceneRecognitionListener {
        @Override
        public void onSceneModeChanged(final CameraDevice sender, SceneRecognitionListener.Result result) {
            // Null results are dropped; others stop the scene timing and go to the current state
            // as EV_SCENE_CHANGE.
            if (result == null) {
                return;
            }
            MeasurePerformance2.measureTime(Constants.PerformanceIds.SCENE_RECOGNITION, false);
            mCapturer.sendEvent(Capturer.EV_SCENE_CHANGE, 0, result);
        }
    }

    /** FaceDetectionCallback. */
    protected final class FaceDetectionCallback implements FaceDetectionListener {
        @Override
        public void onFaceDetection(final CameraDevice sender, final FaceDetectionListener.Result result) {
            MeasurePerformance2.measureTime(Constants.PerformanceIds.FACE_DETECTION_SEARCH, false);
            // After one result is sent, the callback unregisters itself, so the next result comes
            // only after a state re-registers it in handleFaceDetect.
            mCapturer.sendEvent(Capturer.EV_FACE_DETECT, 0, result);
            mCameraDevice.setFaceDetectionCallback(null);
            MeasurePerformance2.measureTime(Constants.PerformanceIds.FACE_DETECTION_SEARCH, true);
        }
    }

    /**
     * AutoFocusCallback is called after finishing auto focus.
     */
    public final class AutoFocusCallback implements AutoFocusListener {
        /** AutoFocusListener. */
        @Override
        public void onAutoFocus(final AutoFocusListener.Result result) {
            // A null result counts as failure and leaves the AUTOFOCUS timing running. A non-null
            // result stops the timing and is reported as AF_SUCCESS or AF_FAILED depending on
            // isFocused.
            if (result == null) {
                // AF failed
                onAutoFocusDone(AF_FAILED, null);
            } else {
                MeasurePerformance2.measureTime(Constants.PerformanceIds.AUTOFOCUS, false);
                if (result.isFocused()) {
                    onAutoFocusDone(AF_SUCCESS, result);
                } else {
                    onAutoFocusDone(AF_FAILED, result);
                }
            }
        }
    }
}
