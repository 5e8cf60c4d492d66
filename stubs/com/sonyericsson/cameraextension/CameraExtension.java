/*
 * Stand-in for the device maker's camera extension library (com.sonyericsson.cameraextension), a
 * device layer that is not built with this application. It has only the members the application
 * uses. Auto focus answers through the given callback and smooth zoom drives the camera's own
 * zoom parameter, both on the main looper. It detects no faces and recognises no scenes by
 * itself: face and scene results reach the application only when a caller feeds them into the
 * callbacks the application registered (see getFaceDetectionCallback and
 * getSceneRecognitionCallback).
 */
package com.sonyericsson.cameraextension;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Camera extension opened on a camera.
 */
public class CameraExtension {

    /**
     * Time in ms between two steps of a smooth zoom.
     */
    private static final long SMOOTH_ZOOM_STEP_INTERVAL = 30;

    /**
     * Number of zoom steps of the extension's smooth zoom.
     */
    private static final int MAX_ZOOM = 10;

    /**
     * Largest y of the user focus area, on the 0 to 100 scale of the focus position.
     */
    private static final int MAX_FOCUS_AREA_HEIGHT = 100;

    private final Camera mCamera;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FaceDetectionCallback mFaceDetectionCallback = null;
    private boolean mIsFaceDetectionStarted = false;
    private SceneRecognitionCallback mSceneRecognitionCallback = null;
    private ZoomChangeListener mZoomChangeListener = null;
    private AutoFocusCallback mAutoFocusCallback = null;
    private boolean mIsSmoothZooming = false;
    private int mTargetZoom;

    /**
     * Answers a pending auto focus: the stand-in always reports focused.
     */
    private final Runnable mAutoFocusAnswer = new Runnable() {
        @Override
        public void run() {
            AutoFocusResult result = new AutoFocusResult();
            result.focused = true;
            mAutoFocusCallback.onAutoFocus(result);
        }
    };

    /**
     * One step of a smooth zoom, towards the target by one zoom step.
     */
    private final Runnable mSmoothZoomStep = new Runnable() {
        @Override
        public void run() {
            Camera.Parameters params = mCamera.getParameters();
            int zoom = params.getZoom() + Integer.signum(mTargetZoom - params.getZoom());
            params.setZoom(zoom);
            mCamera.setParameters(params);
            mIsSmoothZooming = (zoom != mTargetZoom);
            if (mIsSmoothZooming) {
                mHandler.postDelayed(this, SMOOTH_ZOOM_STEP_INTERVAL);
            }
            notifyZoomChange(zoom, !mIsSmoothZooming);
        }
    };

    private CameraExtension(Camera camera) {
        mCamera = camera;
    }

    /**
     * Opens the extension on an opened camera.
     *
     * @param camera the opened camera.
     * @param cameraId id of the camera.
     * @return the extension, never null.
     */
    public static CameraExtension open(Camera camera, int cameraId) {
        // The extension publishes its own parameters on the camera.
        Camera.Parameters params = camera.getParameters();
        params.set("semc-max-zoom", MAX_ZOOM);
        params.set("semc-max-focus-area-height", MAX_FOCUS_AREA_HEIGHT);
        camera.setParameters(params);
        return new CameraExtension(camera);
    }

    /**
     * Releases the extension. Pending answers are dropped.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mFaceDetectionCallback = null;
        mIsFaceDetectionStarted = false;
        mSceneRecognitionCallback = null;
        mZoomChangeListener = null;
        mAutoFocusCallback = null;
        mIsSmoothZooming = false;
    }

    /**
     * Refreshes the given parameters in place with the current parameters of the camera.
     *
     * @param params parameters to refresh.
     */
    public void fetchParameters(Camera.Parameters params) {
        params.unflatten(mCamera.getParameters().flatten());
    }

    /**
     * Sets the callback for face detection results.
     *
     * @param cb the callback, or null.
     */
    public void setFaceDetectionCallback(FaceDetectionCallback cb) {
        mFaceDetectionCallback = cb;
    }

    /**
     * Starts face detection.
     */
    public void startFaceDetection() {
        mIsFaceDetectionStarted = true;
    }

    /**
     * Stops face detection.
     */
    public void stopFaceDetection() {
        mIsFaceDetectionStarted = false;
    }

    /**
     * The callback that face detection results go to, for feeding results as the device would.
     *
     * @return the registered callback while face detection runs, otherwise null.
     */
    public FaceDetectionCallback getFaceDetectionCallback() {
        return mIsFaceDetectionStarted ? mFaceDetectionCallback : null;
    }

    /**
     * Starts scene recognition.
     *
     * @param cb callback for the recognised scenes.
     */
    public void startSceneRecognition(SceneRecognitionCallback cb) {
        mSceneRecognitionCallback = cb;
    }

    /**
     * Stops scene recognition.
     */
    public void stopSceneRecognition() {
        mSceneRecognitionCallback = null;
    }

    /**
     * The callback that scene recognition results go to, for feeding results as the device
     * would.
     *
     * @return the callback given to startSceneRecognition while it runs, otherwise null.
     */
    public SceneRecognitionCallback getSceneRecognitionCallback() {
        return mSceneRecognitionCallback;
    }

