/*
 * A selector button that shows a mode's large icon with a text label beneath it, sized from
 * dimension resources. It fills in hooks of CapturingModeSelectorButtonView: initValue loads the
 * item, icon and text sizes plus the text size and colour, initthis fixes the item size, and
 * setupIcon pins the icon to the top centre. init adds the label after the superclass setup.
 * initText reads the values that initValue stores, so they must already be loaded. The label, the
 * icon id and touch handling all depend on whether mode attributes are set.
 */
package com.sonyericsson.android.camera.capturingmodeselector;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.android.camera.R;

/**
 * The capturing mode button view.
 */
public class CapturingModeView extends CapturingModeSelectorButtonView {
    private static final String TAG = "CapturingModeView";

    protected TextView mTextView;
    /**
     * WRAP_CONTENT only until initValue replaces these with dimension resources.
     */
    protected int mTextWidth = LayoutParams.WRAP_CONTENT;
    protected int mTextHeight = LayoutParams.WRAP_CONTENT;
    protected int mTextTopMargin;

    protected float mTextSize;
    protected ColorStateList mTextColor;
    protected int mItemWidth = LayoutParams.WRAP_CONTENT;
    protected int mItemHeight = LayoutParams.WRAP_CONTENT;

    CapturingModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    CapturingModeView(Context context) {
        this(context, null);
    }

    @Override
    protected void init() {
        super.init();
        initText();
    }

    @Override
    protected void initValue() {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Falls back to 1 so that the text size division below cannot divide by zero.
        if (density == 0) {
            density = 1f;
        }
        mItemWidth = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.capturing_mode_selector_dialog_item_width);
        mItemHeight = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.capturing_mode_selector_dialog_item_height);
        mIconWidth = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.capturing_mode_selector_dialog_icon_width);
        mIconHeight = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.capturing_mode_selector_dialog_icon_height);
        mTextWidth = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.capturing_mode_selector_dialog_text_width);
        mTextHeight = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.capturing_mode_selector_dialog_text_height);
        mTextTopMargin = getContext().getResources().
                getDimensionPixelOffset(R.dimen.capturing_mode_selector_dialog_text_top_margin);
        // getDimension returns pixels, and setTextSize(float) takes scaled pixels. Dividing by
        // density therefore gives, for example, 27 px at density 1.5 a size of 18.
        mTextSize = getContext().getResources()
                .getDimension(R.dimen.capturing_mode_selector_dialog_text_size) / density;
        mTextColor = getContext().getResources().
                getColorStateList(R.color.capturing_mode_selector_dialog_textcolor);
    }

    @Override
    protected void initthis() {
        ViewGroup.LayoutParams params
            = new ViewGroup.LayoutParams(mItemWidth, mItemHeight);
        setVisibility(android.view.View.VISIBLE);
        // The item gets a fixed size from the dimensions, not from its content.
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setLayoutParams(params);
    }

    @Override
    protected void initBackground() {
        super.initBackground();
        setBackgroundImageDrawable(
                R.drawable.capturing_mode_selector_dialog_item_backgroundimage);
    }

    @Override
    protected void setupIcon() {
        super.setupIcon();
        ImageView icon = getIconView();

        // The cast expects the superclass to have given the icon RelativeLayout parameters.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) icon.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        icon.setLayoutParams(params);
    }

    protected void initText() {
        mTextView = new TextView(getContext());
        mTextView.setClickable(false);
        mTextView.setFocusable(false);
        mTextView.setFocusableInTouchMode(false);

        RelativeLayout.LayoutParams params
            = new RelativeLayout.LayoutParams(mTextWidth, mTextHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Both icon and label align to the parent's top; the top margin pushes the label down
        // below the icon.
        params.topMargin = mTextTopMargin;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTextView.setLayoutParams(params);

        mTextView.setTextColor(mTextColor);
        mTextView.setTextSize(mTextSize);
        mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addView(mTextView);
    }

    /**
     * Update text.
     */
    protected void updateText() {
        if (mTextView != null) {
            CapturingModeAttributes modeAttr = getModeAttributes();
            if (modeAttr == null) {
                // INVISIBLE rather than GONE, so the label keeps its space and the buttons stay
                // the same size.
                mTextView.setVisibility(View.INVISIBLE);
            } else {
                int stringId = modeAttr.getTextId();
                // A text id of -1 means the mode has no label, so the label is hidden.
                if (stringId != -1) {
                    mTextView.setText(stringId);
                    mTextView.setVisibility(View.VISIBLE);
                } else {
                    mTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected int getIconBitmapId() {
        // Returns -1 when there are no attributes, the same "no resource" value used for text ids.
        int result = -1;
        CapturingModeAttributes modeAttr = getModeAttributes();
        if (modeAttr != null) {
            result = modeAttr.getLargeIconId();
        }
        return result;
    }

    @Override
    public void updateLayout() {
        // The label is set before the superclass updates the rest of the layout.
        updateText();
        super.updateLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mTextView != null) {
            // The label follows the button's enabled state so that its colour state list can show
            // the disabled colour.
            mTextView.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Empty slots and disabled buttons return false, so their touches are not handled and
        // produce no click.
        if (getModeAttributes() != null && isEnabled()) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

}
