/*
 * Dialog view with no options: opening it toggles the active camera between ids 0 and 1, but only
 * when a front camera is supported. open posts a message to the view's own handler, so the switch
 * runs later on that handler's looper, after open has returned. The other interface methods do
 * nothing, commit reports zero options, and while shown the view consumes touches and every key
 * except back.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.CameraConfigManager;
import com.sonyericsson.android.camera.ControllerManager;

public class SettingsDialogCameraMode extends View implements SettingsController.SettingsDialogInterface {

    public static final String TAG = "SettingsDialogCameraMode";

    public static final int MSG_CHANGE_CAMERA = 0;

    /**
     * Created with the looper of the thread that builds the view, which then receives
     * MSG_CHANGE_CAMERA.
     */
    private Handler mHandler = new EventHandler();

    public SettingsDialogCameraMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDialogListener(SettingsController.DialogListener listener) {
        // do nothing
    }

    @Override
    public void setTitle(int resId, float textSize) {
        // do nothing
    }

    @Override
    public void setButton(Object tag, int iconResourceId, int textResourceId, boolean isSelected) {
        // do nothing
    }

    @Override
    public int commit() {
        return 0;
    }

    @Override
    public boolean open(boolean isQuickDialog) {
        // Returns false and stays hidden when no front camera is supported, since there is no
        // second camera to switch to.
        boolean ret = true;
        if (CameraConfigManager.isFrontCameraSupported()) {
            setVisibility(View.VISIBLE);
            requestFocus();
            mHandler.sendEmptyMessage(MSG_CHANGE_CAMERA);
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void close() {
        clearFocus();
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void startCloseAnimation(Animation animation) {
        // do nothing
    }

    @Override
    public void cancelAnimation() {
        // do nothing
    }

    @Override
    public void release() {
        // do nothing
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every touch so nothing below the view reacts to it.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Back is left unhandled by returning false; every other key is reported as handled.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ret = false;
                break;

            default:
                break;
        }
        return ret;
    }

    private void changeCamera() {
        ControllerManager controller = ((CameraActivity)mContext).getControllerManager();
        if (null != controller) {
            int cameraId = controller.getCameraId();
            // Toggles 0 and 1; any other id falls back to 0.
            switch (cameraId) {
                case 0:
                    cameraId = 1;
                    break;
                case 1:
                    cameraId = 0;
                    break;
                default:
                    cameraId = 0;
                    break;
            }
            controller.switchCamera(cameraId);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // do nothing
    }

    @Override
    public void setSensorOrientation(int orientation) {
        // do nothing
    }

    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_CAMERA:
                    changeCamera();
                    break;
                default:
                    break;
            }
        }
    }
}
