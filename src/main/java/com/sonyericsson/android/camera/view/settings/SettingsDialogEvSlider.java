/*
 * Draws the EV slider: a thumb, a background and a strip that scrolls so the selected slot lines
 * up under the thumb. SettingsDialogEv drives it. It calls setUnit before setValueAreaSize,
 * because the sizes derive from mUnit. It calls setOrientation and setSensorOrientation to re-lay
 * out the children, and scrollTo when the selection changes. setPressed and clearPressed swap the
 * thumb drawable, choosing by the same orientation rules as updateLayout.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.CameraConfig;
import com.sonyericsson.android.camera.R;

/**
 * The SettingsDialog for Slider.
 *
 * @see RelativeLayout
 */
public class SettingsDialogEvSlider extends RelativeLayout {
    public static final String TAG = "SettingsDialogEvSlider";

    /**
     * The view group moved by scrollTo in both orientations.
     */
    private ViewGroup mScroll;
    private int mUnit;

    /**
     * Width of the scroll area in portrait, derived in setValueAreaSize.
     */
    private int mScrollAreaSizePortrait;
    /**
     * Used as the left margin in portrait and as the bottom margin in landscape.
     */
    private int mScrollAreaMarginLeft;

    private int mValueAreaSize;

    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
    private int mSensorOrientation = Configuration.ORIENTATION_LANDSCAPE;

