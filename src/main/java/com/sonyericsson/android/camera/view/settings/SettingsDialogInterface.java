package com.sonyericsson.android.camera.view.settings;

import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;

/**
 * SettingsDialog interface.<br>
 */
public interface SettingsDialogInterface {
    /**
     * Show dialog to window.<br>
     *
     * @param isShortcut open from shortcut(CustomizableShortcutIcon)
     */
    public boolean open(boolean isShortcut);

    /**
     * Close dialog from window.
     */
    public void close();

    /**
     * Close dialog from window with set value(MUST call setValue() before close)<br>
     * When ignore value in your implement of DialogInterface,
     * implement same as close() in your implement of DialogInterface.
     */
    public void closeOnValueChanged();

    /**
     * Set all values in the dialog when open.
     *
     */
    public int commit();

    /**
     * Set up view of the dialog.
     *
     * @param value in the setting dialog.
     * @param selected whether Button selected or not.
     */
    public void setButton(ParameterValue value, boolean selected);

    /**
     * Set callback listener.
     *
     * @param listener of callback for value changed.
     */
    public void setOnSettingValueChangeListener(OnSettingValueChangeListener listener);

    /**
     * Release DialogInterface for conserve resources.<br>
     * Release objects from setOnSettingValueChangeListener().<br>
     * That enable to release caller resources.
     */
    public void release();

    /**
     * The manager calls this with the parameter key's title text id before any setButton call.
     */
    public void setTitle(int id);

    /**
     * The manager calls this once after inflation, and again whenever its orientation changes
     * while the dialog is open.
     */
    public void setSensorOrientation(int orientation);

    /**
     * Get settings view visibility.
     *
     * @return View.GONE / View.INVISIBLE / View.VISIBLE.
     */
    public int getVisibility();
}
