package com.sonyericsson.android.camera.view.settings;

import com.sonyericsson.android.camera.configuration.ParameterKey;

/**
 * Listener for setting dialog open and closing.
 */
public interface OnSettingsDialogStateListener {
    /**
     * Notify that setting dialog is closed.
     */
    public void onSettingsDialogClose();

    /**
     * Notify that setting dialog is canceled.<br>
     * Setting value will not restore automatically when this state.
     */
    public void onSettingsDialogCancel();

    /**
     * Notify that setting dialog is opened.
     *
     * @param isShortcut indicate dialog is open from shortcut or not.
     * @param key of parameter to set the setting dialog
     */
    public void onSettingsDialogOpen(boolean isShortcut, ParameterKey key);
}
