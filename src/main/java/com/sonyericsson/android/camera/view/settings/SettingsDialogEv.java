/*
 * Shows an exposure value (EV) slider dialog whose values arrive one at a time through setButton,
 * in portrait order. The first commit builds a reversed landscape copy of the lists. From then on
 * the two selected indices mirror each other: landscape equals size minus one minus portrait.
 * Touches in the value area are turned into a slot index by dividing the coordinate along the
 * slider axis by mUnit. The dialog then reports the slot's value, updates the label and scrolls
 * SettingsDialogEvSlider to match. Orientation changes re-lay out both this view and the slider,
 * and a release outside the background reports null.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.android.camera.CameraConfigManager;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.RotatableRelativeLayout;

import java.util.ArrayList;

/**
 * The SettingsDialog for EV.
 *
 * @see SettingsDialog
 */
public class SettingsDialogEv extends RelativeLayout implements SettingsController.SettingsDialogInterface {

    public static final String TAG = "SettingsDialogEv";

    /**
     * Set by the first commit. After that, setButton stops adding to the value lists.
     */
    private boolean mInitialized;
    /**
     * EvListener ignores the value area while this is false.
     */
    private boolean mIsOpen;
    /**
     * The portrait lists are filled in setButton order and indexed by the same position.
     */
    private ArrayList<String> mValuesPortrait = new ArrayList<String>();
    private ArrayList<Integer> mValueTextResourcesPortrait = new ArrayList<Integer>();
    /**
     * The landscape lists hold the portrait entries in reverse order. They stay empty until the
     * first commit.
     */
    private ArrayList<String> mValuesLandscape = new ArrayList<String>();
    private ArrayList<Integer> mValueTextResourcesLandscape = new ArrayList<Integer>();
    /**
     * The slot that the next setButton call fills or selects. commit returns it and then resets
     * it.
     */
    private int mIndex;
    /**
     * Always mirrored with the landscape index. Example: with five values, portrait 1 matches
     * landscape 3.
     */
    private int mCurrentValueIndexPortrait;
    private int mCurrentValueIndexLandscape;
    private SettingsController.DialogListener mListener;

    private SettingsDialogEvSlider mSlider;
    private TextView mValueText;

    protected boolean mIsQuickDialog;

