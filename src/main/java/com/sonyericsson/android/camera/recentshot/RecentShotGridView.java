package com.sonyericsson.android.camera.recentshot;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.slidingdrawer.SlidingDrawerController;

/**
 * The type of the GridView.
 */
public class RecentShotGridView extends GridView implements AdapterView.OnItemClickListener {

    private static final String TAG = RecentShotGridView.class.getSimpleName();

    private int mSpacingBetweenIconFrameLong;
    private int mSpacingBetweenIconFrameShort;
    private int mLastMotionEventX;
    private int mLastMotionEventY;
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
    // Right drawer state: STATE_FULL is fully open, STATE_HALF shows the recent shots.
    private int mDrawerState = SlidingDrawerController.STATE_HALF;
    private OnThumbnailSelectListener mThumbnailSelectListener;

    /**
     * In portrait, width and height swap, so this becomes the width and mWidth becomes the height.
     */
    private int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mWidth;
    private int mPaddingHeadPortrait;
    private int mPaddingHeadLandscape;
    private int mPaddingTailPortrait;
    private int mPaddingTailLandscape;
    private int mPaddingSide;
    /**
     * Both are 0 until onFinishInflate reads them from resources.
     */
    private int mGridColumn = 0;
    private int mGridRow = 0;
    private int mShorterSideLengthOfDisplay;

    private int mSensorOrientation;

    /**
     * An interface called by the controller which handles on picture selection.
     */
    public interface OnThumbnailSelectListener {
        /**
         * Calls from this instance holder object from the controller.
         * @param sender The calling {@link android.widget.GridView} object.
         * @param position The position of the selected thumbnail.
         */
        void onThumbnailSelect(RecentShotGridView sender, int position);
    }

    /** {@inheritDoc} */
    public RecentShotGridView(Context context) {
        super(context);
    }

    /** {@inheritDoc} */
    public RecentShotGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets an event reception object.
     * @param listener The used listener.
     */
    public void setOnThumbnailSelectListener(OnThumbnailSelectListener listener) {
        mThumbnailSelectListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSpacingBetweenIconFrameLong = getResources()
                .getDimensionPixelSize(R.dimen.recent_shot_thumbnail_spacing_between_frame_long);
        mSpacingBetweenIconFrameShort = getResources()
                .getDimensionPixelSize(R.dimen.recent_shot_thumbnail_spacing_between_frame_short);

        mWidth = getResources().getDimensionPixelSize(R.dimen.recent_shot_tray_full_width);
        mPaddingHeadPortrait = getResources()
                .getDimensionPixelSize(R.dimen.recent_shot_tray_head_padding_portrait);
        mPaddingHeadLandscape = getResources()
                .getDimensionPixelSize(R.dimen.recent_shot_tray_head_padding_landscape);
        mPaddingTailPortrait = getResources()
                .getDimensionPixelSize(R.dimen.recent_shot_tray_tail_padding_portrait);
        mPaddingTailLandscape = getResources()
                .getDimensionPixelSize(R.dimen.recent_shot_tray_tail_padding_landscape);
        mPaddingSide = getResources().getDimensionPixelSize(R.dimen.recent_shot_tray_side_padding);
        // -1 lies left of any child at a non-negative position, so onItemClick drops a click that
        // had no touch before it.
        mLastMotionEventX = -1;
        mLastMotionEventY = -1;

        // Read the number of columns and rows in grid view
        mGridColumn = getResources().getInteger(R.integer.recentshot_grid_column);
        mGridRow = getResources().getInteger(R.integer.recentshot_grid_row);

        // Shorter side length of display, used to validate the layout
        mShorterSideLengthOfDisplay = getShorterSideLengthOfDisplay();

        setOnItemClickListener(this);
        setSelector(R.drawable.cam_review_thumbnail_frame_selector);
    }

    private int getShorterSideLengthOfDisplay() {

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // Taking the smaller side gives the same value in either device orientation.
        return (width < height) ? width : height;
    }

    /**
     * Updates the thumbnail specified.
     * @param thumbnail
     *            The target thumbnail.
     */
    public void updateThumbnail(ThumbnailCache.Thumbnail thumbnail) {
        // Matches a child's view id against the request id, among attached children only.
        // Thumbnails that are off screen are not updated.
        int index = indexOf(thumbnail);
        if (index >= 0) {
            RecentShotViewFactory.ThumbnailView view =
                    (RecentShotViewFactory.ThumbnailView)getChildAt(index);
            if (null != view) {
                view.updateThumbnail();
            }
        }
    }

    /**
     * Updates the thumbnail on the specified position.
     * @param position
     *            The target position.
     * @param thumbnail
     *            The target thumbnail.
     */
    public void updateThumbnail(int position, ThumbnailCache.Thumbnail thumbnail) {
        // Turns an adapter position into a child index, and positions outside the visible window
        // are ignored. Example: first visible 10 and position 13 give child 3.
        int index = position - getFirstVisiblePosition();
        if ((index >= 0) && (index < getChildCount())) {
            RecentShotViewFactory.ThumbnailView view =
                    (RecentShotViewFactory.ThumbnailView)getChildAt(index);
            if (null != view) {
                view.updateThumbnail();
            }
        }
    }

