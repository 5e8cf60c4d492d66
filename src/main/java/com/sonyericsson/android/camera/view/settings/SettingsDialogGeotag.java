/*
 * Shows a geotag OFF/ON choice panel and reports the chosen button's tag to the dialog listener,
 * with null meaning "close without a choice". OFF is reported as soon as it is released. ON first
 * checks whether the "gps" or "network" location provider is enabled. If one is, it either reports
 * the value or first shows an explanatory dialog whose dismissal reports it later through a
 * handler message. If neither is enabled, a popup offers to open the system settings, and open()
 * resumes the ON flow when the activity says the user has come back. mView holds the button whose
 * tag those deferred reports send.
 */
package com.sonyericsson.android.camera.view.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.CameraConfigManager;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.util.ApplicationLauncher;
import com.sonyericsson.android.camera.util.CameraLogger;

public class SettingsDialogGeotag extends SettingsDialog {
    public static final String TAG = "SettingsDialogGeotag";

    /**
     * Handler created with the default constructor, so it runs messages on the looper of the
     * thread that constructs this view; it moves the value report out of the current callback.
     */
    private Handler mHandler = new DialogHandler();

    private static final int MSG_SET_VALUE = 0;

    private View mView;
    private CameraConfigManager mConfigManager;
    /**
     * Guards the provider flags in isGeotagAvailable and the ON touch handling; it is set to null
     * on detach, so these paths must not run after onDetachedFromWindow.
     */
    private Object lock = new Object();
    private boolean mIsGpsAvailable;
    private boolean mIsNetworkAvailable;
    private Dialog mWirelessGpsExplanatoryDialog;

