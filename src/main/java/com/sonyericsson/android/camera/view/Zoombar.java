/*
 * Shows a zoom slider whose thumb moves as its container scrolls, in proportion to the zoom value.
 * The constructor picks a horizontal or vertical layout from the view's own id and computes the
 * thumb's two end positions from dimension resources. zoom() clamps and remembers the value, then
 * scrolls the thumb between those ends, and reverses the horizontal direction when the sensor
 * orientation is portrait. setSensorOrientation changes the background and replays the remembered
 * value, so the thumb follows the new direction.
 */
package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;

/**
 * Zoom indicator for Camera application.
 *
 */
public class Zoombar extends RelativeLayout {

    private static final String TAG = "Zoombar";

    private static final int MIN_VALUE = 0;

    private RelativeLayout mThumbBase;

    private int mOrientation;

    private int mLastValue;

    /**
     * Starts at 0, so setSensorOrientation replays nothing until zoom has been called with a
     * positive maximum.
     */
    private int mLastMaxValue = MIN_VALUE;

    private Point mMinPosition = new Point();

    private Point mMaxPosition = new Point();

    private int mSensorOrientation;

    /**
     * Constructor.
     *
     * @param context Base context.
     * @param attrs Attribute set
     * @param defStyle Attribute set
     */
    public Zoombar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater li = (LayoutInflater)context.getSystemService("layout_inflater");
        // The id comes from the layout attributes, which the superclass reads. For any other id,
        // neither layout is inflated and mThumbBase stays null.
        if (getId() == R.id.zoombar_landscape || getId() == R.id.video_zoombar_landscape) {
            mOrientation = Configuration.ORIENTATION_LANDSCAPE;
            li.inflate(R.layout.zoombar_horizontal, this, true);
            mThumbBase = (RelativeLayout)findViewById(R.id.zoom_landscape_indicator_base);
        } else if (getId() == R.id.zoombar_portrait) {
            mOrientation = Configuration.ORIENTATION_PORTRAIT;
            li.inflate(R.layout.zoombar_vertical, this, true);
            mThumbBase = (RelativeLayout)findViewById(R.id.zoom_portrait_indicator_base);
        }

        prepareMinMaxPositions();
    }

    /**
     * Constructor.
     *
     * @param context Base context.
     */
    public Zoombar(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context Base context.
     * @param attrs Attribute set
     */
    public Zoombar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set zoom value and perform zoom ui.
     *
     * @param value Zoom magnification.
     * @param maxValue Zoom magnification max.
     */
    public void zoom(int value, int maxValue) {
        // The value is clamped to the range 0 to maxValue before it is stored, so a replay uses
        // the clamped value.
        int v = (value < MIN_VALUE) ? MIN_VALUE : value;
        v = (v > maxValue) ? maxValue : v;
        mLastValue = v;
        mLastMaxValue = maxValue;

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int scrollAmountX = 0;
            if (maxValue != 0) {
                if (mSensorOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // Integer math truncates toward zero. Example: a 200 px range with value 3 of
                    // 10 gives 60, or 140 when the sensor is portrait. scrollTo with the negated
                    // amount moves the thumb toward the far end.
                    scrollAmountX = ((mMaxPosition.x - mMinPosition.x) * (maxValue - v)) / maxValue;
                } else {
                    scrollAmountX = ((mMaxPosition.x - mMinPosition.x) * v) / maxValue;
                }
            } else {
                // With no zoom range, the thumb sits at the value-0 end. With a portrait sensor,
                // that end is the full range in the reversed mapping.
                if (mSensorOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    scrollAmountX = mMaxPosition.x - mMinPosition.x;
                }
            }
            mThumbBase.scrollTo(-scrollAmountX, 0);
        } else {
            int scrollAmountY = 0;
            if (maxValue != 0) {
                // In the vertical layout, the range is thumb width minus slider width, which is
                // negative when the slider is longer. Example: slider 300 and thumb 40 give -260.
                // Value 5 of 10 gives -130, so scrollTo(0, 130) moves the thumb up.
                scrollAmountY = ((mMaxPosition.y - mMinPosition.y) * v) / maxValue;
            }
            mThumbBase.scrollTo(0, -scrollAmountY);
        }
    }

    /**
     * Set {@link RelativeLayout} hidden.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Every touch is consumed, so it never reaches views underneath, and the bar keeps
        // receiving the rest of the gesture.
        return true;
    }

    private void prepareMinMaxPositions() {
        if ((getId() == R.id.zoombar_landscape) || (getId() == R.id.video_zoombar_landscape)) {
            // Horizontal zoombar
            mMinPosition.x = getResources().getDimensionPixelSize(R.dimen.zoom_padding_left);
            mMinPosition.y = getResources().getDimensionPixelSize(R.dimen.zoom_padding_top);

            // The horizontal travel is slider width minus thumb width, starting at the left
            // padding.
            mMaxPosition.x = mMinPosition.x
                    + getResources().getDimensionPixelSize(R.dimen.zoom_slider_width_landscape)
                    - getResources().getDimensionPixelSize(R.dimen.zoom_thumb_width);
            mMaxPosition.y = mMinPosition.y;
        } else if (getId() == R.id.zoombar_portrait) {
            // Vertical zoombar
            mMaxPosition.x = getResources().getDimensionPixelSize(R.dimen.zoom_icon_height_landscape)
                    - getResources().getDimensionPixelSize(R.dimen.zoom_padding_top)
                    - getResources().getDimensionPixelSize(R.dimen.zoom_slider_height_landscape);
            mMaxPosition.y = getResources().getDimensionPixelSize(R.dimen.zoom_padding_left);

            mMinPosition.x = mMaxPosition.x;
            // The vertical minimum lies a slider length minus a thumb length past the maximum, so
            // the vertical range computed in zoom is negative.
            mMinPosition.y = mMaxPosition.y
                    + getResources().getDimensionPixelSize(R.dimen.zoom_slider_width_landscape)
                    - getResources().getDimensionPixelSize(R.dimen.zoom_thumb_width);
        }
    }

    /**
     * Initialize zoom bar.
     *
     * Sets the slider to its initial position.
     */
    public void initZoom() {
        // Puts the thumb at its value-0 end. Because the stored maximum becomes 0, a later sensor
        // change does not replay this position.
        zoom(0, 0);
    }

    /**
     * Set the orientation of the sensor.
     *
     * @param orient The orientation of the sensor.
     */
    public void setSensorOrientation(int orient) {
        mSensorOrientation = orient;
        if (orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setBackgroundResource(R.drawable.cam_zoom_bar_portrait_icn);
        } else {
            setBackgroundResource(R.drawable.cam_zoom_bar_landscape_icn);
        }
        // Replaying the last value under the new mapping keeps the thumb consistent with the
        // direction just chosen.
        if (mLastMaxValue > 0) {
            zoom(mLastValue, mLastMaxValue);
        }
    }
}
