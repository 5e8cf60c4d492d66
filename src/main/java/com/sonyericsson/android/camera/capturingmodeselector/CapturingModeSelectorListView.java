/*
 * Builds a grid of capturing mode buttons from a CapturingModeGroup and reports a tapped mode to a
 * listener after a short delay. setModeGroup and the group's change callbacks drive updateLayout.
 * updateLayout first rebuilds the requested lists, then refreshes each button's enabled, selected
 * and orientation state. Buttons are made for whole pages of numColumns times numRows slots,
 * grouped by row into inner LinearLayouts, and those rows are stacked by one top LinearLayout. The
 * sensor orientation is the state the grid depends on: in portrait the row and column counts are
 * swapped and both layout directions flip.
 */
package com.sonyericsson.android.camera.capturingmodeselector;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.capturingmodeselector.util.CommonUtility;

import java.util.ArrayList;

/**
 * The list view of capturing mode.
 */
public class CapturingModeSelectorListView extends RelativeLayout implements
        CapturingModeGroup.OnModeGroupDataChangeListner, View.OnClickListener {

    private static final String TAG = "CapturingModeSelectorListView";

    /**
     * Bit flags for updateLayout: 0x0001 rebuilds the button views and 0x0002 rebuilds the row
     * layouts and the top layout. NON only refreshes button state, and ALL is -1, so every bit is
     * set and both rebuilds run.
     */
    private static final int FLAG_LISTREMAKE_NON = 0x0000;
    private static final int FLAG_LISTREMAKE_VIEWLISTS = 0x0001;
    private static final int FLAG_LISTREMAKE_LAYOUTLISTS = 0x0002;
    private static final int FLAG_LISTREMAKE_ALL = -1;

    /**
     * Attribute names are read from the layout XML with no namespace; each may hold an integer
     * literal or an integer resource reference.
     */
    private static final String ATTRS_NUM_COLUMNS = "numColumns";

    private static final String ATTRS_NUM_ROWS = "numRows";

    interface OnModeSelectListener {

        void onModeSelect(CapturingModeSelectorListView list, CapturingModeAttributes attr);
    }

    /**
     * Fixed ids for the first six slots; later slots get no id from this table.
     */
    private final int[] VIEW_ID_LIST = {
        R.id.capturing_mode_selector_dilaog_modeview_1,
        R.id.capturing_mode_selector_dilaog_modeview_2,
        R.id.capturing_mode_selector_dilaog_modeview_3,
        R.id.capturing_mode_selector_dilaog_modeview_4,
        R.id.capturing_mode_selector_dilaog_modeview_5,
        R.id.capturing_mode_selector_dilaog_modeview_6,
    };

    private OnModeSelectListener mListner;
    private CapturingModeGroup mModeGroup;
    private ArrayList<LinearLayout> mLinearLayoutList = new ArrayList<LinearLayout>();
    private ArrayList<CapturingModeView> mCapturingModeViewList = new ArrayList<CapturingModeView>();
    private LinearLayout mTopLayout;

    /**
     * When true, the group is asked to count and index only the modes that are not unable;
     * initValue replaces this default with a boolean resource.
     */
    private boolean mNotShowUnableMode = true;

    /**
     * Grid size as declared in the XML for the non-portrait arrangement; a zero or missing
     * attribute leaves the default of 1.
     */
    private int mNumColumns = 1;
    private int mNumRows = 1;

    /**
     * Compared with Configuration.ORIENTATION_PORTRAIT; any other value, including the initial 0,
     * gives the non-portrait arrangement.
     */
    private int mSensorOrientation = 0;

    /**
     * Construct from xml.
     * @param context Context
     * @param attrs attributes.
     */
    public CapturingModeSelectorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttribute(attrs);

        init();
    }

    private void readAttribute(AttributeSet attrs) {
        int val = 0;
        val = getAttributeValue(attrs, ATTRS_NUM_COLUMNS, 0);
        if (val != 0) {
            mNumColumns = val;
        }
        val = getAttributeValue(attrs, ATTRS_NUM_ROWS, 0);
        if (val != 0) {
            mNumRows = val;
        }
    }

    private int getAttributeValue(AttributeSet attrs, String attr, int defValue) {
        int result = defValue;
        // If the plain integer read returns the default, for example when the attribute is absent
        // or written as a reference, the attribute is read as a resource id, and a non-zero id
        // supplies its integer resource.
        result = attrs.getAttributeIntValue(null, attr, defValue);
        if (result == defValue) {
            int id = attrs.getAttributeResourceValue(null, attr, 0);
            if (id != 0) {
                result = getContext().getResources().getInteger(id);
            }
        }
        return result;
    }

    private void init() {
        initValue();
    }

    private void initValue() {
        mNotShowUnableMode = getContext().getResources().getBoolean(
                R.bool.capturing_mode_selector_dialog_list_notshowunablemode);
    }

    /**
     * Set the listener when the item selected changed.
     * @param listner The listener instance.
     */
    public void setItemSelectListener(OnModeSelectListener listner) {
        mListner = listner;
    }

    /**
     * Set the group.
     * @param group mode group
     */
    public void setModeGroup(final CapturingModeGroup group) {
        mModeGroup = group;
        // Registering means later group changes call back into onModeGroupDataChanged or
        // onModeGroupDataUpdated; a null group still rebuilds, giving zero modes and so no
        // buttons.
        if (mModeGroup != null) {
            mModeGroup.setDataChangeListener(this);
        }
        updateLayout(FLAG_LISTREMAKE_ALL);
    }

    /**
     * Mode disabled setting.
     * @param valid hide unable modes or not.
     */
    public void setUnableModeValid(boolean valid) {
        mNotShowUnableMode = valid;
        // Toggling the filter changes the mode count and which mode sits at each position, so a
        // full rebuild is needed, not just a state refresh.
        onModeGroupDataChanged();
    }

    /**
     * Update the list layout.
     * @param listRemake the flag
     */
    public void updateLayout(int listRemake) {
        // Lists are rebuilt before updateViews so that state is applied to the current views.
        createLayouts(listRemake);
        updateViews();
    }

    private void createLayouts(int remakeFlag) {
        if ((remakeFlag & FLAG_LISTREMAKE_VIEWLISTS) == FLAG_LISTREMAKE_VIEWLISTS) {
            createViewList();
        }
        if ((remakeFlag & FLAG_LISTREMAKE_LAYOUTLISTS) == FLAG_LISTREMAKE_LAYOUTLISTS) {
            // The row layouts must exist before the top layout is made, because the new top layout
            // is filled from mLinearLayoutList right after it is created.
            createLinearLayoutList();
            createTopLayout();
            if (mTopLayout != null) {
                mTopLayout.removeAllViews();
                for (int i = 0; i < mLinearLayoutList.size(); i++) {
                    LinearLayout linear = mLinearLayoutList.get(i);
                    mTopLayout.addView(linear);
                }
            }
        }
    }

    private void createViewList() {
        int modeCount = getModeCount();
        // Always builds whole pages: with 3 columns, 2 rows and 7 modes, getTotalPageNum gives
        // (7-1)/6+1 = 2 and twelve views are created, while zero modes give none.
        int maxview = getMaxViewCount(modeCount);
        mCapturingModeViewList.clear();
        for (int i = 0; i < maxview; i++) {
            CapturingModeView view = createModeView(i);
            if (view != null) {
                view.setOnClickListener(this);
            }
            mCapturingModeViewList.add(i, view);
        }
    }

    private void createTopLayout() {
        // Detaching the previous top layout keeps only one attached to this view after each layout
        // rebuild.
        if (mTopLayout != null) {
            removeView(mTopLayout);
        }
        mTopLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params
            = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTopLayout.setLayoutParams(params);
        mTopLayout.setDirectionality(0);
        // Non-portrait stacks the row layouts from top to bottom; portrait places them side by
        // side from the left.
        if (isPortrait() == false) {
            mTopLayout.setOrientation(LinearLayout.VERTICAL);
            mTopLayout.setGravity(Gravity.TOP);
        } else {
            mTopLayout.setOrientation(LinearLayout.HORIZONTAL);
            mTopLayout.setGravity(Gravity.LEFT);
        }
        addView(mTopLayout);
    }

    private void createLinearLayoutList() {
        mLinearLayoutList.clear();
        int viewCount = getViewCount();
        for (int i = 0; i < viewCount; i++) {
            View view = getView(i);
            if (view != null) {
                int row = getRowIndex(i);
                int column = getColumnIndex(i);
                // Only the first page is attached: the first view whose row reaches the current
                // row count ends the loop, and the rest stay in the list unattached. With 3
                // current columns and 2 current rows, position 6 gives row 2 and stops.
                if (row >= getCurrentNumRows()) {
                    break;
                }
                LinearLayout linear;
                // Positions arrive in order, so a row is either the last one added or the next new
                // one.
                if (row < mLinearLayoutList.size()) {
                    linear = mLinearLayoutList.get(row);
                } else {
                    linear = createNewLinearLayout();
                    mLinearLayoutList.add(linear);
                }
                // A view can have only one parent, so it is detached from its old row before being
                // added again; addView would otherwise throw.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                // Portrait without mirroring, and non-portrait with mirroring, insert each view at
                // index 0, which reverses the slot order within the row. The other two cases use
                // the column index, which here equals the row's child count, so the view is
                // appended.
                int pos = column;
                boolean isMirroringRequired = CommonUtility.isMirroringRequired(getContext());
                if (isPortrait()) {
                    if (isMirroringRequired == false) {
                        pos = 0;
                    }
                } else {
                    if (isMirroringRequired) {
                        pos = 0;
                    }
                }
                linear.addView(view, pos);
            }
        }
    }

    private LinearLayout createNewLinearLayout() {
        LinearLayout linear = new LinearLayout(getContext());
        LinearLayout.LayoutParams params
            = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linear.setLayoutParams(params);
        linear.setDirectionality(0);

        // Inner layouts run across the top layout's direction: horizontal rows in non-portrait,
        // and bottom-aligned vertical columns in portrait.
        if (isPortrait() == false) {
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.setGravity(Gravity.LEFT);
        } else {
            linear.setOrientation(LinearLayout.VERTICAL);
            linear.setGravity(Gravity.BOTTOM);
        }
        return linear;
    }

    private CapturingModeView getView(int position) {
        CapturingModeView view = null;
        if (position >= 0 && position < mCapturingModeViewList.size()) {
            view = mCapturingModeViewList.get(position);
        }
        return view;
    }

    private int getViewCount() {
        return mCapturingModeViewList.size();
    }

    /**
     * Position 4 with 3 current columns gives column 4 % 3 = 1 and, in getRowIndex, row 4 / 3 = 1;
     * a zero column count maps every position to 0.
     */
    private int getColumnIndex(int position) {
        int result = 0;
        int numColumns = getCurrentNumColumns();
        if (numColumns != 0) {
            result = position % numColumns;
        }
        return result;
    }

    private int getRowIndex(int position) {
        int result = 0;
        int numColumns = getCurrentNumColumns();
        if (numColumns != 0) {
            result = position / numColumns;
        }
        return result;
    }

    /**
     * Get the number of modes.
     * @return the number of modes.
     */
    public int getModeCount() {
        int result = 0;
        if (mModeGroup != null) {
            result = mModeGroup.getCount(mNotShowUnableMode);
        }
        return result;
    }

    private int getViewId(int position) {
        int result = -1;
        if (position >= 0 && position < VIEW_ID_LIST.length) {
            result = VIEW_ID_LIST[position];
        }
        return result;
    }

    private CapturingModeView createModeView(int position) {
        CapturingModeView view = new CapturingModeView(getContext());
        int id = getViewId(position);
        if (id != -1) {
            view.setId(id);
        }
        if (mModeGroup != null) {
            CapturingModeAttributes modeAttr = mModeGroup.getModeAttributes(position, mNotShowUnableMode);
            if (modeAttr != null) {
                view.setModeAttributes(modeAttr);
            }
        }
        return view;
    }

    private int getMaxViewCount(final int modeCount) {
        int pageNum = getTotalPageNum(modeCount);
        return pageNum * getOnePageModeNum();
    }

    private int getCurrentNumColumns() {
        return getNumColumns(mSensorOrientation);
    }

    private int getNumColumns() {
        return mNumColumns;
    }

    /**
     * Portrait swaps the XML grid. With numColumns 3 and numRows 2, portrait puts 2 views in each
     * of 3 inner layouts, while non-portrait puts 3 views in each of 2 rows.
     */
    private int getNumColumns(int orientation) {
        int result = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            result = getNumRows();
        } else {
            result = getNumColumns();
        }
        return result;
    }

    private int getCurrentNumRows() {
        return getNumRows(mSensorOrientation);
    }

    private int getNumRows() {
        return mNumRows;
    }

    private int getNumRows(int orientation) {
        int result = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            result = getNumColumns();
        } else {
            result = getNumRows();
        }
        return result;
    }

    private int getTotalPageNum(final int count) {
        int onePageModeNum = getOnePageModeNum();
        int result = 0;
        if (count > 0) {
            // Ceiling division for positive counts: 6 modes at 6 per page give 5/6+1 = 1 page, and
            // 7 give 2.
            result = (count - 1) / onePageModeNum + 1;
        }
        return result;
    }

    private int getOnePageModeNum() {
        // Uses the unswapped XML values, since a page holds the same number of slots in either
        // orientation.
        return mNumColumns * mNumRows;
    }

    private void updateViews() {
        if (mModeGroup != null) {
            // Runs after every rebuild to mark the group's current mode as selected.
            CapturingModeAttributes currentModeAttr = mModeGroup.getCurrentModeAttributes();
            updateViews(currentModeAttr.getModeId());
        }
    }

    private void updateViews(CapturingModeSelectorController.CapturingModeId modeId) {
        int num = getViewCount();
        // The group's visible flag decides, mode by mode, whether each button is enabled.
        int type = getCurrentVisibleFlag();
        for (int i = 0; i < num; i++) {
            CapturingModeView view = getView(i);
            if (view != null) {
                boolean enable = false;
                boolean select = false;
                CapturingModeAttributes modeAttr = view.getModeAttributes();
                // Slots with no attributes end up disabled and unselected.
                if (modeAttr != null) {
                    enable = modeAttr.isEnable(type);
                    if (modeAttr.getModeId() == modeId) {
                        select = true;
                    }
                }
                view.setEnabled(enable);
                view.setSelected(select);
                // The orientation is passed to every view in the list, including views past the
                // first page.
                view.setSensorOrientation(mSensorOrientation);
            }
        }
    }

    private int getCurrentVisibleFlag() {
        int result = 0;
        if (mModeGroup != null) {
            result = mModeGroup.getCurrentVisibleFlag();
        }
        return result;
    }

    /**
     * Get the capturing mode attribute.
     * @param position position
     * @return capturing mode attribute
     */
    public CapturingModeAttributes getModeAttributes(int position) {
        CapturingModeAttributes modeAttr = null;
        if (mModeGroup != null) {
            // Passes the same filter flag as createModeView, so a position here matches the button
            // in that slot.
            modeAttr = mModeGroup.getModeAttributes(position, mNotShowUnableMode);
        }
        return modeAttr;
    }

    /**
     * Set sensor orientation.
     * @param orientation sensor orientation.
     */
    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        // Only the layouts need rebuilding: the existing buttons are reused and re-parented into
        // layouts built for the new orientation.
        updateLayout(FLAG_LISTREMAKE_LAYOUTLISTS);
    }

    private boolean isPortrait() {
        boolean result = false;
        if (mSensorOrientation == Configuration.ORIENTATION_PORTRAIT) {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        CapturingModeAttributes modeAttr = null;
        CapturingModeSelectorController.CapturingModeId modeId = null;
        if (v != null) {
            // The clicked mode is highlighted at once through updateViews. A click from any other
            // view passes a null id, which leaves every button unselected and sends the listener a
            // null attribute.
            if (v instanceof CapturingModeView) {
                modeAttr = ((CapturingModeView) v).getModeAttributes();
                modeId = modeAttr.getModeId();
            }
        }
        updateViews(modeId);

        onModeSelected(this, modeAttr);
    }

    private void onModeSelected(CapturingModeSelectorListView list, CapturingModeAttributes attr) {
        // The listener is read when the runnable runs, 220 ms later on the view's message queue,
        // so a listener cleared in the meantime gets no call; by then the highlight is already
        // shown.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListner != null) {
                    mListner.onModeSelect(list, attr);
                }
            }
        }, 220L);
    }

    @Override
    public void onModeGroupDataChanged() {
        // The group's contents changed, so both the views and the layouts are rebuilt.
        updateLayout(FLAG_LISTREMAKE_ALL);
    }

    @Override
    public void onModeGroupDataUpdated() {
        // Flag 0 skips both rebuilds and only refreshes the enabled and selected state.
        updateLayout(FLAG_LISTREMAKE_NON);
    }
}