    /**
     * Pixel size of one value slot. A value of zero makes setValue do nothing.
     */
    private int mUnit;
    /**
     * Length of the value area along the slider axis: mUnit times the number of EV entries from
     * CameraConfigManager.
     */
    private int mValueAreaSize;

    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Only picks background and thumb drawables. Layout and index choice follow mOrientation.
     */
    private int mSensorOrientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Create a dialog for ev.
     *
     * @param context
     *            the application environment
     * @param attrs
     *            the layout attirbutes to inflate
     */
    public SettingsDialogEv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The order matters here. mSlider must be found before setUnit calls into it, and setUnit
        // must run before setValueAreaSize because that method multiplies mUnit.
        super.onFinishInflate();
        findViewById(R.id.value_area).setOnTouchListener(new EvListener());
        findViewById(R.id.dummy_viewfinder).setOnTouchListener(new ViewFinderListener());
        mSlider = (SettingsDialogEvSlider) findViewById(R.id.slider);
        mValueText = (TextView) mSlider.findViewById(R.id.value);
        mValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.settings_dialog_ev_text_size));
        mValueText.setText(R.string.cam_strings_exposure_level_pm0_txt);
        setUnit();
        setValueAreaSize();
    }

    /**
     * Release EV Dialog.
     */
    @Override
    public void release() {
        // Dropping the listener means a later touch no longer reports a value.
        setDialogListener(null);
        mValuesPortrait.clear();
        mValueTextResourcesPortrait.clear();
        mValuesLandscape.clear();
        mValueTextResourcesLandscape.clear();
    }

    /**
     * Sets the listener this dialog will use.
     *
     * @param listener
     *            the listener to receive events
     */
    @Override
    public void setDialogListener(SettingsController.DialogListener listener) {
        mListener = listener;
    }

    /**
     * Open dialog.
     *
     * @param isQuickDialog
     *            flag indicates if call from QuickDialog.
     *
     * @return true.
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     *      #open(boolean)
     */
    @Override
    public boolean open(boolean isQuickDialog) {
        // Stored before updateLayout because updateViewFinderLayout reads it.
        mIsQuickDialog = isQuickDialog;
        updateLayout();
        setVisibility(VISIBLE);
        // Set after the dialog becomes visible. Value-area touches are accepted from here until
        // close.
        mIsOpen = true;
        return true;
    }

    /**
     * Close Dialog.
     *
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     *      #close()
     */
    @Override
    public void close() {
        mIsOpen = false;
        setVisibility(INVISIBLE);
    }

    @Override
    public void startCloseAnimation(Animation anim) {
        startAnimation(anim);
    }

    @Override
    public void cancelAnimation() {
        setAnimation(null);
    }

    /**
     * Commit Dialog.
     *
     * @return the number of values set since the last commit.
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     *      #commit()
     */
    @Override
    public int commit() {
        // The count of setButton calls in this round is saved before mIndex is cleared below.
        int ret = mIndex;
        // On the first commit, the portrait lists are walked from the end to build the landscape
        // lists, and the selected slot's new position is recorded. Example: portrait [a, b, c]
        // with index 0 becomes landscape [c, b, a] with landscape index 2.
        if (!mInitialized) {
            // create list for orientation of landscape
            int landscape = mValuesPortrait.size() - 1;
            for (int i = 0; i < mValuesPortrait.size(); i++) {
                mValuesLandscape.add(i, mValuesPortrait.get(landscape));
                mValueTextResourcesLandscape.add(i, mValueTextResourcesPortrait.get(landscape));
                if (landscape == mCurrentValueIndexPortrait) {
                    mCurrentValueIndexLandscape = i;
                }
                landscape--;
            }
            mInitialized = true;
        } else {
            // Later commits keep the lists and only recompute the mirrored index from the portrait
            // one.
            mCurrentValueIndexLandscape = mValuesPortrait.size() - 1 - mCurrentValueIndexPortrait;
        }

        // Restores the unpressed thumb and moves the slider to the selected slot for the current
        // orientation.
        mSlider.clearPressed();
        mSlider.scrollTo(getIndex());
        mIndex = 0;
        return ret;
    }

    /**
     * Adds a value and its text resource to the lists of values.
     *
     * @param value
     *            the value to add.
     * @param icon
     *            the icon resource key.
     * @param text
     *            the text resource key.
     * @param selected
     *            Whether or not this view is selected. The view that is
     *            selected is highlighted.
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     *      #setButton(java.lang.Object, int, int, boolean)
     */
    @Override
    public void setButton(Object value, int icon, int text, boolean selected) {
        // Once initialized, values are not re-added, but selection is still tracked by position.
        // Later rounds must therefore send the values in the same order as the first.
        if (!mInitialized) {
            // The value is cast to String, so any other type throws ClassCastException.
            mValuesPortrait.add(mIndex, (String) value);
            mValueTextResourcesPortrait.add(mIndex, text);
        }
        // Only the portrait index is set here. The landscape index is derived in commit.
        if (selected) {
            mValueText.setText(text);
            mCurrentValueIndexPortrait = mIndex;
        }
        mIndex++;
    }

    @Override
    public void setTitle(int text, float offsetY) {
        // do nothing
    }

    protected int getIndex() {
        int index;
        // Landscape reads the reversed list position and portrait reads the original one.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            index = mCurrentValueIndexLandscape;
        } else {
            index = mCurrentValueIndexPortrait;
        }
        return index;
    }

    protected void setUnit() {
        mUnit = getResources().getDimensionPixelSize(R.dimen.settings_dialog_ev_slider_unit_size);
        // The slider stores only the unit. The flag has no effect there.
        mSlider.setUnit(mInitialized, mUnit);
    }

    protected void setValueAreaSize() {
        // Example: a 40 px unit with seven EV entries gives a 280 px value area.
        mValueAreaSize = mUnit * CameraConfigManager.getEV().length;
        mSlider.setValueAreaSize(mValueAreaSize);
    }

    /**
     * Sets the orientation of the ui.
     *
     * @param orientation
     *            the orientation to set.
     *
     */
    @Override
    public void setOrientation(int orientation) {
        // The slider gets the orientation before updateLayout. updateLayout ends with
        // mSlider.scrollTo, which picks its axis from the slider's own orientation.
        mOrientation = orientation;
        mSlider.setOrientation(orientation);
        updateLayout();
    }

    /**
     * Set a sensor orientation to ui.
     *
     * @param orientation
     *            the orientation to set.
     */
    @Override
    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        // The dialog background drawable is chosen first, then the slider thumb and value
        // background base follow the same sensor orientation. The value background is shown from
        // this point on.
        updateLayout();
        mSlider.setSensorOrientation(orientation);
        RotatableRelativeLayout backgroundBase = (RotatableRelativeLayout) findViewById(R.id.value_background_base);
        backgroundBase.setSensorOrientation(orientation);

        RelativeLayout background = (RelativeLayout) findViewById(R.id.value_background);
        background.setVisibility(VISIBLE);
    }


    /**
     * Called from open, setOrientation and setSensorOrientation. In addRule, -1
     * (RelativeLayout.TRUE) turns a rule on and 0 turns it off. This moves each part between a
     * right-hand column in landscape and a bottom row in portrait.
     */
    protected void updateLayout() {
        // set dummy_viewfinder layout by orientation
        SettingsDialog.updateViewFinderLayout((RelativeLayout) findViewById(R.id.dummy_viewfinder),
                mIsQuickDialog, mOrientation, getResources());

        // set background layout by orientation
        RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
        LayoutParams params = (LayoutParams) background.getLayoutParams();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = getResources().getDimensionPixelSize(R.dimen.settings_dialog_ev_width);
            params.height = LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = getResources().getDimensionPixelSize(R.dimen.settings_dialog_ev_height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        background.setLayoutParams(params);

        // set background_base layout by orientation
        View backgroundBase = findViewById(R.id.background_image);
        params = (LayoutParams) backgroundBase.getLayoutParams();

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                backgroundBase
                        .setBackgroundResource(R.drawable.cam_expos_level_set_bar_dialog_land_icn);
            } else {
                backgroundBase.setBackgroundResource(
                        R.drawable.cam_expos_level_set_bar_dialog_port_icn);
            }
            params.width = getResources()
                    .getDimensionPixelSize(R.dimen.settings_dialog_ev_image_width);
            params.height = LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        } else {
            backgroundBase.setBackgroundResource(
                    R.drawable.cam_expos_level_set_bar_dialog_port_icn);
            params.width = LayoutParams.MATCH_PARENT;
            params.height = getResources()
                    .getDimensionPixelSize(R.dimen.settings_dialog_ev_image_width);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        backgroundBase.setLayoutParams(params);
        backgroundBase.invalidate();

        // set values_area layout by orientation
        View llvalues = findViewById(R.id.value_area);
        params = (LayoutParams) llvalues.getLayoutParams();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = mValueAreaSize;
        } else {
            params.width = mValueAreaSize;
            params.height = LayoutParams.MATCH_PARENT;
        }
        llvalues.setLayoutParams(params);
        // The scroll is redone because the selected index depends on orientation.
        mSlider.scrollTo(getIndex());

        requestLayout();
        invalidate();
    }

    // set value by User operation.
    public void setValue(int x, int y) {
        if (mUnit != 0) {
            int i;
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                i = y / mUnit;
            } else {
                i = x / mUnit;
            }

            if (i < 0) {
                i = 0;
            } else if (i >= mValuesPortrait.size()) {
                i = mValuesPortrait.size() - 1;
            }

            // Without a listener, neither the indices nor the label change.
            if (mListener != null) {
                // Both indices are updated together so they stay mirrored whichever orientation is
                // active.
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mCurrentValueIndexLandscape = i;
                    mCurrentValueIndexPortrait = mValuesPortrait.size() - 1 - i;
                } else {
                    mCurrentValueIndexPortrait = i;
                    mCurrentValueIndexLandscape = mValuesPortrait.size() - 1 - i;
                }
                mSlider.scrollTo(getIndex());
                String value;
                Integer valueText;
                // i is a position in the current orientation's list, so the landscape lists are
                // read with the landscape slot.
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    value = mValuesLandscape.get(i);
                    valueText = mValueTextResourcesLandscape.get(i);
                } else {
                    value = mValuesPortrait.get(i);
                    valueText = mValueTextResourcesPortrait.get(i);
                }
                mListener.onValueChanged(value);
                mValueText.setText(valueText.intValue());
            }
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
    }

    /**
     * Returns false while the dialog is closed, so touches pass through. Down shows the pressed
     * thumb, and move picks a slot as the finger drags. Up and cancel restore the thumb and commit
     * the final slot. The coordinates are local to the value area.
     */
    private class EvListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean ret = true;
            if (!mIsOpen) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mSlider.setPressed();
                    break;
                case MotionEvent.ACTION_MOVE:
                    setValue((int) event.getX(), (int) event.getY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mSlider.clearPressed();
                    setValue((int) event.getX(), (int) event.getY());
                    break;
                default:
                    break;
            }
            return ret;
        }
    }

    /**
     * Same cancel rule as the capturing-mode dialog: a release or cancel outside the background
     * sends null to the listener, if one is set.
     */
    private class ViewFinderListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean result = true;

            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                View dialog = findViewById(R.id.background);
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (!SettingsDialog.contains(dialog, x, y)) {
                    // cancel
                    if (mListener != null) {
                        mListener.onValueChanged(null);
                    }
                }
                break;
            }
            default:
                result = true;
                break;
            }
            return result;
        }
    }
}
