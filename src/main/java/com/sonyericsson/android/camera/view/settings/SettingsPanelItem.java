/*
 * Renders one settings panel entry as an icon plus a label for a parameter value. It keeps that
 * value's ParameterKey as the view tag, so getParameterKey can read it back. updateItem fills in
 * the icon and text and dims both when ParameterManager reports the key is not selectable. pressed
 * and clearBackground switch the pressed background on and off.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.ParameterManager;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;

public class SettingsPanelItem extends RelativeLayout {

    /**
     * Panel index kept for callers; it starts at 0 and only setPanelNumber changes it.
     */
    int mPanelNumber = 0;

    /**
     * Constructor.
     * @param context
     *            The context
     * @param attrs
     *            The attribute set
     */
    public SettingsPanelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTag(Object obj) {
        super.setTag(obj);

        // Copies the tag onto the icon view so a handler that receives the ImageView can also read
        // the ParameterKey; findViewById here needs the children to be inflated already.
        ImageView imgView = (ImageView) findViewById(R.id.setting_icon_img);
        imgView.setTag(obj);
    }

    public ParameterKey getParameterKey() {
        return (ParameterKey)getTag();
    }

    /**
     * Get ImageView.
     */
    public ImageView getIcon() {
        return (ImageView)findViewById(R.id.setting_icon_img);
    }

    /**
     * Show icon when icon is pressed.
     */
    public void pressed() {
        setBackgroundResource(R.drawable.cam_dialog_item_pressed_square_icn);
    }

    /**
     * Clear setting item icon background.
     */
    public void clearBackground() {
        setBackgroundDrawable(null);
    }

    /**
     * Update setting item icon.
     * @param paramValue The parameter icon
     */
    public void updateItem(ParameterValue paramValue) {
        // A null value only clears the tags; the previous icon, text and dimming stay on screen.
        if (paramValue == null) {
            setTag(null);
            return;
        }

         setTag(paramValue.getParameterKey());
        ImageView img = (ImageView) findViewById(R.id.setting_icon_img);
        img.setImageResource(paramValue.getIconId());
        TextView txt = (TextView) findViewById(R.id.setting_icon_text);
        txt.setText(paramValue.getParameterKeyTextId());
        // Selectability is checked again on every update, so calling updateItem after the
        // parameter's state changes dims or undims the item to match.
        if (ParameterManager.isSelectable(paramValue.getParameterKey())) {
            clearGrayout(img, txt);
        } else {
            setGrayout(img, txt);
        }
    }

    private void clearGrayout(ImageView img, TextView txt) {
        txt.setTextColor(getResources().getColor(R.color.default_text_col));
        img.clearColorFilter();
    }

    private void setGrayout(ImageView img, TextView txt) {
        // The text colour and the icon filter use the same constant; MULTIPLY tints the icon's
        // existing pixels instead of replacing them.
        txt.setTextColor(0x80888888);
        img.setColorFilter(0x80888888, PorterDuff.Mode.MULTIPLY);
    }

    public void setPanelNumber(int number) {
        mPanelNumber = number;
    }

    public int getPanelNumber() {
        return mPanelNumber;
    }
}
