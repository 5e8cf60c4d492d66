package com.sonyericsson.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.MeasurePerformance2;
import com.sonyericsson.cameraextension.CameraExtension;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CameraDevice is a class for controlling device layer. This device means this
 * camera application.
 */
public class CameraDevice {
    // Used for shutter.
    /** Sound type. @see setShutterSound() */
    public static final int SOUND_TYPE_CAMERA = 0;
    /** Sound type. @see setShutterSound() */
    public static final int SOUND_TYPE_VIDEO  = 1;

    private static String TAG = "CameraDevice";
    private Camera mCamera = null;
    private CameraExtension mCameraExtension = null;
    private boolean mHasFaceDetectionStarted = false;
    private boolean mHasSceneRecognitionStarted = false;
    private boolean mIsSceneRecognition = false;
    private boolean mIsSmileDetection = false;
    private CameraExtension.FaceDetectionCallback mFaceDetectionCallback = null;
    private Camera.ErrorCallback mErrorCallback = null;
    private CameraExtension.SceneRecognitionCallback mSceneRecognitionCallback = null;
    private Context mContext;
    private boolean mIsPreviewing;
    private SurfaceHolder mSurfaceHolder;
    /** Error code for start preview. */
    public static final int START_PREVIEW_ERROR = -255;
    /** Error code for set preview display. */
    public static final int SET_PREVIEW_DISPLAY_ERROR = -256;
    private boolean mIsSuspended;
    private String mStoredFocusMode;
    private int mOrientation;

    /**
     * volatile, yet every read and write is also inside the lock below.
     */
    private static volatile Map<Integer, Camera.CameraInfo> sCameraInfoMap = null;
    private static Object sLockUsedForCameraInfoMapHandling = new Object();
    /**
     * Tri-state cache read and written only under sLockUsedForCameraInfoMapHandling: -1 means not
     * yet checked, 0 means no front camera, 1 means a front camera exists.
     */
    private static int sIsFrontCameraSupported = -1; // -1:unknown, 0:not supported, 1:supported

    private Map<Integer, Camera.Parameters> mLatestCachedParametersMap = null;
    private Camera.Parameters mLatestCachedParametersOfCurrentCamera = null;

    /** Exception class. */
    public class OpenCameraException extends Exception {
        // Default serial is defined.
        private static final long serialVersionUID = 1L;

        /**
         * Create exception instance.
         *
         * @param ex exception.
         */
        public OpenCameraException(final Exception ex) {
            super(ex);
        }
    }

    /**
     * Constructor.
     *
     * @param context activity context
     */
    public CameraDevice(final Context context) {
        mContext = context;
        mIsPreviewing = false;
        mOrientation = android.content.res.Configuration.ORIENTATION_UNDEFINED;
    }

    /**
     * Opens camera device.
     *
     * @param cameraId Camera ID to use
     * @throws OpenCameraException thrown if failed for open camera
     */
    public final void open(int cameraId) throws OpenCameraException {
        mIsSuspended = false;
        // An already open camera is kept, and only the extension is opened again on it.
        if (mCamera == null) {
            try {
                mCamera = Camera.open(cameraId);
            } catch (RuntimeException ex) {
                throw new OpenCameraException(ex);
            }
        }
        mCameraExtension = CameraExtension.open(mCamera, cameraId);

        if (mCamera != null && mCameraExtension != null) {
            // NOTE: If some camera functions use camera parameters, use this instance.
            // (don't call mCamera.getParameters() if not necessary.)
            if (mLatestCachedParametersMap == null) {
                mLatestCachedParametersMap = new HashMap<Integer, Camera.Parameters>();
            }
            // Parameters are fetched once per camera id for the lifetime of this object. Reopening
            // the same id reuses that first snapshot, and later setParameters calls do not refresh
            // it.
            if (mLatestCachedParametersMap.get(cameraId) == null) {
                mLatestCachedParametersMap.put(cameraId, mCamera.getParameters());
            }
            mLatestCachedParametersOfCurrentCamera = mLatestCachedParametersMap.get(cameraId);
            // Default settings are recomputed from the cached snapshot on every successful open,
            // not from the live camera.
            CameraConfig.updateDefaultSettingsValueMap(
                    mContext, mLatestCachedParametersOfCurrentCamera);
        }
    }

    /**
     * Stops camera action and resources release.
     */
    public final void release() {
        // Preview, and with it face detection and scene recognition, is stopped before any
        // callback is cleared and before the camera is released. The camera is released before the
        // extension.
        if (mCamera != null) {
            // NOTE: stop preview is needed because of face detection mode
            // is on or not.
            // Every callbacks must set null after stop preview.
            stopPreview(true, true);
            setZoomChangeListener(null);
            setExtZoomChangeListener(null);
            setSceneRecognitionCallback(null);
            setFaceDetectionCallback(null);
            setErrorCallback(null);
            mCamera.release();
            if (mCameraExtension != null) {
                mCameraExtension.release();
            }

            mCameraExtension = null;
            mCamera = null;
            mSurfaceHolder = null;
        }
    }

