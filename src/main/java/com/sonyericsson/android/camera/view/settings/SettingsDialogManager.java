/*
 * Keeps at most one settings dialog open at a time. open inflates a layout chosen by the parameter
 * key and adds it to the parent view. It then fills the dialog with the current value and the
 * options, registers this object as the value listener, and notifies the state listeners. Values
 * reported by the dialog go to the ParameterManager only when they differ from the current value.
 * RESOLUTION and VIDEO_SIZE changes are made with the preview stopped, and a SHUTTER_SOUND value
 * always plays a test tone. The context must be a CameraActivity.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.ShutterToneGenerator;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.ParameterManager;
import com.sonyericsson.android.camera.configuration.parameters.CapturingMode;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;
import com.sonyericsson.android.camera.configuration.parameters.ShutterSound;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * GUI class for all setting dialog.
 */
public class SettingsDialogManager implements SettingsDialogManagerInterface, OnSettingValueChangeListener {

    private static final String TAG = SettingsDialogManager.class.getSimpleName();

    /**
     * Comes from the activity. It supplies current values and options, and it receives the changed
     * values.
     */
    private ParameterManager mParameterManager;

    /**
     * Non-null exactly while a dialog is open, which is what isDialogOpen and open rely on.
     */
    private SettingsDialogInterface mDialog = null;
    /**
     * Duplicate registrations are ignored. A listener may register or unregister during a
     * notification loop without breaking the iteration.
     */
    private final CopyOnWriteArraySet<OnSettingsDialogStateListener> mListeners =
            new CopyOnWriteArraySet<OnSettingsDialogStateListener>();

    private Context mContext;
    /**
     * Passed to each newly inflated dialog, and forwarded to the open dialog when it changes.
     */
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
    private LayoutInflater mInflater;
    private ViewGroup mParentView;

