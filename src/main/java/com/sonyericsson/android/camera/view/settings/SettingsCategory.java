/*
 * Lays out one settings category as a set of button lines (the child LinearLayouts) and rebuilds
 * them when the screen orientation, sensor orientation, half/full state or displayed category
 * changes. After inflation the lines are collected, setup() gathers their buttons into one
 * landscape-ordered list, setButton/setBlankButton then fill slots in order, and commit() hides
 * unused slots, builds a portrait ordering and calls updateOrientation. updateOrientation re-adds
 * the buttons to the lines from the list that matches the orientation and ends in updateLayout,
 * which sets margins, sizes and backgrounds. Touches on the buttons go to a shared feedback
 * listener, and touches on the category itself go to an outside listener.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sonyericsson.android.camera.R;

import java.util.ArrayList;

/**
 * Settings Category View.
 */
public class SettingsCategory extends LinearLayout {
    public static final String TAG = "SettingsCategory";

    /**
     * Receives touches on the category itself (see onTouchEvent); when null, the category consumes
     * them on its own.
     */
    private View.OnTouchListener mListener;

    /**
     * Child LinearLayouts in child order, one per line of buttons; filled once in onFinishInflate.
     */
    private ArrayList<LinearLayout> mLinearLayoutList = new ArrayList<LinearLayout>();
    /**
     * Every button of every line in landscape order, filled by setup(); the slot index used by
     * setButton, commit and getButton refers to this order.
     */
    private ArrayList<SettingsButton> mButtonList = new ArrayList<SettingsButton>();
    /**
     * The same buttons ordered for portrait, rebuilt on each commit(); may be reordered so that
     * blank slots come before selectable ones in a line.
     */
    private ArrayList<SettingsButton> mButtonListPortrait = new ArrayList<SettingsButton>();
    /**
     * Buttons filled by setButton since the last commit, in slot order; commit reads them and then
     * clears the list.
     */
    private ArrayList<SettingsButton> mSelectableButtons = new ArrayList<SettingsButton>();
    /**
     * Buttons filled by setBlankButton since the last commit, in slot order; commit reads them and
     * then clears the list.
     */
    private ArrayList<SettingsButton> mBlankButtons = new ArrayList<SettingsButton>();
    /**
     * Which part of the settings is shown; drives line visibility and the margin between advanced
     * lines.
     */
    private SettingsController.DisplayedCategory mDisplayedCategory;
    /**
     * One listener shared by all real buttons for press and selection feedback; its square flag is
     * updated in updateLayout.
     */
    private VisualFeedbackListener mButtonListener = new ButtonListener();

    /**
     * Layout orientation of the screen; chooses which button list is used and whether lines are
     * stacked horizontally or vertically.
     */
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Physical orientation reported by the sensor; in landscape layout, a portrait sensor forces
     * the square, textless button style.
     */
    private int mSensorOrientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Square button width, used whenever text labels are hidden.
     */
    private int mButtonSize;
    /**
     * Wider button width, used only in landscape with the full state and a non-portrait sensor,
     * where labels are shown.
     */
    private int mButtonSizeLong;
    private int mButtonSideMargin;
    private int mQuickCategoryHeadMarginHalf;
    private int mQuickCategoryTailMarginHalf;
    private int mQuickCategoryHeadMarginFullPortrait;
    private int mQuickCategoryTailMarginFullPortrait;
    private int mQuickCategoryHeadMarginFullLandscape;
    private int mQuickCategoryTailMarginFullLandscape;
    private int mAdvancedCategoryHeadMarginPortrait;
    private int mAdvancedCategoryTailMarginPortrait;
    private int mAdvancedCategoryHeadMarginLandscape;
    private int mAdvancedCategoryTailMarginLandscape;
    private int mAdvancedCategoryLineMarginPortrait;
    private int mAdvancedCategoryLineMarginLandscape;
    private int mQuickAdvancedCategoryLeftMarginPortrait;
    private int mQuickAdvancedCategoryTopMarginLandscape;
    private int mCategorySideMargin;
    /**
     * Next slot in mButtonList that setButton/setBlankButton will fill; reset to 0 by commit,
     * which also hides all slots at or past it.
     */
    private int mIndex;
    /**
     * True for the half state, which keeps the buttons square and uses the half margins for the
     * quick category.
     */
    private boolean mIsHalf = false;

    public SettingsCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The category starts horizontal; updateOrientation switches it to vertical for portrait.
        setOrientation(LinearLayout.HORIZONTAL);

