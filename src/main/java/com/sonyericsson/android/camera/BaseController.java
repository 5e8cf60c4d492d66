/*
 * Turns camera settings such as focus, exposure, face detection, geotagging, stabilizer, flash,
 * metering and white balance into calls on the camera device. Each setting is either applied to
 * the device directly or written into a Camera.Parameters object, and the window's indicators are
 * kept in step with it. The class also runs smooth-zoom state, maps screen touches and face
 * rectangles into preview or device coordinates, and forwards lifecycle requests as events to the
 * capturer. Most listener callbacks are empty hooks. setResolution must fill the preview size
 * before any coordinate or AF-mode call, because those calls read it.
 */
package com.sonyericsson.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.CoordinateUtil;
import com.sonyericsson.android.camera.view.CameraWindow;
import com.sonyericsson.android.camera.view.DetectedFaceRectangles;
import com.sonyericsson.cameraextension.CameraExtension;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for the camera controllers; it implements several listener interfaces with empty or default
 * bodies so subclasses override only what they need.
 */
public class BaseController implements
        View.OnTouchListener,
        Capturer,
        ExtendedActivity.CameraInternalPhoneStateListener,
        ExtendedActivity.LowBatteryAlarmListener,
        Camera.ErrorCallback,
        DetectedFaceRectangles.ChangeFocusFaceListener {

    private static final String TAG = "BaseController";

    // CameraWindow
    protected CameraWindow mCameraWindow;
    // CameraDevice
    protected CameraDevice mCameraDevice;

    protected Context mContext;
    protected int mPreviewW;
    protected int mPreviewH;
    protected int mPictureW;
    protected int mPictureH;
    /**
     * Event sink and state holder for the capture flow; it is not assigned in this class, yet
     * release, the face-change callback and the controller lifecycle methods all dereference it.
     */
    protected Capturer.CapturerContext mCapturer;
    protected CameraConfigManager mConfigManager;
    protected ImageManager mImageManager;
    protected int mCurrentScene;
    /**
     * Preview rectangle used to rescale face positions when the displayed finder size differs from
     * the preview size; it is not set in this class.
     */
    protected Rect mPreviewRect;
    protected Rect mPictureRect;

    protected boolean mIsPhotoLightOn = false;
    protected boolean mIsTallyLightOn = false;
    protected boolean mOnCountDown;

    /**
     * Holds one of the focus mode strings accepted by setFocusModeToView; zoom, touch-listener and
     * face-result logic compare against it.
     */
    protected String mFocusMode = "SINGLE";
    protected boolean mIsGeoTag;
    protected boolean mIsMacroFocus;
    protected boolean mIsSelfTimer;
    protected boolean mIsTouchCapturing;
    protected boolean mIsMicroPhone;
    protected boolean mIsSmileDetection;
    protected boolean mIsSceneRecognition;
    protected SelfTimer mFaceDetectTimer = null;
    protected boolean mIsFaceDetection;
    /**
     * Handed to the device each time face detection is switched on; it is not assigned in this
     * class.
     */
    protected CameraExtension.FaceDetectionCallback mFaceDetectionCallback;
    /**
     * Static, so the EV string-to-value table is built once from whichever camera is current on
     * first use and then shared by every controller instance.
     */
    private static volatile HashMap<String,Integer> mEvValueConvertMap = null;

    protected int mSmileLevel;

    /**
     * True while a smooth zoom is running; it blocks a second zoom start and makes face-focus
     * changes return early until the zoom stops or is cleared.
     */
    protected boolean mZoomContinued = false;
    /**
     * Set once a zoom in MULTI focus mode has switched AF to single, so later zoom starts don't
     * switch it again; nothing in this class resets it.
     */
    protected boolean mZoomingAfModeChanged;
    protected boolean mIsRecording = false;
    /**
     * Upper bound shown on the zoombar; it stays 0 until setMaxZoomStep is called.
     */
    protected int mMaxZoomStep;
    protected FaceDetectTimerHandler mFaceDetectTimerHandler;

    /*-----------------------------------------------------------------------
     * Override ListenerInterface
     *-----------------------------------------------------------------------*/

    /** Implements OnTouchListener. */
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed, so other handlers still receive it.
        return false;
    }

    /** Implements Capturer. */
    public void autofocus(Rect afPos) {
    }

    /** Implements Capturer. */
    public void cancelAutoFocus() {
    }

    /** Implements Capturer. */
    public void capture() {
    }

    public void showZoombar() {
    }

    /** Implements Capturer. */
    public void startZoomIn() {
    }

    /** Implements Capturer. */
    public void startZoomOut() {
    }

    /** Implements Capturer. */
    public void stopZoom() {
    }

    /** Implements Capturer. */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /** Implements Capturer. */
    public void surfaceDestroyed(SurfaceHolder holder, boolean suspending) {
    }

    /** Implements Capturer. */
    public void startSelftimer() {
    }

    /** Implements Capturer. */
    public void cancelSelftimer() {
    }

    /*-----------------------------------------------------------------------
     * Override CameraInternalPhoneStateListener
     *-----------------------------------------------------------------------*/

    /** Implements CameraInternalPhoneStateListener. */
    public void onOffHook() {
    }

    /** Implements CameraInternalPhoneStateListener. */
    public void onRinging() {
    }

    /*-----------------------------------------------------------------------
     * Override LowBatteryAlarmListener
     *-----------------------------------------------------------------------*/

    /** Implements LowBatteryAlarmListener. */
    public void onBatteryLow() {
    }

    public void onExternalMemoryError(int intent) {
    }

    public void onMemoryMounted() {
    }

    /*-----------------------------------------------------------------------
     * Override ErrorCallback
     *-----------------------------------------------------------------------*/

    /** Implements ErrorCallback. */
    public void onError(int error, Camera camera) {
    }

    /*-----------------------------------------------------------------------
     * Basic functions
     *-----------------------------------------------------------------------*/

    public BaseController (Context context, CameraWindow win, CameraDevice device) {
        // The context is cast to CameraActivity here and in many methods below, so a controller
        // built with any other Context fails with ClassCastException.
        mContext = context;
        mCameraWindow = win;
        mCameraDevice = device;
        mConfigManager = ((CameraActivity) mContext).getCameraConfigManager();
        mImageManager = ((CameraActivity)mContext).getImageManager();
        // A Handler created with no Looper argument binds to the constructing thread's Looper, so
        // the controller must be built on a thread that has one.
        mFaceDetectTimerHandler = new FaceDetectTimerHandler();
    }

    public void setMaxZoomStep() {
        mMaxZoomStep = mCameraDevice.getMaxZoom();
    }

    /**
     * Clears pending capturer events and detaches both window listeners before dropping the device
     * reference, so no queued event or touch reaches a controller without a device.
     */
    public void release() {
        mCapturer.clear();
        mCameraWindow.setTouchAreaListener(null);
        mCameraWindow.setChangeFocusFaceListener(null);
        mCameraDevice = null;
    }

    public void setFaceListener() {
        mCameraWindow.setChangeFocusFaceListener(this);
    }

    /**
     * Passing false only records the flag; an already registered touch listener stays attached
     * until some other call replaces it.
     */
    public void setTouchCapturingMode(boolean mode) {
        mIsTouchCapturing = mode;
        if (mode) {
            mCameraWindow.setTouchAreaListener(this);
        }
    }

    public void setSelfTimer(boolean mode) {
        mIsSelfTimer = mode;
    }

    public void setPhotoLight(boolean mode) {
        mIsPhotoLightOn = mode;
    }

    public void setTallyLight(boolean mode) {
        // The tally light is kept off regardless of the requested mode.
        mIsTallyLightOn = false;
    }

    public void controlPhotoLight() {
        // do nothing.
    }

    public void setFlashModeToParameters(String value, Camera.Parameters parameters) {
        parameters.setFlashMode(value);
    }

    public void setFlashMode(String value) {
        mCameraDevice.setFlashMode(value);
    }

    /**
     * Converts absolute preview pixels into the relative coordinate space the device expects,
     * using the preview size from setResolution.
     */
    public void doSetFocusPosition(int x, int y) {
        int convertedX = CoordinateUtil.convertAbsolutePosition2Relative(x, mPreviewW);
        int convertedY = CoordinateUtil.convertAbsolutePosition2Relative(y, mPreviewH);

        mCameraDevice.setFocusPosition(convertedX,convertedY);
    }

    protected void doSetAfMode(Rect afPos) {
        mCameraWindow.setAfMode(3, mPreviewW, mPreviewH, afPos);
    }

    /**
     * Chooses the window's AF indicator mode for a focus setting. MULTI uses its own mode only at
     * zoom step 0 and otherwise falls back to the SINGLE mode. TOUCH_FOCUS only attaches the touch
     * listener and leaves the indicator unchanged. Any other string throws
     * IllegalArgumentException.
     */
    public void setFocusModeToView(String value) {
        if (value.equals("SINGLE")) {
            // AF_SINGLE
            mCameraWindow.setAfMode(1, mPreviewW, mPreviewH, null);
        } else if (value.equals("MULTI")) {
            // The zoom step is written by updateZoombar, so zooming in changes how MULTI is shown.
            if (mConfigManager.getZoomStep(CameraConfigManager.CameraSettings.ZOOM_STEP) == 0) {
                mCameraWindow.setAfMode(2, mPreviewW, mPreviewH, null);
            } else {
                mCameraWindow.setAfMode(1, mPreviewW, mPreviewH, null);
            }
        } else if (value.equals("INFINITY")) {
            mCameraWindow.setAfMode(0, mPreviewW, mPreviewH, null);
        } else if (value.equals("MACRO")) {
            mCameraWindow.setAfMode(1, mPreviewW, mPreviewH, null);
        } else if (value.equals("FACE_DETECTION")) {
            mCameraWindow.setAfMode(1, mPreviewW, mPreviewH, null);
        } else if (value.equals("TOUCH_FOCUS")) {
            mCameraWindow.setTouchAreaListener(this);
        } else {
            throw new IllegalArgumentException("Invalid focus mode: " + value);
        }
    }

    /**
     * Applies the same mode/area pair as setFocusModeToParameters; both go through
     * getFocusParameters, so the live-device path and the parameters path stay consistent.
     */
    public void setFocusModeToDevice(String value) {
        FocusParameters params = getFocusParameters(value);
        mCameraDevice.setFocusMode(params.getFocusMode());
        mCameraDevice.setFocusArea(params.getFocusArea());
    }

    public void setFocusModeToParameters(String value, Camera.Parameters parameters) {
        FocusParameters params = getFocusParameters(value);
        parameters.setFocusMode(params.getFocusMode());
        // Focus area has no standard Parameters setter, so it is written under a vendor key.
        parameters.set("semc-focus-area", params.getFocusArea());
    }

    /**
     * Maps a focus setting to a device focus-mode and focus-area pair. For example, MULTI at zoom
     * step 0 gives "macro"/"multi", but MULTI at zoom step 3 gives "continuous-video"/"center",
     * the same as SINGLE. Unknown strings throw, matching setFocusModeToView.
     */
    private FocusParameters getFocusParameters(String value) {
        String focusMode;
        String focusArea;
        if (value.equals("SINGLE")) {
            // AF_SINGLE
            focusMode = "continuous-video";
            focusArea = "center";
        } else if (value.equals("MULTI")) {
            if (mConfigManager.getZoomStep(CameraConfigManager.CameraSettings.ZOOM_STEP) == 0) {
                focusMode = "macro";
                focusArea = "multi";
            } else {
                focusMode = "continuous-video";
                focusArea = "center";
            }
        } else if (value.equals("INFINITY")) {
            focusMode = "fixed";
            focusArea = "center";
        } else if (value.equals("MACRO")) {
            focusMode = "continuous-video";
            focusArea = "center";
        } else if (value.equals("FACE_DETECTION")) {
            focusMode = "continuous-video";
            focusArea = "center";
        } else if (value.equals("TOUCH_FOCUS")) {
            focusMode = "macro";
            focusArea = "user";
        } else {
            throw new IllegalArgumentException("Invalid focus mode: " + value);
        }
        FocusParameters ret = new FocusParameters(focusMode, focusArea);
        return ret;
    }

    /**
     * Immutable pair returned by getFocusParameters so both callers read mode and area from one
     * lookup.
     */
    private static class FocusParameters {
        private final String focusMode;
        private final String focusArea;

        FocusParameters(String focusMode, String focusArea) {
            this.focusMode = focusMode;
            this.focusArea = focusArea;
        }

        public String getFocusMode() {
            return focusMode;
        }

        public String getFocusArea() {
            return focusArea;
        }
    }

    protected void setInitState() {
        // do nothing
    }

    /**
     * Writes the same pair that getFocusParameters gives for SINGLE, updates the indicator and
     * turns face detection off; startAutoZoom uses it when leaving MULTI.
     */
    protected void setAfSingle() {
        mCameraDevice.setFocusMode("continuous-video");
        mCameraDevice.setFocusArea("center");
        mCameraWindow.setAfMode(1, mPreviewW, mPreviewH, null);
        setFaceDetection(false);
    }

    /**
     * Writes the MULTI pair for zoom step 0 directly, without checking the current zoom step.
     */
    protected void setAfMulti() {
        mCameraDevice.setFocusMode("macro");
        mCameraDevice.setFocusArea("multi");
        mCameraWindow.setAfMode(2, mPreviewW, mPreviewH, null);
        setFaceDetection(false);
    }

    /**
     * Only the exact string FACE_DETECTION enables detection; every other focus mode disables it.
     */
    protected void setFaceDetectionToParameters(String value, Camera.Parameters parameters) {
        if (value.equals("FACE_DETECTION")) {
            setFaceDetectionToParameters(true, parameters);
        } else {
            setFaceDetectionToParameters(false, parameters);
        }
    }

    public void setFaceDetection(String value) {
        if (value.equals("FACE_DETECTION")) {
            setFaceDetection(true);
        } else {
            setFaceDetection(false);
        }
    }

    /**
     * Records the flag and registers the callback before detection starts; the parameters are
     * passed to the device call that starts detection.
     */
    public void setFaceDetectionToParameters(boolean on, Camera.Parameters parameters) {
        mIsFaceDetection = on;
        if (on) {
            mCameraDevice.setFaceDetectionCallback(mFaceDetectionCallback);
            mCameraDevice.startFaceDetectAndStoreParameters(parameters);
        } else {
            mCameraDevice.stopFaceDetect();
        }
    }

    /**
     * Same as the parameters variant, but it starts detection on the device directly.
     */
    public void setFaceDetection(boolean on) {
        mIsFaceDetection = on;
        if (on) {
            mCameraDevice.setFaceDetectionCallback(mFaceDetectionCallback);
            mCameraDevice.startFaceDetect();
        } else {
            mCameraDevice.stopFaceDetect();
        }
    }

    public void setSmileLevel(int level) {
        mSmileLevel = level;
    }

    /**
     * Location is enabled only when at least one provider is usable. For example, on=true with
     * neither GPS nor network usable removes the icon and disables location, yet mIsGeoTag is
     * still stored as true.
     */
    public void setGeoTag(boolean on)
    {
        boolean canGPS = mConfigManager.canUseGpsProvider();
        boolean canNW = mConfigManager.canUseNetworkProvider();

        if (on && (canGPS || canNW)) {
            // Set Icon
            mCameraWindow.setNotificationGps(1);
            // Disable receiving location, then enable it with the available providers
            mImageManager.setGeoTag(false, false, false);
            mImageManager.setGeoTag(on, canGPS, canNW);
        } else {
            // Delete Icon
            mCameraWindow.setNotificationGps(0);
            // Disable receiving location
            mImageManager.setGeoTag(false, false, false);
        }
        // Records the requested state, not the state actually applied.
        mIsGeoTag = on;
    }

    /**
     * A targetValue of 1 writes the "semc-is" key; any other value writes "semc-vs".
     */
    public void setImageStabilizerToParameters(int targetValue, boolean on, Camera.Parameters parameters)
    {
        String value = on ? "on" : "off";
        if (targetValue == 1) {
            parameters.set("semc-is", value);
        } else {
            parameters.set("semc-vs", value);
        }
    }

    public void setImageStabilizer(int targetValue, boolean on)
    {
        mCameraDevice.setImageStabilizer(targetValue, on);
    }

    /**
     * Builds the table lazily. Each EV string sits at an offset i minus center from the middle of
     * the list and maps to that offset when the device supports it; otherwise it is clamped to
     * minEv or maxEv. Example: 7 strings (center 3) with a device range of -2..2 gives -2, -2, -1,
     * 0, 1, 2, 2.
     */
    protected Map<String, Integer> getEvValueConvertMap() {
        if (mEvValueConvertMap == null) {
            mEvValueConvertMap = new HashMap<String, Integer>();
            Camera.Parameters params = mCameraDevice.getLatestCachedParametersOfCurrentCamera();
            int maxEv = 0;
            int minEv = 0;
            // Without cached parameters both limits stay 0, so every string maps to 0 for as long
            // as the static table lives.
            if (params != null) {
                maxEv = params.getMaxExposureCompensation();
                minEv = params.getMinExposureCompensation();
            }

            String[] evStrs = CameraConfigManager.getEV();
            int cnt = minEv;
            int evStrsCenter = evStrs.length / 2;

            for (int i = 0; i < evStrs.length; i++) {
                // cnt advances only after a match, so it tracks the next supported offset and
                // stops matching once it passes maxEv.
                if (cnt == i - evStrsCenter && cnt <= maxEv) {
                    mEvValueConvertMap.put(evStrs[i], cnt);
                    cnt++;
                } else if (i < evStrsCenter) {
                    mEvValueConvertMap.put(evStrs[i], minEv);
                } else if (i > evStrsCenter) {
                    mEvValueConvertMap.put(evStrs[i], maxEv);
                } else {
                    mEvValueConvertMap.put(evStrs[i], 0);
                }
            }
        }
        return mEvValueConvertMap;
    }

    /**
     * Strings not in the table give 0; the direct field read is valid because getEvValueConvertMap
     * has just built the map.
     */
    public int getEvValue(String evStr) {
        int evValue = 0;
        if (getEvValueConvertMap().containsKey(evStr)) {
            evValue = mEvValueConvertMap.get(evStr);
        }
        return evValue;
    }

    public void setEvToParameters(String value, Camera.Parameters parameters) {
        parameters.setExposureCompensation(getEvValue(value));
    }

    public void setEv(String value) {
        mCameraDevice.setEv(getEvValue(value));
    }

    public void setPhotometryToParameters(String value, Camera.Parameters parameters) {
        parameters.set("semc-metering-mode", value);
    }

    public void setPhotometry(String value) {
        mCameraDevice.setPhotometry(value);
    }

    public void setWhiteBalanceToParameters(String value, Camera.Parameters parameters) {
        parameters.setWhiteBalance(value);
    }

    public void setWhiteBalance(String value) {
        mCameraDevice.setWhiteBalance(value);
    }

    public void setMicroPhone(boolean on) {
        mIsMicroPhone = on;
    }

    /**
     * The shutter tone mode is set on the activity's tone generator, not on the camera device.
     */
    public void setPlayMode(int value) {
        ((CameraActivity) mContext).getShutterToneGenerator().setPlayMode(value);
    }

    /**
     * Must run before any coordinate, AF-mode or EV-independent view call, because those read the
     * preview size stored here.
     */
    public void setResolution(int sizeW, int sizeH, int previewW, int previewH) {
        mPictureW = sizeW;
        mPictureH = sizeH;
        mPreviewW = previewW;
        mPreviewH = previewH;
    }

    public void switchCamera(int value) {
        // Do nothing
    }

    public void initZoom() {
    }

    protected void doZoomIn() {
    }

    protected void doZoomOut() {
    }

      /**
       * Detaches touch input and makes the activity ignore the volume, focus and camera keys until
       * the zoom stops. The zoombar is shown in its recording or non-recording form.
       */
      private void prepareAutoZoom() {
          mCameraWindow.setTouchAreaListener(null);

          ((CameraActivity) mContext).addIgnoreOnKeyDownEventUntilZoomStop(KeyEvent.KEYCODE_VOLUME_UP);
          ((CameraActivity) mContext).addIgnoreOnKeyDownEventUntilZoomStop(KeyEvent.KEYCODE_VOLUME_DOWN);
          ((CameraActivity) mContext).addIgnoreOnKeyDownEventUntilZoomStop(KeyEvent.KEYCODE_FOCUS);
          ((CameraActivity) mContext).addIgnoreOnKeyDownEventUntilZoomStop(KeyEvent.KEYCODE_CAMERA);

          mCameraWindow.showZoombar(mIsRecording);
      }

      /**
       * prepareAutoZoom runs even when a zoom is already going, but only the first call starts the
       * device zoom. A failing start goes through doClearZoom, so the flag, touch listener and
       * ignored keys are restored.
       */
      protected void startAutoZoom(int step_value) {
          CameraLogger.d(TAG, "startAutoZoom( " + step_value + " )");
          prepareAutoZoom();
        if (!mZoomContinued) {
            // MULTI focus is switched to single AF once per zoom session, tracked by
            // mZoomingAfModeChanged.
            if (mFocusMode.equals("MULTI")) {
                if (!mZoomingAfModeChanged) {
                    setAfSingle();
                      mZoomingAfModeChanged = true;
                  }
              }

            // Set before the device call, so a reentrant start during startSmoothZoom is ignored.
            mZoomContinued = true;
              try {
                  mCameraDevice.startSmoothZoom(step_value);
              } catch (Exception e) {
                  doClearZoom();
              }
          }
      }

      /**
       * Same flow as startAutoZoom, but it drives the device's extended smooth zoom.
       */
      protected void startExtAutoZoom(int step_value) {
          CameraLogger.d(TAG, "startExtAutoZoom( " + step_value + " )");
          prepareAutoZoom();
        if (!mZoomContinued) {
            if (mFocusMode.equals("MULTI")) {
                if (!mZoomingAfModeChanged) {
                    setAfSingle();
                      mZoomingAfModeChanged = true;
                  }
              }

            mZoomContinued = true;
              try {
                  mCameraDevice.startExtSmoothZoom(step_value);
              } catch (Exception e) {
                  doClearZoom();
              }
          }
      }

      protected void doStopZoom() {
          //Do nothing
      }

      /**
       * Reattaches the controller as touch listener only for touch capturing or TOUCH_FOCUS;
       * otherwise the listener stays as prepareAutoZoom left it, null.
       */
      protected void setTouchAreaListener() {
          if (mIsTouchCapturing) {
            mCameraWindow.setTouchAreaListener(this);
          } else if (mFocusMode.equals("TOUCH_FOCUS")) {
            mCameraWindow.setTouchAreaListener(this);
          }
      }

    /**
     * Full reset used when zoom fails. It clears the running flag, runs the subclass stop hook,
     * restores touch input, ends key suppression and resets the activity key state.
     */
    protected void doClearZoom() {
        mZoomContinued = false;
        doStopZoom();
        setTouchAreaListener();
        ((CameraActivity) mContext).clearIgnoreOnKeyDownEventUntilZoomStop();
        doResetKeyState();
    }


    /**
     * A failed cast would throw before the null check, so that check only covers a null context.
     */
    public void doResetKeyState() {
        CameraActivity app = (CameraActivity) mContext;
        if (app != null) {
            app.resetKeyState();
        }
    }

    /**
     * Called for each zoom step. When the zoom has stopped it does the same restore as doClearZoom
     * but skips doStopZoom and the key-state reset.
     */
    protected void doZoomProgress(int current_value, boolean stopped) {
        updateZoombar(current_value);

        if (stopped) {
            mZoomContinued = false;
            setTouchAreaListener();

            ((CameraActivity) mContext).clearIgnoreOnKeyDownEventUntilZoomStop();
        }
    }

    /**
     * Writes the step into both the photo and video settings, so the two modes share one zoom
     * level; the photo value also drives the MULTI focus decision.
     */
    protected void updateZoombar(int current_value) {
        // Update zoombar
        mCameraWindow.updateZoombar(current_value, mMaxZoomStep);
        // Update configuration manager
        mConfigManager.setZoomStep(CameraConfigManager.CameraSettings.ZOOM_STEP, current_value);
        mConfigManager.setZoomStep(CameraConfigManager.VideoSettings.ZOOM_STEP, current_value);
    }

    /**
     * Result 0 shows nothing, -2 shows the memory-full text, and -1 or any other code shows the
     * generic store failure. The -1 resource sentinel is filtered by the resId > 0 check.
     */
    protected void showStoreResult(int result) {
        int resId;
        switch (result) {
        case -1:
        default:
            resId = R.string.cam_strings_store_fail_txt;
            break;

        case -2:
            resId = R.string.cam_strings_memory_full_save_failed_txt;
            break;

        case 0:
            resId = -1;
            break;
        }

        if (resId > 0) {
            ((CameraActivity) mContext).getMessagePopup().showMessage(
                    resId, 0);
        }
    }

    /**
     * Checks only the first face entry, so faceData must hold at least one element; a zero width
     * or height counts as an invalid result.
     */
    protected boolean doCheckResults(CameraExtension.FaceDetectionResult faceInfo) {
        return faceInfo.faceData[0].position.width != 0 && faceInfo.faceData[0].position.height != 0;
    }

    /**
     * params follows the layout built by onChangeFocusFace: index, x, y, width, height. The index
     * is not used. Focus changes are ignored while zooming.
     */
    protected void doChangeFocusedFace(int[] params) {
        if (mZoomContinued) {
            return;
        }

        // The rectangle is built from x, y, width and height. For example, x=100, y=50, w=40, h=60
        // gives (100,50,140,110).
        Rect rectPos = new Rect(params[1],params[2],
                params[1]+params[3],params[2]+params[4]);
        Rect rectView = CameraWindow.getDisplayWidthHeight(mPreviewW,mPreviewH);

        int viewW = rectView.width();
        int viewH = rectView.height();

        // When the shown view size differs from the preview size, the face rectangle is first
        // rescaled using mPreviewRect.
        if (viewW != mPreviewW || viewH != mPreviewH) {
            Rect rectPreview = mPreviewRect;

            rectPos = CoordinateUtil.scale2Dev(rectPos,rectPreview,rectView);
        }

        Rect rectDev = CoordinateUtil.convertView2Dev(
                rectPos, rectView,((CameraActivity)mContext).getResources().getConfiguration().orientation);
        // The device receives the center of the converted rectangle, here left plus half the width
        // and top plus half the height.
        int faceX = rectDev.left+rectDev.width()/2;
        int faceY = rectDev.top+rectDev.height()/2;
        mCameraDevice.setSelectFacePos(faceX, faceY);
    }

    /**
     * Results with a non-zero error code are dropped. Face rectangles and the AF mode are only
     * updated in FACE_DETECTION focus mode when the first face has a usable size. With no faces,
     * the rectangles are cleared in any mode, and FACE_DETECTION also restores the AF indicator.
     */
    protected void doUpdateFaceDetectionResult(int errorCode,
                                               CameraExtension.FaceDetectionResult faceInfo,
                                               boolean showFace) {
        if (errorCode != 0) {
            return;
        }

        if (0 < faceInfo.faceNum) {
            if (mFocusMode.equals("FACE_DETECTION")) {
                if (doCheckResults(faceInfo)) {
                    mCameraWindow.updateFaceRectangles(faceInfo, showFace);
                    mCameraWindow.setAfMode(0, mPreviewW, mPreviewH, null);
                }
            }
        } else {
            mCameraWindow.updateFaceRectangles(null, showFace);
            if (mFocusMode.equals("FACE_DETECTION")) {
                mCameraWindow.showAfIndicator();
                mCameraWindow.setAfMode(1, mPreviewW, mPreviewH, null);
            }
        }
    }

    /**
     * Builds the selected face's rectangle from its position and size, falling back to the first
     * face when none is selected.
     */
    protected Rect getRectDev(CameraExtension.FaceDetectionResult faceInfo) {
        int faceId = getIndexOfSelectedFace(faceInfo);

        return new Rect(faceInfo.faceData[faceId].position.x,
                faceInfo.faceData[faceId].position.y,
                faceInfo.faceData[faceId].position.x + faceInfo.faceData[faceId].position.width,
                faceInfo.faceData[faceId].position.y + faceInfo.faceData[faceId].position.height);
    }

    protected int getIndexOfSelectedFace(CameraExtension.FaceDetectionResult faceInfo) {
        int faceId;

        if (faceInfo.indexOfSelectedFace == -1) {
            faceId = 0;
        } else {
            faceId = faceInfo.indexOfSelectedFace;
        }

        return faceId;
    }

    /**
     * Maps a touch position on the screen to an AF rectangle in preview
     * coordinates, or returns null if the position is outside the finder.
     */
    protected Rect convertPositionToDevice(int rawX, int rawY) {
        // Without a surface view there is no finder to map against, so the touch is rejected.
        if (mCameraWindow.getSurfaceView() == null) {
            return null;
        }

        int finderWidth = mCameraWindow.getSurfaceView().getWidth();
        int finderHeight = mCameraWindow.getSurfaceView().getHeight();
        // The finder is treated as landscape when wider than tall; in portrait the display width
        // and height are swapped when centring.
        boolean landscape = finderHeight < finderWidth;

        int finderOriginX;
        int finderOriginY;
        if (landscape) {
            // Centres the finder in the display. For example, a display of 854 by 480 and a finder
            // of 640 by 480 give origin (107, 0).
            finderOriginX = (CameraConfig.getDisplayWidth() - finderWidth) / 2;
            finderOriginY = (CameraConfig.getDisplayHeight() - finderHeight) / 2;
        } else {
            finderOriginX = (CameraConfig.getDisplayHeight() - finderWidth) / 2;
            finderOriginY = (CameraConfig.getDisplayWidth() - finderHeight) / 2;
        }

        // Touches outside the finder return null; the edges themselves count as inside.
        if (rawX < finderOriginX || finderOriginX + finderWidth < rawX
                || rawY < finderOriginY || finderOriginY + finderHeight < rawY) {
            return null;
        }

        Rect afPos;
        if (landscape) {
            afPos = CameraConfig.getAfPos(mPreviewW, mPreviewH, finderWidth, finderHeight);
        } else {
            // In portrait the finder dimensions are swapped, so the AF size is computed in the
            // preview's landscape orientation.
            afPos = CameraConfig.getAfPos(mPreviewW, mPreviewH, finderHeight, finderWidth);
        }

        float ratioW;
        float ratioH;
        int focusPosOnFinderX;
        int focusPosOnFinderY;
        if (landscape) {
            ratioW = (float) mPreviewW / finderWidth;
            ratioH = (float) mPreviewH / finderHeight;
            focusPosOnFinderX = rawX - finderOriginX;
            focusPosOnFinderY = rawY - finderOriginY;
        } else {
            ratioW = (float) mPreviewW / finderHeight;
            ratioH = (float) mPreviewH / finderWidth;
            // Portrait touches are rotated into preview axes. Finder X comes from the raw Y, and
            // finder Y is measured from the display height minus raw X.
            focusPosOnFinderX = rawY - finderOriginY;
            focusPosOnFinderY = CameraConfig.getDisplayHeight() - rawX - finderOriginX;
        }

        // Scales finder pixels to preview pixels. Continuing the example, with a 640 by 480
        // preview the ratio is 1, so a touch at (117, 5) becomes (10, 5).
        int focusPosOnPrevX = (int) (focusPosOnFinderX * ratioW);
        int focusPosOnPrevY = (int) (focusPosOnFinderY * ratioH);
        int afW = afPos.width();
        int afH = afPos.height();

        // Keep the AF rectangle inside the preview
        if (focusPosOnPrevX < afW / 2) {
            focusPosOnPrevX = afW / 2;
        } else if (mPreviewW - afW / 2 < focusPosOnPrevX) {
            focusPosOnPrevX = mPreviewW - afW / 2;
        }
        if (focusPosOnPrevY < afH / 2) {
            focusPosOnPrevY = afH / 2;
        } else if (mPreviewH - afH / 2 < focusPosOnPrevY) {
            focusPosOnPrevY = mPreviewH - afH / 2;
        }

        // The rectangle keeps the size from getAfPos and is recentred on the clamped point.
        afPos.left = focusPosOnPrevX - afW / 2;
        afPos.top = focusPosOnPrevY - afH / 2;
        afPos.right = afPos.left + afW;
        afPos.bottom = afPos.top + afH;
        return afPos;
    }

    /**
     * Packs the touched face into the five-element layout that doChangeFocusedFace reads; the
     * array is delivered through the capturer event queue, not handled directly.
     */
    public void onChangeFocusFace(int index,int x, int y, int width, int height) {
        int[] params = new int[5];
        params[0] = index;
        params[1] = x;
        params[2] = y;
        params[3] = width;
        params[4] = height;
        mCapturer.sendEvent(Capturer.EV_TOUCH_CHANGE_FOCUS_FACE, 0, params);
    }

    /**
     * A null capturer state means no menu.
     */
    public boolean isMenuAvailable() {
        Capturer.CapturerState state = mCapturer.getState();
        return (state == null ? false : state.isMenuAvailable());
    }

    public boolean isSettingsAvailable() {
        Capturer.CapturerState state = mCapturer.getState();
        return (state == null ? false : state.isSettingsAvailable());
    }

    public void showZoomMessage(int messageId) {
        ((CameraActivity)mContext).getMessagePopup().showZoomMessage(
                messageId, 0);
    }

    /**
     * Resets indicator colour and face boxes. It then reapplies the view's focus mode and touch
     * listener from the stored mode before showing the default view and enabling touch.
     */
    public void setupDefaultView(int targetValue) {
        mCameraWindow.setAfIndicatorColor(1, 0, false);
        mCameraWindow.hideFaceRectangles();

        mCameraWindow.setNotificationMacro(mIsMacroFocus);

        setFocusModeToView(mFocusMode);
        setTouchAreaListener();

        mCameraWindow.showDefaultView(targetValue);
        mCameraWindow.enableTouchEvent();
    }

    /** Returns FALSE if not recording. */
    public boolean isRecording() {
        return false;
    }

    public void stopPreviewInSuspended() {
        mCameraDevice.stopPreviewInSuspended();
        mCameraWindow.hideSurfaceView();
    }

    /**
     * Runs on the constructing thread's Looper. Message 1 becomes a face-detect timeout event, 0
     * and 2 are deliberately ignored, and any other value is logged.
     */
    public class FaceDetectTimerHandler extends Handler {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1:
                mCapturer.sendEvent(Capturer.EV_FACE_DETECT_TIMEOUT, 0, null);
                break;

            case 0:
            case 2:
                // Do nothing
                break;
            default:
                CameraLogger.d(TAG,"Unexpected event received.");
                break;
            }
        }
    }

    /*-----------------------------------------------------------------------
     * For Capture Controller
     *-----------------------------------------------------------------------*/
    protected int getSelfTimerTime(Object selfTimerObj) {
        // Reads the self-timer setting and converts it to milliseconds: SELFTIMER_ON gives 10000,
        // SELFTIMER_2SECONDS gives 2000, and any other value gives 0.
        String selfTimer = mConfigManager.get(selfTimerObj);

        int time = 0;
        if (selfTimer.equals("SELFTIMER_ON")) {
            time = 10000;
        } else if (selfTimer.equals("SELFTIMER_2SECONDS")) {
            time = 2000;
        }
        return time;
    }

    /**
     * Abort goes through the emergency send, pause and resume through the rapid send, and setup
     * through the normal queue.
     */
    public void abortController() {
        mCapturer.sendEmergencyEvent(Capturer.EV_ABORT, 0, null);
    }

    public void setupController() {
        mCapturer.sendEvent(Capturer.EV_SETUP_CONTROLLER, 0, null);
    }

    public void pauseController(boolean modeChanged) {
        mCapturer.sendRapidEvent(Capturer.EV_PAUSE_CONTROLLER, 0, modeChanged);
    }

    public void resumeController() {
        mCapturer.sendRapidEvent(Capturer.EV_RESUME_CONTROLLER, 0, null);
    }

    public void clearEvent() {
        mCapturer.clear();
    }

    public void clearWaitEvent() {
        mCapturer.clearWaitEvent();
    }

    /**
     * Only "FRONT" maps to 1; every other string maps to 0, and a null argument throws.
     */
    public int getCameraId(String cameraId) {
        int id = 0;
        if (cameraId.equals("FRONT")) {
            id = 1;
        }
        return id;
    }
}
