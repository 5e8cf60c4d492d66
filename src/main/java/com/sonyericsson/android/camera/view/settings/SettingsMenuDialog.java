/*
 * Builds and runs a settings menu: horizontally scrolled pages ("panels") of setting items for the
 * current capturing mode, moved one page at a time by drags and flings. Call order is
 * onFinishInflate, then init, then show, which rebuilds the pages for the stored orientation.
 * Scroll-view touches go to an outside listener and then to the gesture detector. onScroll records
 * a drag direction in mSlideDirection, and the ACTION_UP handler or onFling turns it into a page
 * change through pageScroll, which keeps mCurrentPage, the scroll offset and the indicator dots in
 * step. A tap on an item posts OpenSettingsDialogTask, which opens a settings dialog, hides this
 * menu and registers for the dialog's close and cancel callbacks.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.ParameterManager;
import com.sonyericsson.android.camera.configuration.parameters.CapturingMode;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The panel for setting menu.<br>
 * The setting items of the current capturing mode are laid out on panels
 * which are scrolled horizontally page by page.
 */
public class SettingsMenuDialog extends FrameLayout implements GestureDetector.OnGestureListener,
OnSettingsDialogStateListener {
    @SuppressWarnings("unused")
    private static final String TAG = "SettingsMenuDialog";

    /**
     * Fling speed in pixels per second that turns a page when no drag direction was set; a
     * horizontal fling at -300 or slower than that does not turn the page.
     */
    private static final float THRESHOLD_OF_FLING_VELOCITY = 300;

    /**
     * Fraction of the panel width the finger must travel before a drag picks a direction; with a
     * 600 px panel, the finger must move more than 300 px.
     */
    private static final float THRESHOLD_OF_PANEL_SCROLL_DISTANCE = 0.5f;

    /**
     * Candidate keys for SCENE_RECOGNITION, in display order. getParameterKeyToDisplay and
     * SettingsUtil.isDisplayedParameter filter them before they are placed on panels.
     */
    private static final ParameterKey[] FULLAUTO_SETTINGS = {
            ParameterKey.RESOLUTION,
            ParameterKey.FLASH,
            ParameterKey.PHOTO_LIGHT,
            ParameterKey.SELF_TIMER,
            ParameterKey.SMILE_CAPTURE,
            ParameterKey.GEO_TAG,
            ParameterKey.TOUCH_CAPTURE,
            ParameterKey.SHUTTER_SOUND,
            ParameterKey.FAST_CAPTURE,
            ParameterKey.DESTINATION_TO_SAVE
    };

    /**
     * Candidate keys for FRONT_PHOTO, filtered the same way as the other arrays.
     */
    private static final ParameterKey[] FRONT_SETTINGS = {
        ParameterKey.RESOLUTION,
        ParameterKey.SELF_TIMER,
        ParameterKey.SMILE_CAPTURE,
        ParameterKey.STABILIZER,
        ParameterKey.GEO_TAG,
        ParameterKey.TOUCH_CAPTURE,
        ParameterKey.SHUTTER_SOUND,
        ParameterKey.DESTINATION_TO_SAVE
    };

    /**
     * Candidate keys for NORMAL; also used for any mode without its own case in
     * getCurrentModeSettings.
     */
    private static final ParameterKey[] NORMAL_SETTINGS = {
            ParameterKey.SCENE,
            ParameterKey.RESOLUTION,
            ParameterKey.FLASH,
            ParameterKey.PHOTO_LIGHT,
            ParameterKey.SELF_TIMER,
            ParameterKey.SMILE_CAPTURE,
            ParameterKey.FOCUS_MODE,
            ParameterKey.EV,
            ParameterKey.ISO,
            ParameterKey.WHITE_BALANCE,
            ParameterKey.METERING,
            ParameterKey.STABILIZER,
            ParameterKey.GEO_TAG,
            ParameterKey.TOUCH_CAPTURE,
            ParameterKey.SHUTTER_SOUND,
            ParameterKey.FAST_CAPTURE,
            ParameterKey.DESTINATION_TO_SAVE
    };

    /**
     * Candidate keys for VIDEO.
     */
    private static final ParameterKey[] VIDEO_SETTINGS = {
            ParameterKey.SCENE,
            ParameterKey.VIDEO_SIZE,
            ParameterKey.PHOTO_LIGHT,
            ParameterKey.SELF_TIMER,
            ParameterKey.FOCUS_MODE,
            ParameterKey.EV,
            ParameterKey.WHITE_BALANCE,
            ParameterKey.METERING,
            ParameterKey.STABILIZER,
            ParameterKey.MICROPHONE,
            ParameterKey.TOUCH_CAPTURE,
            ParameterKey.SHUTTER_SOUND,
            ParameterKey.DESTINATION_TO_SAVE
    };

    /**
     * Candidate keys for FRONT_VIDEO.
     */
    private static final ParameterKey[] FRONTVIDEO_SETTINGS = {
        ParameterKey.VIDEO_SIZE,
        ParameterKey.SELF_TIMER,
        ParameterKey.MICROPHONE,
        ParameterKey.TOUCH_CAPTURE,
        ParameterKey.SHUTTER_SOUND,
        ParameterKey.DESTINATION_TO_SAVE
    };

    /**
     * Image levels given to the indicator drawable; ON (1) marks the dot whose index equals
     * mCurrentPage.
     */
    private enum IndicatorStatus {
        OFF(0),
        ON(1);

        final int mStatus;

        IndicatorStatus(int status) {
            mStatus = status;
        }

        int getIntValue() {
            return mStatus;
        }
    }

    /**
     * Chooses which callback notifyStateListener invokes.
     */
    private enum DialogState {
        OPEN,
        CLOSE
    }

    /**
     * LEFT_SCROLL moves to the next page (mCurrentPage + 1) and RIGHT_SCROLL to the previous one;
     * NO_SCROLL keeps the page and only re-snaps the scroll offset.
     */
    enum SlideDirection {
        NO_SCROLL,
        LEFT_SCROLL,
        RIGHT_SCROLL,
    }

    /**
     * Set in init and cleared in release; OpenSettingsDialogTask checks it for null because the
     * task can run after release.
     */
    private SettingsDialogManagerInterface mSettingsDialogManager = null;

    private ParameterManager mParameterManager;

    private GestureDetector mGestureDetector;

    private LayoutInflater mInflater;

    /**
     * Read from the first panel in setPanelSize after a layout change; used for the drag threshold
     * and the page offset.
     */
    private int mPanelWidth;

    private int mPanelHeight;

    /**
     * Item under the finger at ACTION_DOWN, kept only if it sits on the current page. It is
     * cleared on ACTION_UP, in the dialog task and in release.
     */
    private SettingsPanelItem mDownItem = null;

    private HorizontalScrollView mHorizontalScrollView;

    private OnSettingsMenuDialogStateListener mStateListener;

    /**
     * Outside listener that sees every scroll-view touch event before gesture detection.
     */
    private OnTouchListener mListener;

    /**
     * Zero-based page index, clamped to 0..mPanelNum-1 by setPage(SlideDirection); multiplied by
     * the panel-plus-gap width to get the scroll offset.
     */
    private int mCurrentPage = 0;

    /**
     * Number of panels added since the last resetPanel. Because addPanel increments it before
     * items are set up, it also serves as the 1-based panel number stored in each item.
     */
    private int mPanelNum = 0;

    /**
     * Set during a drag by onScroll and used at ACTION_UP or in onFling; reset to NO_SCROLL after
     * each ACTION_UP so the next gesture starts without a direction.
     */
    private SlideDirection mSlideDirection = SlideDirection.NO_SCROLL;

    private OnTouchListener mHorizontalOnTachListener = new ScrollViewOnTouchListener();

    private OnTouchListener mPanelItemOnTouchListener = new PanelItemOnTouchListener();

    private CapturingMode mSelectedCapturingMode;

    /**
     * Built on the first portrait draw and reused afterwards, so its rotation centre comes from
     * the view size at that time.
     */
    private Matrix mRotateMatrix;

    /**
     * Selects the layouts, dimensions, drag axis and the portrait drawing and touch rotation.
     */
    private int mSensorOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Page saved when an item is tapped, so onSettingsDialogCancel can reopen the menu on that
     * page.
     */
    private int mLastPage = 0;

    /**
     * Filtered key lists per capturing mode, built on the first request for a mode and reused on
     * later calls.
     */
    private Map<CapturingMode, List<ParameterKey>> mDisplayingParameterKeyMap;

    /**
     * Passes the touch events of the scroll view to the listener and the gesture detector.<br>
     * Scrolls to a page on touch up if the gesture detector did not consume the event.
     */
    class ScrollViewOnTouchListener implements OnTouchListener {

        /**
         * Returns the gesture detector's result, except on ACTION_UP when the detector did not
         * consume the event (no fling turned the page and no tap opened a dialog). In that case
         * the recorded drag direction snaps the view to a page boundary, so a short drag falls
         * back to the current page.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            notifyOnTouch(v, event);

            boolean result = mGestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mDownItem = null;
                if (!result) {
                    pageScroll(mSlideDirection, true);
                    result = true;
                }
                mSlideDirection = SlideDirection.NO_SCROLL;
            }
            return result;
        }

    }

    /**
     * Remembers the touched panel item if it is on the current page.
     */
    class PanelItemOnTouchListener implements OnTouchListener {

        /**
         * Returns false so the item's own handling of the event goes on; only the down position is
         * recorded here.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v instanceof SettingsPanelItem) {
                    mDownItem = (SettingsPanelItem) v;
                    if (!isCurrentPageItem()) {
                        mDownItem = null;
                    }
                }
            }
            return false;
        }

        /**
         * Panels are numbered 1..N in build order. Without mirroring, panel n is page n-1. With
         * shouldMirror(), pages run in reverse, so panel n is page N-n; for example, with N = 3,
         * panel 1 is page 2.
         */
        private boolean isCurrentPageItem() {
            boolean isCurrent = true;
            if (shouldMirror()) {
                if (mPanelNum - mDownItem.getPanelNumber() != mCurrentPage) {
                    isCurrent = false;
                }
            } else {
                if (mDownItem.getPanelNumber() - 1 != mCurrentPage) {
                    isCurrent = false;
                }
            }
            return isCurrent;
        }

    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public SettingsMenuDialog(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    /**
     * The context must be a CameraActivity, or the cast fails. The gesture detector reports to
     * this view through the OnGestureListener methods below.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mParameterManager = ((CameraActivity) (getContext())).getParameterManager();
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGestureDetector = new GestureDetector(getContext().getApplicationContext(), this);

    }

    /**
     * Drops the manager, both listeners and the pressed item, and removes every child view of this
     * layout.
     */
    public void release() {
        mSettingsDialogManager = null;
        mListener = null;
        mStateListener = null;
        mDownItem = null;
        removeAllViews();
    }

    /**
     * Initialize the dialog with the dialog manager and the current capturing mode.
     *
     * @param daialogInterface
     */
    public void init(SettingsDialogManagerInterface daialogInterface) {
        mSettingsDialogManager = daialogInterface;
        mSelectedCapturingMode = (CapturingMode) mParameterManager
                .get(ParameterKey.CAPTURING_MODE);
        initializeHorizontalScrollView();
    }

    /**
     * Icon of the pressed item, or null when no current-page item is held.
     */
    public View getDownImageView() {
        return mDownItem != null ? mDownItem.getIcon() : null;
    }

    /**
     * Set View.OnTouchListener for SettingsMenuDialog.
     *
     * @param listener
     *            View.OnTouchListener
     */
    public void setTouchEventListenerr(OnTouchListener listener) {
        mListener = listener;
    }

    /**
     * Set the interface for the events to show SettingsMenuDialog is opened or
     * closed.
     *
     * @param listener
     *            OnSettingsMenuDialogStateListener
     */
    public void setOnSettingsMenuDialogStateListenerr(OnSettingsMenuDialogStateListener listener) {
        mStateListener = listener;
    }

    /**
     * Returning false leaves the down event unconsumed, so the scroll view's own touch handling
     * still receives it and scrolls with the finger.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * A direction already set by a long enough drag wins, whatever the speed. Otherwise a negative
     * velocityX (finger moving left) beyond the threshold goes to the next page, and a positive
     * one goes to the previous page. A slow fling returns false, so the ACTION_UP handler re-snaps
     * with NO_SCROLL.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean consumed = true;
        resetDownViewBackground();
        if (mSlideDirection == SlideDirection.NO_SCROLL) {
            if (velocityX < -THRESHOLD_OF_FLING_VELOCITY) {
                pageScroll(SlideDirection.LEFT_SCROLL, true);
            } else if (velocityX > THRESHOLD_OF_FLING_VELOCITY) {
                pageScroll(SlideDirection.RIGHT_SCROLL, true);
            } else {
                consumed = false;
            }
        } else {
            pageScroll(mSlideDirection, true);
        }
        return consumed;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        resetDownViewBackground();
    }

    /**
     * The distance is measured from the first down event, not from the previous step. With a 600
     * px landscape panel, a finger 350 px left of its start gives a range of 350, which is more
     * than 300, so the direction is LEFT_SCROLL (next page); moving back within 300 px resets it
     * to NO_SCROLL. Returns false so the scroll view keeps following the finger.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        resetDownViewBackground();
        int range = getScrollRange(e1, e2);
        if (range < -(mPanelWidth * THRESHOLD_OF_PANEL_SCROLL_DISTANCE)) {
            mSlideDirection = SlideDirection.RIGHT_SCROLL;
        } else if (range > mPanelWidth * THRESHOLD_OF_PANEL_SCROLL_DISTANCE) {
            mSlideDirection = SlideDirection.LEFT_SCROLL;
        } else {
            mSlideDirection = SlideDirection.NO_SCROLL;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (mDownItem != null) {
            mDownItem.pressed();
        }
    }

    /**
     * Only selectable keys open a dialog. The page is saved for a later cancel, and the open is
     * posted so it runs after the current touch event has finished dispatching.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean consumed = false;
        if (mDownItem != null) {
            resetDownViewBackground();
            if (ParameterManager.isSelectable(mDownItem.getParameterKey())) {
                mLastPage = mCurrentPage;
                mDownItem.pressed();
                post(new OpenSettingsDialogTask(mDownItem.getParameterKey()));
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Forget the touched panel item.
     */
    public void releaseDownView() {
        mDownItem = null;
    }

    /**
     * Show the panel
     * @param orientation
     */
    public void show(int orientation) {
        mSensorOrientation = orientation;
        setUpPanel();
        setVisibility(View.VISIBLE);
        notifyStateListener(DialogState.OPEN);
        forceChangePageByMirrorStatus();
    }

    /**
     * With mirroring, panel 1 is page mPanelNum-1 (see isCurrentPageItem), so this puts the first
     * panel on screen without animation.
     */
    private void forceChangePageByMirrorStatus() {
        if (shouldMirror()) {
            setPage(mPanelNum - 1);
            pageScroll(mSlideDirection, false);
        }
    }

    /**
     * Close the panel
     */
    public void close() {
        mSettingsDialogManager.unRegisterListener(this);
        setVisibility(View.INVISIBLE);
        setPage(0);
        mSlideDirection = SlideDirection.NO_SCROLL;
        pageScroll(mSlideDirection, false);

        notifyStateListener(DialogState.CLOSE);
    }

    public boolean isOpen() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Close and release the dialog.
     */
    public void onPause() {
        close();
        release();
    }

    /**
     * Set the current sensor orientation
     * @param orientation
     */
    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        if (isOpen()) {
            setUpPanel();
        }
    }

    /**
     * Check whether menu needs to be updated or not.
     *
     * @return true if menu needs to be updated.
     *         it will be updated only if capture mode changes.
     */
    public boolean isUpdateListNeed() {
        CapturingMode currentCaptureMode = (CapturingMode) mParameterManager
                .get(ParameterKey.CAPTURING_MODE);
        return mSelectedCapturingMode != currentCaptureMode;
    }

    /**
     * Nothing to do here; the menu was already hidden by OpenSettingsDialogTask.
     */
    @Override
    public void onSettingsDialogOpen(boolean fromShortcut, ParameterKey parameter) {
    }

    @Override
    public void onSettingsDialogClose() {
        close();
    }

    @Override
    public void onSettingsDialogCancel() {
        mSettingsDialogManager.unRegisterListener(this);
        show(mSensorOrientation);
        setPage(mLastPage);
        pageScroll(SlideDirection.NO_SCROLL, false);
    }

    /**
     * Called by the layout manager when it wants to assign sizes and positions to all of its child
     * views.
     *
     * @param changed
     *            Indicates whether the layout within the group might have changed
     * @param l
     *            The left position of this view relative to its parent.
     * @param t
     *            The top position of this view relative to its parent.
     * @param r
     *            The right position of this view relative to its parent.
     * @param b
     *            The bottom position of this view relative to its parent.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Panel sizes are known only after layout, so they are re-read whenever the bounds change,
        // and the scroll offset is re-snapped with the new width.
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            setPanelSize();
            pageScroll(SlideDirection.NO_SCROLL, false);
            forceChangePageByMirrorStatus();
        }
    }

    /**
     * Routes the scroll view's touches through ScrollViewOnTouchListener.
     */
    private void initializeHorizontalScrollView() {
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_main);
        mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
        mHorizontalScrollView.setOnTouchListener(mHorizontalOnTachListener);
    }

    private void setPanelSize() {
        ViewGroup layout = ((ViewGroup) findViewById(R.id.hsv_child_llayout));
        // The width and height come from the first panel, which follows the leading edge space,
        // so this needs at least one panel to be present.
        mPanelWidth = layout.getChildAt(1).getWidth();
        mPanelHeight = layout.getChildAt(1).getHeight();
    }

    private void notifyOnTouch(View v, MotionEvent event) {
        if (mListener != null) {
            mListener.onTouch(v, event);
        }
    }

    /**
     * Keys that pass SettingsUtil.isDisplayedParameter are packed in order onto panels, each
     * holding as many items as the inflated layout has children. For example, with 6 slots and 8
     * keys, panel 1 gets 6 items and panel 2 gets the first 2, leaving its other slots as
     * inflated. A trailing edge space, the fading edge and the indicators are added last.
     */
    private void setUpPanel() {
        updateLayoutParams();
        resetPanel();

        List<ParameterKey> currentSettings = getParameterKeyToDisplay(mSelectedCapturingMode);
        ViewGroup panel = null;
        int count = 0;
        for (ParameterKey key : currentSettings) {
            if (SettingsUtil.isDisplayedParameter(key)) {
                // Start a new panel when the current one is full.
                if (panel == null || panel.getChildCount() == count) {
                    panel = addPanel();
                    count = 0;
                }
                setupPanelItem((SettingsPanelItem) panel.getChildAt(count++), key);
            }
        }
        addEdgeSpace();
        setFadingEdgeLength();
        addIndicators();
    }

    /**
     * Runs after addPanel has incremented mPanelNum, so the item gets the 1-based number of the
     * panel it sits on.
     */
    private void setupPanelItem(SettingsPanelItem item, ParameterKey key) {
        item.updateItem(getParameterValue(key));
        item.setPanelNumber(mPanelNum);
        item.setOnTouchListener(mPanelItemOnTouchListener);
    }

    private void setFadingEdgeLength() {
        mHorizontalScrollView.setFadingEdgeLength(getEdgeSpaceWidth());
    }

    /**
     * Leading or trailing margin as wide as getEdgeSpaceWidth, so the first or last panel can sit
     * centred. ACTION_DOWN on it closes the menu and returns false.
     */
    private void addEdgeSpace() {
        LinearLayout space = addSpace(new LinearLayout.LayoutParams(getEdgeSpaceWidth(), getDisplayHeight()));
        space.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    close();
                }
                return false;
            }
        });
    }

    private LinearLayout addSpace(LinearLayout.LayoutParams layoutParams) {
        ViewGroup parentView = (ViewGroup) findViewById(R.id.hsv_child_llayout);
        LinearLayout space = new LinearLayout(getContext());
        space.setLayoutParams(layoutParams);
        parentView.addView(space);
        return space;
    }

    /**
     * Half of what the display width leaves beside one panel; with a 1280 px display and a 900 px
     * panel this is (1280 - 900) / 2 = 190.
     */
    private int getEdgeSpaceWidth() {
        int panelWidth = mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                getPixel(R.dimen.settings_menu_dialog_panel_width) :
                    getPixel(R.dimen.settings_menu_dialog_panel_port_width);
        return (getDisplayWidth() - panelWidth) / 2;
    }

    private ParameterValue getParameterValue(ParameterKey key) {
        return (key == null) ? null : mParameterManager.get(key);
    }

    /**
     * Adds one dot per panel; the level drawable is set only when there is more than one panel, so
     * a single panel gets an empty ImageView.
     */
    private void addIndicators() {
        ViewGroup layout = (ViewGroup) findViewById(R.id.setting_tray_indicator);
        for (int i = 0; i < mPanelNum; i++) {
            ImageView indicatorImg = new ImageView(getContext());
            if (mPanelNum > 1) {
                indicatorImg.setImageResource(R.drawable.setting_panel_indicator_level);
            }
            layout.addView(indicatorImg);
        }
        updateIndicator();
    }

    /**
     * Maps the capturing mode to its candidate array, with NORMAL_SETTINGS for any other mode.
     */
    ParameterKey[] getCurrentModeSettings(CapturingMode capturingMode) {
        ParameterKey[] keys;
        switch (capturingMode) {
            case SCENE_RECOGNITION:
                keys = FULLAUTO_SETTINGS;
                break;
            case NORMAL:
                keys = NORMAL_SETTINGS;
                break;
            case FRONT_PHOTO:
                keys = FRONT_SETTINGS;
                break;
            case VIDEO:
                keys = VIDEO_SETTINGS;
                break;
            case FRONT_VIDEO:
                keys = FRONTVIDEO_SETTINGS;
                break;
            default:
                keys = NORMAL_SETTINGS;
                break;
        }
        return keys;
    }

    /**
     * Keeps only keys with more than one option, since a single option offers nothing to choose;
     * the result is cached per mode in mDisplayingParameterKeyMap.
     */
    List<ParameterKey> getParameterKeyToDisplay(CapturingMode capturingMode) {
        if (mDisplayingParameterKeyMap == null) {
            mDisplayingParameterKeyMap = new EnumMap<CapturingMode, List<ParameterKey>>(
                    CapturingMode.class);
        }
        List<ParameterKey> list = mDisplayingParameterKeyMap.get(capturingMode);
        if (list == null) {
            list = new ArrayList<ParameterKey>();
            ParameterKey[] candidate = getCurrentModeSettings(capturingMode);
            for (ParameterKey key : candidate) {
                if (mParameterManager.getOptions(key).length > 1) {
                    list.add(key);
                }
            }
            mDisplayingParameterKeyMap.put(capturingMode, list);
        }
        return list;
    }

    /**
     * Append the panel.
     */
    private ViewGroup addPanel() {
        ViewGroup parentView = (ViewGroup) findViewById(R.id.hsv_child_llayout);
        if (parentView.getChildCount() > 0) {
            addInterveningSpace(parentView);
        } else {
            addEdgeSpace();
        }
        ViewGroup panel = inflatePanel();
        parentView.addView(panel);

        mPanelNum++;
        return panel;
    }

    private ViewGroup inflatePanel() {
        return (mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE
                ? (ViewGroup) mInflater.inflate(R.layout.settings_panel, null)
                        : (ViewGroup) mInflater.inflate(R.layout.settings_panel_portrait,
                                null));
    }

    /**
     * Landscape takes an eighth of the width left beside one panel, for example (1280 - 900) / 8 =
     * 47 after integer division; portrait takes a quarter of the display height left beside the
     * portrait panel width.
     */
    private void addInterveningSpace(ViewGroup parentView) {
        int spaceWidth = mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                (getDisplayWidth() - getPixel(R.dimen.settings_menu_dialog_panel_width)) / 8 :
                    (getDisplayHeight() - getPixel(R.dimen.settings_menu_dialog_panel_port_width)) / 4;
        addSpace(new LinearLayout.LayoutParams(spaceWidth, parentView.getHeight()));
    }

    /**
     * Moves one page in the given direction, but never below 0 or past mPanelNum-1; NO_SCROLL
     * leaves the page unchanged.
     */
    private void setPage(SlideDirection slideDirection) {
        if (slideDirection == SlideDirection.LEFT_SCROLL) {
            if (mCurrentPage < mPanelNum - 1) {
                setPage(mCurrentPage + 1);
            }
        } else if (slideDirection == SlideDirection.RIGHT_SCROLL) {
            if (mCurrentPage > 0) {
                setPage(mCurrentPage - 1);
            }
        }
    }

    private void setPage(int newPage) {
        if (mCurrentPage != newPage) {
            mCurrentPage = newPage;
        }
    }

    /**
     * The offset is the page index times the panel-plus-spacing width; with a 900 px panel and 47
     * px spacing, page 2 is at 1894. Smooth scrolling is used for gestures, and an instant jump
     * for show, close and layout.
     */
    private void pageScroll(SlideDirection slideDirection, boolean smoothScroll) {
        setPage(slideDirection);
        int positionX = getPanelAndSpaceWidth() * mCurrentPage;
        if (smoothScroll) {
            mHorizontalScrollView.smoothScrollTo(positionX, mPanelHeight);
        } else {
            mHorizontalScrollView.scrollTo(positionX, mPanelHeight);
        }
        updateIndicator();
    }

    /**
     * In landscape the spacing dimension is added to the panel width; in portrait the portrait
     * panel width dimension is added instead.
     */
    private int getPanelAndSpaceWidth() {
        return mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                mPanelWidth + getPixel(R.dimen.settings_menu_dialog_panel_space_width) :
                    mPanelWidth + getPixel(R.dimen.settings_menu_dialog_panel_port_width);
    }

    /**
     * Sets the ON level on the dot whose index equals mCurrentPage and OFF on every other dot.
     */
    private void updateIndicator() {
        ViewGroup layout = (ViewGroup) findViewById(R.id.setting_tray_indicator);

        for (int i = 0; i < layout.getChildCount(); i++) {
            ImageView imgView = (ImageView) layout.getChildAt(i);
            if (i == mCurrentPage) {
                imgView.setImageLevel(IndicatorStatus.ON.getIntValue());
            } else {
                imgView.setImageLevel(IndicatorStatus.OFF.getIntValue());
            }
        }
    }

    private void resetDownViewBackground() {
        if (mDownItem != null) {
            mDownItem.clearBackground();
        }
    }

    private void notifyStateListener(DialogState state) {
        if (mStateListener != null) {
            if (state == DialogState.CLOSE) {
                mStateListener.onSettingsMenuDialogClose();
            } else {
                mStateListener.onSettingsMenuDialogOpen();
            }
        }
    }

    /**
     * In portrait, every child is drawn rotated by -90 degrees about the view centre, then shifted
     * horizontally by half the difference between the view height and the canvas height. setMatrix
     * replaces the canvas matrix before that shift.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret;

        if (mSensorOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mRotateMatrix == null) {
                mRotateMatrix = new Matrix();
                mRotateMatrix.postRotate(getRotatingAngle(), getRotatingCenterX(),
                        getRotatingCenterY());
            }
            canvas.setMatrix(mRotateMatrix);
            int gapX = (this.getHeight() - canvas.getHeight()) / 2;
            canvas.translate(gapX, 0);
            ret = super.drawChild(canvas, child, drawingTime);
        } else {
            ret = super.drawChild(canvas, child, drawingTime);
        }
        return ret;
    }

    private int getRotatingCenterX() {
        return getWidth() / 2;
    }

    private int getRotatingCenterY() {
        return getHeight() / 2;
    }

    private float getRotatingAngle() {
        return -90;
    }

    /**
     * Touch points are mapped with the same angle and centre used in drawChild, so hits land on
     * the rotated items; the event is changed in place before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        if (mSensorOrientation == Configuration.ORIENTATION_PORTRAIT) {
            View backgorundView = (ViewGroup) this.findViewById(R.id.setting_menu_background);
            SettingsUtil.changePointForPortrait(evt, getRotatingAngle(),
                    getRotatingCenterX(), getRotatingCenterY(),
                    backgorundView);
        }
        return super.dispatchTouchEvent(evt);
    }

    /**
     * Clears panels, spaces and indicator dots and restarts the panel count; mCurrentPage is not
     * changed here.
     */
    private void resetPanel() {
        mPanelNum = 0;

        ViewGroup parentView = (ViewGroup) findViewById(R.id.hsv_child_llayout);
        parentView.removeAllViews();

        ViewGroup layout = (ViewGroup) findViewById(R.id.setting_tray_indicator);
        layout.removeAllViews();

    }

    /**
     * Sets the same orientation-specific height on this view and on the scroll view.
     */
    private void updateLayoutParams() {
        int height =
                mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                        getPixel(R.dimen.settings_menu_dialog_panel_height) :
                            getPixel(R.dimen.settings_menu_dialog_panel_port_height);

        getLayoutParams().height = height;
        mHorizontalScrollView.getLayoutParams().height = height;
    }

    /**
     * Positive in landscape when the finger moved left, and in portrait when it moved down in raw
     * screen coordinates.
     */
    private int getScrollRange(MotionEvent e1, MotionEvent e2) {
        return mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                (int) (e1.getRawX() - e2.getRawX()) :
                    (int) (e2.getRawY() - e1.getRawY());
    }

    private int getPixel(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    private int getDisplayWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int getDisplayHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Opens the dialog for the tapped key. The down item is cleared whether or not the open
     * succeeds. If it fails, the menu stays visible; otherwise it registers for close and cancel
     * callbacks and hides.
     */
    class OpenSettingsDialogTask implements Runnable {

        ParameterKey mParameterKey;

        OpenSettingsDialogTask(ParameterKey selected) {
            mParameterKey = selected;
        }

        @Override
        public void run() {
            if (mSettingsDialogManager == null) {
                return;
            }
            SettingsDialogManagerInterface.OpenResult result =
                    mSettingsDialogManager.open(mParameterKey, false);
            mDownItem = null;
            if (result == SettingsDialogManagerInterface.OpenResult.Failed) {
                return;
            }
            mSettingsDialogManager.registerListener(SettingsMenuDialog.this);
            setVisibility(INVISIBLE);
        }

    }
}
