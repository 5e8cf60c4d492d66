package com.sonyericsson.android.camera.view.settings;

/**
 * Listener for setting menu dialog open and closing.
 */
public interface OnSettingsMenuDialogStateListener {

    /**
     * Notify that setting menu dialog is closed.
     */
    public void onSettingsMenuDialogClose();

    /**
     * Notify that setting menu dialog is opened.
     */
    public void onSettingsMenuDialogOpen();
}
