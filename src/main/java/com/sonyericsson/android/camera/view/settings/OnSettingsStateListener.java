package com.sonyericsson.android.camera.view.settings;

import com.sonyericsson.android.camera.configuration.ParameterKey;

/**
 * Parameter settings state listener.<br>
 * Notify from dialog to controller.
 */
public interface OnSettingsStateListener {
    /**
     * Notify that parameter settings dialog is opened.
     */
    public void onOpenSettingsDialog(boolean isShortcut, ParameterKey key);
    /**
     * Notify that parameter settings dialog is closed.
     */
    public void onCloseSettingsDialog();
    /**
     * Notify that settings menu dialog is opened.
     */
    public void onOpenSettingsMenuDialog();
    /**
     * Notify that settings menu dialog is closed.
     */
    public void onCloseSettingsMenuDialog();
    /**
     * Notify start or end of shortcut customizing.
     */
    public void onCustomizeShortcut(boolean isStartCustomize);
}
