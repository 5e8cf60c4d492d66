/*
 * Runs the settings sliding drawer, which moves along one axis from a gone position through handle
 * and half stops to a full stop. onFinishInflate derives every stop and size from dimension
 * resources, and setFullPosition picks the full stop from the orientation and the
 * SettingsController's displayed category. Touches go to the base drawer, or to the controller
 * while it reports an open dialog or a long press. Each handle move is clamped, the quick
 * category, separator and advanced category are laid out again, and any state change goes to the
 * animation listener. onFinishInflate must run before the layout and orientation calls, and most
 * touch paths need a controller set.
 */
package com.sonyericsson.android.camera.view.slidingdrawer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.settings.SettingsController;

/**
 * This class is definitions of the Sliding drawer for Settings.
 */
public class SettingsSlidingDrawer extends BaseSlidingDrawer {
    public static final String TAG = "SettingsSlidingDrawer";

    /**
     * Stops are pixel offsets along the drawer axis counted from mGonePosition, which is zero, so
     * each one is simply its resource dimension.
     */
    private int mGonePosition;
    private int mHandlePosition;
    private int mHalfPosition;
    /**
     * Current full stop, copied by setFullPosition from one of the six variants below whenever
     * orientation changes, tracking starts or setFull runs.
     */
    private int mFullPosition;
    /**
     * Full stops for a full, half or absent advanced category in landscape and portrait, computed
     * once in onFinishInflate.
     */
    private int mFullPositionFullAdvancedCategoryLandscape;
    private int mFullPositionHalfAdvancedCategoryLandscape;
    private int mFullPositionNoAdvancedCategoryLandscape;
    private int mFullPositionFullAdvancedCategoryPortrait;
    private int mFullPositionHalfAdvancedCategoryPortrait;
    private int mFullPositionNoAdvancedCategoryPortrait;
    /**
     * Extra pixels past the handle's head that still count as a handle hit in containsHandle.
     */
    private int mExtensionHitRangeForOutSide;
    /**
     * Drag distance used by getMoveEndPositionForDragEnd; it stays zero until
     * setThresholdSizeForDragEnd runs from an orientation setter.
     */
    private int mThresholdSizeForDragEnd;

    /**
     * Category containers found in onFinishInflate, filled by setContentView and positioned by
     * setContentLayout.
     */
    private LinearLayout mAdvancedCategoryView;
    private LinearLayout mQuickCategoryView;
    private LinearLayout mQuickCategoryTextView;
    /**
     * Holds whichever of separator_v or separator_h setSeparatorView selected; setContentLayout
     * moves it between the two categories.
     */
    private View mSeparatorView;
    private SlidingDrawerAnimationListener mSlidingDrawerAnimationListener;
    private SettingsController mSettingsController;

