package com.sonyericsson.android.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.view.OrientationEventListener;

/**
 * Base activity of the camera. It watches the phone state, the battery, the external storage and
 * the orientation of the layout and of the device, and hands each event to the listener that is
 * set for it.
 */
public class ExtendedActivity extends Activity {

    /**
     * Listener for the phone state.
     */
    public interface CameraInternalPhoneStateListener {
        /** A call is active (incoming or dialing). */
        void onOffHook();

        /** A call is coming in. */
        void onRinging();
    }

    /**
     * Listener for the low battery alarm.
     */
    public interface LowBatteryAlarmListener {
        /** The battery is low. */
        void onBatteryLow();
    }

    /**
     * Listener for layout orientation changes.
     */
    public interface OrientationListener {
        /** The layout became landscape. */
        void onChangedLandscape();

        /** The layout became portrait. */
        void onChangedPortrait();
    }

    /**
     * Listener for the orientation of the device read from the sensor.
     */
    public interface OrientationListenerFromSensor {
        /**
         * The device was turned.
         * @param orientation the layout orientation the device is held in.
         */
        void onChanged(CameraConfig.LayoutOrientation orientation);
    }

    private CameraInternalPhoneStateListener mPhoneStateListener;
    private LowBatteryAlarmListener mLowBatteryAlarmListener;
    private OrientationListener mOrientationListener;
    private OrientationListenerFromSensor mOrientationListenerFromSensor;

    private OrientationEventListener mSensorListener;
    private int mLastOrientationDegree = OrientationEventListener.ORIENTATION_UNKNOWN;
    private CameraConfig.LayoutOrientation mLastLayoutOrientation =
            CameraConfig.LayoutOrientation.Unknown;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (mPhoneStateListener != null) {
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                        mPhoneStateListener.onRinging();
                    } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                        mPhoneStateListener.onOffHook();
                    }
                }
            } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                if (mLowBatteryAlarmListener != null) {
                    mLowBatteryAlarmListener.onBatteryLow();
                }
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                onExternalStorageMounted();
            } else {
                onExternalStorageEjected();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        registerReceiver(mReceiver, filter);

        IntentFilter storageFilter = new IntentFilter();
        storageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        storageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        storageFilter.addDataScheme("file");
        registerReceiver(mReceiver, storageFilter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mReceiver);
        stopRotationForSensor();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOrientationListener != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mOrientationListener.onChangedPortrait();
            } else {
                mOrientationListener.onChangedLandscape();
            }
        }
    }

    /**
     * The external storage was mounted.
     */
    protected void onExternalStorageMounted() {
    }

    /**
     * The external storage was ejected, unmounted or removed.
     */
    protected void onExternalStorageEjected() {
    }

    public void setCameraInternalPhoneStateListener(CameraInternalPhoneStateListener listener) {
        mPhoneStateListener = listener;
    }

    public void setLowBatteryAlarmListener(LowBatteryAlarmListener listener) {
        mLowBatteryAlarmListener = listener;
    }

    public void setOrientationListener(OrientationListener listener) {
        mOrientationListener = listener;
    }

    public void setOrientationListenerFromSensor(OrientationListenerFromSensor listener) {
        mOrientationListenerFromSensor = listener;
    }

    /**
     * Starts reading the device orientation from the sensor.
     */
    public void startRotationForSensor() {
        if (mSensorListener == null) {
            mSensorListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int degree) {
                    onSensorOrientationChanged(degree);
                }
            };
        }
        mSensorListener.enable();
    }

    /**
     * Stops reading the device orientation from the sensor.
     */
    public void stopRotationForSensor() {
        if (mSensorListener != null) {
            mSensorListener.disable();
        }
    }

    private void onSensorOrientationChanged(int degree) {
        mLastOrientationDegree = degree;
        if (degree == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // The device is held in the layout whose quarter turn is nearest to the sensor degree.
        CameraConfig.LayoutOrientation layout;
        switch (((degree + 45) / 90) % 4) {
        case 0:
            layout = CameraConfig.LayoutOrientation.Portrait;
            break;
        case 1:
            layout = CameraConfig.LayoutOrientation.ReverseLandscape;
            break;
        case 2:
            layout = CameraConfig.LayoutOrientation.ReversePortrait;
            break;
        default:
            layout = CameraConfig.LayoutOrientation.Landscape;
            break;
        }
        if (layout != mLastLayoutOrientation) {
            mLastLayoutOrientation = layout;
            if (mOrientationListenerFromSensor != null) {
                mOrientationListenerFromSensor.onChanged(layout);
            }
        }
    }

    /**
     * @return 1 for a portrait layout, 2 for landscape.
     */
    public int getOrientation() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
    }

    /**
     * @return the last sensor degree, or OrientationEventListener.ORIENTATION_UNKNOWN.
     */
    public int getOrientationValue() {
        return mLastOrientationDegree;
    }

    /**
     * @return the last sensor degree, or -1 when it is unknown.
     */
    public int getLastOrientationDegree() {
        return mLastOrientationDegree;
    }

    /**
     * @return the degree of the last layout orientation the sensor determined, or -1.
     */
    public int getDeterminedLastOrientationDegree() {
        switch (mLastLayoutOrientation) {
        case Portrait:
            return 0;
        case ReverseLandscape:
            return 90;
        case ReversePortrait:
            return 180;
        case Landscape:
            return 270;
        default:
            return -1;
        }
    }

    /**
     * @return the last layout orientation the sensor determined.
     */
    public CameraConfig.LayoutOrientation getLastLayoutOrientation() {
        return mLastLayoutOrientation;
    }
}
