/*
 * Manages one shortcut item and its settings dialog for a single camera parameter. The dialog
 * branches handle only the FLASH key: its options come from the camera's supported flash modes,
 * converted through LedOptionsResolver. The constructor hides the shortcut when no flash modes are
 * reported; otherwise this class becomes the shortcut's touch listener and feeds its touches to a
 * GestureDetector. A single tap opens or closes the dialog, and other gestures re-sync the
 * shortcut's highlight. open adds a full-screen focusable view under the dialog that catches
 * camera, focus and back keys. A picked value updates the shortcut, is forwarded to the value
 * listener and closes everything, and state listeners hear of each open and close.
 */
package com.sonyericsson.android.camera.fastcapturing.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sonyericsson.android.camera.ActionMode;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.ParameterManager;
import com.sonyericsson.android.camera.configuration.ParameterSelectability;
import com.sonyericsson.android.camera.configuration.parameters.LedOptionsResolver;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;
import com.sonyericsson.android.camera.fastcapturing.StateMachine;
import com.sonyericsson.android.camera.view.settings.OnSettingValueChangeListener;
import com.sonyericsson.android.camera.view.settings.OnSettingsDialogStateListener;
import com.sonyericsson.android.camera.view.settings.SettingsDialogInterface;
import com.sonyericsson.android.camera.view.settings.SettingsDialogManagerInterface;
import com.sonyericsson.android.camera.view.settings.SettingsShortcutItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Class to manage the settings dialog for Fast Capturing UI.
 */
