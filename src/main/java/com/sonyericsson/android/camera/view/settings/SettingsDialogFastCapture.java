/*
 * When an option view is selected in this settings dialog, it writes an on or off status string
 * into the system's secure settings under the key "key.fcc.status". The status follows the boolean
 * value of the FastCapture parameter stored as that view's tag.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.android.camera.configuration.parameters.FastCapture;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;

/**
 * SettingsDialog Fast Capture.
 *
 */
public class SettingsDialogFastCapture extends SettingsDialog {

    private static final String TAG = SettingsDialogFastCapture.class.getSimpleName();

    /**
     * Creates SettingsDialog instance.
     *
     * @param context {@link Context} instance.
     * @param attrs {@link AttributeSet} instance.
     */
    public SettingsDialogFastCapture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void handleOnSelected(View view) {
        // Every option view's tag must be a FastCapture, or this cast throws a ClassCastException.
        FastCapture fastCapture = (FastCapture)(ParameterValue)view.getTag();
        if (fastCapture.getBooleanValue()) {
            setFastCapturingFeature(true);
        } else {
            setFastCapturingFeature(false);
        }
    }

    private void setFastCapturingFeature(boolean ability) {
        String status;
        if (ability) {
            status = "fcc.status.on";
        } else {
            status = "fcc.status.off";
        }
            // Writing to Settings.Secure needs the WRITE_SECURE_SETTINGS permission. putString
            // returns whether the write succeeded.
            boolean isSuccessSaving = Settings.Secure.putString(getContext().getContentResolver(),
                "key.fcc.status", status);
            if (!isSuccessSaving) {
            }
    }
}