    /**
     * Casts the context to CameraActivity, so any other Context type throws a ClassCastException
     * here.
     */
    public SettingsDialogManager(Context context, ViewGroup parent) {
        mContext = context;
        mParentView = parent;
        mParameterManager = ((CameraActivity)mContext).getParameterManager();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isDialogOpen() {
        return mDialog != null;
    }

    private SettingsDialogInterface inflateDialog(ParameterKey key) {

        SettingsDialogInterface dialog = null;

        // EV, GEO_TAG, WHITE_BALANCE and FAST_CAPTURE have their own layouts; every other key uses
        // the generic layout. Each layout's root must implement SettingsDialogInterface.
        switch (key) {
            case EV:
                dialog = (SettingsDialogInterface)mInflater.inflate(R.layout.settings_dialog_ev,
                        null);
                break;
            case GEO_TAG:
                dialog = (SettingsDialogInterface)mInflater
                        .inflate(R.layout.settings_dialog_geotag, null);
                break;
            case WHITE_BALANCE:
                dialog = (SettingsDialogInterface)mInflater.inflate(R.layout.settings_dialog_wb,
                        null);
                break;
            case FAST_CAPTURE:
                dialog = (SettingsDialogInterface)mInflater
                        .inflate(R.layout.settings_dialog_fastcapture, null);
                break;
            default:
                dialog = (SettingsDialogInterface)mInflater.inflate(R.layout.settings_dialog, null);
                break;
        }
        // The orientation is set before the dialog joins the view tree, so the dialog is already
        // oriented when it is first shown.
        dialog.setSensorOrientation(mOrientation);
        mParentView.addView((View)dialog);
        return dialog;
    }

    /**
     * The test tone comes before the change check, so choosing the shutter sound that is already
     * current still plays it but skips the set.
     */
    private void setValue(ParameterValue value) {

        // for shutter sound...
        if (value.getParameterKey() == ParameterKey.SHUTTER_SOUND) {
            testSound((ShutterSound)value);
        }

        // for advanced settings...
        if (isChangedSettingValue(value)) {
            // For example, a new RESOLUTION runs stopPreview, then set, then startPreview. Any
            // other key is only set.
            switch (value.getParameterKey()) {
                case RESOLUTION:
                case VIDEO_SIZE:
                    ((CameraActivity)mContext).getControllerManager().stopPreview();
                    mParameterManager.set(value);
                    ((CameraActivity)mContext).getControllerManager().startPreview();
                    break;

                default:
                    mParameterManager.set(value);
                    break;
            }
        }
    }

    public void setSensorOrientation(int orientation) {
        // The value is forwarded to an open dialog only when it actually changes.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            if (mDialog != null) {
                mDialog.setSensorOrientation(mOrientation);
            }
        }
    }

    private void testSound(ShutterSound value) {
        ParameterValue currentCapturingMode = mParameterManager.get(ParameterKey.CAPTURING_MODE);
        // 1: still image, 2: video
        int mediaType = 1;
        if (currentCapturingMode.equals(CapturingMode.VIDEO)
                || currentCapturingMode.equals(CapturingMode.FRONT_VIDEO)) {
            mediaType = 2;
        }

        ShutterToneGenerator.test(mediaType, value);
    }

    private boolean isChangedSettingValue(ParameterValue value) {
        // A null value, or one equal to the current value for its key, counts as unchanged.
        return (value != null && !value.equals(mParameterManager.get(value.getParameterKey())));
    }

    public void cancel() {
        // Because the reason is CANCEL, the dialog still takes the plain close path, and listeners
        // get onSettingsDialogCancel instead of onSettingsDialogClose.
        closeSettingsDialog(true, CloseReason.CANCEL);
    }

    @Override
    public void close() {
        closeSettingsDialog(true, CloseReason.NORMAL);
    }

    private void closeSettingsDialog(boolean isChanged, CloseReason type) {
        // Listeners are notified first, then the dialog closes, then it leaves the parent. Only
        // VALUE_CHANGED with an actual change uses closeOnValueChanged. Nothing happens if no
        // dialog is open.
        if (mDialog != null) {
            notifyCloseToListener(type);
            if (isChanged && type == CloseReason.VALUE_CHANGED) {
                mDialog.closeOnValueChanged();
            } else {
                mDialog.close();
            }
            mParentView.removeView((View)mDialog);
            // Clearing the field lets the next open succeed.
            mDialog = null;
        }
    }

    private void notifyCloseToListener(CloseReason type) {
        if (type == CloseReason.CANCEL) {
            notifyDialogCanceled();
        } else {
            notifyDialogClosed();
        }
    }

    private void notifyDialogClosed() {
        for (OnSettingsDialogStateListener listener : mListeners) {
            listener.onSettingsDialogClose();
        }
    }

    private void notifyDialogCanceled() {
        for (OnSettingsDialogStateListener listener : mListeners) {
            listener.onSettingsDialogCancel();
        }
    }

    private void notifyDialogOpened(boolean isShortcut, ParameterKey key) {
        for (OnSettingsDialogStateListener listener : mListeners) {
            listener.onSettingsDialogOpen(isShortcut, key);
        }
    }

    @Override
    public void onValueChanged(ParameterValue newValue) {
        // The change is computed before onValueUpdate runs. Once the set has happened, the new
        // value equals the current one, and this check would return false.
        boolean isChange = isChangedSettingValue(newValue);
        this.onValueUpdate(newValue);
        closeSettingsDialog(isChange, CloseReason.VALUE_CHANGED);
    }

    @Override
    public void onValueUpdate(ParameterValue newValue) {
        // Updates are dropped while the activity reports that settings are unavailable, and a
        // close that follows still runs.
        if (newValue != null && ((CameraActivity)mContext).isSettingsAvailable()) {
            setValue(newValue);
        }
    }

    @Override
    public OpenResult open(ParameterKey key, boolean isShortcut) {
        OpenResult ret;
        // open refuses when a dialog is already open or when the activity will not open a window.
        // In both cases nothing is inflated.
        if (mDialog != null) {
            ret = OpenResult.Failed;
        } else if (!((CameraActivity)mContext).canOpenWindow()) {
            ret = OpenResult.Failed;
        } else {
            mDialog = inflateDialog(key);
            // The listener is attached before setup and open, so any value callback made during
            // them reaches this manager.
            mDialog.setOnSettingValueChangeListener(this);

            // Set current value and options
            setUpDialog(key);

            // The boolean returned by the dialog's open is not checked. Listeners are told after
            // the dialog has been opened.
            mDialog.open(isShortcut);
            notifyDialogOpened(isShortcut, key);

            ret = OpenResult.Succeed;
        }
        return ret;
    }

    private void setUpDialog(ParameterKey key) {
        ParameterValue currentParameterValue = mParameterManager.get(key);
        mDialog.setTitle(currentParameterValue.getParameterkeyTitleTextId());

        ParameterValue[] parameterValues = mParameterManager.getOptions(key);

        for (ParameterValue value : parameterValues) {
            // The comparison is by reference, so an option is marked selected only if getOptions
            // returns the same instance that get returned.
            if (value == currentParameterValue) {
                mDialog.setButton(value, true);
            } else {
                mDialog.setButton(value, false);
            }
        }
        // commit runs once, after every option button has been set.
        mDialog.commit();
    }

    @Override
    public void registerListener(OnSettingsDialogStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unRegisterListener(OnSettingsDialogStateListener listener) {
        mListeners.remove(listener);
    }

    public void release() {
        // Only the listeners are dropped; an open dialog stays in place.
        mListeners.clear();
    }

    /**
     * Only VALUE_CHANGED selects closeOnValueChanged, and only CANCEL sends the cancel
     * notification.
     */
    enum CloseReason {
        NORMAL,
        CANCEL,
        VALUE_CHANGED,
    }
}
