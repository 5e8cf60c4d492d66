/*
 * Shows one shortcut slot built from three cached child views: a rotatable parameter icon, a
 * rotatable background for the pressed, highlighted and area-indicator states, and a hint view for
 * drag targets. The icon's tag holds the slot's ParameterKey, and a null tag marks a blank slot,
 * which pressed checks before drawing. onFinishInflate looks up the children, so every other
 * method must run after inflation. update sets the icon and tag and dims the icon when
 * ParameterManager reports the key is not selectable.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.ParameterManager;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;
import com.sonyericsson.android.camera.view.RotatableImageView;

public class SettingsShortcutItem extends RelativeLayout {

    private static final String TAG = SettingsShortcutItem.class.getSimpleName();

    /**
     * Background layer: clearBackground empties it, and pressed, selected and showAreaIndicator
     * each replace its image.
     */
    RotatableImageView mBackgroundImg;
    HintView mHintView;
    RotatableImageView mShortcutIcon;

    /**
     * Constructor.
     * @param context
     *            The context
     * @param attrs
     *            The attribute set
     */
    public SettingsShortcutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The references stay null until inflation finishes, and the other methods use them
        // without checking.
        mShortcutIcon = (RotatableImageView)findViewById(R.id.setting_shortcut_img);
        mBackgroundImg = (RotatableImageView)findViewById(R.id.setting_shortcut_img_background);
        mHintView = (HintView)findViewById(R.id.setting_shortcut_item_hint);
    }

    public ParameterKey getParameterKey() {
        // Reads the tag written by update, so it returns null for a blank slot.
        return (ParameterKey)mShortcutIcon.getTag();
    }

    /**
     * Update setting item icon.
     * @param paramValue The parameter icon
     */
    public void update(ParameterValue paramValue) {
        if (paramValue == null) {
            // Clearing both the image and the tag makes isBlankItem true for this slot.
            mShortcutIcon.setImageDrawable(null);

            mShortcutIcon.setTag(null);
        } else {

            mShortcutIcon.setImageResource(paramValue.getIconId());
            mShortcutIcon.setTag(paramValue.getParameterKey());

            if (ParameterManager.isSelectable(paramValue.getParameterKey())) {
                clearGrayout(mShortcutIcon);
            } else {
                setGrayout(mShortcutIcon);
            }
        }
    }

    /**
     * Show icon when icon is pressed.
     */
    public void pressed() {
        // Blank slots get no pressed feedback.
        if(!isBlankItem()) {
            mBackgroundImg.setImageResource(R.drawable.cam_dialog_item_pressed_square_icn);
        }
    }

    /**
     * Show selected icon when shortcut item is selected.
     */
    public void selected() {
        // Only a selectable key gets the highlight and the selected state; otherwise nothing
        // changes, including any background already shown.
        if (ParameterManager.isSelectable(getParameterKey())) {
            mBackgroundImg.setImageResource(R.drawable.cam_dialog_item_highlighted_square_icn);
            setSelected(true);
        }
    }

    /**
     * Set parameter's icon direction.
     * @param orientation current device orientation
     */
    public void setSensorOrientation(int orientation) {
        // Only the icon and background rotate; the hint view keeps its orientation.
        mShortcutIcon.setSensorOrientation(orientation);
        mBackgroundImg.setSensorOrientation(orientation);
    }

    /**
     * Show Area indicator.
     */
    public void showAreaIndicator() {
        mBackgroundImg.setImageResource(R.drawable.cam_shortcut_area_indicator_icn);
    }

    /**
     * Clear shortcut  icon background.
     */
    public void clearBackground() {
        mBackgroundImg.setImageDrawable(null);
        // Also drops the selected state that selected() set, so the item returns to a plain state.
        setSelected(false);
    }

    /**
     * clear Drag area.
     */
    public void clearDragArea() {
        mHintView.setVisibility(View.INVISIBLE);
    }

    /**
     * Show Drag area.
     */
    public void showDragArea() {
        // Sets the hint type before showing the view, then invalidates this layout so it redraws.
        mHintView.setHintType(1);
        mHintView.setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * Clear shortcut  icon.
     */
    public void hideIcon() {
        // Only the drawable is removed; the tag stays, so getParameterKey still returns the key
        // and the slot is not treated as blank.
        mShortcutIcon.setImageDrawable(null);
    }

    /**
     * Check if this is performed on component.
     * @param x The relative x coordinate
     * @param y The relative y coordinate
     */
    public boolean contains(int x, int y) {
        // Hit test in coordinates relative to this view, delegated to SettingsUtil.
        return SettingsUtil.contains(this, x, y);
    }

    private void clearGrayout(ImageView imgView) {
        imgView.clearColorFilter();
    }

    private void setGrayout(ImageView imgView) {
        imgView.setColorFilter(0x80888888, PorterDuff.Mode.MULTIPLY);
    }

    private boolean isBlankItem() {
        return mShortcutIcon.getTag() == null;
    }

    public ImageView getIcon() {
        return mShortcutIcon;
    }
}