    /**
     * Updates visible thumbnail views.
     */
    public void updateThumbnails() {
        for (int i = 0; i < getChildCount(); i++) {
            int pos = i + getFirstVisiblePosition();
            ThumbnailCache.Thumbnail thumbnail =
                    (ThumbnailCache.Thumbnail) getAdapter().getItem(pos);
            if (null != thumbnail) {
                RecentShotViewFactory.ThumbnailView view =
                        (RecentShotViewFactory.ThumbnailView) getChildAt(i);
                view.setThumbnail(thumbnail);
            }
        }
    }

    /**
     * Determines the index of the target thumbnail.
     * @param thumbnail
     *            The target thumbnail.
     * @return The index of the target thumbnail, -1 when not found.
     */
    private int indexOf(ThumbnailCache.Thumbnail thumbnail) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if ((null != view) && (view.getId() == thumbnail.getRequestID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Updates the container orientation.
     * @param orientation
     *            The new orientation.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        // Read before updateLayout changes the column count. A first visible position of 0 is kept
        // as it is.
        int position = getFirstVisiblePosition();
        updateLayout();
        if (position != 0) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Example: with 2 rows, position 10 becomes 12.
                position = position + mGridRow;
            } else {
                // Example: with 3 columns and 2 rows, position 10 becomes 15.
                position = position + mGridColumn + mGridRow;
            }
            setSelection(position);
        }
    }

    /**
     * Updates drawer state.
     * @param rightState
     *            The new drawer state for right side.
     */
    public void setDrawerState(int rightState) {
        mDrawerState = rightState;
        updateLayout();
    }

    /**
     * Updates layout.
     */
    protected void updateLayout() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params nothing is applied. The stored orientation and drawer state take
        // effect on the next call.
        if (null != params) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape shows the full column count only when fully open. Every other state
                // shows a single column.
                int cols = (mDrawerState == SlidingDrawerController.STATE_FULL) ? mGridColumn : 1;
                // Only the recent-shot state lays out left to right. Other states, and portrait,
                // use right to left.
                if (mDrawerState == SlidingDrawerController.STATE_HALF) {
                    setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else {
                    setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                params.width = mWidth;
                params.height = mHeight;
                setPadding(
                    mPaddingHeadLandscape, mPaddingSide,
                    mPaddingTailLandscape, mPaddingSide);
                setNumColumns(cols);
                setHorizontalSpacing(mSpacingBetweenIconFrameShort);
                setVerticalSpacing(mSpacingBetweenIconFrameLong);
                setGravity(Gravity.LEFT);
            } else {
                setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                // Portrait swaps the tray's width and height, and the row count is used as the
                // column count.
                params.width = mHeight;
                params.height = mWidth;
                setPadding(
                    mPaddingSide, mPaddingHeadPortrait,
                    mPaddingSide, mPaddingTailPortrait);
                setNumColumns(mGridRow);
                setHorizontalSpacing(mSpacingBetweenIconFrameLong);
                setVerticalSpacing(mSpacingBetweenIconFrameShort);
                setGravity(Gravity.LEFT);
            }

            setLayoutParams(params);
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mLastMotionEventX = (int)ev.getX();
        mLastMotionEventY = (int)ev.getY();
        return super.onTouchEvent(ev);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The right and bottom edges are exclusive, as in the view's own bounds.
        if (mLastMotionEventX < view.getLeft()
                || mLastMotionEventX >= view.getRight()
                || mLastMotionEventY < view.getTop()
                || mLastMotionEventY >= view.getBottom()) {
            // Ignore the click when the last touch point is outside the clicked view.
            return;
        }
        // A listener must be set before any click arrives here.
        mThumbnailSelectListener.onThumbnailSelect(this, position);
    }

    /**
     * @see android.widget.AbsListView#onLayout(boolean, int, int, int, int)
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean layout;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // right and bottom are compared as sizes, so this holds only when left and top are 0.
            // Any other size skips layout entirely.
            layout = (right == mWidth) && (bottom == mShorterSideLengthOfDisplay);
        } else {
            layout = (right == mShorterSideLengthOfDisplay) && (bottom == mWidth);
        }
        if (layout) {
            super.onLayout(changed, left, top, right, bottom);

            // Update the laid out thumbnails to the current sensor orientation.
            setSensorOrientation(mSensorOrientation);
        }
    }

    /**
     * Sets the accelerometer orientation as view orientation.
     * And the thumbnail view will be updated to match the sensor orientation.
     * @param orientation The accelerometer orientation.
     */
    public void setSensorOrientation(int orientation) {
        // Stored so that onLayout can apply it again to children laid out later.
        mSensorOrientation = orientation;
        for (int i = 0; i < getChildCount(); i++) {
            RecentShotViewFactory.ThumbnailView view =
                    (RecentShotViewFactory.ThumbnailView)getChildAt(i);
            if (null != view) {
                view.setSensorOrientation(mSensorOrientation);
            }
        }
    }
}
