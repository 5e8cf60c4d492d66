package com.sonyericsson.android.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;

import com.sonyericsson.android.camera.util.ApplicationLauncher;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.view.CameraWindow;
import com.sonyericsson.android.camera.view.MessagePopup;
import com.sonyericsson.android.camera.view.RevealMenu;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The camera activity. It creates the settings, the image store, the sounds, the messages, the
 * window and the controller manager, opens the camera on resume and releases it on pause, and
 * hands the keys to the current controller.
 */
public class CameraActivity extends ExtendedActivity implements DialogInterface.OnCancelListener {

    private static final String TAG = "CameraActivity";

    /** Shortcut action for the front camera in photo mode. */
    public static final String ACTION_FRONT_STILL_IMAGE_CAMERA =
            "com.sonyericsson.android.camera.action.FRONT_STILL_IMAGE_CAMERA";
    /** Shortcut action for the front camera in video mode. */
    public static final String ACTION_FRONT_VIDEO_CAMERA =
            "com.sonyericsson.android.camera.action.FRONT_VIDEO_CAMERA";
    /** Boolean extra of a launch by the 3D camera. */
    public static final String EXTRA_LAUNCHED_BY_3D_CAMERA =
            "com.sonyericsson.android.camera.extra.launchedByAnotherCamera";

    /** Down-sampling of the small picture a one-shot launch returns without EXTRA_OUTPUT. */
    private static final int ONE_SHOT_DATA_SAMPLE_SIZE = 8;

    /** Time without input after which the activity finishes. */
    private static final long AUTO_OFF_TIME = 3 * 60 * 1000;

    private static final int LAUNCH_NORMAL = 0;
    private static final int LAUNCH_ONE_SHOT_PHOTO = 1;
    private static final int LAUNCH_ONE_SHOT_VIDEO = 2;

    private static final int KEY_STATE_NONE = 0;
    private static final int KEY_STATE_FOCUS = 1;
    private static final int KEY_STATE_CAPTURE = 2;

    /** True when the 3D camera launched this activity. */
    public boolean mLaunchedBy3DCamera;

    private CameraConfigManager mCameraConfigManager;
    private ImageManager mImageManager;
    private ShutterToneGenerator mShutterToneGenerator;
    private MessagePopup mMessagePopup;
    private ControllerManager mControllerManager;
    private CameraWindow mCameraWindow;

    private int mLaunchMode = LAUNCH_NORMAL;
    private int mCameraId;
    private int mType;
    private long mCreatedTime;
    private boolean mBackKeyEnabled = true;
    private int mKeyState = KEY_STATE_NONE;
    private final Set<Integer> mIgnoreKeysUntilZoomStop = new HashSet<Integer>();
    private boolean mBackFromLocationSourceSettings;

