/*
 * Acts as a reset entry that has no buttons of its own. Opening it pauses the activity's
 * controller, shows the view and asks for confirmation in an OK/Cancel popup. OK resets the
 * settings for mKey, shows a message and then tells the listener to close. Cancel, cancelling the
 * popup, or releasing a touch on the view reports null to the listener instead. close() resumes
 * the controller and hides the view, and most other interface methods do nothing.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.CameraConfigManager;
import com.sonyericsson.android.camera.R;

public class SettingsDialogReset extends FrameLayout implements SettingsController.SettingsDialogInterface {
    public static final String TAG = "SettingsDialogReset";
    /**
     * Defaults to RESET_SETTINGS; setKey replaces it, and performReset passes it to resetSettings.
     */
    private Object mKey = CameraConfigManager.CameraSettings.RESET_SETTINGS;
    private SettingsController.DialogListener mListener;

    /**
     * Constructor for layout inflation.
     * @param context The context
     * @param attrs The attributes
     */
    public SettingsDialogReset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void release() {
        // Dropping the listener turns every later closeDialog call into a no-op.
        setDialogListener(null);
    }

    @Override
    public void setTitle(int resourceId, float textSize) {
    }

    @Override
    public void setButton(Object value, int imageId, int textId, boolean selected) {
    }

    @Override
    public boolean open(boolean isQuickDialog) {
        ((CameraActivity)getContext()).notifyControllerPause(true);
        setVisibility(VISIBLE);

        confirmReset();
        return true;
    }

    @Override
    public void close() {
        ((CameraActivity)getContext()).notifyControllerResume();
        setVisibility(GONE);
    }

    @Override
    public void cancelAnimation() {
    }

    @Override
    public void startCloseAnimation(Animation animation) {
    }

    @Override
    public int commit() {
        // Returns 0 because there is nothing to commit; the reset itself happens in performReset.
        return 0;
    }

    @Override
    public void setOrientation(int orientationLayout) {
    }

    @Override
    public void setDialogListener(SettingsController.DialogListener listener) {
        mListener = listener;
    }

    public void setKey(Object key) {
        mKey = key;
    }

    @Override
    public void setSensorOrientation(int orientation) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any UP or CANCEL on this view closes it without resetting; returning true keeps
        // receiving the whole gesture.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                closeDialog();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Null tells the listener the dialog closed without a value, on both the reset and the cancel
     * paths.
     */
    protected void closeDialog() {
        if (mListener != null) {
            mListener.onValueChanged(null);
        }
    }

    private void confirmReset() {
        ((CameraActivity)mContext).getMessagePopup().showOkCancelReopenable(
                R.string.cam_strings_advanced_setting_reset_setting_question_txt,
                R.string.cam_strings_advanced_setting_ok_txt,
                R.string.cam_strings_advanced_setting_cancel_txt,
                new DialogInterfaceClickOk(),
                new DialogInterfaceClickCancel(),
                new DialogInterfaceCancel());
    }

    /**
     * Order matters: settings are reset and the message shown before the listener is told to
     * close.
     */
    private void performReset() {
        ((CameraActivity)mContext).getCameraConfigManager().resetSettings(mKey);
        ((CameraActivity)mContext).getMessagePopup().showMessage(
                R.string.cam_strings_advanced_setting_all_settings_reset_txt,
                1);
        closeDialog();
    }

    /**
     * Covers the popup being cancelled rather than a button press; it closes without resetting.
     */
    private class DialogInterfaceCancel implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            closeDialog();
        }
    }

    private class DialogInterfaceClickCancel implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            closeDialog();
        }
    }

    private class DialogInterfaceClickOk implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            performReset();
        }
    }
}
