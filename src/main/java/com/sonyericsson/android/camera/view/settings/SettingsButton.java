package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.RotatableImageView;

/**
 * A multi-purpose button used in the settings views.
 */
public class SettingsButton extends LinearLayout {
    public static final String TAG = "SettingsButton";
    private TextView mText;
    private RotatableImageView mIcon;
    private LinearLayout.LayoutParams mTextLayoutParams;
    private LinearLayout.LayoutParams mIconLayoutParams;
    private Rect mDownPosition;
    private View.OnTouchListener mListener;
    private View.OnTouchListener mCategoryModificationListener;
    private boolean mCanceled;
    private int mPadding;

    /**
     * Construct the settings button.
     *
     * @param context The current context.
     */
    public SettingsButton(Context context) {
        super(context);
    }

    /**
     * Construct the settings button.
     *
     * @param context The current context.
     * @param attrs The attributes.
     */
    public SettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must be read before setup(), which applies this padding. The constructors never call
        // setup(), so the icon and text exist only after inflation or an explicit setup() call.
        mPadding = getResources().getDimensionPixelSize(R.dimen.settings_button_padding);
        setup();
    }

    /**
     * Initializes the ui components and sets default values.
     */
    public void setup() {
        // lay out the icon and the text side by side
        super.setOrientation(HORIZONTAL);

        setPadding(mPadding, mPadding, mPadding, mPadding);

        // The null checks keep repeated setup() calls from adding duplicate children, and let
        // setup() rebuild the views after release().
        if (mIcon == null) {
            mIcon = new RotatableImageView(getContext());

            // Set layout params
            mIconLayoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.settings_button_icon_size),
                    getResources().getDimensionPixelSize(R.dimen.settings_button_icon_size));
            mIcon.setLayoutParams(mIconLayoutParams);
            addView(mIcon);
        }

        if (mText == null) {
            mText = new TextView(getContext());

            // Set layout params
            mTextLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            mText.setLayoutParams(mTextLayoutParams);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimensionPixelSize(R.dimen.settings_button_text_size));
            mText.setTextColor(getResources().getColor(R.color.cam_quick_menu_text_col));
            addView(mText);
        }
    }

    /**
     * Free references in the settings button.
     */
    public void release() {
        // remove listeners
        setListener(null);

        // clear layout params
        mTextLayoutParams = null;
        // After release(), the setters that use mText, mIcon or the layout params need setup() to
        // be called first. Only setSensorOrientation checks for null.
        mIconLayoutParams = null;

        // remove references to text and icon.
        mText = null;
        mIcon = null;

        // remove all views
        removeAllViews();
    }

    /**
     * A new background drawable can replace the view's padding, so the button padding is applied
     * again.
     */
    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);

        // remember to reset padding
        setPadding(mPadding, mPadding, mPadding, mPadding);

        invalidate();
    }

    /**
     * Sets a given listener to this object that if non-null will receive a copy of every
     * touch event on the button.
     *
     * @param listener The listener to set.
     */
    public void setCategoryModificationListener(View.OnTouchListener listener) {
        mCategoryModificationListener = listener;
    }

    /**
     * Sets a given listener to this object that if non-null will be activated every time someone
     * touches the button.
     *
     * @param listener The listener to set.
     */
    public void setListener(View.OnTouchListener listener) {
        mListener = listener;
    }

    /**
     * Sets the text for the quickview button.
     *
     * @param id The resource id to the string.
     */
    public void setText(int id) {
        // An id of zero or less clears the text.
        if (id > 0) {
            mText.setText(id);
        } else {
            mText.setText(null);
        }
        mText.invalidate();
    }

    /**
     * Sets the button text color.
     *
     * @param color The color.
     */
    public void setTextColor(int color) {
        mText.setTextColor(color);
        mText.invalidate();
    }

    /**
     * Sets the TextView width.
     *
     * @param width The desired width.
     */
    public void setTextWidth(int width) {
        // Reapplying the params object makes the new width take effect in layout.
        mTextLayoutParams.width = width;
        mText.setLayoutParams(mTextLayoutParams);
        mText.requestLayout();
    }

    /**
     * Sets the left text margin.
     *
     * @param margin The desired margin.
     */
    public void setTextMargin(int margin) {
        mTextLayoutParams.leftMargin = margin;
        mText.setLayoutParams(mTextLayoutParams);
        mText.requestLayout();
    }

    /**
     * Sets the icon resource id; a non-positive id clears the icon.
     *
     * @param resource The resource id.
     */
    public void setIconResource(int resource) {
        if (resource > 0) {
            mIcon.setImageResource(resource);
        } else {
            mIcon.setImageDrawable(null);
        }
        mIcon.invalidate();
    }

    /**
     * Adjusts the visibility of the icon belonging to the settings button.
     *
     * @param visibility The desired visibility.
     */
    public void setIconVisibility(int visibility) {
        mIcon.setVisibility(visibility);
        mIcon.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Copied before dispatch, because the original event may be rewritten to ACTION_CANCEL
        // below; the category listener always receives the action as it arrived.
        MotionEvent modEvent = MotionEvent.obtain(event);
        boolean eventIsInside = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // Depends on a prior ACTION_DOWN having set mDownPosition; without one, contains()
                // has no rectangle to test.
                eventIsInside = contains((int) event.getRawX(),
                        (int) event.getRawY());
                break;
            case MotionEvent.ACTION_DOWN:
                // reset cancel flag
                mCanceled = false;
                setDownPosition((int) event.getRawX(), (int) event.getRawY());
                break;
            default:
                // ignore
        }
        // Once a move leaves the area, the listener gets one ACTION_CANCEL and then nothing more
        // until the next ACTION_DOWN clears mCanceled.
        if (!mCanceled && mListener != null) {
            if (eventIsInside) {
                mCanceled = false;
                // event occurred within the button bounds.
                mListener.onTouch(this, event);
            } else {
                mCanceled = true;
                // event occurred outside, set cancel flag.
                event.setAction(MotionEvent.ACTION_CANCEL);
                mListener.onTouch(this, event);
            }
        }

        if (mCategoryModificationListener != null) {
            mCategoryModificationListener.onTouch(this, modEvent);
        }

        // Consumes every event so that this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Builds a rectangle the size of the button, centred on the raw screen point of the press. For
     * a 200x100 button pressed at (500, 300), this gives (400, 250)-(600, 350).
     */
    protected void setDownPosition(int posX, int posY) {
        int borderX = getWidth() / 2;
        int borderY = getHeight() / 2;
        mDownPosition = new Rect(posX - borderX, posY - borderY,
                posX + borderX, posY + borderY);
    }

    /**
     * Coordinates are raw screen values, matching setDownPosition. Rect.contains excludes the
     * right and bottom edges.
     */
    protected boolean contains(int posX, int posY) {
        return mDownPosition.contains(posX, posY);
    }

    /**
     * Updates the layout depending if text is displayed or not.
     *
     * @param showText True if the text should be visible and false if not.
     */
    public void updateLayout(boolean showText) {
        if (showText) {
            mText.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the space the text takes in the horizontal layout.
            mText.setVisibility(View.GONE);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Set the sensor orientation to transform the icon.
     *
     * @param orientation the sensor orientation
     */
    public void setSensorOrientation(int orientation) {
        if (mIcon != null) {
            mIcon.setSensorOrientation(orientation);
        }

    }
}
