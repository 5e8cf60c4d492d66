package com.sonyericsson.android.camera.view.settings;

/**
 * Listener for trash box open and closing.
 */
public interface OnTrashBoxStateListener {

    /**
     * Notify that trash box view is opened.
     */
    public void onTrashBoxOpen();

    /**
     * Notify that trash box view is closed.
     */
    public void onTrashBoxClose();

}