    /**
     * Calls the base onTouch for pressed feedback but returns false, so the event is not consumed
     * and the drawer still handles it.
     */
    private SlidingDrawerHandleListener mHandleListener = new HandleListener();
    private static class HandleListener extends SlidingDrawerHandleListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            super.onTouch(v, event);
            return false;
        }
    }

    /**
     * Sizes read once in onFinishInflate; the overlap is how far the content slides under the
     * handle.
     */
    private int mHandleSize;
    private int mSeparatorSize;
    private int mContentAndHandleOverlapSize;

    /**
     * Offsets where the quick category's text starts in horizontal layout: the tail margin,
     * padding, icon and text margin added together.
     */
    private int mQuickViewTextAppearancePositionSensorPortrait;
    private int mQuickViewTextAppearancePositionLandscape;
    /**
     * Both stay ORIENTATION_UNDEFINED until set; setFullPosition and setThresholdSizeForDragEnd
     * take the portrait values if either one is portrait.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    private int mSensorOrientation = Configuration.ORIENTATION_UNDEFINED;


    /**
     * Quick category extents: the half one is used while the drawer is at or below half, the full
     * ones beyond it.
     */
    private int mQuickViewHalfSize;
    private int mQuickViewFullSizePortrait;
    private int mQuickViewFullSizeLandscape;

    /**
     * Constructor.
     *
     * @param context Application's context.
     */
    public SettingsSlidingDrawer(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context Application's context.
     * @param attrs Attribute set.
     */
    public SettingsSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context Application's context.
     * @param attrs Attribute set.
     * @param defStyle Style resource.
     */
    public SettingsSlidingDrawer(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called after a view and all of its children has been inflated from XML.
     */
    @Override
    protected synchronized void onFinishInflate() {
        // The base class finishes its setup before the child lookups and size reads below.
        super.onFinishInflate();

        mAdvancedCategoryView = (LinearLayout)findViewById(R.id.advanced);
        mQuickCategoryView = (LinearLayout)findViewById(R.id.quick);
        mQuickCategoryTextView = (LinearLayout)findViewById(R.id.quick_text);
        mSeparatorView = findViewById(R.id.separator_v);

        Resources res = getResources();
        mExtensionHitRangeForOutSide = res
                .getDimensionPixelSize(R.dimen.sliding_drawer_handle_hit_range_extension_outside);

        mHandleSize = res.getDimensionPixelSize(R.dimen.sliding_drawer_handle_size);
        mSeparatorSize = res.getDimensionPixelSize(R.dimen.settings_separator_size);
        mContentAndHandleOverlapSize = res
                .getDimensionPixelSize(R.dimen.sliding_drawer_content_and_handle_overlap_size);

        // Re-set each categories position.
        int buttonIconSize = res.getDimensionPixelSize(R.dimen.settings_button_icon_size);
        int buttonPaddingSize = res.getDimensionPixelSize(R.dimen.settings_button_padding);
        int buttonTextMargin = res.getDimensionPixelSize(R.dimen.settings_button_text_margin);
        // A square button is its icon plus padding on both sides; for instance an icon of 48 and
        // padding of 8 give 64.
        int squareButtonSize = buttonIconSize + (buttonPaddingSize * 2);
        int longWidthButtonSize = res
                .getDimensionPixelSize(R.dimen.settings_button_category_width_long);
        int quickViewTailMarginHalf = res
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_tail_margin_half);
        int quickViewHeadMarginHalf = res
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_head_margin_half);
        int quickViewTailMarginFullPortrait = res
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_tail_margin_full_portrait);
        int quickViewHeadMarginFullPortrait = res
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_head_margin_full_portrait);
        int quickViewTailMarginFullLandscape = res
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_tail_margin_full_landscape);
        int quickViewHeadMarginFullLandscape = res
                .getDimensionPixelSize(R.dimen.settings_button_quick_category_head_margin_full_landscape);

        // For instance a tail margin of 16, padding 8, icon 48 and text margin 4 place the text at
        // 76.
        mQuickViewTextAppearancePositionLandscape = quickViewTailMarginFullLandscape
                + buttonPaddingSize + buttonIconSize
                + buttonTextMargin;
        mQuickViewTextAppearancePositionSensorPortrait = quickViewTailMarginFullPortrait
                + buttonPaddingSize + buttonIconSize
                + buttonTextMargin;

        // Each quick view size is head margin plus button plus tail margin; landscape full uses
        // the long button width instead of the square one.
        mQuickViewHalfSize = quickViewTailMarginHalf
                + squareButtonSize
                + quickViewHeadMarginHalf;
        mQuickViewFullSizePortrait = quickViewTailMarginFullPortrait
                + squareButtonSize
                + quickViewHeadMarginFullPortrait;
        mQuickViewFullSizeLandscape = quickViewTailMarginFullLandscape
                + longWidthButtonSize
                + quickViewHeadMarginFullLandscape;

        // With gone at zero, each stop below equals its dimension resource.
        mGonePosition = 0;
        mHandlePosition = mGonePosition
                + res.getDimensionPixelSize(R.dimen.sliding_drawer_close_position);
        mHalfPosition = mGonePosition
                + res.getDimensionPixelSize(R.dimen.sliding_drawer_half_position);

        mFullPositionFullAdvancedCategoryPortrait =
                mGonePosition
                        + res.getDimensionPixelSize(R.dimen.sliding_drawer_left_full_position_portrait);
        mFullPositionFullAdvancedCategoryLandscape =
                res.getDimensionPixelSize(R.dimen.sliding_drawer_left_full_position_landscape);
        int advancedLineMarginPortrait = res
                .getDimensionPixelSize(R.dimen.settings_button_advanced_category_line_margin_portrait);
        int advancedLineMarginLandscape = res
                .getDimensionPixelSize(R.dimen.settings_button_advanced_category_line_margin_landscape);
        // Full position - relative icon size -relative right margin
        mFullPositionHalfAdvancedCategoryPortrait =
                mFullPositionFullAdvancedCategoryPortrait
                        - squareButtonSize
                        - advancedLineMarginPortrait;
        mFullPositionHalfAdvancedCategoryLandscape =
                mFullPositionFullAdvancedCategoryLandscape
                        - longWidthButtonSize
                        - advancedLineMarginLandscape;

        // Portrait has no separate stop for a hidden advanced category and reuses the
        // half-advanced stop.
        mFullPositionNoAdvancedCategoryPortrait =
                mFullPositionHalfAdvancedCategoryPortrait;
        // Quick category full size + handle size
        mFullPositionNoAdvancedCategoryLandscape =
                mQuickViewFullSizeLandscape
                + mHandleSize;

        // No controller is set yet and orientation is undefined, so this picks the landscape
        // full-advanced stop until an orientation or controller arrives.
        setFullPosition();
        // Hands the base drawer the handle size, its top and left background drawables and the
        // gone stop as the starting position.
        setup(mHandleSize,
               R.drawable.cam_tray_drawer_bkgd_top_icn,
               R.drawable.cam_tray_drawer_bkgd_left_icn,
               mGonePosition);

        // The pressed drawables must be registered on the same listener that
        // setVisualFeedbackListener received.
        setVisualFeedbackListener(mHandleListener);
        setResourceIdPressed();

        // Tags the view through the base class's setTag.
        super.setTag("SettingsSlidingDrawer_Base");
        setVisibility(View.VISIBLE);
    }

    /**
     * Gives the handle listener the normal and highlighted drawables for both the left and top
     * handle backgrounds.
     */
    protected synchronized void setResourceIdPressed() {
        mHandleListener.setResId(
                R.drawable.cam_tray_drawer_bkgd_left_icn,
                R.drawable.cam_tray_drawer_bkgd_left_hilite_icn,
                R.drawable.cam_tray_drawer_bkgd_top_icn,
                R.drawable.cam_tray_drawer_bkgd_top_hilite_icn);
    }

    @Override
    public synchronized void setContentView(View lower, View upper, View handle, View text) {
        if (upper != null && mAdvancedCategoryView != null) {
            mAdvancedCategoryView.removeAllViews();
            mAdvancedCategoryView.addView(upper);
            mAdvancedCategoryView.setVisibility(View.VISIBLE);
        }
        if (lower != null && mQuickCategoryView != null) {
            mQuickCategoryView.removeAllViews();
            mQuickCategoryView.addView(lower);
            mQuickCategoryView.setVisibility(View.VISIBLE);
        }
        if (text != null && mQuickCategoryTextView != null) {
            mQuickCategoryTextView.removeAllViews();
            mQuickCategoryTextView.addView(text);
            mQuickCategoryTextView.setVisibility(View.VISIBLE);
        }

        View handleView = getHandleView();
        if (handle != null) {
            ((ViewGroup)handleView).removeAllViews();
            ((ViewGroup)handleView).addView(handle);
        }
    }

    @Override
    public synchronized void setSettingsController(SettingsController contoller) {
        // Stored as given; setFullPosition falls back to ADVANCED_FULL and onInterceptTouchEvent
        // returns false while this is null.
        mSettingsController = contoller;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the references on detach lets the drawer hold no controller or listener once it
        // leaves the window.
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public synchronized void release() {
        // The base release runs first, then the handle listener's views and this class's listener,
        // controller and category references are cleared.
        super.release();

        mHandleListener.setHandle(null, null);
        mSlidingDrawerAnimationListener = null;
        mAdvancedCategoryView = null;
        mQuickCategoryView = null;
        mSettingsController = null;
    }

    @Override
    public synchronized void setSlidingDrawerAnimationListener(SlidingDrawerAnimationListener listener) {
        mSlidingDrawerAnimationListener = listener;
    }

    /**
     * The argument is ignored; handle feedback always goes through mHandleListener.
     */
    @Override
    public void setHandleListener(View.OnTouchListener listener) {
    }

    /**
     * The argument is ignored; state changes are reported to mSlidingDrawerAnimationListener
     * instead.
     */
    @Override
    public void setEventListener(SlidingDrawerController.EventListener listener) {
    }

    @Override
    public synchronized void setOrientation(int orientation) {
        // Stored first because setSeparatorView and setSensorOrientationImpl read it; abortMove
        // stops any move before the stops change under it.
        mOrientation = orientation;
        abortMove();
        // Every orientation except landscape uses the horizontal separator, which divides
        // categories stacked vertically.
        setSeparatorView((orientation != Configuration.ORIENTATION_LANDSCAPE));
        setSensorOrientationImpl();
        super.setOrientation(orientation);
    }

    @Override
    public synchronized void setSensorOrientation(int orientaion) {
        // Stored before abortMove and the recompute, for the same reason as in setOrientation.
        mSensorOrientation = orientaion;
        abortMove();
        setSensorOrientationImpl();
    }

    /**
     * Recomputes the full stop and drag threshold, then refits the position. During a drag without
     * a long press the current position is clamped into the new range; when resting in state 5
     * (exactly at full) it moves to the new full stop, so a full stop dropping from 400 to 320
     * moves the drawer to 320.
     */
    private synchronized void setSensorOrientationImpl() {
        setFullPosition();
        setThresholdSizeForDragEnd();
        if (isTracking() && !mSettingsController.hasLongPressed()) {
            int currentPosition = getCurrentPosition();
            int position = limitPosition(currentPosition);
            setCurrentPosition(position);
        } else {
            if (mPositionState == 5) {
                setCurrentPosition(mFullPosition);
            }
        }
    }

    /**
     * Hides the separator that does not fit the orientation and selects the other one; selection
     * alone does not show it, setSeparatorVisibility decides that.
     */
    private synchronized void setSeparatorView(boolean isVertical) {
        if (!isVertical) {
            findViewById(R.id.separator_h).setVisibility(View.GONE);
            mSeparatorView = findViewById(R.id.separator_v);
        } else {
            findViewById(R.id.separator_v).setVisibility(View.GONE);
            mSeparatorView = findViewById(R.id.separator_h);
        }
        setSeparatorVisibility();
    }

    /**
     * QUICK_ONLY uses INVISIBLE, so the separator keeps its layout space but is not drawn; without
     * a controller the visibility is left as it is.
     */
    private synchronized void setSeparatorVisibility() {
        if (mSettingsController != null) {
            int visible =
                    mSettingsController.getDisplayedCategory()
                            == SettingsController.DisplayedCategory.QUICK_ONLY ?
                            View.INVISIBLE :View.VISIBLE;
            mSeparatorView.setVisibility(visible);
        }
    }

    private synchronized void setThresholdSizeForDragEnd() {
        // Either orientation being portrait selects the portrait threshold dimension.
        int size =
                (mOrientation == Configuration.ORIENTATION_PORTRAIT ||
                 mSensorOrientation == Configuration.ORIENTATION_PORTRAIT) ?
                         getResources().getDimensionPixelSize(
                                 R.dimen.sliding_drawer_threshold_size_for_drag_end_portrait) :
                                     getResources().getDimensionPixelSize(
                                             R.dimen.sliding_drawer_threshold_size_for_drag_end);
        mThresholdSizeForDragEnd = size;
    }

    /**
     * Picks the full stop from a two-by-three table of orientation and displayed category; with no
     * controller the category counts as ADVANCED_FULL.
     */
    private synchronized void setFullPosition() {
        SettingsController.DisplayedCategory displayedSettings =
                SettingsController.DisplayedCategory.ADVANCED_FULL;
        if (mSettingsController != null) {
            displayedSettings = mSettingsController.getDisplayedCategory();
        }
        int position;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT ||
                mSensorOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (displayedSettings == SettingsController.DisplayedCategory.QUICK_ONLY) {
                position = mFullPositionNoAdvancedCategoryPortrait;
            } else if (displayedSettings == SettingsController.DisplayedCategory.ADVANCED_HALF) {
                position = mFullPositionHalfAdvancedCategoryPortrait;
            } else {
                position = mFullPositionFullAdvancedCategoryPortrait;
            }
        } else {
            if (displayedSettings == SettingsController.DisplayedCategory.QUICK_ONLY) {
                position = mFullPositionNoAdvancedCategoryLandscape;
            } else if (displayedSettings == SettingsController.DisplayedCategory.ADVANCED_HALF) {
                position = mFullPositionHalfAdvancedCategoryLandscape;
            } else {
                position = mFullPositionFullAdvancedCategoryLandscape;
            }
        }
        mFullPosition = position;
    }

    @Override
    public synchronized void setGone(boolean withAnimation) {
        // Both setGone overloads target the gone stop; they differ only in how the move is driven.
        move(mGonePosition, withAnimation);
    }

    @Override
    public synchronized void setGone(SlidingDrawerMoveState param) {
        move(mGonePosition, param);
    }

    @Override
    public void setHandle(boolean withAnimation) {
        move(mHandlePosition, withAnimation);
    }

    @Override
    public synchronized void setHalfWithoutHandle(boolean withAnimation) {
        setTrayBaseVisibility(View.INVISIBLE);
        move(mHalfPosition, withAnimation);
        if (mPositionState == 3) {
            mPositionState = 2;
            notifyDrawerStateChanged(3, mPositionState);
        }
    }

    @Override
    public synchronized void setHalf(boolean withAnimation) {
        // Moves to half and turns state 2 back into 3, reporting the change; other states are left
        // for onMoveHandle to update.
        move(mHalfPosition, withAnimation);
        if (mPositionState == 2) {
            mPositionState = 3;
            notifyDrawerStateChanged(2, mPositionState);
        }
    }

    @Override
    protected synchronized void forceSetHalf() {
        // The half move is delegated to the listener's onForceHalfLeft, so a listener must be set
        // before this runs.
        mSlidingDrawerAnimationListener.onForceHalfLeft();
    }

    @Override
    public synchronized void setFull(boolean withAnimation) {
        // The full stop and separator are refreshed first so the move targets the layout of the
        // category shown now; the tray base is made visible before moving.
        setFullPosition();
        setSeparatorVisibility();
        setTrayBaseVisibility(View.VISIBLE);
        move(mFullPosition, withAnimation);
    }

    @Override
    public void postSetHandle(boolean withAnimation) {
        // Both post methods queue a move through the base postMove, which runPostedMove starts
        // later.
        postMove(mHandlePosition, withAnimation);
    }

    @Override
    public synchronized void postSetHalf(boolean withAnimation) {
        postMove(mHalfPosition, withAnimation);
    }

    @Override
    public void runPostedMove() {
        super.runPostedMove();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public boolean isMovable() {
        return super.isMovable();
    }

    /**
     * First clamps to the full stop and, while tracking, up to the handle stop. mDragStartState
     * then narrows it: 1 keeps the result between gone and half, 4 and 5 keep it between half and
     * full. For instance with half 200, full 400 and state 4, a position of 150 becomes 200.
     */
    private int limitPosition(int position) {
        int ret = position;
        if (position > mFullPosition) {
            ret = mFullPosition;
        } else if (position < mHandlePosition && isTracking()) {
            ret = mHandlePosition;
        }

        switch (mDragStartState) {
        // Limit until Half position.
        case 1 :
            if (ret > mHalfPosition) {
                ret = mHalfPosition;
            } else if (ret < mGonePosition) {
                ret = mGonePosition;
            }
            break;
        // Limit until Full position.
        case 4 :
        case 5 :
            if (ret > mFullPosition) {
                ret = mFullPosition;
            } else if (ret < mHalfPosition) {
                ret = mHalfPosition;
            }
            break;
        default :
            break;
        }
        return ret;
    }

    @Override
    protected synchronized void setTrayBaseLayout(int currentPosition) {
        View handle = getHandleView();
        View handleWithoutBackground = getHandleViewWithoutBackground();
        View contentBack = getContentBackgroundView();
        int handleHead = currentPosition;
        int hantleTail = currentPosition - mHandleSize;
        int contentWidth = contentBack.getPaddingLeft() + 1;
        int contentHead = mGonePosition - contentWidth;

        if (isVertical()) {
            int left = getLeft();
            int right = getRight();

            // Layout for moving the drawer layouts.
            handle.layout(
                    left, hantleTail,
                    right, handleHead);
            handleWithoutBackground.layout(
                    left, hantleTail,
                    right, handleHead);
            contentBack.layout(
                    left, contentHead,
                    right, hantleTail);
        } else {
            int top = getTop();
            int bottom = getBottom();

            // Layout for moving the drawer layouts.
            handle.layout(
                    hantleTail, top,
                    handleHead, bottom);
            handleWithoutBackground.layout(
                    hantleTail, top,
                    handleHead, bottom);

            contentBack.layout(
                    contentHead, top,
                    hantleTail, bottom);
        }
    }

    @Override
    protected synchronized void setContentLayout(int currentPosition) {
        View content = getContentView();
        int contentTail = currentPosition - (mHandleSize - mContentAndHandleOverlapSize);
        int contentHead = mGonePosition;

        if (isVertical()) {
            int left = getLeft();
            int right = getRight();
            int quickFullSize = currentPosition <= mHalfPosition ? contentTail
                    : mQuickViewFullSizePortrait;

            // Layout for moving the drawer layouts.
            content.layout(
                    left, contentHead,
                    right, contentTail);
            mQuickCategoryView.layout(
                    left, contentHead,
                    right, quickFullSize);
            mAdvancedCategoryView.layout(
                    left, quickFullSize + mSeparatorSize,
                    right, contentTail);
            // offsetTopAndBottom moves by a delta, so subtracting the current top puts the
            // separator's top at the quick category's end.
            mSeparatorView.offsetTopAndBottom(quickFullSize
                    - mSeparatorView.getTop());
        } else {
            int top = getTop();
            int bottom = getBottom();
            // The quick view's full size follows the sensor orientation here, not the layout
            // orientation.
            int quickViewTailForText = mSensorOrientation == Configuration.ORIENTATION_PORTRAIT ? mQuickViewFullSizePortrait
                    : mQuickViewFullSizeLandscape;
            int quickViewTailForTextWithDrawerHandle = mHandleSize
                    + quickViewTailForText;
            int quickViewOffset = 0;
            int separatorTail;
            int quickViewTextPosition;

            // At or below half the quick view slides left so its right end meets the content end,
            // and text and separator collapse there. Up to the quick full size plus the handle,
            // the quick view stops where the text starts and the text stretches to the content
            // end. Beyond that the quick view fills its full size and the advanced category takes
            // the rest.
            if (currentPosition <= mHalfPosition) {
                separatorTail = contentTail;
                quickViewTextPosition = contentTail;
                // This offset is negative while the content is shorter than the half quick size,
                // which pushes the quick view's start before gone.
                quickViewOffset = contentTail - mQuickViewHalfSize;
            } else if (currentPosition < quickViewTailForTextWithDrawerHandle) {
                separatorTail = contentTail;
                quickViewTextPosition =
                        mSensorOrientation == Configuration.ORIENTATION_PORTRAIT ? mQuickViewTextAppearancePositionSensorPortrait
                                : mQuickViewTextAppearancePositionLandscape;
            } else {
                separatorTail = quickViewTailForText;
                quickViewTextPosition = quickViewTailForText;
            }

            // Layout for moving the drawer layouts.
            content.layout(
                    contentHead, top,
                    contentTail, bottom);
            mQuickCategoryView.layout(
                    contentHead + quickViewOffset, top,
                    quickViewTextPosition, bottom);
            mQuickCategoryTextView.layout(
                    quickViewTextPosition, top,
                    separatorTail, bottom);
            mAdvancedCategoryView.layout(
                    separatorTail + mSeparatorSize, top,
                    contentTail, bottom);
            // Moves by the difference so the separator's left edge lands on separatorTail.
            mSeparatorView.offsetLeftAndRight(
                    separatorTail - mSeparatorView.getLeft());
        }
    }

    @Override
    protected synchronized boolean containsHandle(int eventPosition) {
        boolean isContaints;
        int currentPosition = getCurrentPosition();
        if (currentPosition < mHandlePosition) {
            isContaints = false;
        } else {
            int headHit = currentPosition + mExtensionHitRangeForOutSide;
            int tailHit = currentPosition - mHandleSize ;
            isContaints = (tailHit <= eventPosition && eventPosition <= headHit);
        }

        return isContaints;
    }

    @Override
    protected synchronized boolean containsContent(int eventPosition) {
        int currentPosition = getCurrentPosition();
        int headHit = currentPosition - mHandleSize;
        int tailHit = mGonePosition;
        boolean isContains = (tailHit <= eventPosition && eventPosition < headHit);
        return isContains;
    }

    @Override
    public synchronized boolean onInterceptTouchEvent(MotionEvent event) {
        // Do not receive events for handles if internal dialog is shown.
        boolean ret = false;
        if (mSettingsController != null) {
            if (mSettingsController.isDialogOpen()) {
                int eventPosition;
                if (isVertical()) {
                    eventPosition = (int)event.getRawY();
                } else {
                    eventPosition = (int)event.getRawX();
                }

                if (containsContent(eventPosition)) {
                    ret = true;
                }
            } else {
                // BaseSlidingDrawer receives the event.
                ret = super.onInterceptTouchEvent(event);
            }
        }
        return ret;
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // Do not receive events for handles if internal dialog is showed.
        boolean ret;
        if (mSettingsController.isDialogOpen()) {
            onTouchEventForContent(event);
            ret = true;
        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    @Override
    protected synchronized void onTouchEventForContent(MotionEvent event) {
        MotionEvent contentEvent = MotionEvent.obtain(event);
        mSettingsController.onTouchEventFromSettingsDrawer(contentEvent);
        if (mSettingsController.hasLongPressed()) {
            if (mSettingsController.isDialogOpen()) {
                stopTracking();
            }
            setTouchEventTraget(TouchEventTraget.CONTENT);
        }
        contentEvent.recycle();
    }

    @Override
    protected synchronized void onMoveHandle(int moveVal) {
        int currentPosition = limitPosition(moveVal);
        setCurrentPosition(currentPosition);
        setDrawerLayout(currentPosition);

        int prev = mPositionState;
        if (currentPosition == mFullPosition) {
            mPositionState = 5;
        } else if (currentPosition > mHalfPosition) {
            mPositionState = 4;
        } else if (currentPosition > mHandlePosition) {
            mPositionState = 3;
        } else if (currentPosition > mGonePosition) {
            mPositionState = 1;
        } else {
            mPositionState = 0;
        }
        if (mPositionState != prev) {
            notifyDrawerStateChanged(prev, mPositionState);
        }
    }

    /**
     * While tracking, the move state is stamped with the current time and drag velocity so the
     * listener can carry on from the finger's motion.
     */
    private void notifyDrawerStateChanged(int prev, int state) {
        if (mSlidingDrawerAnimationListener != null) {
            SlidingDrawerMoveState param = obtainMoveState();
            if (isTracking()) {
                param.startTime = SystemClock.uptimeMillis();
                param.initVelocity = getTrackingVelocity();
            }
            mSlidingDrawerAnimationListener.onDrawerStateChanged(true, prev, state, param);
        }
    }

    @Override
    protected synchronized void onStartTracking() {
        setFullPosition();
        setSeparatorVisibility();
        if (mSettingsController.isDialogOpen()) {
            setTouchEventTraget(TouchEventTraget.CONTENT);
        } else if (isTouchHandle()) {
            setTouchEventTraget(TouchEventTraget.DRAWER);
        } else {
            setTouchEventTraget(TouchEventTraget.CONTENT);
        }
        if (mSlidingDrawerAnimationListener != null) {
            mSlidingDrawerAnimationListener.onSlidingDrawerTrackingStart();
        }
    }

    @Override
    protected synchronized void onStopTracking() {
        if (mSlidingDrawerAnimationListener != null) {
            mSlidingDrawerAnimationListener.onSlidingDrawerTrackingEnd();
        }
    }

    @Override
    protected synchronized void onExceedTapRange(MotionEvent event) {
        if (getTouchEventTraget() == TouchEventTraget.CONTENT &&
                !mSettingsController.hasLongPressed() && !mSettingsController.isDialogOpen()) {
            setTouchEventTraget(TouchEventTraget.DRAWER);
            sendCancelTouchEventToContent(event);
        }
    }

    protected synchronized void sendCancelTouchEventToContent(MotionEvent event) {
        // The copy is recycled after the controller handles it.
        MotionEvent contentEvent = MotionEvent.obtain(event);
        contentEvent.setAction(MotionEvent.ACTION_CANCEL);
        mSettingsController.onTouchEventFromSettingsDrawer(contentEvent);
        contentEvent.recycle();
    }

    @Override
    protected synchronized void onStartAnimation() {
        if (mSlidingDrawerAnimationListener != null) {
            mSlidingDrawerAnimationListener.onSlidingDrawerAnimationStart();
        }
    }

    @Override
    protected synchronized void onEndAnimation() {
        if (mSlidingDrawerAnimationListener != null) {
            mSlidingDrawerAnimationListener.onSlidingDrawerAnimationEnd();
        }
    }

    @Override
    protected synchronized int getMoveEndPosition(int vel) {
        int currentPosition = getCurrentPosition();
        int position = currentPosition;
        if (vel == 0) {
            position = getMoveEndPositionForDragEnd();
        } else {
            // Origin point is half position.
            if (currentPosition > mHalfPosition) {
                // Over origin point
                if (vel > 0) {
                    position = mFullPosition;
                } else {
                    position = mHalfPosition;
                }
            } else if (currentPosition > mHandlePosition) {
                // Between origin point and handle position
                if (vel > 0) {
                    position = mHalfPosition;
                } else {
                    position = mHandlePosition;
                }
            } else if (currentPosition > mGonePosition) {
                // Under handle position
                if (vel > 0) {
                    position = mHalfPosition;
                } else {
                    position = mHandlePosition;
                }
            }
        }
        return position;
    }

    /**
     * Above half the drawer goes full when pulled back less than the threshold from full, or
     * pushed more than the threshold past half; for instance full 400 and threshold 50 keep 360 at
     * full. At or below half it snaps to whichever of handle or half is nearer: with 60 and 200
     * the midpoint is 130, so 120 ends at handle and 130 at half.
     */
    private synchronized int getMoveEndPositionForDragEnd() {
        int position = getCurrentPosition();
        int startDragging = getTrackingStartPosition();
        int positionForCompareCurrentStopPosition = mHalfPosition;
        int moveEndPosition;
        if (position > positionForCompareCurrentStopPosition) {
            int diff = position - startDragging;
            if (diff < 0) {
                if (position > mFullPosition - mThresholdSizeForDragEnd) {
                    moveEndPosition = mFullPosition;
                } else {
                    moveEndPosition = mHalfPosition;
                }
            } else {
                if (position > mHalfPosition + mThresholdSizeForDragEnd) {
                    moveEndPosition = mFullPosition;
                } else {
                    moveEndPosition = mHalfPosition;
                }
            }
        } else {
            if (position < ((mHalfPosition - mHandlePosition) / 2) + mHandlePosition) {
                moveEndPosition = mHandlePosition;
            } else {
                moveEndPosition = mHalfPosition;
            }
        }
        return moveEndPosition;
    }

    @Override
    public synchronized void startTrayBaseFadeOut() {
        if (getCurrentPosition() <= mHalfPosition) {
            super.startTrayBaseFadeOut();
        }
    }

    @Override
    public synchronized void startTrayBaseFadeIn() {
        if (getCurrentPosition() <= mHalfPosition) {
            super.startTrayBaseFadeIn();
        }
    }
}
