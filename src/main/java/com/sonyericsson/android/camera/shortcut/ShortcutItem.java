package com.sonyericsson.android.camera.shortcut;

/**
 * The model class of shortcut.
 */
public final class ShortcutItem {

    /**
     * Immutable row model. mShortCutType holds one of CreateShortcutActivity's POSITION_
     * constants, which need not match the row's list position.
     */
    private final int mIconResId;
    private final String mText;
    private final int mShortCutType;

    /**
     * Constructor.
     *
     * @param iconResId icon resource id.
     * @param text text
     * @param shortcutType shortcut type.
     */
    public ShortcutItem(int iconResId, String text, int shortcutType) {

        mIconResId = iconResId;
        mText = text;
        mShortCutType = shortcutType;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getText() {
        return mText;
    }

    public int getShortCutType() {
        return mShortCutType;
    }
}