    /**
     * Selects the face at the given position. The stand-in detects no faces itself, so there is
     * no face to select.
     *
     * @param x x of the position.
     * @param y y of the position.
     */
    public void setSelectFacePos(int x, int y) {
        // Nothing to select.
    }

    /**
     * Sets the listener for zoom changes of the smooth zoom.
     *
     * @param listener the listener, or null.
     */
    public void setZoomChangeListener(ZoomChangeListener listener) {
        mZoomChangeListener = listener;
    }

    /**
     * Zooms step by step to the given zoom value. Each step is reported to the zoom change
     * listener, the last one as stopped.
     *
     * @param value the target zoom value.
     */
    public void startSmoothZoom(int value) {
        mTargetZoom = value;
        mIsSmoothZooming = true;
        mHandler.removeCallbacks(mSmoothZoomStep);
        mHandler.postDelayed(mSmoothZoomStep, SMOOTH_ZOOM_STEP_INTERVAL);
    }

    /**
     * Stops a running smooth zoom. The zoom value it stopped at is reported as stopped.
     */
    public void stopSmoothZoom() {
        if (mIsSmoothZooming) {
            mIsSmoothZooming = false;
            mHandler.removeCallbacks(mSmoothZoomStep);
            final int zoom = mCamera.getParameters().getZoom();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyZoomChange(zoom, true);
                }
            });
        }
    }

    private void notifyZoomChange(int zoom, boolean stopped) {
        if (mZoomChangeListener != null) {
            mZoomChangeListener.onZoomChange(new ZoomState(zoom, stopped));
        }
    }

    /**
     * Starts auto focus. The answer comes through the callback on the main looper. The stand-in
     * has no exposure, white balance or focus to lock, so the lock flags change nothing.
     *
     * @param cb callback for the result.
     * @param aeLock whether exposure is locked.
     * @param awbLock whether white balance is locked.
     * @param afLock whether focus is locked.
     */
    public void startAutoFocus(AutoFocusCallback cb, boolean aeLock, boolean awbLock,
            boolean afLock) {
        mAutoFocusCallback = cb;
        mHandler.removeCallbacks(mAutoFocusAnswer);
        mHandler.post(mAutoFocusAnswer);
    }

    /**
     * Stops auto focus. A pending answer is dropped.
     */
    public void stopAutoFocus() {
        mHandler.removeCallbacks(mAutoFocusAnswer);
    }

    /**
     * Callback for auto focus.
     */
    public interface AutoFocusCallback {
        /**
         * @param result result of the auto focus.
         */
        void onAutoFocus(AutoFocusResult result);
    }

    /**
     * Result of auto focus.
     */
    public static class AutoFocusResult {
        /**
         * True if focused.
         */
        public boolean focused;
        /**
         * Bits of the focused areas of multi auto focus.
         */
        public int multiFocusState;
    }

    /**
     * Callback for face detection.
     */
    public interface FaceDetectionCallback {
        /**
         * @param result result of face detection.
         */
        void onFaceDetection(FaceDetectionResult result);
    }

    /**
     * Result of face detection.
     */
    public static class FaceDetectionResult {
        /**
         * Number of detected faces.
         */
        public int faceNum;
        /**
         * Index of the selected face in faceData, or -1 if none is selected.
         */
        public int indexOfSelectedFace;
        /**
         * The detected faces.
         */
        public FaceData[] faceData;

        /**
         * One detected face.
         */
        public static class FaceData {
            /**
             * Smile score of the face.
             */
            public int smileScore;
            /**
             * Position of the face in preview coordinates.
             */
            public Rect position;
        }
    }

    /**
     * Rectangle given by its top left and size.
     */
    public static class Rect {
        public int x;
        public int y;
        public int width;
        public int height;

        /**
         * Constructor of an empty rectangle at 0, 0.
         */
        public Rect() {
        }
    }

    /**
     * Callback for scene recognition.
     */
    public interface SceneRecognitionCallback {
        /**
         * @param result the recognised scene.
         */
        void onSceneModeChanged(SceneRecognitionResult result);
    }

    /**
     * Result of scene recognition.
     */
    public static class SceneRecognitionResult {
        /**
         * Name of the recognised scene mode.
         */
        public String sceneMode;
        /**
         * True if the subject is in macro range.
         */
        public boolean isMacroRange;
    }

    /**
     * Listener for zoom changes of the smooth zoom.
     */
    public interface ZoomChangeListener {
        /**
         * @param state the zoom state.
         */
        void onZoomChange(ZoomState state);
    }

    /**
     * Zoom state of a smooth zoom step.
     */
    public static class ZoomState {
        private final int mZoomValue;
        private final boolean mIsStopped;

        ZoomState(int zoomValue, boolean isStopped) {
            mZoomValue = zoomValue;
            mIsStopped = isStopped;
        }

        /**
         * @return the zoom value.
         */
        public int getZoomValue() {
            return mZoomValue;
        }

        /**
         * @return true if the smooth zoom has stopped.
         */
        public boolean isStopped() {
            return mIsStopped;
        }
    }
}