    /**
     * Obtain latest cached Camera.Parameters.
     *
     * @return mLatestCachedParametersOfCurrentCamera
     */
    public Camera.Parameters getLatestCachedParametersOfCurrentCamera() {
        // After release() this returns null, although the snapshot is still held for the next
        // open.
        return (mCamera != null) ? mLatestCachedParametersOfCurrentCamera : null;
    }

    /**
     * Obtain CameraInfo of specified camera_id. The result is cached per camera id.
     *
     * @param camera_id id of camera.
     * @return CameraInfo
     * @see android.hardware.Camera#getCameraInfo(int, android.hardware.Camera.CameraInfo)
     */
    public static Camera.CameraInfo getStaticCameraInfo(int camera_id) {
        // The map is static, so each camera id is queried from the framework at most once per
        // process. Later calls return the same CameraInfo instance, and callers share it.
        synchronized (sLockUsedForCameraInfoMapHandling) {
            if (sCameraInfoMap == null) {
                sCameraInfoMap = new HashMap<Integer, Camera.CameraInfo>();
            }
            if (sCameraInfoMap.get(camera_id) == null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(camera_id, info);
                sCameraInfoMap.put(camera_id, info);
            }
            return sCameraInfoMap.get(camera_id);
        }
    }

    /**
     * Returns if front camera is supported.
     *
     * @return true if front camera is supported.
     */
    public static boolean isFrontCameraSupported() {
        boolean result = false;
        synchronized (sLockUsedForCameraInfoMapHandling) {
            switch (sIsFrontCameraSupported) {
                case 0:
                    // not supported
                    result = false;
                    break;
                case 1:
                    // supported
                    result = true;
                    break;
                case -1:
                    // unknown
                    int num = CameraDevice.getNumberOfCameras();
                    // The state is set to 0 before the scan, so the cameras are scanned only once
                    // per process. If there are no cameras, or none faces front, every later call
                    // returns false without querying again. getStaticCameraInfo takes the same
                    // lock again inside this block; Java monitors are reentrant, so this does not
                    // block.
                    sIsFrontCameraSupported = 0; // check once !!
                    for (int i = 0; i < num; i++) {
                        Camera.CameraInfo info = CameraDevice.getStaticCameraInfo(i);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            sIsFrontCameraSupported = 1;
                            result = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            return result;
        }
    }

    /**
     * Sets shutter-sound path from Setting worker.
     *
     * @param sound_file indicate sound file path.
     * @param type indicate sound type. If not match, ignore.
     */
    public final void setShutterSound(final int type, final String sound_file) {
        if (mCamera != null) {
            Camera.Parameters params;
            params = mCamera.getParameters();
            // Only the two SOUND_TYPE constants are accepted. Any other type returns without
            // touching the camera.
            if (type == SOUND_TYPE_CAMERA) {
                params.set("key-semc-ext-shuttersound", sound_file);
            } else if (type == SOUND_TYPE_VIDEO) {
                params.set("key-semc-ext-recordingsound", sound_file);
            } else {
                CameraLogger.i(TAG, "setShutterSound: Set the same sound. Igonore.");
                return;
            }
            try {
                mCamera.setParameters(params);
            } catch (RuntimeException e) {
                CameraLogger.e(TAG, "setShutterSound filed.", e);
            }
        }
    }

    /**
     * Get Android API camera instance.
     *
     * @return Android API camera instance
     */
    public final Camera getSemcExtentionCamera() {
        return mCamera;
    }

    /**
     * Obtain Camera.Parameters.
     *
     * @return Camera.Parameters
     * @see #getLatestCachedParametersOfCurrentCamera
     */
    public final Camera.Parameters getParameters() {
        // Each call reads fresh values from the camera, unlike
        // getLatestCachedParametersOfCurrentCamera, which returns the snapshot taken at open time.
        return (mCamera == null) ? null : mCamera.getParameters();
    }

    /**
     * Applies Android API Camera.Parameters.
     *
     * @param params Camera parameters
     */
    public final void setParametersSafe(Camera.Parameters params) {
        if (mCamera != null) {
            try {
                mCamera.setParameters(params);
            } catch (RuntimeException e) {
                CameraLogger.e(TAG, "setParameters() failed.", e);
            }
        }
    }

    /**
     * Sets surface for display preview.
     *
     * @param holder display surface holder
     * @throws IOException thrown when surface holder is invalid
     */
    public synchronized final void setPreviewDisplay(final SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            // While the preview is running, the new holder is ignored and mSurfaceHolder keeps the
            // previous one.
            if (!mIsPreviewing) {
                try {
                    mCamera.setPreviewDisplay(holder);
                    mSurfaceHolder = holder;
                } catch (IOException e) {
                    // With an error callback, the IOException is reported as
                    // SET_PREVIEW_DISPLAY_ERROR and swallowed. mSurfaceHolder then still holds the
                    // previous holder.
                    if (mErrorCallback == null) {
                        throw e;
                    } else {
                        mErrorCallback.onError(SET_PREVIEW_DISPLAY_ERROR, mCamera);
                    }
                }
            }
        }
    }

    /**
     * Set a SurfaceHolder for preview.
     *
     * @see android.hardware.Camera#setPreviewDisplay(
     *           android.view.SurfaceHolder).
     */
    public void setPreviewDisplay() throws IOException {
        // Reuses the previously set holder.
        setPreviewDisplay(mSurfaceHolder);
    }

    /**
     * Sets callback for camera device error.
     *
     * @param cb callback instance
     */
    public final void setErrorCallback(final Camera.ErrorCallback cb) {
        mErrorCallback = cb;
        if (mCamera != null) {
            mCamera.setErrorCallback(cb);
        }
    }

    /**
     * Sets callback for Preview Frame.
     *
     * @param cb callback instance
     */
    public final void setPreviewCallback(final Camera.PreviewCallback cb) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(cb);
        }
    }

    /**
     * Sets a one-shot callback for Preview Frame.
     *
     * @param cb callback instance
     */
    public final void setOneShotPreviewCallback(final Camera.PreviewCallback cb) {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(cb);
        }
    }

    /**
     * Sets callback for scene recognition.
     *
     * @param cb callback instance
     */
    public final void setSceneRecognitionCallback(
            final CameraExtension.SceneRecognitionCallback cb) {
        mSceneRecognitionCallback = cb;
    }

    /**
     * Sets callback for face detection.
     *
     * @param cb callback
     */
    public final void setFaceDetectionCallback(final CameraExtension.FaceDetectionCallback cb) {
        mFaceDetectionCallback = cb;
        if (mCameraExtension != null) {
            mCameraExtension.setFaceDetectionCallback(cb);
        }
    }

    /**
     * Start camera preview.
     *
     * @param startFaceDetect indicates whether the face detect start
     * @param startSceneRecognition indicates whether the scene recognition starts
     * @throws Exception Exception
     */
    public final void startPreview(
            final boolean startFaceDetect, final boolean startSceneRecognition)
            throws Exception {
        // Preview never starts, and nothing is reported, until setOrientation(int) has stored a
        // defined orientation. With no camera, this is also a silent no-op.
        if (mCamera != null && mOrientation != android.content.res.Configuration.ORIENTATION_UNDEFINED) {
            synchronized (this) {
                if (!mIsPreviewing) {
                    try {
                        MeasurePerformance2.measureTime(
                                CameraConfig.PerformanceIds.START_PREVIEW, true);
                        mCamera.startPreview();
                        MeasurePerformance2.measureTime(
                                CameraConfig.PerformanceIds.START_PREVIEW, false);
                        // The flag is set before face detection and scene recognition start. A
                        // RuntimeException from the preview itself or from either start lands in
                        // the catch below and clears it again.
                        mIsPreviewing = true;
                        if (startFaceDetect) {
                            startFaceDetect();
                        }
                        if (startSceneRecognition) {
                            startSceneRecognition();
                        }
                    } catch (RuntimeException ex) {
                        mIsPreviewing = false;
                        CameraLogger.e(TAG, "startPreview failed.", ex);
                        // With an error callback registered, the failure is reported as
                        // START_PREVIEW_ERROR and not rethrown. Without one, the caller gets the
                        // exception.
                        if (mErrorCallback == null) {
                            throw ex;
                        } else {
                            mErrorCallback.onError(START_PREVIEW_ERROR, mCamera);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stop camera preview.
     *
     * @param stopFaceDetect indicates whether the face detect stops
     * @param stopSceneRecognition indicates whether the scene recognition stops
     */
    public final synchronized void stopPreview(
            final boolean stopFaceDetect, final boolean stopSceneRecognition) {
        if (mIsPreviewing && mCamera != null) {
            if (stopSceneRecognition) {
                stopSceneRecognition();
            }
            if (stopFaceDetect) {
                stopFaceDetect();
            }
            mCamera.stopPreview();
        }
        // Cleared even when there is no camera or no preview was running, so the flag is always
        // false after this call.
        mIsPreviewing = false;
    }

    /**
     * Stop camera preview while suspended.
     */
    public final synchronized void stopPreviewInSuspended() {
        if (mIsSuspended) {
            // There not check scene-recognition, face-detection is on or not.
            resume(false, false);
            stopPreview(false, false);
        }
    }

    /**
     * To be used to check if camera is in preview mode or not.
     *
     * @return true if preview is on, otherwise false.
     */
    public final synchronized boolean isPreviewing() {
        return mIsPreviewing;
    }

    /**
     * Suspend this operation.
     *
     * @param stopFaceDetect whether face detection should be stopped
     * @param stopSceneRecognition whether scene recognition should be stopped
     */
    public synchronized void suspend(
            final boolean stopFaceDetect, final boolean stopSceneRecognition) {
        if (stopSceneRecognition) {
            stopSceneRecognition();
        }
        Camera.Parameters param = getParameters();
        // Without a camera, the method returns before mIsSuspended is set, so the device is not
        // treated as suspended. Scene recognition has already been stopped by then.
        if (param == null) {
            return;
        }
        if (param.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            // This assignment must come after setFocusMode. On its normal path, setFocusMode
            // clears mStoredFocusMode, and mIsSuspended is still false at this point. If FIXED is
            // not in the supported list, setFocusMode applies the first supported mode instead.
            mStoredFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        }
        if (stopFaceDetect) {
            stopFaceDetect();
        }
        // Set last, so setFocusMode above still applies FIXED instead of only recording
        // CONTINUOUS_VIDEO.
        mIsSuspended = true;
    }

    /**
     * Resume the camera.
     *
     * @param startFaceDetect whether face detection should be resumed
     * @param startSceneRecognition whether scene recognition should be resumed
     */
    public synchronized void resume(
            final boolean startFaceDetect, final boolean startSceneRecognition) {
        // Cleared first, so the setFocusMode below applies CONTINUOUS_VIDEO to the camera instead
        // of only recording it again.
        mIsSuspended = false;
        if (startFaceDetect) {
            startFaceDetect();
        }
        if (startSceneRecognition) {
            startSceneRecognition();
        } else {
            // The stored CONTINUOUS_VIDEO mode is restored only when scene recognition is not
            // started. With scene recognition enabled, startSceneRecognition sets that mode
            // itself. mStoredFocusMode is cleared only when setFocusMode takes its apply path.
            if (mStoredFocusMode != null) {
                if (mStoredFocusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }
        }
    }

    /**
     * Changes preview/picture size.
     *
     * @param isPhoto indicate mode photo(true) or movie(false)
     * @param preW preview width
     * @param preH preview height
     * @param picW picture width
     * @param picH picture height
     */
    public final void changeSize(
            final boolean isPhoto, final int preW, final int preH, final int picW, final int picH) {
        if (mCamera != null) {
            synchronized (this) {
                Camera.Parameters params = mCamera.getParameters();
                if (isPhoto) {
                    params.setPictureSize(picW, picH);
                }
                params.setPreviewSize(preW, preH);
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * This value is used in video mode.
     *
     * @param min lower bound
     * @param max higher bound
     */
    public final void setPreviewFpsRange(final int min, final int max) {
        if (mCamera != null) {
            synchronized (this) {
                Camera.Parameters params = mCamera.getParameters();
                params.setPreviewFpsRange(min, max);
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Sets EV compensation value.
     *
     * @param value EV compensation value
     * @see android.hardware.Camera.Parameters#setExposureCompensation(int)
     */
    public final void setEv(final int value) {
        if (mCamera != null) {
            synchronized (this) {
                Camera.Parameters params = mCamera.getParameters();
                params.setExposureCompensation(value);
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Sets scene recognition value.
     *
     * @param value scene value
     * @see android.hardware.Camera.Parameters#setSceneMode(String)
     */
    public final void setScene(final String value) {
        if (mCamera != null) {
            synchronized (this) {
                Camera.Parameters params = mCamera.getParameters();
                params.setSceneMode(value);
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Sets white balance value.
     *
     * @param value white balance value
     * @see android.hardware.Camera.Parameters#setWhiteBalance(String)
     */
    public final void setWhiteBalance(final String value) {
        if (mCamera != null) {
            synchronized (this) {
                Camera.Parameters params = mCamera.getParameters();
                params.setWhiteBalance(value);
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Sets focus mode value.
     *
     * @param value focus mode value
     * @see android.hardware.Camera.Parameters#setFocusMode(String)
     */
    public final void setFocusMode(final String value) {
        if (mCamera != null) {
            synchronized (this) {
                // While suspended, CONTINUOUS_VIDEO is only recorded, for resume() to apply later.
                // Any other mode is applied at once and clears the recorded one.
                if (mIsSuspended && value.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    mStoredFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                } else {
                    Camera.Parameters params = mCamera.getParameters();
                    List<String> supportedFocusMode = params.getSupportedFocusModes();
                    String focusMode = value;
                    // An unsupported mode falls back to the first supported entry. With a null or
                    // empty list, nothing is applied and mStoredFocusMode is left as it was.
                    if (!isSupported(focusMode, supportedFocusMode)) {
                        if (supportedFocusMode == null) {
                            return;
                        } else if (supportedFocusMode.isEmpty()) {
                            return;
                        } else {
                            focusMode = supportedFocusMode.get(0); // Using the first entry.
                        }
                    }
                    params.setFocusMode(focusMode);
                    mCamera.setParameters(params);

                    mStoredFocusMode = null;
                }
            }
        }
    }

    /**
     * Sets focus area value.
     *
     * @param value focus area value
     */
    public final void setFocusArea(final String value) {
        if (mCamera != null) {
            synchronized (this) {
                Camera.Parameters params = mCamera.getParameters();
                params.set("semc-focus-area", value);
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Sets flash mode value.
     *
     * @param flashMode flash mode value
     * @see android.hardware.Camera.Parameters#setFlashMode(String)
     */
    public final void setFlashMode(final String flashMode) {
        if (mCamera != null) {
            synchronized (this) {
                Camera.Parameters params = mCamera.getParameters();
                List<String> supportedFlash = params.getSupportedFlashModes();

                // Unlike focus mode, an unsupported flash mode is dropped without a fallback, and
                // the camera is left unchanged.
                if (isSupported(flashMode, supportedFlash)) {
                    params.setFlashMode(flashMode);
                    mCamera.setParameters(params);
                }
            }
        }
    }

    /**
     * Sets image stabilizer value.
     *
     * @param mode Indicates whether hand shake function is on or off.
     * @param value image stabilizer value
     */
    public final void setImageStabilizer(final int mode, final boolean value) {
        if (mCamera != null) {
            String setVal;
            if (value) {
                setVal = "on";
            } else {
                setVal = "off";
            }

            // Only 1 selects the still-image key. Every other value, including 0 and negatives,
            // writes the video key.
            if (mode == 1) { // Still Shot Mode
                Camera.Parameters params = mCamera.getParameters();
                params.set("semc-is", setVal); // KEY
                mCamera.setParameters(params);
            } else { // Video Shot Mode
                Camera.Parameters params = mCamera.getParameters();
                params.set("semc-vs", setVal); // KEY
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Sets photometry method.
     *
     * @param value photometry value
     */
    public final void setPhotometry(final String value) {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            params.set("semc-metering-mode", value);
            mCamera.setParameters(params);
        }
    }

    /**
     * Sets preview mode.
     *
     * @param isVideo specify if the mode is on video mode
     */
    public final void setPreviewMode(final boolean isVideo) {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            if (isVideo) {
                params.set("semc-video-mode", "on");
            } else {
                params.set("semc-video-mode", "off");
            }
            mCamera.setParameters(params);
        }
    }

    /**
     * Execute auto focus.
     *
     * @param cb auto focus callback
     * @param aeLock indicates whether AE should be locked
     * @param awbLock indicates whether AWB should be locked
     * @param focusLock indicates whether AF should be locked
     * @throws Exception Exception
     */
    public final void startAutoFocus(final CameraExtension.AutoFocusCallback cb, final boolean aeLock,
            final boolean awbLock, final boolean focusLock) throws Exception {
        if (mCameraExtension != null) {
            mCameraExtension.startAutoFocus(cb, aeLock, awbLock, focusLock);
        }
    }

    /**
     * Cancel auto focus.
     */
    public final void stopAutoFocus() {
        if (mCameraExtension == null) {
            CameraLogger.w(TAG, "stopAutoFocus: mCamera is null.");
        } else {
            mCameraExtension.stopAutoFocus();
        }
    }

    /**
     * Execute take picture.
     *
     * @param shutter shutter callback
     * @param raw raw data callback
     * @param jpeg jpeg data callback
     */
    public final void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        if (mCamera != null) {
            synchronized (this) {
                //first, need to set mIsPreviewing false, otherwise, cannot handle capture button.
                mIsPreviewing = false;
                mCamera.takePicture(shutter, raw, jpeg);
            }
            // Force GC
            System.gc();
        }
    }

    /**
     * Start face detection and set camera parameters by CameraExtension.
     *
     * @param targetParams target Camera.Parameters
     */
    public void startFaceDetectAndStoreParameters(final Camera.Parameters targetParams) {
        if (mCameraExtension == null) {
            CameraLogger.w(TAG, "startFaceDetect: mCamera is null.");
        } else if (mHasFaceDetectionStarted) {
            CameraLogger.d(TAG, "Already started.");
        } else {
            CameraLogger.d(TAG, "setSmileDetection: " + mIsSmileDetection);
            mCameraExtension.startFaceDetection();
            // This only writes the smile key into targetParams; the caller must apply them to the
            // camera. The key is set to on whatever mIsSmileDetection holds, which is only logged.
            targetParams.set("semc-smile-detect", "on");
            mHasFaceDetectionStarted = true;
        }
    }

    /**
     * Start face detection and set camera parameters.
     *
     */
    public void startFaceDetect() {
        if (mCameraExtension == null) {
            CameraLogger.w(TAG, "startFaceDetect: mCamera is null.");
        } else if (!mHasFaceDetectionStarted) {
            // The smile key is applied to the camera before extension face detection starts.
            Camera.Parameters params = mCamera.getParameters();
            params.set("semc-smile-detect", "on");
            mCamera.setParameters(params);

            mCameraExtension.startFaceDetection();
            mHasFaceDetectionStarted = true;
        }
    }

    /**
     * Stop Face Detection.
     */
    public void stopFaceDetect() {
        if (mCameraExtension != null) {
            if (mHasFaceDetectionStarted) {
                // The flag is cleared before the extension call, so a later start is not skipped
                // even if this stop throws.
                mHasFaceDetectionStarted = false;
                mCameraExtension.stopFaceDetection();
            }
        }
    }

    /**
     * Set smile detect configuration.
     *
     * @param mode to set detect smile or not
     */
    public void setSmileDetection(boolean mode) {
        mIsSmileDetection = mode;
    }

    /**
     * Set scene recognition configuration.
     *
     * @param mode to set scene recognition
     */
    public void setSceneRecognition(boolean mode) {
        mIsSceneRecognition = mode;
    }

    /**
     * Start scene recognition and set camera parameters by CameraExtension.
     *
     * @param targetParams target Camera.Parameters
     */
    public final void startSceneRecognitionAndStoreParameters(
            final Camera.Parameters targetParams) {

        CameraLogger.d(TAG, "startSceneRecognition() is called.");

        if (mCameraExtension == null) {
            CameraLogger.w(TAG, "startSceneRecognition: mCamera is null.");
        } else if (mIsSceneRecognition) {
            // Scene recognition needs CONTINUOUS_VIDEO focus and the center focus area. These go
            // into targetParams only, and the caller applies them.
            if (!targetParams.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                // MEMO: To execute changing focus area to "center", following changing is needed.
                // also set focus_area user point
                targetParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                targetParams.set("semc-focus-area", "center");
            }
            // Set Parameters and start face detection.
            startFaceDetectAndStoreParameters(targetParams);
            // Start scene recognition.
            mCameraExtension.startSceneRecognition(mSceneRecognitionCallback);
            mHasSceneRecognitionStarted = true;
            CameraLogger.d(TAG, "Scene recognition started.");
        } else {
            CameraLogger.d(TAG, "SceneRecognition mode OFF.");
        }
    }

    /**
     * Start scene recognition and set camera parameters.
     */
    public final void startSceneRecognition() {
        // Does nothing unless scene recognition was enabled through setSceneRecognition(true).
        if (mCameraExtension != null && mIsSceneRecognition) {
            Camera.Parameters param = getParameters();
            if (param != null
                    && !param.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                // to execute change focus area to center, following changing is needed.
                // also set focus_area user point
                setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                setFocusArea("center");
            }
            // Face detection is started as part of scene recognition, and stopSceneRecognition
            // stops it again.
            startFaceDetect();
            mCameraExtension.startSceneRecognition(mSceneRecognitionCallback);
            mHasSceneRecognitionStarted = true;
        }
    }

    /**
     * Stop Scene Recognition.
     */
    public final void stopSceneRecognition() {
        if (mCameraExtension != null) {
            if (mHasSceneRecognitionStarted) {
                mHasSceneRecognitionStarted = false;
                // Stopping scene recognition also stops face detection, even if face detection was
                // started on its own. Face detection stops before the extension's scene
                // recognition.
                stopFaceDetect();
                mCameraExtension.stopSceneRecognition();
            }
        }
    }

    /**
     * @see android.hardware.Camera#setZoomChangeListener(
     *          android.hardware.Camera.OnZoomChangeListener listener))
     *
     * @param listener Camera.OnZoomChangeListener
     */
    public final void setZoomChangeListener(final Camera.OnZoomChangeListener listener) {
        if (mCamera != null) {
            mCamera.setZoomChangeListener(listener);
        }
    }

    /**
     * @see com.sonyericsson.cameraextension.CameraExtension#setZoomChangeListener(
     *          com.sonyericsson.cameraextension.CameraExtension.ZoomChangeListener cb)
     *
     * @param cb CameraExtension.ZoomChangeListener
     */
    public final void setExtZoomChangeListener(final CameraExtension.ZoomChangeListener cb) {
        if (mCameraExtension == null) {
            CameraLogger.w(TAG, "setExtZoomListener: mCameraExtension is null.");
        } else {
            mCameraExtension.setZoomChangeListener(cb);
        }
    }

    /**
     * @see android.hardware.Camera#startSmoothZoom(int step_value)
     *
     * @param step_value Smooth zoom step value
     */
    public final void startSmoothZoom(final int step_value) {
        if (mCamera == null) {
            CameraLogger.w(TAG, "startSmoothZoom: mCamera is null.");
        } else {
            mCamera.startSmoothZoom(step_value);
        }
    }

    /**
     * @see android.hardware.Camera#stopSmoothZoom
     */
    public final void stopSmoothZoom() {
        if (mCamera == null) {
            CameraLogger.w(TAG, "startSmoothZoom: mCamera is null.");
        } else {
            mCamera.stopSmoothZoom();
        }
    }

    /**
     * @see com.sonyericsson.cameraextension.CameraExtension#startSmoothZoom
     *
     * @param step_value Smooth zoom step value
     */
    public final void startExtSmoothZoom(final int step_value) {
        if (mCameraExtension == null) {
            CameraLogger.w(TAG, "startExtSmoothZoom: mCameraExtension is null.");
        } else {
            mCameraExtension.startSmoothZoom(step_value);
        }
    }

    /**
     * @see com.sonyericsson.cameraextension.CameraExtension#stopSmoothZoom
     */
    public final void stopExtSmoothZoom() {
        if (mCameraExtension == null) {
            CameraLogger.w(TAG, "startExtSmoothZoom: mCameraExtension is null.");
        } else {
            mCameraExtension.stopSmoothZoom();
        }
    }

    /**
     * Obtain maximum zoom value.
     *
     * @return maximum zoom level
     */
    public final int getMaxZoom() {
        int max_zoom = 0;

        if (mCamera != null) {
            if (mLatestCachedParametersOfCurrentCamera != null) {
                // Reads the maximum from the snapshot cached at open time, and falls back to a
                // live query only when no snapshot exists.
                max_zoom = mLatestCachedParametersOfCurrentCamera.getInt("semc-max-zoom");
            } else {
                max_zoom = mCamera.getParameters().getInt("semc-max-zoom");
            }
        }
        return max_zoom;
    }

    /**
     * Obtain zoom step value(call camera API natively.).
     *
     * @return zoom step value
     */
    public final int getZoomStep() {
        int zoom_step = 0;

        if (mCamera != null) {
            zoom_step = mCamera.getParameters().getZoom();
        }
        return zoom_step;
    }

    /**
     * Obtain zoom step value(call camera extension API.).
     *
     * @return zoom step value
     */
    public final int getExtZoomStep() {
        int zoom_step = 0;

        if (mCameraExtension != null) {
            // fetchParameters refreshes the cached snapshot in place. This assumes open() cached
            // one, which it does whenever the extension is non-null.
            mCameraExtension.fetchParameters(mLatestCachedParametersOfCurrentCamera);
            zoom_step = mLatestCachedParametersOfCurrentCamera.getZoom();
        }
        return zoom_step;
    }

    /**
     * Sets zoom value.
     *
     * @param step zoom value
     */
    public final void setZoom(final int step) {
        if (mCamera != null) {
            synchronized (this) {
                Camera.Parameters params = mCamera.getParameters();
                params.setZoom(step);
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Set focus x, y to camera Parameters for focus.
     *
     * @param x x point of focus area
     * @param y y point of focus area
     */
    public final void setFocusPosition(final int x, final int y) {
        int tmp_y = 0;
        Camera.Parameters params;
        int max_height;

        // There is no camera null check here, so a camera must be open before this is called.
        params = mCamera.getParameters();
        max_height = params.getInt("semc-max-focus-area-height");

        // Only y is clamped, to the camera's reported maximum focus area height; x is passed
        // through. For example, a maximum of 480 and y = 600 store 480.
        if (max_height < y) {
            tmp_y = max_height;
        } else {
            tmp_y = y;
        }
        params.set("semc-user-focus-area-x", x);
        params.set("semc-user-focus-area-y", tmp_y);
        mCamera.setParameters(params);
    }

    /**
     * Selects face by user action.
     *
     * @param x Set coordinates as user indicates.
     * @param y Set coordinates as user indicates.
     */
    public final void setSelectFacePos(final int x, final int y) {
        if (mCameraExtension != null) {
            mCameraExtension.setSelectFacePos(x, y);
        }
    }

    /**
     * Reconnects camera.
     */
    public void reconnectCamera() {
        if (mCamera != null) {
            try {
                mCamera.reconnect();
            } catch (IOException e) {
                CameraLogger.e(TAG, "reconnect() failed.", e);
            }
        }
    }

    /**
     * Locks camera.
     */
    public void lockCamera() {
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    /**
     * Unlocks camera.
     */
    public void unlockCamera() {
        if (mCamera != null) {
            mCamera.unlock();
        }
    }

    /**
     * Get a number of Cameras.
     *
     * @return The number of Cameras
     */
    public static int getNumberOfCameras() {
        // Camera ids used with getStaticCameraInfo range from 0 to this count minus 1.
        int number = Camera.getNumberOfCameras();
        return number;
    }

    /**
     * Set display orientation by device orientation and camera character.
     *
     * @param activity The current activity
     * @param cameraId The current camera ID
     * @param camera The camera to set display orientation
     */
    public static void setDisplayOrientation(
            Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = getStaticCameraInfo(cameraId);
        int rotation = getRotation(activity);
        int degrees = 0;
        // Any rotation value outside the four Surface constants leaves degrees at 0, which is
        // treated like ROTATION_0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the sensor offset and the screen rotation are added, then negated,
            // because the front preview is mirrored. For example, orientation 270 and degrees 90
            // give (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0. Orientation 270 and degrees 0
            // give 270, then 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera: the screen rotation is subtracted from the sensor offset, and 360 is
            // added so the result never goes negative. For example, orientation 90 and degrees 270
            // give (90 - 270 + 360) % 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        try {
            camera.setDisplayOrientation(result);
        } catch (RuntimeException e) {
            // Ignored.
        }
    }

    private static int getRotation(Activity activity) {
        int rotation;
        // An activity locked to landscape always counts as ROTATION_90. Otherwise the activity
        // must be a CameraActivity, and its last layout orientation decides.
        if (activity.getRequestedOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            rotation = Surface.ROTATION_90;
        } else {
            CameraConfig.LayoutOrientation orientation =
                    ((CameraActivity) activity).getLastLayoutOrientation();
            switch (orientation) {
                case Portrait:
                    rotation = Surface.ROTATION_0;
                    break;
                case Landscape:
                    rotation = Surface.ROTATION_90;
                    break;
                case ReversePortrait:
                    rotation = Surface.ROTATION_180;
                    break;
                case ReverseLandscape:
                    rotation = Surface.ROTATION_270;
                    break;
                default:
                    // UNSPECIFIED case: use the display rotation.
                    rotation = activity.getWindowManager()
                            .getDefaultDisplay().getRotation();
                    break;
            }
        }
        return rotation;
    }

    /**
     * Set screen orientation and update the display orientation of the camera.
     *
     * @param orientation screen orientation
     */
    public synchronized void setOrientation(final int orientation) {
        // mContext must be a CameraActivity; any other context fails this cast.
        CameraActivity activity = (CameraActivity) mContext;
        setDisplayOrientation(activity,
                activity.getControllerManager().getCameraId(), mCamera);
        // Storing a defined orientation here is what allows startPreview to run.
        mOrientation = orientation;
    }

    /**
     * Set orientation to camera, optionally restarting the preview.
     *
     * @param orientation current orientation, only for landscape/portrait check
     * @param renewSurface whether the preview is stopped and started again
     */
    public void setOrientation(final int orientation, final boolean renewSurface) {
        if (renewSurface) {
            // The detection states are captured before stopPreview, so the preview restarts with
            // the same face detection and scene recognition that were running.
            boolean restartFaceDetect = mHasFaceDetectionStarted;
            boolean restartSceneRecog = mHasSceneRecognitionStarted;
            stopPreview(mHasFaceDetectionStarted, mHasSceneRecognitionStarted);
            setOrientation(orientation);
            try {
                startPreview(restartFaceDetect, restartSceneRecog);
            } catch (Exception e) {
                // A failed restart is only logged, and the preview stays stopped.
                CameraLogger.e(TAG, "setOrientation: startPreview failed.", e);
            }
        } else {
            setOrientation(orientation);
        }
    }

    private static boolean isSupported(final String value, final List<String> supported) {
        // A null list counts as unsupported, so every value is rejected.
        return supported == null ? false : (supported.indexOf(value) >= 0);
    }

    /**
     * Apply All Camera Settings.
     * Note: Each setting in the container needs settings name parameter different from the name
     * of camera APIs actually.
     * @param mCameraSettings Camera Settings
     * @param targetParams Camera Parameters
     */
    public void applyAllCameraSettings(
            final EnumMap<CameraConfigManager.CameraSettings, String> mCameraSettings,
            final Camera.Parameters targetParams) {
        // Only the keys of the map matter; their values are never read. The parameters are applied
        // to the camera once, after all corrections, and are still modified in place when no
        // camera is open.
        for (CameraConfigManager.CameraSettings key : mCameraSettings.keySet()) {
            applyCameraSettingInDeviceLayer(key, targetParams);
        }
        if (mCamera != null) {
            mCamera.setParameters(targetParams);
        }
    }

    private void applyCameraSettingInDeviceLayer(
            final CameraConfigManager.CameraSettings key, final Camera.Parameters targetParams) {
        switch (key) {
            // PHOTO_LIGHT and FLASH both run the same flash mode check.
            case PHOTO_LIGHT:
                applyFlashMode(targetParams);
                break;
            case FOCUS_MODE:
                applyFocusMode(targetParams);
                break;
            case FLASH:
                applyFlashMode(targetParams);
                break;
            default:
                break;
        }
    }

    /**
     * Apply All Video Settings.
     * Note: Each setting in the container needs settings name parameter different from the name
     * of camera APIs actually.
     * @param mVideoSettings Video Settings
     * @param targetParams Camera Parameters
     */
    public void applyAllVideoSettings(
            final EnumMap<CameraConfigManager.VideoSettings, String> mVideoSettings,
            final Camera.Parameters targetParams) {
        for (CameraConfigManager.VideoSettings key : mVideoSettings.keySet()) {
            applyVideoSettingInDeviceLayer(key, targetParams);
        }
        if (mCamera != null) {
            mCamera.setParameters(targetParams);
        }
    }

    private void applyVideoSettingInDeviceLayer(
            final CameraConfigManager.VideoSettings key, final Camera.Parameters targetParams) {
        switch (key) {
            case FOCUS_MODE:
                applyFocusMode(targetParams);
                break;
            default:
                break;
        }
    }


    private void applyFocusMode(final Camera.Parameters targetParams) {
        List<String> supportedFocusMode = targetParams.getSupportedFocusModes();
        String targetFocusMode = targetParams.getFocusMode();
        // An unsupported focus mode is replaced by the first supported entry. With a null or empty
        // list, the value is left as it was and only a warning is logged.
        if (!isSupported(targetFocusMode, supportedFocusMode)) {
            if (supportedFocusMode == null) {
                CameraLogger.w(TAG, "supportedFocusMode is null.");
            } else if (supportedFocusMode.isEmpty()) {
                CameraLogger.w(TAG, "No focus mode is supported.");
            } else {
                CameraLogger.d(TAG, "Focus mode is force changed.");
                String defaultFocusMode = supportedFocusMode.get(0); // Using the first entry.
                targetParams.setFocusMode(defaultFocusMode);
            }
        }
    }

    private void applyFlashMode(final Camera.Parameters targetParams) {
        List<String> supportedFlashMode = targetParams.getSupportedFlashModes();
        String targetFlashMode = targetParams.getFlashMode();
        // Same rule as for focus mode: fall back to the first supported entry, and leave the value
        // as it was when the list is null or empty.
        if (!isSupported(targetFlashMode, supportedFlashMode)) {
            if (supportedFlashMode == null) {
                CameraLogger.w(TAG, "supportedFlashMode is null.");
            } else if (supportedFlashMode.isEmpty()) {
                CameraLogger.w(TAG, "No flash mode is supported.");
            } else {
                CameraLogger.w(TAG, "Flash mode is force changed.");
                String defaultFlashMode = supportedFlashMode.get(0); // Using the first entry.
                targetParams.setFlashMode(defaultFlashMode);
            }
        }
    }
}