    /**
     * Posted with zero delay so the report of mView's tag happens on a later handler pass rather
     * than inside open() or a dialog dismiss callback.
     */
    private Runnable mSetValue = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_SET_VALUE);
        }
    };

    /**
     * Constructor for layout inflation.
     * @param context The context
     * @param attrs The attributes
     */
    public SettingsDialogGeotag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup() {
        // setup() must run before open() or any ON touch, since it supplies mConfigManager. The
        // dummy viewfinder receives the touches that fall around the panel.
        View dummyView = this.findViewById(R.id.dummy_viewfinder);
        dummyView.setOnTouchListener(new ViewFinderListener());

        // The context is cast to CameraActivity here and throughout, so this view only works
        // inside that activity.
        mConfigManager = ((CameraActivity)mContext).getCameraConfigManager();
    }

    @Override
    public boolean setButton(SettingsButton button, Object value, int imageId, int textId,
            boolean selected) {
        if (button != null) {
            button.setTag(value);
            button.setIconResource(imageId);
            button.setText(textId);
            // Only "GEOTAG_OFF" and "GEOTAG_ON" get a listener; any other String is logged, and a
            // non-String tag is neither logged nor given a listener.
            if (value instanceof String) {
                if (value.equals("GEOTAG_OFF")) {
                    button.setListener(new OffListener());
                } else if (value.equals("GEOTAG_ON")) {
                    button.setListener(new OnListener());
                } else {
                    CameraLogger.e(TAG, "invalid tag:" + (String)value);
                }
            }
            if (selected) {
                SettingsController.setButtonSelected(button, true, false);
            } else {
                SettingsController.setButtonSelected(button, false, false);
            }
            // Returns true whenever a button was configured, false only for a null button.
            return true;
        }
        return false;
    }

    @Override
    public boolean open(boolean isQuickDialog) {
        mIsQuickDialog = isQuickDialog;
        updateLayout();
        setVisibility(VISIBLE);
        CameraActivity cameraActivity =
                (CameraActivity)mContext;
        // Resumes an ON choice after the user returns from location settings. If a provider is now
        // enabled, the explanatory dialog is shown when GEO_TAG_DIALOG is "ON", otherwise mView's
        // tag is reported. If both providers are still off, the panel just stays visible.
        if (cameraActivity.getBackFromLocationSourceSettings()) {
            if (isGeotagAvailable()) {
                if (mConfigManager.get(CameraConfigManager.CameraSettings.GEO_TAG_DIALOG)
                        .equals("ON")) {
                    showWirelessGpsExplanatoryDialog(mView);

                } else {
                    // Hidden first, then the report is posted; the report sends mView's tag, so
                    // nothing is sent if no ON button was stored.
                    setVisibility(INVISIBLE);
                    mHandler.postDelayed(mSetValue, 0);
                }
            }
        }
        return true;
    }

    @Override
    public void close() {
        // Closing while the explanatory dialog is up: the dismiss listener is cleared first so
        // dismiss() does not post a second report, and the value is then reported directly, once.
        if (mWirelessGpsExplanatoryDialog != null) {
            mWirelessGpsExplanatoryDialog.setOnDismissListener(null);
            mWirelessGpsExplanatoryDialog.dismiss();
            mWirelessGpsExplanatoryDialog = null;
            setValue(mView);
        }
        setVisibility(INVISIBLE);
        CameraActivity cameraActivity = (CameraActivity)mContext;

        // Clearing the flag stops the next open() from resuming the ON flow again.
        if (cameraActivity.getBackFromLocationSourceSettings()) {
            cameraActivity.setBackFromLocationSourceSettings(false);
        }
    }

    @Override
    public void cancelAnimation() {
    }

    @Override
    public void startCloseAnimation(Animation animation) {
    }

    /**
     * A null listener or null view makes this a no-op.
     */
    private void setValue(View view) {
        if (mListener != null) {
            if (view != null) {
                mListener.onValueChanged(view.getTag());
            }
        }
    }

    private void back() {
        if (mListener != null) {
            mListener.onValueChanged(null);
        }
    }

    private void launchSettings() {
        ApplicationLauncher.launchSettings((Activity)mContext);
    }

    public void setView(View view) {
        mView = view;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both are removed because a pending mSetValue would otherwise send MSG_SET_VALUE after
        // detach.
        mHandler.removeCallbacks(mSetValue);
        mHandler.removeMessages(MSG_SET_VALUE);
        mView = null;
        mConfigManager = null;
        lock = null;
    }

    /**
     * The panel is hidden while the popup shows. LaunchSettingAppDialogListener handles OK,
     * dismiss and cancel, and restores visibility on dismiss or cancel; the Cancel button has its
     * own listener.
     */
    private void showLaunchSettingAppDialog() {
        setVisibility(INVISIBLE);
        LaunchSettingAppDialogListener listener = new LaunchSettingAppDialogListener();
        ((CameraActivity)mContext).getMessagePopup().showOkCancelReopenable(
                R.string.cam_strings_advanced_setting_geo_tag_both_off_txt,
                R.string.cam_strings_advanced_setting_ok_txt,
                R.string.cam_strings_advanced_setting_cancel_txt,
                listener,
                new LaunchSettingAppDialogCancelListener(),
                listener);
    }

    /**
     * Stores the view so the deferred report after dismissal sends its tag. The same listener
     * object tracks the checkbox and triggers that report on dismiss.
     */
    private void showWirelessGpsExplanatoryDialog(View view) {
        setVisibility(INVISIBLE);
        setView(view);
        WirelessGpsExplanatoryDialogListener wirelessGpsExplanatoryDialogListener =
                new WirelessGpsExplanatoryDialogListener();

        mWirelessGpsExplanatoryDialog =
                ((CameraActivity)mContext).getMessagePopup().showOkAndCheckable(
                R.string.cam_strings_wireless_gps_explanatory_txt,
                R.string.cam_strings_do_not_show_again_txt, R.string.cam_strings_show_popup_again_txt,
                R.string.cam_strings_advanced_setting_ok_txt, null,
                wirelessGpsExplanatoryDialogListener);

        mWirelessGpsExplanatoryDialog.setOnDismissListener(wirelessGpsExplanatoryDialogListener);
    }

    /**
     * Queries both providers on every call and returns true if either is enabled, e.g. gps off and
     * network on gives true.
     */
    private boolean isGeotagAvailable() {
        synchronized (lock) {
            mIsGpsAvailable = mConfigManager.getGPSSetting("gps");
            mIsNetworkAvailable =
                    mConfigManager.getGPSSetting("network");
            return mIsNetworkAvailable || mIsGpsAvailable;
        }
    }

    /**
     * OFF reports its tag on ACTION_UP only; returning true keeps the rest of the gesture coming
     * to this listener.
     */
    private class OffListener extends VisualFeedbackListener {
        public OffListener() {
            super.setList(mButtonListLandscape, mButtonListPortrait);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            super.onTouch(view, event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    setValue(view);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private class OnListener extends VisualFeedbackListener {
        public OnListener() {
            super.setList(mButtonListLandscape, mButtonListPortrait);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            super.onTouch(view, event);
            // If GEOTAG_ON is already the stored setting, or the activity says settings are
            // unavailable, every event of the gesture calls back() and nothing changes.
            if (!SettingsController.alreadySet(mConfigManager,
                    CameraConfigManager.CameraSettings.GEO_TAG, "GEOTAG_ON")) {
                if (((CameraActivity)mContext).isSettingsAvailable()) {
                    synchronized (lock) {
                        switch (event.getAction()) {
                            // Availability is sampled on DOWN and kept through setSelectable, so
                            // UP acts on the same decision even if a provider changes in between.
                            case MotionEvent.ACTION_DOWN:
                                setSelectable(isGeotagAvailable());
                                setView(view);
                                break;
                            case MotionEvent.ACTION_UP:
                                // Worked cases on UP: selectable with GEO_TAG_DIALOG "ON" shows
                                // the explanatory dialog; selectable with any other value reports
                                // the tag at once; not selectable offers the settings app.
                                if (isSelectable()) {
                                    if (mConfigManager.get(CameraConfigManager.CameraSettings.GEO_TAG_DIALOG)
                                            .equals("ON")) {
                                        showWirelessGpsExplanatoryDialog(view);
                                    } else {
                                        setValue(view);
                                    }
                                } else {
                                    showLaunchSettingAppDialog();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    back();
                }
            } else {
                back();
            }
            return true;
        }
    }

    /**
     * On UP or CANCEL over the dummy viewfinder, a release whose raw screen point falls outside
     * the background view closes the panel without a choice.
     */
    private class ViewFinderListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    View background = findViewById(R.id.background);
                    if (!contains(background, (int)event.getRawX(), (int)event.getRawY())) {
                        back();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private class LaunchSettingAppDialogListener
            implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
            DialogInterface.OnCancelListener {
        /**
         * Shows a hint message, opens the system settings and stores GEOTAG_ON right away; open()
         * later checks the providers again when the activity reports the return.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((CameraActivity)mContext).getMessagePopup().showMessage(
                    R.string.cam_strings_advanced_setting_geo_tag_return_txt,
                    1);
            launchSettings();
            mConfigManager.set(CameraConfigManager.CameraSettings.GEO_TAG, "GEOTAG_ON");
        }

        /**
         * Dismiss and cancel both make the panel visible again, whichever way the popup ended.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            setVisibility(VISIBLE);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            setVisibility(VISIBLE);
        }
    }

    private class LaunchSettingAppDialogCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * The only message it handles reports mView's tag, whichever button was stored last.
     */
    private class DialogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_VALUE:
                    setValue(mView);
                    break;
                default:
                    break;
            }
        }
    }

    private class WirelessGpsExplanatoryDialogListener
            implements DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mHandler.postDelayed(mSetValue, 0);
        }

        /**
         * A checked box stores "OFF", so later ON touches and open() skip the explanatory dialog;
         * unchecking stores "ON" and brings the dialog back.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String value;
            if (isChecked) {
                value = "OFF";
            } else {
                value = "ON";
            }
            mConfigManager.set(CameraConfigManager.CameraSettings.GEO_TAG_DIALOG, value);

        }
    }
}