public class SettingsDialogManager implements OnSettingValueChangeListener,
        View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Receives the manager's own parameter key with the picked value, and only when that value is
     * non-null.
     */
    public interface OnSettingValueChangedListener {
        /**
         * Notifies that UI update is required.
         *
         * @param key Updated parameter key.
         * @param value Updated parameter value.
         */
        void onSettingValueChanged(ParameterKey key, ParameterValue value);
    }

    private static final String TAG = SettingsDialogManager.class.getSimpleName();
    private int mOrientation;
    private final StateMachine mStateMachine;
    private Context mContext;
    private ParameterKey mParameter;
    private SettingsDialogInterface mDialog;
    private SettingsShortcutItem mShortcutItem;
    /**
     * Fixed at construction; when false, setVisibility never brings the hidden shortcut back.
     */
    private final boolean mShouldBeDisplayed;
    private LayoutInflater mInflater;
    private ViewGroup mParentView;
    private OnSettingValueChangedListener mValueChangedListener;
    /**
     * A copy-on-write set ignores duplicate registrations, and open and close iterate over a
     * snapshot, so a listener may unregister from inside its callback.
     */
    private final CopyOnWriteArraySet<OnSettingsDialogStateListener> mListeners
            = new CopyOnWriteArraySet<OnSettingsDialogStateListener>();
    /**
     * One instance is created here and reused on every open, being added to the parent on open and
     * removed on close.
     */
    private View mSettingsDialogControlView;
    private GestureDetector mGestureDetector;

    /**
     * Class constructor.
     *
     * @param context Application context.
     * @param stateMachine Instance of state machine.
     * @param shortcutItem View of shortcut item.
     * @param parameter Shortcut item parameter.
     * @param parentView Parent view where dialog should be added.
     */
    public SettingsDialogManager(final Context context,
            final StateMachine stateMachine,
            final SettingsShortcutItem shortcutItem,
            final ParameterKey parameter,
            final ViewGroup parentView) {
        mContext = context;
        mStateMachine = stateMachine;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mShortcutItem = shortcutItem;
        mParameter = parameter;
        mParentView = parentView;
        mSettingsDialogControlView = new SettingsDialogControlView(context);

        // This object is both the gesture listener and the shortcut's touch listener, so the
        // shortcut's touches come back through onSingleTapUp, onScroll, onFling and onLongPress.
        mGestureDetector = new GestureDetector(context, this, null, false);

        Camera.Parameters params = mStateMachine.getCurrentCameraParameters(false);

        // Camera.Parameters reports null flash modes when the camera has no flash, in which case
        // the shortcut is set to GONE and never gets a touch listener.
        if (shouldBeDisplayed(params, parameter)) {
            mShouldBeDisplayed = true;
            // Shortcut item should be clickable at the beginning.
            mShortcutItem.setOnTouchListener(this);
            setInitialShortcutIcon(parameter);

        } else {
            mShouldBeDisplayed = false;
            mShortcutItem.setVisibility(View.GONE);
        }
    }

    /**
     * Sets interface for setting value updates.
     *
     * @param listener Instance of value change listener.
     */
    public void setOnSettingValueChangedListener(final OnSettingValueChangedListener listener) {
        mValueChangedListener = listener;
    }

    /**
     * Only FLASH can be hidden; every other key counts as displayable.
     */
    private boolean shouldBeDisplayed(final Camera.Parameters params, final ParameterKey parameter) {
        boolean displayed = true;

        switch (parameter) {
            case FLASH:
                List<String> options = params.getSupportedFlashModes();
                if (options == null) {
                    displayed = false;
                }
                break;
            default:
                break;
        }

        return displayed;
    }

    private void setInitialShortcutIcon(final ParameterKey parameter) {
        // Builds the shortcut's first icon from the camera's current flash mode, matched against
        // the converted options, and marks the parameter as selectable.
        ParameterValue[] values = convertCameraParameter(
                mStateMachine.getCurrentCameraParameters(false).getSupportedFlashModes());
        ParameterValue currentValue = getCurrentValue(parameter, values);

        ParameterManager.setSelectability(parameter, ParameterSelectability.SELECTABLE);

        mShortcutItem.update(currentValue);
    }

    /**
     * Opens the dialog with given settings parameter.
     *
     * @param parameter Parameter to show settings for.
     * @param isShortcut True if opened from the shortcut item.
     * @return Result of opening dialog.
     */
    public SettingsDialogManagerInterface.OpenResult open(final ParameterKey parameter,
            final boolean isShortcut) {
        SettingsDialogManagerInterface.OpenResult result;

        // Only one dialog can exist at a time; a second open fails until close or hideDialog
        // clears mDialog.
        if (mDialog != null) {
            // Dialog is already created.
            result = SettingsDialogManagerInterface.OpenResult.Failed;
        } else {
            // The control view is added before inflateDialog adds the dialog, so the dialog is the
            // later child and is drawn above the full-screen view that catches keys.
            mParentView.addView(mSettingsDialogControlView);
            mSettingsDialogControlView.setVisibility(View.VISIBLE);
            mSettingsDialogControlView.requestFocus();
            mDialog = inflateDialog(parameter);
            // Only FLASH inflates a dialog, so any other key ends here, with the control view
            // taken back out.
            if (mDialog == null) {
                mParentView.removeView(mSettingsDialogControlView);
                result = SettingsDialogManagerInterface.OpenResult.Failed;
            } else {
                mDialog.setOnSettingValueChangeListener(this);
                // Options are rebuilt from the camera's current supported modes each time the
                // dialog opens.
                ParameterValue[] values = convertCameraParameter(
                        mStateMachine.getCurrentCameraParameters(true).getSupportedFlashModes());
                ParameterValue currentValue = getCurrentValue(parameter, values);

                // The camera's current flash mode is not among the options, so the dialog and
                // control view are removed and open reports failure.
                if (currentValue == null) {
                    mParentView.removeView(( View)mDialog);
                    mDialog = null;
                    mParentView.removeView(mSettingsDialogControlView);
                    result = SettingsDialogManagerInterface.OpenResult.Failed;
                } else {
                    int titleResourceId = currentValue.getParameterkeyTitleTextId();
                    mDialog.setTitle(titleResourceId);

                    for (int i = 0; i < values.length; i++) {
                        ParameterValue value = values[i];
                        // Reference comparison is enough because getCurrentValue returns an
                        // element of this same array.
                        boolean isSelected = (value == currentValue);
                        mDialog.setButton(value, isSelected);
                    }

                    mDialog.commit();
                    mDialog.open(isShortcut);
                    // Listeners are notified only after the dialog is committed and opened, and
                    // only on success.
                    for (OnSettingsDialogStateListener listener : mListeners) {
                        listener.onSettingsDialogOpen(isShortcut, parameter);
                    }

                    result = SettingsDialogManagerInterface.OpenResult.Succeed;
                }
            }
        }

        return result;
    }

    /**
     * Updates orientation of view.
     *
     * @param orientation Device orientation.
     */
    public void setSensorOrientation(final int orientation) {
        // Stored so that a dialog inflated later starts with this orientation.
        mOrientation = orientation;
        if (mDialog != null) {
            mDialog.setSensorOrientation(orientation);
        }

        if (mShortcutItem != null) {
            mShortcutItem.setSensorOrientation(orientation);
        }
    }

    /**
     * Add listener.
     *
     * @param listener instance to add.
     */
    public void registerListener(final OnSettingsDialogStateListener listener) {
        mListeners.add(listener);
    }

    /**
     * Unregister listener.
     *
     * @param listener instance to unregister.
     */
    public void unRegisterListener(final OnSettingsDialogStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Set visibility of view.
     *
     * @param visible Visibility of view.
     */
    public void setVisibility(final int visible) {
        // A shortcut hidden at construction stays GONE whatever the caller passes.
        if (mShouldBeDisplayed) {
            mShortcutItem.setVisibility(visible);
        }
    }

    /**
     * Closes the dialog and removes from parent layout.
     */
    public void close() {
        // Listeners are notified on every call, even when no dialog is open, such as the second
        // call after hideDialog in the key handlers.
        for (OnSettingsDialogStateListener listener : mListeners) {
            listener.onSettingsDialogClose();
        }

        // Clear lighting around shortcut item.
        mShortcutItem.clearBackground();

        if (mDialog != null) {
            mDialog.close();
            mParentView.removeView(( View)mDialog);
            mDialog = null;
        }

        if (mSettingsDialogControlView != null) {
            mSettingsDialogControlView.setVisibility(View.INVISIBLE);
            mParentView.removeView(mSettingsDialogControlView);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.android.camera.view.settings.
     *          OnSettingValueChangeListener #onValueChanged
     *          (com.sonyericsson.android.camera.configuration.parameters.
     *              ParameterValue)
     */
    @Override
    public void onValueChanged(final ParameterValue value) {
        // A null value still closes the dialog, but leaves the shortcut icon and the value
        // listener untouched.
        if (value != null) {
            mShortcutItem.update(value);

            if (mValueChangedListener != null) {
                mValueChangedListener.onSettingValueChanged(mParameter, value);
            }
        }
        close();
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.android.camera.view.settings.OnSettingValueChangeListener#onValueUpdate
     *  (com.sonyericsson.android.camera.configuration.parameters.ParameterValue)
     */
    @Override
    public void onValueUpdate(final ParameterValue value) {
    }

    private SettingsDialogInterface inflateDialog(final ParameterKey parameter) {
        SettingsDialogInterface dialog = null;

        switch (parameter) {
            case FLASH:
                // Inflated with no root, then given the stored orientation and attached to the
                // parent below, after the control view.
                dialog = (SettingsDialogInterface) mInflater.inflate(
                        R.layout.settings_dialog, null);
                break;
            default:
                break;
        }

        if (dialog != null) {
            dialog.setSensorOrientation(mOrientation);
            mParentView.addView(( View)dialog);
        }

        return dialog;
    }

    private ParameterValue getCurrentValue(final ParameterKey parameter,
            final ParameterValue[] values) {
        ParameterValue currentValue = null;

        switch (parameter) {
            case FLASH:
                // The first option whose value string equals the camera's current flash mode wins;
                // with no match, the result stays null.
                for (ParameterValue paramVal : values) {
                    if (mStateMachine.getCurrentCameraParameters(true).getFlashMode().equals(
                            paramVal.getValue())) {
                        currentValue = paramVal;
                        break;
                    }
                }
                break;
            default:
                break;
        }

        return currentValue;
    }

    private ParameterValue[] convertCameraParameter(final List<String> supportedValues) {
        // Options are built through LedOptionsResolver with a fixed ActionMode, whichever key this
        // manager holds.
        ActionMode mode = new ActionMode(false, 1, 0);
        ParameterValue[] values = LedOptionsResolver.getInstance().getFlashOptions(
                mode,
                supportedValues);
        return values;
    }

    @Override
    public boolean onTouch(final View parenttView, final MotionEvent event) {
        // Touches on any view other than the shortcut are consumed without any effect.
        if (parenttView.equals(mShortcutItem)) {
            mGestureDetector.onTouchEvent(event);

            switch (event.getAction()) {
                // pressed matrix
                case MotionEvent.ACTION_DOWN:
                    mShortcutItem.pressed();
                    break;
                default:
                    break;
            }
        }

        // Returning true for the down event keeps the rest of the gesture coming to this listener,
        // so the GestureDetector sees the whole stream.
        return true;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // The detector's return value is not used, so returning false here does not stop tap
        // detection.
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
        // Do nothing
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        // The shortcut is marked selected only after a successful open, so selection tracks
        // whether a dialog is showing. A failed open, or a shortcut that is not visible, only
        // clears the pressed look set on down.
        if (mShortcutItem.isSelected()) {
            // Background lightning means that dialog is opened.
            // Dialog should be closed and background lightning removed.
            close();
            mShortcutItem.clearBackground();
        } else if (mShortcutItem.getVisibility() == View.VISIBLE) {
            // Shortcut item is visible and in "normal" mode: no dialog opened
            // and background lighting released.
            if (open(mParameter, true)
                    == SettingsDialogManagerInterface.OpenResult.Succeed) {
                mShortcutItem.selected();
            } else {
                mShortcutItem.clearBackground();
            }
        } else {
            // Shortcut item is inactive but we do not want to display
            // shortcut pressed matrix.
            mShortcutItem.clearBackground();
        }
        return false;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
            final float distanceX, final float distanceY) {
        // A drag is not a tap, so the pressed look set on down is swapped for the state that
        // matches whether a dialog is open.
        updateBackgroundState();
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        // A long press gets the same highlight reset, plus a toast at the bottom of the screen
        // saying the shortcut cannot be moved.
        updateBackgroundState();
        Toast toast = Toast.makeText(mContext,
                R.string.cam_strings_fast_capturing_cannot_move_shortcut_txt,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
            final float velocityX, final float velocityY) {
        updateBackgroundState();
        return false;
    }

    /**
     * Selected while a dialog exists, otherwise cleared.
     */
    private void updateBackgroundState() {
        if (mDialog == null) {
            mShortcutItem.clearBackground();
        } else {
            mShortcutItem.selected();
        }
    }

    /**
     * Removes the dialog without notifying listeners or removing the control view. The key
     * handlers follow it with close, which then finds no dialog and only notifies listeners and
     * removes the control view, so listeners hear of the close once.
     */
    private void hideDialog() {
        mShortcutItem.clearBackground();
        if (mDialog != null) {
            mDialog.close();
            mParentView.removeView(( View)mDialog);
            mDialog = null;
        }
    }

    /**
     * A full-screen, focusable view that sits under the dialog while it is open, so that camera,
     * focus and back keys close it.
     */
    private class SettingsDialogControlView extends View {
        public SettingsDialogControlView(final Context context) {
            super(context);

            setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            setFocusable(true);
            setFocusableInTouchMode(true);
            // Focusable in touch mode so that it can take key focus even after touch input; open
            // requests focus again when it is added.
            requestFocus();
        }

        @Override
        public boolean onKeyDown(final int keyCode, final KeyEvent event) {
            switch (keyCode) {
                // Closes settings dialog when camera key is pressed.
                case KeyEvent.KEYCODE_FOCUS:
                // Camera and focus keys close on press, while back closes on release. Every key is
                // reported as handled, both here and in onKeyUp.
                case KeyEvent.KEYCODE_CAMERA:
                    hideDialog();
                    close();
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onKeyUp(final int keyCode, final KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Closes settings dialog when back key is released.
                    hideDialog();
                    close();
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