    private final Handler mAutoOffHandler = new Handler();
    private boolean mAutoOffEnabled = true;
    private final Runnable mAutoOff = new Runnable() {
        @Override
        public void run() {
            CameraLogger.d(TAG, "auto off");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCreatedTime = SystemClock.uptimeMillis();
        CameraConfig.updateDeviceDependentValues(this);

        mCameraConfigManager = new CameraConfigManager(this);
        mImageManager = new ImageManager(this);
        mShutterToneGenerator = new ShutterToneGenerator(this);
        mMessagePopup = new MessagePopup(this);
        readLaunchIntent(getIntent());

        setContentView(R.layout.camera);
        mCameraWindow = (CameraWindow) findViewById(R.id.camera_window);
        mControllerManager = new ControllerManager(this, mCameraWindow);
    }

    private void readLaunchIntent(Intent intent) {
        String action = intent.getAction();
        mCameraId = "FRONT".equals(mCameraConfigManager.get(
                CameraConfigManager.CameraSettings.CAMERA_MODE)) ? 1 : 0;
        mType = CameraConfig.CAMERATYPE_STILL_CAMERA;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            mLaunchMode = LAUNCH_ONE_SHOT_PHOTO;
        } else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            mLaunchMode = LAUNCH_ONE_SHOT_VIDEO;
            mType = CameraConfig.CAMERATYPE_VIDEO_CAMERA;
        } else if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action)) {
            mCameraId = 0;
        } else if (MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action)) {
            mCameraId = 0;
            mType = CameraConfig.CAMERATYPE_VIDEO_CAMERA;
        } else if (ACTION_FRONT_STILL_IMAGE_CAMERA.equals(action)) {
            mCameraId = 1;
        } else if (ACTION_FRONT_VIDEO_CAMERA.equals(action)) {
            mCameraId = 1;
            mType = CameraConfig.CAMERATYPE_VIDEO_CAMERA;
        }
        mLaunchedBy3DCamera = intent.getBooleanExtra(EXTRA_LAUNCHED_BY_3D_CAMERA, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mControllerManager.open(mCameraId, mType);
        } catch (CameraDevice.OpenCameraException e) {
            CameraLogger.e(TAG, "Camera could not be opened.", e);
            mMessagePopup.showErrorExit(R.string.cam_strings_error_device_not_available_txt);
            return;
        }
        mCameraWindow.onResume();
        startRotationForSensor();
        enableAutoOffTimer();
    }

    @Override
    protected void onPause() {
        disableAutoOffTimer();
        mCameraId = mControllerManager.getCameraId();
        mType = mControllerManager.getType();
        mControllerManager.close();
        mCameraWindow.onPause();
        mImageManager.setGeoTag(false, false, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMessagePopup.release();
        mMessagePopup.releaseContext();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ApplicationLauncher.APP_COOPERATE_LOCATION_SOURCE_SETTINGS) {
            setBackFromLocationSourceSettings(true);
        }
    }

    /**
     * A picture or video was stored. A one-shot launch returns it to the caller and finishes: a
     * photo is written to the caller's EXTRA_OUTPUT, or else handed back small as the "data"
     * extra.
     * @param path the stored file.
     * @param uri the MediaStore row of the stored file.
     */
    public void onStoreComplete(String path, Uri uri) {
        if (!isLaunchAsOneShotCapturingMode()) {
            return;
        }
        Intent result = new Intent();
        result.setData(uri);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (isOneShotPhoto()) {
            if (output == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = ONE_SHOT_DATA_SAMPLE_SIZE;
                result.putExtra("data", BitmapFactory.decodeFile(path, options));
            } else {
                try (InputStream in = new FileInputStream(path);
                        OutputStream out = getContentResolver().openOutputStream(output)) {
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    CameraLogger.e(TAG, "The picture could not be written to the output.", e);
                    finish(RESULT_CANCELED);
                    return;
                }
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Exit action of the error popups.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mAutoOffEnabled) {
            enableAutoOffTimer();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new RevealMenu(this).createMenu(mCameraWindow, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return isMenuAvailable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mIgnoreKeysUntilZoomStop.contains(keyCode)) {
            return true;
        }
        BaseController controller = mControllerManager.getController();
        if (controller == null) {
            return super.onKeyDown(keyCode, event);
        }
        boolean first = event.getRepeatCount() == 0;
        switch (keyCode) {
        case KeyEvent.KEYCODE_CAMERA:
            if (first) {
                if (isSelfTimerSet()) {
                    controller.startSelftimer();
                } else {
                    if (mKeyState == KEY_STATE_NONE
                            && getCurrentCameraType() == CameraConfig.CAMERATYPE_STILL_CAMERA) {
                        controller.autofocus(null);
                    }
                    controller.capture();
                }
                mKeyState = KEY_STATE_CAPTURE;
            }
            return true;
        case KeyEvent.KEYCODE_FOCUS:
            if (first && mKeyState == KEY_STATE_NONE
                    && getCurrentCameraType() == CameraConfig.CAMERATYPE_STILL_CAMERA
                    && !isSelfTimerSet()) {
                controller.autofocus(null);
                mKeyState = KEY_STATE_FOCUS;
            }
            return true;
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (first) {
                controller.startZoomIn();
            }
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (first) {
                controller.startZoomOut();
            }
            return true;
        case KeyEvent.KEYCODE_BACK:
            if (!mBackKeyEnabled) {
                return true;
            }
            if (!controller.isMenuAvailable()) {
                // Something runs (a self-timer countdown, a recording): back cancels it.
                controller.cancelSelftimer();
                return true;
            }
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseController controller = mControllerManager.getController();
        if (controller != null) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                if (mKeyState == KEY_STATE_FOCUS) {
                    controller.cancelAutoFocus();
                    mKeyState = KEY_STATE_NONE;
                }
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                // The shutter is released: the next press focuses and captures again.
                mKeyState = KEY_STATE_NONE;
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                controller.stopZoom();
                return true;
            default:
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean isSelfTimerSet() {
        Object key = (getCurrentCameraType() == CameraConfig.CAMERATYPE_VIDEO_CAMERA)
                ? CameraConfigManager.VideoSettings.SELF_TIMER
                : CameraConfigManager.CameraSettings.SELF_TIMER;
        return !"SELFTIMER_OFF".equals(mCameraConfigManager.get(key));
    }

    @Override
    protected void onExternalStorageMounted() {
        BaseController controller = mControllerManager.getController();
        if (controller != null) {
            controller.onMemoryMounted();
        }
    }

    @Override
    protected void onExternalStorageEjected() {
        if (mControllerManager.getController() != null) {
            mImageManager.updateRemain(getCurrentCameraType(), getCurrentSize());
        }
    }

    private String getCurrentSize() {
        return (getCurrentCameraType() == CameraConfig.CAMERATYPE_VIDEO_CAMERA)
                ? mCameraConfigManager.get(CameraConfigManager.VideoSettings.VIDEO_SIZE)
                : mCameraConfigManager.get(CameraConfigManager.CameraSettings.RESOLUTION);
    }

    public CameraConfigManager getCameraConfigManager() {
        return mCameraConfigManager;
    }

    public ImageManager getImageManager() {
        return mImageManager;
    }

    public ShutterToneGenerator getShutterToneGenerator() {
        return mShutterToneGenerator;
    }

    public MessagePopup getMessagePopup() {
        return mMessagePopup;
    }

    public ControllerManager getControllerManager() {
        return mControllerManager;
    }

    /**
     * @return CameraConfig.CAMERATYPE_STILL_CAMERA or CAMERATYPE_VIDEO_CAMERA.
     */
    public int getCurrentCameraType() {
        return mControllerManager.getType();
    }

    /**
     * Changes the controller to photo.
     */
    public void changeTypeToPhoto() {
        if (getCurrentCameraType() != CameraConfig.CAMERATYPE_STILL_CAMERA) {
            mControllerManager.changeType(CameraConfig.CAMERATYPE_STILL_CAMERA);
        }
    }

    /**
     * Changes the controller to video.
     */
    public void changeTypeToVideo() {
        if (getCurrentCameraType() != CameraConfig.CAMERATYPE_VIDEO_CAMERA) {
            mControllerManager.changeType(CameraConfig.CAMERATYPE_VIDEO_CAMERA);
        }
    }

    /**
     * @return true when launched to capture one photo for the caller.
     */
    public boolean isOneShotPhoto() {
        return mLaunchMode == LAUNCH_ONE_SHOT_PHOTO;
    }

    /**
     * @return true when launched to record one video for the caller.
     */
    public boolean isOneShotVideo() {
        return mLaunchMode == LAUNCH_ONE_SHOT_VIDEO;
    }

    /**
     * @return true when launched to capture one photo or video for the caller.
     */
    public boolean isLaunchAsOneShotCapturingMode() {
        return mLaunchMode != LAUNCH_NORMAL;
    }

    /**
     * Sets the result for the caller and finishes.
     * @param resultCode result code.
     */
    public void finish(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Pauses the controller while a drawer or a dialog covers the finder.
     * @param isErrorOccured true stops the preview, false only suspends it.
     */
    public void notifyControllerPause(boolean isErrorOccured) {
        BaseController controller = mControllerManager.getController();
        if (controller != null) {
            controller.pauseController(isErrorOccured);
        }
    }

    /**
     * Resumes the controller paused by notifyControllerPause.
     */
    public void notifyControllerResume() {
        BaseController controller = mControllerManager.getController();
        if (controller != null) {
            controller.resumeController();
        }
    }

    public boolean isMenuAvailable() {
        BaseController controller = mControllerManager.getController();
        return controller != null && controller.isMenuAvailable();
    }

    public boolean isSettingsAvailable() {
        BaseController controller = mControllerManager.getController();
        return controller != null && controller.isSettingsAvailable();
    }

    /**
     * @return true when the state of the controller allows a window (a settings dialog) to open.
     */
    public boolean canOpenWindow() {
        BaseController controller = mControllerManager.getController();
        if (controller == null) {
            return false;
        }
        Capturer.CapturerState state = controller.mCapturer.getState();
        return state != null && state.canOpenWindow();
    }

    public boolean getBackFromLocationSourceSettings() {
        return mBackFromLocationSourceSettings;
    }

    public void setBackFromLocationSourceSettings(boolean back) {
        mBackFromLocationSourceSettings = back;
    }

    /**
     * Restarts the auto-off countdown and lets input restart it.
     */
    public void enableAutoOffTimer() {
        mAutoOffEnabled = true;
        mAutoOffHandler.removeCallbacks(mAutoOff);
        mAutoOffHandler.postDelayed(mAutoOff, AUTO_OFF_TIME);
    }

    /**
     * Stops the auto-off countdown until enableAutoOffTimer.
     */
    public void disableAutoOffTimer() {
        mAutoOffEnabled = false;
        mAutoOffHandler.removeCallbacks(mAutoOff);
    }

    /**
     * Stops the running auto-off countdown; input restarts it while it is enabled.
     */
    public void stopAutoOffTimer() {
        mAutoOffHandler.removeCallbacks(mAutoOff);
    }

    public void enableBackKey() {
        mBackKeyEnabled = true;
    }

    public void disableBackKey() {
        mBackKeyEnabled = false;
    }

    /**
     * Ignores the key until the zoom stops.
     * @param keyCode key code.
     */
    public void addIgnoreOnKeyDownEventUntilZoomStop(int keyCode) {
        mIgnoreKeysUntilZoomStop.add(keyCode);
    }

    public void clearIgnoreOnKeyDownEventUntilZoomStop() {
        mIgnoreKeysUntilZoomStop.clear();
    }

    public void resetKeyState() {
        mKeyState = KEY_STATE_NONE;
    }

    /**
     * Starts following the sensor orientation again once the finder is shown.
     */
    public void enableOrientation() {
        startRotationForSensor();
    }

    /**
     * Stops the preview that a pause suspended.
     */
    public void stopPreviewInSuspended() {
        BaseController controller = mControllerManager.getController();
        if (controller != null) {
            controller.stopPreviewInSuspended();
        }
    }

    /**
     * @return milliseconds since the activity was created.
     */
    public long getTimeSinceCreatedActivity() {
        return SystemClock.uptimeMillis() - mCreatedTime;
    }
}
