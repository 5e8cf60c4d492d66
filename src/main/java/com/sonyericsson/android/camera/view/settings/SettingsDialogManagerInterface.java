package com.sonyericsson.android.camera.view.settings;

import com.sonyericsson.android.camera.configuration.ParameterKey;

/**
 * Settings dialog manager interface.
 */
public interface SettingsDialogManagerInterface {

    /**
     * Open dialog.
     * @param key parameter of the dialog
     * @param isShortcut true: opened from shortcut, false: not from shortcut
     * @return result
     */
    public OpenResult open(ParameterKey key, boolean isShortcut);

    /**
     * Close dialog.
     */
    public void close();

    /**
     * Returned by open(). SettingsDialogManager returns Failed when a dialog is already open or
     * the activity cannot open a window, and then creates nothing and notifies no listener.
     */
    public enum OpenResult {
        Succeed, Failed,
    }

    /**
     * Check dialog is opened or not.
     * @return true: opened, false: not opened.
     */
    boolean isDialogOpen();

    /**
     * Registration listener to dialog.
     * @param listener for dialog state.
     */
    void registerListener(OnSettingsDialogStateListener listener);

    /**
     * Unregister listener from dialog.
     * @param listener for dialog state.
     */
    void unRegisterListener(OnSettingsDialogStateListener listener);
}