        int index = 0;
        // Only LinearLayout children count as lines, so other children are skipped and line i is
        // the i-th LinearLayout, not the i-th child.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LinearLayout) {
                mLinearLayoutList.add(index, (LinearLayout)getChildAt(i));
                index++;
            }
        }

        // All sizes are read once here as whole pixels and reused by every later updateLayout
        // call.
        mButtonSize = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_category_width);
        mButtonSizeLong = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_category_width_long);
        mButtonSideMargin = getResources().getDimensionPixelSize(R.dimen.settings_button_side_margin);
        mQuickCategoryHeadMarginHalf = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_head_margin_half);
        mQuickCategoryTailMarginHalf = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_tail_margin_half);
        mQuickCategoryHeadMarginFullPortrait = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_head_margin_full_portrait);
        mQuickCategoryTailMarginFullPortrait = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_tail_margin_full_portrait);
        mQuickCategoryHeadMarginFullLandscape = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_head_margin_full_landscape);
        mQuickCategoryTailMarginFullLandscape = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_tail_margin_full_landscape);
        mAdvancedCategoryHeadMarginPortrait = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_advanced_category_head_margin_portrait);
        mAdvancedCategoryTailMarginPortrait = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_advanced_category_tail_margin_portrait);
        mAdvancedCategoryHeadMarginLandscape = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_advanced_category_head_margin_landscape);
        mAdvancedCategoryTailMarginLandscape = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_advanced_category_tail_margin_landscape);
        mAdvancedCategoryLineMarginPortrait = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_advanced_category_line_margin_portrait);
        mAdvancedCategoryLineMarginLandscape = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_advanced_category_line_margin_landscape);
        mQuickAdvancedCategoryLeftMarginPortrait = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_quick_advanced_category_left_margin_portrait);
        mQuickAdvancedCategoryTopMarginLandscape = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_quick_advanced_category_top_margin_landscape);
        mCategorySideMargin = getResources()
                .getDimensionPixelSize(R.dimen.settings_button_category_side_margin);

        // The feedback listener is handed the landscape button list, which at this point is still
        // empty and is filled by setup().
        mButtonListener.setList(mButtonList, null);
    }

    /**
     * Release the listener and the buttons.
     */
    public void release() {
        // Drops the outside touch listener before the line and button lists are emptied.
        setListener(null);
        mLinearLayoutList.clear();
        SettingsController.clearButtonList(mButtonList);
    }

    /**
     * Set a touch listener of the category.
     * @param l The listener.
     */
    public void setListener(View.OnTouchListener l) {
        mListener = l;

    }

    /**
     * Set Settings category.
     */
    public void setup() {
        // Each child of each line must be a SettingsButton, because of the cast below; the running
        // index makes mButtonList keep line order then child order, for example two lines of four
        // give slots 0-3 and 4-7.
        int index = 0;
        int width = getResources().getDimensionPixelSize(R.dimen.settings_button_text_width);
        int textMargin = getResources().getDimensionPixelSize(R.dimen.settings_button_text_margin);
        for (int i = 0; i < mLinearLayoutList.size(); i++) {
            LinearLayout line = mLinearLayoutList.get(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                SettingsButton button = (SettingsButton)line.getChildAt(j);
                if (button != null) {
                    button.setTextMargin(textMargin);
                    button.setTextWidth(width);
                    mButtonList.add(index, button);
                    index++;
                }
            }
        }
    }

    /**
     * Set the state of Settings category.
     * @param isHalf true if the state of Settings category is half.
     */
    public void setState(boolean isHalf) {
        mIsHalf = isHalf;
        updateLayout();
    }

    /**
     * Check the state of Settings category.
     * @return true if the state of Settings category is half.
     */
    public boolean isStateHalf() {
        return mIsHalf;
    }

    /**
     * update SettingsIconGroup Visibility
     */
    private void updateIconGroupView() {
        if (getId() == R.id.advanced_category) {
            int Line0;
            int Line1;

            // QUICK_ONLY hides both lines, ADVANCED_HALF shows only the first, and any other
            // value, including null before commit, shows both.
            if (mDisplayedCategory == SettingsController.DisplayedCategory.QUICK_ONLY) {
                Line0 = View.GONE;
                Line1 = View.GONE;
            } else if (mDisplayedCategory == SettingsController.DisplayedCategory.ADVANCED_HALF) {
                Line0 = View.VISIBLE;
                Line1 = View.GONE;
            } else {
                Line0 = View.VISIBLE;
                Line1 = View.VISIBLE;
            }

            mLinearLayoutList.get(0).setVisibility(Line0);
            mLinearLayoutList.get(1).setVisibility(Line1);
        }
    }

    /**
     * Update layout of Settings category.
     */
    protected void updateLayout() {
        // Line visibility is set first, so the margins below are applied to the lines that will be
        // shown.
        updateIconGroupView();
        int bottom_margin = 0;
        int right_margin = 0;
        int top_margin = 0;
        int left_margin = 0;
        boolean isText = false;
        int buttonSize = 0;

        // Buttons are square unless the screen and sensor are both landscape and the state is
        // full; setButtonBackground and the sizing below use the same rule.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mSensorOrientation != Configuration.ORIENTATION_PORTRAIT) {
                if (mIsHalf) {
                    mButtonListener.setSquare(true);
                } else {
                    mButtonListener.setSquare(false);
                }
            } else {
                mButtonListener.setSquare(true);
            }
        } else {
            mButtonListener.setSquare(true);
        }

        for (int i = 0; i < mLinearLayoutList.size(); i++) {
            LinearLayout line = mLinearLayoutList.get(i);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)line.getLayoutParams();
            // In landscape each line is a column that fills the height, so the category's head and
            // tail margins go on the right and left of the line.
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.height = LayoutParams.MATCH_PARENT;
                if (getId() == R.id.quick_category) {
                    if (mIsHalf) {
                        left_margin = mQuickCategoryTailMarginHalf;
                        right_margin = mQuickCategoryHeadMarginHalf;
                    } else {
                        left_margin = mQuickCategoryTailMarginFullLandscape;
                        right_margin = mQuickCategoryHeadMarginFullLandscape;
                    }
                } else {
                    // The first advanced line gets the line margin on its right only when both
                    // lines show (ADVANCED_FULL), which sets the gap between the two columns;
                    // later lines get no left margin and the head margin on the right.
                    if (i == 0) {
                        left_margin = mAdvancedCategoryTailMarginLandscape;
                        if (mDisplayedCategory == SettingsController.DisplayedCategory.ADVANCED_FULL) {
                            right_margin = mAdvancedCategoryLineMarginLandscape;
                        } else {
                            right_margin = mAdvancedCategoryHeadMarginLandscape;
                        }
                    } else {
                        left_margin = 0;
                        right_margin = mAdvancedCategoryHeadMarginLandscape;
                    }
                }
                lp.leftMargin = left_margin;
                lp.topMargin = mCategorySideMargin;
                lp.rightMargin = right_margin;
                lp.bottomMargin = mCategorySideMargin;

            } else {
                // In portrait each line is a row that fills the width, and the same head and tail
                // values are worked out as in landscape.
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.WRAP_CONTENT;
                if (getId() == R.id.quick_category) {
                    if (mIsHalf) {
                        left_margin = mQuickCategoryTailMarginHalf;
                        right_margin = mQuickCategoryHeadMarginHalf;
                    } else {
                        left_margin = mQuickCategoryTailMarginFullPortrait;
                        right_margin = mQuickCategoryHeadMarginFullPortrait;
                    }
                } else {
                    if (i == 0) {
                        left_margin = mAdvancedCategoryTailMarginPortrait;
                        if (mDisplayedCategory == SettingsController.DisplayedCategory.ADVANCED_FULL) {
                            right_margin = mAdvancedCategoryLineMarginPortrait;
                        } else {
                            right_margin = mAdvancedCategoryHeadMarginPortrait;
                        }
                    } else {
                        left_margin = 0;
                        right_margin = mAdvancedCategoryHeadMarginPortrait;
                    }
                }
                // In portrait the head/tail margins run vertically.
                lp.leftMargin = mCategorySideMargin;
                lp.topMargin = left_margin;
                lp.rightMargin = mCategorySideMargin;
                lp.bottomMargin = right_margin;
            }
            line.setLayoutParams(lp);
        }

        // Each button gets the side margin on both faces across the line: top and bottom in a
        // landscape column, left and right in a portrait row.
        top_margin = bottom_margin = mButtonSideMargin;
        // Text labels and the long width go together: landscape screen, non-portrait sensor and
        // full state; every other case gives square buttons without text.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mSensorOrientation != Configuration.ORIENTATION_PORTRAIT) {
                if (mIsHalf) {
                    isText = false;
                    buttonSize = mButtonSize;
                } else {
                    isText = true;
                    buttonSize = mButtonSizeLong;
                }
            } else {
                isText = false;
                buttonSize = mButtonSize;
            }
        } else {
            isText = false;
            buttonSize = mButtonSize;
        }

        // Every child of a line is cast to SettingsButton, so updateOrientation must have filled
        // the lines only with buttons before this runs.
        for (int i = 0; i < mLinearLayoutList.size(); i++) {
            LinearLayout line = mLinearLayoutList.get(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                SettingsButton button = (SettingsButton)line.getChildAt(j);
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams)button.getLayoutParams();
                lp.width = buttonSize;
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lp.leftMargin = 0;
                    lp.topMargin = top_margin;
                    lp.rightMargin = 0;
                    lp.bottomMargin = bottom_margin;
                } else {
                    lp.leftMargin = top_margin;
                    lp.topMargin = 0;
                    lp.rightMargin = bottom_margin;
                    lp.bottomMargin = 0;
                }
                button.setLayoutParams(lp);
                button.updateLayout(isText);

                // The background is applied after the size change so its pressed or selected look
                // matches the square or rectangular shape just chosen.
                setButtonBackground(button);
            }
        }
        // Layout params were changed in place, so a new layout pass and redraw are requested for
        // the whole category.
        requestLayout();
        invalidate();
    }

    /**
     * Change buttons do go with orientation in the category.
     * @param orientation the orientation of the device.
     */
    public void updateOrientation(int orientation) {
        mOrientation = orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOrientation(LinearLayout.HORIZONTAL);
        } else {
            setOrientation(LinearLayout.VERTICAL);
        }

        // Landscape uses slot order; portrait uses the order built by commit().
        ArrayList<SettingsButton> temp = null;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            temp = mButtonList;
        } else {
            temp = mButtonListPortrait;
        }

        // Before setup/commit have filled the list, the lines are left untouched and no layout
        // update runs.
        if (temp.size() == 0) {
            return;
        }

        for (int i = 0; i < mLinearLayoutList.size(); i++) {
            mLinearLayoutList.get(i).removeAllViews();
        }

        int pos = 0;
        int index = 0;
        // Every line takes exactly this many buttons, read from SettingsController, so the list
        // must hold at least that many per line.
        int size = SettingsController.getNumberOfQuick();
        for (int i = 0; i < mLinearLayoutList.size(); i++) {
            LinearLayout line = mLinearLayoutList.get(i);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                line.setOrientation(LinearLayout.VERTICAL);
            } else {
                line.setOrientation(LinearLayout.HORIZONTAL);
            }

            // In portrait the buttons of a line are added in reverse order.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                pos = index;
            } else {
                if (i == mLinearLayoutList.size() - 1) {
                    pos = temp.size() - 1;
                } else {
                    pos = index + size - 1;
                }
            }

            for (int j = 0; j < size; j++) {
                SettingsButton button = temp.get(pos);
                line.addView(button);
                if (button != null) {
                    // Each re-added button learns the current sensor orientation, so a sensor
                    // change reaches the buttons through this loop.
                    button.setSensorOrientation(mSensorOrientation);
                }
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    pos++;
                } else {
                    pos--;
                }
            }
            index = index + size;
        }
        // Re-adding the views reset nothing about their size or margins, so the full layout pass
        // is always run after the lines are rebuilt.
        updateLayout();
    }

    /**
     * Update the sensor orientation.
     * @param orientation The sensor orientation.
     */
    public void updateSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        // Rebuilds the lines with the current screen orientation so each button receives the new
        // sensor orientation and the sizes are recomputed.
        updateOrientation(mOrientation);
    }

    /**
     * commit for create button list.
     * @param displayed_category The displayed category.
     */
    public void commit(SettingsController.DisplayedCategory displayed_category) {
        // Must follow the setButton/setBlankButton calls for this round: slots below mIndex were
        // filled and stay visible, the rest are hidden and lose their tag.
        mDisplayedCategory = displayed_category;

        for (int i = 0; i < mButtonList.size(); i++) {
            if (i < mIndex) {
                mButtonList.get(i).setVisibility(View.VISIBLE);
            } else {
                mButtonList.get(i).setVisibility(View.GONE);
                mButtonList.get(i).setTag(null);
            }
        }

        mButtonListPortrait.clear();
        // When the resource flag says portrait keeps the landscape order, the portrait list is a
        // plain copy in the else branch; otherwise the leading run of tagged (selectable) slots is
        // copied and the first untagged slot triggers the reordering below.
        if (!getContext().getResources().getBoolean(R.bool.isPortraitCategoryOrderSameAsLandscape)) {
            for (int i = 0; i < mButtonList.size(); i++) {
                SettingsButton button = mButtonList.get(i);
                if (button.getTag() != null) {
                    mButtonListPortrait.add(mSelectableButtons.get(i));
                } else {
                    // First blank slot inside the first line: the line is rebuilt as blanks first,
                    // then the selectable buttons. Example with 4 per line, S0,S1 then B0,B1: the
                    // list becomes B0,B1,S0,S1, which the reversed portrait fill shows as
                    // S1,S0,B1,B0.
                    if (i < SettingsController.getNumberOfQuick()) {
                        int select_count = mButtonListPortrait.size();
                        for (int j = 0; j < select_count; j++) {
                            mButtonListPortrait.remove(0);
                        }
                        int x = 0;
                        for (int j = 0; j < SettingsController.getNumberOfQuick()
                                - select_count; j++) {
                            mButtonListPortrait.add(mBlankButtons.get(x));
                            x++;
                        }
                        int y = 0;
                        for (int j = 0; j < select_count; j++) {
                            mButtonListPortrait.add(mSelectableButtons.get(y));
                            y++;
                        }
                        // j and x advance together, so this adds the blank buttons still unused
                        // after the first loop, from index x to the end of mBlankButtons.
                        for (int j = x; j < mBlankButtons.size(); j++) {
                            mButtonListPortrait.add(mBlankButtons.get(x));
                            x++;
                        }
                    } else {
                        // First blank slot in a later line: the first line of selectable buttons
                        // is kept, anything copied after it is removed, then all blanks follow,
                        // then the selectable buttons from that index on. Example with 4 per line,
                        // S0-S5 then B0,B1: the list becomes S0-S3,B0,B1,S4,S5.
                        int x = SettingsController.getNumberOfQuick();
                        int y = SettingsController.getNumberOfQuick();
                        int size = mButtonListPortrait.size();
                        for (int j = x; j < size; j++) {
                            mButtonListPortrait.remove(x);
                        }
                        for (int j = 0; j < mBlankButtons.size(); j++) {
                            mButtonListPortrait.add(mBlankButtons.get(j));

                        }
                        for (int j = y; j < mSelectableButtons.size(); j++) {
                            mButtonListPortrait.add(mSelectableButtons.get(y));
                            y++;
                        }
                    }
                    // Only the first untagged slot reorders the list; if every slot is tagged, the
                    // loop ends with the selectable buttons in slot order.
                    break;
                }
            }
        } else {
            for (int i = 0; i < mButtonList.size(); i++) {
                mButtonListPortrait.add(mButtonList.get(i));
            }
        }
        // Resets the fill state so the next round of setButton calls starts again at slot 0.
        mIndex = 0;
        mSelectableButtons.clear();
        mBlankButtons.clear();

        updateOrientation(mOrientation);
    }

    /**
     * Get the button by index.
     * @param index The index of the button in the category.
     * @return The button in the category.
     */
    public SettingsButton getButton(int index) {
        SettingsButton button = null;
        // Out-of-range indexes give null; the list read depends on the current screen orientation,
        // so the same index can name a different button in portrait.
        if ((0 <= index) && (index < mButtonList.size())) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                button = mButtonListPortrait.get(index);
            } else {
                button = mButtonList.get(index);
            }
        }
        return button;
    }

    /**
     * Set a button in the category.
     * @param tag Tag.
     * @param iconBackgroundResourceId Icon resource ID.
     * @param textResourceId Text resource ID.
     * @param modificationListener Category modification listener.
     * @param color Text color.
     */
    public void setButton(
            Object tag,
            int iconBackgroundResourceId,
            int textResourceId,
            View.OnTouchListener modificationListener,
            int color
            ) {
        // Fills the next slot in mButtonList order; mIndex must be below the number of buttons, or
        // get() throws.
        SettingsButton button = mButtonList.get(mIndex);
        if (button != null) {
            button.setTag(tag);
            button.setIconResource(iconBackgroundResourceId);
            button.setText(textResourceId);
            button.setTextColor(color);
            // Only real buttons get the shared feedback listener; blank slots get none in
            // setBlankButton.
            button.setListener(mButtonListener);
            button.setCategoryModificationListener(modificationListener);

            // Without a modification listener the icon is hidden but keeps its space.
            if (modificationListener == null) {
                button.setIconVisibility(View.INVISIBLE);
            }
            // Every newly filled slot starts unselected, in the non-square style.
            SettingsController.setButtonSelected(button, false, false);
            mIndex++;
            mSelectableButtons.add(button);
        }
    }

    /**
     * Set a blank button in the category.
     * @param tag Tag.
     * @param modificationListener Category modification listener.
     */
    public void setBlankButton( Object tag,  View.OnTouchListener modificationListener) {
        SettingsButton button = mButtonList.get(mIndex);
        if (button != null) {
            // The slot's tag is always cleared, whatever tag is passed, so commit treats the slot
            // as blank when it builds the portrait order.
            button.setTag(null);
            button.setIconResource(0);
            button.setText(0);
            button.setListener(null);
            button.setCategoryModificationListener(modificationListener);
            SettingsController.setButtonSelected(button, false, false);
            mIndex++;
            mBlankButtons.add(button);
        }
    }

    /**
     * Hide a button of the category.
     * @param index The index of the button in the category.
     */
    public void hideButton(int index) {
        // INVISIBLE keeps the button's space in the line; the index is read from the list for the
        // current orientation.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mButtonListPortrait.get(index).setVisibility(View.INVISIBLE);
        } else {
            mButtonList.get(index).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Change the background resources of the v.
     * @param v a button of the category.
     */
    protected void setButtonBackground(View v) {
        boolean isSquare = false;

        // Same square rule as in updateLayout, so the background shape always matches the button
        // size.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mSensorOrientation != Configuration.ORIENTATION_PORTRAIT) {
                if (mIsHalf) {
                    isSquare = true;
                } else {
                    isSquare = false;
                }
            } else {
                isSquare = true;
            }
        } else {
            isSquare = true;
        }

        int pressed_backgrond_id = 0;
        if (isSquare) {
            pressed_backgrond_id = R.drawable.cam_quick_adv_set_scr_btn_pressed_sq_icn;
        } else {
            pressed_backgrond_id = R.drawable.cam_quick_adv_set_scr_btn_pressed_rect_icn;
        }

        Drawable background = v.getBackground();

        // A button currently showing the pressed drawable for this shape is redrawn as pressed;
        // any other button has its selected state applied again in the current shape.
        if ((background != null) &&
                (background.getConstantState()
                        == getResources().getDrawable(pressed_backgrond_id).getConstantState())) {
            SettingsController.setButtonPressed(v, isSquare);
        } else {
            SettingsController.setButtonSelected(v, v.isSelected(), isSquare);
        }
    }

    /**
     * Clear pressed.
     */
    public void clearPressed() {
        // The half flag is passed so the helper can choose the matching button style when it
        // clears the pressed state.
        VisualFeedbackListener.clearPressed(null, mButtonList, mIsHalf);
    }

    /**
     * Set a view selected.
     * @param v A button in the category.
     */
    public void setSelected(View v) {
        VisualFeedbackListener.setSelected(v, mButtonList, mIsHalf);
    }

    /**
     * Set the button selected.
     * @param index The index of the button in the category.
     */
    public void setSelected(int index) {
        // The index is resolved by getButton, so in portrait it refers to the portrait order, and
        // an out-of-range index passes null.
        View button = getButton(index);
        VisualFeedbackListener.setSelected(button, mButtonList, mIsHalf);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default handling runs first; the return value then comes from the outside listener,
        // and with no listener the event is consumed.
        super.onTouchEvent(event);
        boolean result = false;
        if (mListener != null) {
            result = mListener.onTouch(this, event);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent must be a View, because of the cast; its padding is set to zero whenever the
        // category is attached.
        View v = (View)getParent();
        v.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private static class ButtonListener extends VisualFeedbackListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The base class handles the visual feedback; this override only chooses whether the
            // touched button may become selected.
            super.onTouch(v, event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Object tag = v.getTag();
                    // On press, an Integer tag above both the camera and video settings counts
                    // marks the button as not selectable; smaller or equal values, and non-Integer
                    // tags, leave it selectable or unchanged.
                    if (tag instanceof Integer) {
                        int order = (Integer)tag;
                        if ((order > SettingsController.NUMBER_OF_CAMERA_SETTINGS_ARRAY)
                                && (order > SettingsController.NUMBER_OF_VIDEO_SETTINGS_ARRAY)) {
                            setSelectable(false);
                        } else {
                            setSelectable(true);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed, so touches on a button never reach the category's
            // onTouchEvent.
            return true;
        }
    }
}
