package com.sonyericsson.android.camera.capturingmodeselector;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.capturingmodeselector.util.CameraLogger;

import java.util.List;

/**
 * Connects the selector button to the mode dialog. The dialog is created on the first open, not in
 * the constructor.
 */
public class CapturingModeSelectorController implements View.OnClickListener,
        CapturingModeSelectorListView.OnModeSelectListener {
    /**
     * -1 has every bit set, so it includes NORMAL, ONESHOT and any further bit.
     */
    public static final int VISIBLEFLAG_ALL = -1;
    public static final int VISIBLEFLAG_NORMAL = 1 << 0;
    public static final int VISIBLEFLAG_ONESHOT = 1 << 1;

    /**
     * Enumeration CapturingModeId.
     */
    public enum CapturingModeId {
        SEMCCAMERA_CAMERA_FASTCAPTURING,
        SEMCCAMERA_CAMERA_NORMAL,
        SEMCCAMERA_CAMERA_SCENERECOGNITION,
        SEMCCAMERA_CAMERA_FRONT,
        SEMCCAMERA_VIDEO_MAIN,
        SEMCCAMERA_VIDEO_FRONT,
        THREEDCAMERA_3DPANPRAMA,
        THREEDCAMERA_SWEEPPANPRAMA,
        THREEDCAMERA_SWEEPMULTI
    }

    private static final String TAG = "CapturingModeSelectorController";

    public static final int INVALID_ID = -1;

    public static final int INVALID_POSITION = -1;

    private CapturingModeSelectorButtonView mSelectorButton;

    private CapturingModeSelectorDialogView mDialog;

    private ViewGroup mDialogParentView;

    /**
     * True only between a successful open and the next close. The dialog itself is created closed.
     */
    private boolean mDialogOpening;

    private Context mContext;

    private OnCapturingModeSelecterStateListener mListener;

    private CapturingModeGroup mModeGroup;

    private int mCurrentVisibleFlag = VISIBLEFLAG_NORMAL;

    private int mSensorOrientation = 0;

    /**
     * @param context context of callers
     * @param isFrontCameraSupported whether the front camera is supported
     * @param unableCapturingModes modes that are not available
     */
    public CapturingModeSelectorController(
            Context context,
            boolean isFrontCameraSupported,
            List<CapturingModeId> unableCapturingModes) {

        mContext = context;
        init(isFrontCameraSupported, unableCapturingModes);
    }

    /**
     * The dialog is not built here because the parent view is supplied later through
     * setDialogParentView.
     */
    private void init(boolean isFrontCameraSupported, List<CapturingModeId> unableCapturingModes) {
        mModeGroup = new CapturingModeGroup(getContext(), isFrontCameraSupported, unableCapturingModes);
        mDialog = null;
        mDialogOpening = false;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * avoid the dialog stays Opened when activity is paused.
     */
    public void onPause() {
        // Does nothing if the dialog is not open.
        closeDialog();
    }

    /**
     * Set to visible in any mode.
     * @param flag bit flag.
     * @see {@link #VISIBLEFLAG_NORMAL}
     * @see {@link #VISIBLEFLAG_ONESHOT}
     */
    public void setCurrentVisibleFlag(int flag) {
        // The flag is always stored, but it reaches the mode group only when one exists.
        mCurrentVisibleFlag = flag;
        if (mModeGroup != null) {
            mModeGroup.setCurrentVisibleFlag(mCurrentVisibleFlag);
        }
    }

    /**
     * Set the button that opens the dialog.
     * @param view View for tap button to open dialog
     */
    public void setSelectorButton(CapturingModeSelectorButtonView view) {
        mSelectorButton = view;

        if (mSelectorButton != null) {
            mSelectorButton.setOnClickListener(this);
            // The stored orientation is pushed at once, so setSensorOrientation may be called
            // before or after this.
            mSelectorButton.setSensorOrientation(mSensorOrientation);
        }
    }

    /**
     * Set the parent view of the dialog.
     * @param view ViewGroup
     */
    public void setDialogParentView(ViewGroup view) {
        mDialogParentView = view;
    }

    /**
     * Set visibility of SelectorButton.
     * @param visibility Specify visible or not
     */
    public void setSelectorButtonVisibility(int visibility) {
        if (mSelectorButton != null) {
            mSelectorButton.setVisibility(visibility);
        }
    }

    /**
     * Get visibility of SelectorButton.
     * @return view visibility type Visibility type
     */
    public int getSelectorButtonVisibility() {
        int ret = View.GONE;

        if (mSelectorButton != null) {
            ret = mSelectorButton.getVisibility();
        }

        return ret;
    }

    /**
     * Open dialog.
     */
    public void openDialog() {
        // If the dialog cannot be created, for example because no parent view is set, nothing
        // changes and the listener is not told.
        if (!mDialogOpening) {
            CapturingModeSelectorDialogView dialog = getDialog();

            if (dialog != null) {
                mDialogOpening = dialog.open();
                if (mSelectorButton != null) {
                    mSelectorButton.setSelected(mDialogOpening);
                }
                notifyDialogState();
            }
        }
    }

    /**
     * close dialog.
     */
    public void closeDialog() {
        // The open flag implies the dialog already exists, so getDialog here does not create a new
        // one.
        if (mDialogOpening) {
            CapturingModeSelectorDialogView dialog = getDialog();
            if (dialog != null) {
                dialog.close();
                mDialogOpening = false;
                if (mSelectorButton != null) {
                    mSelectorButton.setSelected(false);
                }
                notifyDialogState();
            }
        }
    }

    private void notifyDialogState() {
        if (mListener != null) {
            mListener.onDialogStateChanged(
                    this, isDialogOpening());
        }
    }

    private boolean isDialogOpening() {
        return mDialogOpening;
    }

    /**
     * set Current Mode.
     * @param modeId : mode-id
     * @return true if the mode exists; if it does not, this function does nothing and returns false.
     */
    public boolean setCurrentMode(CapturingModeId modeId) {
        boolean result = false;
        CapturingModeAttributes data = getCapturingMode(modeId);
        if (data != null) {
            setCurrentMode(data);
            result = true;
        }
        return result;
    }

    /**
     * The mode group is updated before the button so both hold the same mode.
     */
    private void setCurrentMode(CapturingModeAttributes modeAttr) {
        if (mModeGroup != null) {
            mModeGroup.setCurrentModeAttributes(modeAttr);
        }
        if (mSelectorButton != null) {
            mSelectorButton.setModeAttributes(modeAttr);
        }
    }

    /**
     * get Capturing Mode attributes.
     * @param modeId : mode-id
     */
    public CapturingModeAttributes getCapturingMode(CapturingModeId modeId) {
        CapturingModeAttributes modeAttr = null;
        if (mModeGroup != null) {
            modeAttr = mModeGroup.getCapturingMode(modeId);
        }
        return modeAttr;
    }

    /**
     * in order to create Dialog.
     * @return dialog
     */
    private CapturingModeSelectorDialogView getDialog() {
        // Built at most once. If creation fails, mDialog stays null and the next call tries again.
        if (mDialog == null) {
            createDialog();
        }
        return mDialog;
    }

    private void createDialog() {
        // The context must be an Activity; the cast throws ClassCastException otherwise.
        Activity context = (Activity) getContext();

        if (getContext() != null) {
            if (mDialogParentView == null) {
                CameraLogger.e(TAG, "createDialog: be not set DialogParenet yet");
            } else {
                LayoutInflater inflater = context.getLayoutInflater();

                if (inflater != null) {
                    // Inflated without a root and then added to the parent by hand.
                    mDialog = (CapturingModeSelectorDialogView) inflater
                            .inflate(R.layout.capturing_mode_selector_dialog, null);
                    if (mDialog != null) {
                        mDialogParentView.addView(mDialog);
                        // Runs after inflation so the dialog's list view, found in
                        // onFinishInflate, already exists.
                        setupListView();
                        // Orientation set before creation was only stored, so it is applied here.
                        mDialog.setSensorOrientation(mSensorOrientation);
                        // Starts hidden. mDialogOpening stays false until openDialog.
                        mDialog.close();
                    }
                }
            }
        }
    }

    private void setupListView() {
        if (mDialog != null) {
            mDialog.setModeGroup(mModeGroup);
            mDialog.setItemSelectListener(this);
        }
    }

    /**
     * to be set sensor orientation .
     * @param orientation current sensor orientation
     */
    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        if (mSelectorButton != null) {
            mSelectorButton.setSensorOrientation(mSensorOrientation);
        }
        if (mDialog != null) {
            mDialog.setSensorOrientation(mSensorOrientation);
        }
    }

    /**
     * to be set by OnCapturingModeSelecterStateListener.
     * @param listner OnCapturingModeSelecterStateListener
     */
    public void setStateListener(OnCapturingModeSelecterStateListener listner) {
        mListener = listner;
    }

    public void onClick(View view) {
        // Reacts only to its own button. A tap toggles the dialog, and it opens only while the
        // button is visible.
        if (view == mSelectorButton) {
            if (!isDialogOpening()) {
                if (view.getVisibility() == View.VISIBLE) {
                    openDialog();
                }
            } else {
                closeDialog();
            }
        }
    }



    /**
     * Only reports the chosen id. The current mode is not changed here, so the caller must call
     * setCurrentMode. The dialog closes even when modeAttr is null.
     */
    public void onModeSelect(
            CapturingModeSelectorListView sender, CapturingModeAttributes modeAttr) {
        if (modeAttr != null) {
            if (mListener != null) {
                mListener.onModeSelect(this, modeAttr.getModeId());
            }
        }
        closeDialog();
    }

    /**
     * Callbacks.
     */
    public interface OnCapturingModeSelecterStateListener {
        /**
         * Called when selected.
         * @param sender sender object
         * @param modeId selected modeId
         */
        void onModeSelect(CapturingModeSelectorController sender, CapturingModeId modeId);

        /**
         * Called when dialog state changed.
         * @param sender sender object
         * @param isOpening if dialog opened.
         */
        void onDialogStateChanged(CapturingModeSelectorController sender, boolean isOpening);
    }

}
