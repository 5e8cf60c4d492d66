/*
 * Shows the white balance options as two rows of SettingsButtons, one for landscape and one for
 * portrait, each with matching value-text labels, and turns touches on them into value changes for
 * a DialogListener. After inflation the buttons are gathered into two lists, with the portrait
 * list in reverse child order, so that index i in both lists is the same option. A controller
 * fills the options by calling setButton once per option and then calls commit, which returns the
 * count and rewinds the index. The first commit also stops option text ids from being recorded
 * again. Orientation setters call updateLayout, which resizes the background and shows only the
 * row for the current orientation. A touch on a button updates the label and reports the button's
 * tag, while a touch on the viewfinder outside the background reports null.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.CameraConfigManager;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.RotatableLinearLayout;

import java.util.ArrayList;

/**
 * Camera settings dialog for white balance.
 * This class is responsible for the UI of the dialog.
 */
public class SettingsDialogWhiteBalance extends RelativeLayout
        implements SettingsController.SettingsDialogInterface {
    public static final String TAG = "SettingsDialogWhiteBalance";

    /**
     * Slot for the next option to fill. setButton advances it only when both the landscape and the
     * portrait button exist, and commit resets it to 0.
     */
    private int mIndex;
    private SettingsController.DialogListener mListener;
    private RotatableLinearLayout mValueTextsLandscape;
    private ViewGroup mValueTextsPortrait;
    /**
     * Text resource ids of the options, read by position in setValueText. Entries are added only
     * before the first commit.
     */
    private ArrayList<Integer> mValueTextList = new ArrayList<Integer>();
    private VisualFeedbackListener mButtonListener = new ButtonListener();
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
    private int mSensorOrientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Child index of the background group inside each value-text item; the next field is the index
     * of the TextView inside that background group.
     */
    private final int mValueTextBackgroundChildNo = getResources()
            .getInteger(R.integer.settings_dialog_wb_mode_name_backgrounditem_childno);
    private final int mValueTextTextChildNo = getResources()
            .getInteger(R.integer.settings_dialog_wb_mode_name_textitem_childno);

    /**
     * Stays false until the first commit, so text ids are recorded only during the first fill and
     * later fills only repaint the buttons.
     */
    private boolean mInitialized = false;
    protected LinearLayout mValuesLandscape;
    protected LinearLayout mValuesPortrait;
    protected boolean mIsQuickDialog = true;
    protected ArrayList<SettingsButton> mButtonListLandscape = new ArrayList<SettingsButton>();
    protected ArrayList<SettingsButton> mButtonListPortrait = new ArrayList<SettingsButton>();

    /**
     * Constructs a new SettingsDialogWhiteBalance.
     * @param context the actual context.
     * @param attrs the attributes of the XML tag that is inflating the view.
     */
    public SettingsDialogWhiteBalance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mValueTextsLandscape = (RotatableLinearLayout)findViewById(R.id.valuetext_wb_landscape);
        mValueTextsPortrait = (ViewGroup)findViewById(R.id.valuetext_wb_portrait);

        int i;
        int j;
        SettingsButton button;
        mValuesLandscape = (LinearLayout)findViewById(R.id.values_wb_landscape);
        mValuesPortrait = (LinearLayout)findViewById(R.id.values_wb_portrait);

        // j always equals the list size, so add(j, ...) appends. Null children are skipped, and
        // any child that is not a SettingsButton fails the cast.
        for (i = 0, j = 0; i < mValuesLandscape.getChildCount(); i++) {
            button = (SettingsButton)mValuesLandscape.getChildAt(i);
            if (button != null) {
                mButtonListLandscape.add(j, button);
                j++;
            }
        }
        // Walks the portrait children backwards. With three children, child 2 becomes index 0 and
        // child 0 becomes index 2, which matches the reversed lookup in getValueTextsView.
        for (i = mValuesPortrait.getChildCount() - 1, j = 0; i >= 0; i--) {
           button = (SettingsButton)mValuesPortrait.getChildAt(i);
           if (button != null) {
               mButtonListPortrait.add(j, button);
               j++;
           }
        }

        // mContext must be a CameraActivity, otherwise the cast throws.
        mOrientation = ((CameraActivity)mContext).getOrientation();

        // Must run after both lists are filled, because setup hands these same list objects to the
        // button listener.
        setup();
    }

    /**
     * Sets up the listeners.
     */
    protected void setup() {
        findViewById(R.id.dummy_viewfinder).setOnTouchListener(new ViewFinderListener());

        // The listener keeps references to these two lists, so it sees any later change to them.
        mButtonListener.setList(mButtonListLandscape, mButtonListPortrait);
        mButtonListener.setSquare(true);
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface#release()
     */
    public void release() {
        // The dialog listener is dropped first, so touches during teardown report nothing.
        setDialogListener(null);
        findViewById(R.id.dummy_viewfinder).setOnTouchListener(null);
        SettingsController.clearButtonList(mButtonListLandscape);
        SettingsController.clearButtonList(mButtonListPortrait);
        mValueTextList.clear();
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     * #setDialogListener(com.sonyericsson.android.camera.view.settings.SettingsController.DialogListener)
     */
    public void setDialogListener(SettingsController.DialogListener listener) {
        mListener = listener;
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     * #open(boolean)
     */
    public boolean open(boolean isQuickDialog) {
        // Stored before updateLayout, which passes it on to the viewfinder layout.
        mIsQuickDialog = isQuickDialog;
        updateLayout();
        setVisibility(VISIBLE);
        return true;
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface#close()
     */
    public void close() {
        setVisibility(INVISIBLE);
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     * #startCloseAnimation(android.view.animation.Animation)
     */
    public void startCloseAnimation(Animation animation) {
        startAnimation(animation);
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     * #cancelAnimation()
     */
    public void cancelAnimation() {
        setAnimation(null);
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     * #setOrientation(int)
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        updateLayout();
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     * #setSensorOrientation(int)
     */
    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        // Only the landscape buttons and the landscape value texts receive the sensor orientation;
        // the portrait row is left as it is.
        for (int i = 0; i < mValuesLandscape.getChildCount(); i++) {
            SettingsButton button = (SettingsButton)mValuesLandscape.getChildAt(i);
            if (button != null) {
                button.setSensorOrientation(orientation);
            }
        }
        mValueTextsLandscape.setSensorOrientation(orientation);
        updateLayout();
    }

    /**
     * Updates the visibility and position in the dialog depending on orientation.
     */
    public void updateLayout() {
        SettingsDialog.updateViewFinderLayout((RelativeLayout)findViewById(R.id.dummy_viewfinder),
                mIsQuickDialog, mOrientation, getResources());

        RelativeLayout background = (RelativeLayout)findViewById(R.id.background);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                background.getLayoutParams();
        // Any value other than ORIENTATION_LANDSCAPE takes the portrait branch.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.bottomMargin = getResources()
                .getDimensionPixelSize(R.dimen.settings_dialog_wb_margin_landscape);
            params.width = getResources().getDimensionPixelSize(R.dimen.settings_dialog_wb_width);
            params.height = getResources().getDimensionPixelSize(R.dimen.settings_dialog_wb_height);
            mValuesLandscape.setVisibility(View.VISIBLE);
            mValuesPortrait.setVisibility(View.GONE);
            mValueTextsLandscape.setVisibility(View.VISIBLE);
            mValueTextsPortrait.setVisibility(View.GONE);
        } else {
            // The aspect ratio comes from the current resolution setting. If it is neither 1 nor
            // 0, bottomMargin keeps whatever value it already had.
            int ratio = CameraConfigManager.getResolutionAspectRatio(((CameraActivity)mContext)
                    .getCameraConfigManager().get(CameraConfigManager.CameraSettings.RESOLUTION));
            // 1 is the 16:9 aspect ratio, 0 is 4:3.
            if (ratio == 1) {
                params.bottomMargin = getResources()
                    .getDimensionPixelSize(R.dimen.settings_dialog_wb_margin_portrait_16_BY_9);
            } else if (ratio == 0) {
                params.bottomMargin = getResources()
                    .getDimensionPixelSize(R.dimen.settings_dialog_wb_margin_portrait_4_BY_3);
            }
            params.width = getResources()
                    .getDimensionPixelSize(R.dimen.settings_dialog_wb_width_portrait);
            params.height = getResources()
                    .getDimensionPixelSize(R.dimen.settings_dialog_wb_height_portrait);
            mValuesLandscape.setVisibility(View.GONE);
            mValuesPortrait.setVisibility(View.VISIBLE);
            mValueTextsLandscape.setVisibility(View.GONE);
            mValueTextsPortrait.setVisibility(View.VISIBLE);
        }
        // The edited params are set back so the background picks up the new margin and size.
        background.setLayoutParams(params);

        requestLayout();
        invalidate();
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     * #commit()
     */
    public int commit() {
        // Returns how many options were filled since the last commit. For example, after five
        // successful setButton calls it returns 5, and the reset to 0 makes the next fill start
        // again at the first button.
        int numberOfOptions = mIndex;
        if (!mInitialized) {
            mInitialized = true;
        }
        mIndex = 0;
        return numberOfOptions;
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     * #setButton(java.lang.Object, int, int, boolean)
     */
    public void setButton(Object value, int drawableId, int textId, boolean selected) {
        // mIndex must be below the size of both lists, or ArrayList.get throws.
        SettingsButton button = mButtonListLandscape.get(mIndex);
        boolean vaLandscape = setButton(button, value, drawableId, textId, selected);
        button = mButtonListPortrait.get(mIndex);
        // The non-short-circuit & makes sure the portrait button is set even when the landscape
        // one was null. The index advances only if both calls succeeded.
        if (vaLandscape & setButton(button, value, drawableId, textId, selected)) {
            mIndex++;
        }
    }

    /**
     * Sets the button view fields.
     * @param button the button view that will be painted.
     * @param value the value that will be sent on click.
     * @param drawableId the resource id of the drawable.
     * @param textId the resource id of the text.
     * @param selected <code>true</code> if selected.
     * @return True for successful.
     */
    protected boolean setButton(SettingsButton button, Object value, int drawableId,
            int textId, boolean selected) {
        if (button != null) {
            if (!mInitialized) {
                // Runs once per orientation for each option, inserting at the same index both
                // times. For options A and B the list becomes A, B, B, A. Positions 0 to n-1 still
                // hold the ids in option order, and those are the positions setValueText reads.
                mValueTextList.add(mIndex, Integer.valueOf(textId));
            }
            button.setTag(value);
            button.setIconResource(drawableId);
            button.setText(textId);
            button.setListener(mButtonListener);
            if (selected) {
                // The lookup uses the list for the current orientation. In portrait, the landscape
                // call finds no match and the label is updated during the portrait call instead.
                setValueText(button);
                // The initial selection is drawn with square set to false, while touch selection
                // through mButtonListener uses the true value set in setup.
                SettingsController.setButtonSelected(button, true, false);
            } else {
                SettingsController.setButtonSelected(button, false, false);
            }
            return true;
        }
        return false;
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     * #setTitle(int, float)
     */
    public void setTitle(int titleId, float marginLandscape) {
    }

    /**
     *  Shows the value text of the selected option relative to its position in the list.
     *  @param selected
     *         The selected button.
     *
     */
    protected void setValueText(View selected) {
        ArrayList<SettingsButton> buttons = mButtonListLandscape;
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            buttons = mButtonListPortrait;
        }
        // indexOf compares with equals, and -1 means the view is not in this orientation's list,
        // so no label changes.
        int i = buttons.indexOf(selected);
        if (i >= 0) {
            setValueText(i);
        }
    }

    /**
     *  Shows the value text of the option in the list at the given position,
     *  in both the landscape and the portrait value texts.
     *  @param position
     *         The position.
     *
     */
    protected void setValueText(int position) {
        setValueText(mValueTextsLandscape, position);
        setValueText(mValueTextsPortrait, position);
    }

    /**
     * Shows the value text of the option in the list at the given position.
     * @param valueTexts The view holding the value texts.
     * @param position The position.
     */
    protected void setValueText(ViewGroup valueTexts, int position) {
        // Exactly one item is shown, the one at position. The others become INVISIBLE, so they
        // keep their space. Every child must be a ViewGroup, and mValueTextList must have an entry
        // at position.
        for (int i = 0; i < valueTexts.getChildCount(); i++) {
            ViewGroup textview = (ViewGroup)getValueTextsView(valueTexts, i);
            if (i == position) {
                ViewGroup backgroundView = (ViewGroup)textview
                        .getChildAt(mValueTextBackgroundChildNo);
                TextView text = (TextView)backgroundView.getChildAt(mValueTextTextChildNo);
                text.setText(mValueTextList.get(i));
                text.invalidate();
                textview.setVisibility(View.VISIBLE);
            } else {
                textview.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Get the text view to be updated.
     * @param valueTexts The viewgroup holding value texts.
     * @param index The index of the value text.
     * @return View The view corresponding to the given index.
     */
    protected View getValueTextsView(ViewGroup valueTexts, int index) {
        View child;
        if (valueTexts == mValueTextsPortrait) {
            // The portrait labels are read in reverse. With four children, index 0 maps to child
            // 3, which matches the reversed portrait button list.
            child = valueTexts.getChildAt(valueTexts.getChildCount() - 1 - index);
        } else {
            child = valueTexts.getChildAt(index);
        }
        return child;
    }

    /**
     * Implementation of the on touch listener.
     */
    private class ButtonListener extends VisualFeedbackListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The superclass first updates the pressed and selected state of the matching button
            // in both lists.
            super.onTouch(v, event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Without a dialog listener the label and the callback are skipped, but the
                // selection visuals set by the superclass still change.
                if (mListener != null) {
                    setValueText(v);
                    mListener.onValueChanged(v.getTag());
                }
                break;
            default:
                break;
            }
            // Returning true consumes ACTION_DOWN as well, so the later ACTION_UP reaches this
            // listener.
            return true;
        }
    }

    /**
     * Implementation of the on touch listener for the view finder area of the dialog.
     */
    private class ViewFinderListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The raw coordinates are screen positions. They are checked against the
                // background panel, and only a release or cancel that falls outside it reports
                // null.
                View view = findViewById(R.id.background);
                if (!SettingsDialog.contains(view,
                        (int)event.getRawX(), (int)event.getRawY())) {
                    if (mListener != null) {
                        mListener.onValueChanged(null);
                    }
                }
                break;
            default:
                break;
            }
            // Consuming every event keeps the touches on the viewfinder area from reaching the
            // views behind it.
            return true;
        }
    }
}
