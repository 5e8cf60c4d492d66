package com.sonyericsson.android.camera.view.settings;

import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;

/**
 * SettingDialog value changing listener.
 */
public interface OnSettingValueChangeListener {
    /**
     * Update setting values immediately. Normally, use this method for drag operation.
     *
     * @param value of settings parameter
     */
    public void onValueUpdate(ParameterValue value);

    /**
     * Notify parameter value changing to listener.
     *
     * @param value for indicate setting values
     */
    public void onValueChanged(ParameterValue value);
}