    public SettingsDialogEvSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScroll = (ViewGroup) findViewById(R.id.scroll_landscape);
    }

    /**
     * Reads mUnit, so setUnit must be called first. Example: text width 60, thumb 20, unit 40 and
     * size 280 give border 20, under 20 and a portrait width of 320. With a 480 px display height,
     * the margin is 100 minus the portrait slider margin.
     */
    public void setValueAreaSize(int size) {
        mValueAreaSize = size;
        int textWidth = getResources().getDimensionPixelSize(
                R.dimen.settings_dialog_ev_text_width);
        int thumb = getResources().getDimensionPixelSize(
                R.dimen.settings_dialog_ev_thumb_height);
        int border = (textWidth - thumb) / 2;
        int under = textWidth - mUnit;
        mScrollAreaSizePortrait = size + border + under;
        mScrollAreaMarginLeft = ((CameraConfig.getDisplayHeight() - size) / 2)
                - getResources().getDimensionPixelSize(
                R.dimen.settings_dialog_ev_portrait_slider_margin);
    }

    /**
     * Only the unit is kept. The initialized flag is ignored.
     */
    public void setUnit(boolean initialized, int unit) {
        mUnit = unit;
    }

    /**
     * A negative scroll offset moves the strip's content forward. Example: with unit 40 and slot
     * 3, landscape scrolls to (0, -119) and portrait scrolls to (-121, 0).
     */
    public void scrollTo(int value) {
        int i = -(mUnit * value);
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mScroll.scrollTo(0, i + 1);
        } else {
            mScroll.scrollTo(i - 1, 0);
        }
        mScroll.invalidate();
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        // Sizes are recomputed from the stored values, so setValueAreaSize should already have
        // run.
        updateLayout();
    }

    public void setSensorOrientation(int orientation) {
        // The sensor orientation only changes the thumb drawable in landscape, but the whole
        // layout is refreshed.
        mSensorOrientation = orientation;
        updateLayout();
    }

    /**
     * In addRule, -1 turns a rule on and 0 turns it off. The scroll area fills the slider in
     * landscape; in portrait it takes the derived width and margin. The strip, background and
     * thumb swap their width and height between orientations.
     */
    protected void updateLayout() {
        View scroll = findViewById(R.id.scroll_area);
        LayoutParams params = (LayoutParams) scroll.getLayoutParams();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.topMargin = 0;
            params.leftMargin = 0;
            params.bottomMargin = mScrollAreaMarginLeft;
        } else {
            params.width = mScrollAreaSizePortrait;
            params.height = LayoutParams.MATCH_PARENT;
            params.leftMargin = mScrollAreaMarginLeft;
            params.bottomMargin = 0;
            params.topMargin = 0;
        }
        scroll.setLayoutParams(params);

        View dumy = findViewById(R.id.scroll_landscape);
        params = (LayoutParams) dumy.getLayoutParams();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = getResources().getDimensionPixelSize(
                    R.dimen.settings_dialog_ev_width);
            // The strip is twice the value area, less the thumb size, so it can scroll across all
            // slots. Example: value area 280 and thumb 20 give 540.
            params.height = (mValueAreaSize) * 2
                    - getResources().getDimensionPixelSize(
                            R.dimen.settings_dialog_ev_thumb_height);
        } else {
            params.width = (mValueAreaSize) * 2
                    - getResources().getDimensionPixelSize(
                            R.dimen.settings_dialog_ev_text_width);
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.settings_dialog_ev_height);
        }
        dumy.setLayoutParams(params);

        View backgroundSlider = findViewById(R.id.slider_background);
        params = (LayoutParams) backgroundSlider.getLayoutParams();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
        } else {
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.MATCH_PARENT;
        }
        backgroundSlider.setLayoutParams(params);

        View thumb = findViewById(R.id.slider_thumb);
        params = (LayoutParams) thumb.getLayoutParams();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                thumb.setBackgroundResource(R.drawable.cam_expos_level_indicator_land_icn);
            } else {
                thumb.setBackgroundResource(R.drawable.cam_expos_level_indicator_port_icn);
            }
            params.width = getResources().getDimensionPixelSize(
                    R.dimen.settings_dialog_ev_thumb_width);
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.settings_dialog_ev_thumb_height);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        } else {
            // In portrait, the thumb always uses the port drawable with width and height swapped,
            // centered and pinned to the bottom.
            thumb.setBackgroundResource(R.drawable.cam_expos_level_indicator_port_icn);
            params.width = getResources().getDimensionPixelSize(
                    R.dimen.settings_dialog_ev_thumb_height);
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.settings_dialog_ev_thumb_width);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        thumb.setLayoutParams(params);

        View backgroundValue = findViewById(R.id.value_background);
        params = (LayoutParams) backgroundValue.getLayoutParams();

        // The value background is centered vertically only in landscape.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        } else {
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }

        backgroundValue.setLayoutParams(params);

        requestLayout();
        invalidate();
    }

    /**
     * Shows the pressed thumb drawable while the finger is down.
     */
    public void setPressed() {
        View thumb = findViewById(R.id.slider_thumb);
        setThumbBackground(false, thumb);
    }

    /**
     * Restores the normal thumb. SettingsDialogEv calls this on release and on commit.
     */
    public void clearPressed() {
        View thumb = findViewById(R.id.slider_thumb);
        setThumbBackground(true, thumb);
    }

    /**
     * When cancel is true, the normal drawable is shown; when false, the pressed one. Sensor
     * orientation matters only in landscape, and portrait always uses the port variant.
     */
    protected void setThumbBackground(boolean cancel, View sliderThumb) {
        if (cancel) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    sliderThumb
                            .setBackgroundResource(R.drawable
                                    .cam_expos_level_indicator_land_icn);
                } else {
                    sliderThumb
                            .setBackgroundResource(R.drawable
                                    .cam_expos_level_indicator_port_icn);
                }

            } else {
                sliderThumb
                        .setBackgroundResource(R.drawable
                                .cam_expos_level_indicator_port_icn);
            }
        } else {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    sliderThumb
                            .setBackgroundResource(R.drawable
                                    .cam_expos_level_indicator_land_pressed_icn);
                } else {
                    sliderThumb
                            .setBackgroundResource(R.drawable
                                    .cam_expos_level_indicator_port_pressed_icn);
                }
            } else {
                sliderThumb
                        .setBackgroundResource(R.drawable
                                .cam_expos_level_indicator_port_pressed_icn);
            }
        }
        sliderThumb.invalidate();
    }
}
