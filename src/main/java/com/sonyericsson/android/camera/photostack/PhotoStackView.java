/*
 * Runs a sliding tray of thumbnail views that moves between an overlapping pile and a lined-up
 * row, and offers a long-press menu for one thumbnail. Touches on the tray go through the gesture
 * detector, which calls back onDown, onMove, onRelease and onFlingTray. These set the state (IDLE,
 * OPENING, OPEN, CLOSING, CLOSE) and call move, either directly or through the animation manager's
 * onAnimation and onAnimationEnd callbacks. move lays out every visible slot by interpolating
 * between the pile and row positions. The open state is loaded from shared preferences by a
 * background task after inflation, written into the editor by setState, and applied to storage
 * only in release.
 */
package com.sonyericsson.android.camera.photostack;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.photostack.PhotoStack.PhotoStackStateListener;
import com.sonyericsson.android.camera.photostack.PhotoStack.State;
import com.sonyericsson.android.camera.photostack.PhotoStackAnimationManager.PhotoStackAnimationListener;
import com.sonyericsson.android.camera.photostack.PhotoStackGestureDetector.PhotoStackGestureListener;
import com.sonyericsson.android.camera.photostack.PhotoStackMenu.PhotoStackMenuListener;
import com.sonyericsson.android.camera.photostack.ThumbnailCache.Thumbnail;

import java.util.ArrayList;

/**
 * The view of PhotoStack.
 */
public class PhotoStackView extends RelativeLayout
        implements PhotoStackGestureListener, PhotoStackMenuListener, PhotoStackAnimationListener {
    private static final String TAG = PhotoStackView.class.getSimpleName();

    private static final String PREFS_NAME = "com.sonyericsson.android.camera.photostack_sharedprefs";
    private static final String PREFS_OPEN_STATE_KEY = "photostack_sharedprefs_open_state";
    /**
     * Default open flag, used when the preferences are empty or lack the key; the tray therefore
     * starts closed on first run.
     */
    private static final boolean INITIAL_VALUE_OF_OPEN_STATE = false;

    /**
     * Length of the haptic pulse, in milliseconds, given when the menu opens.
     */
    private static final int VIBRATION_DURATION = 35;
    /**
     * Sentinel for mPressedThumbnailId meaning that no thumbnail is shown as pressed.
     */
    private static final int INVALIDATE_ID = -1;

    /**
     * Slots filled in reverse child order by init, so index 0 is the last ThumbnailView child;
     * indices match PhotoStackTarget.getThumbnailAt in updateThumbnails.
     */
    private ArrayList<ThumbnailView> mThumbnailViews = new ArrayList<ThumbnailView>();

    private RelativeLayout mPhotoStackBase = null;
    private PhotoStackMenu mPhotoStackMenu = null;
    /**
     * Overlay shown only while the menu is visible; its listener catches taps outside the menu to
     * switch thumbnails or dismiss it.
     */
    private View mDummyViewFinder = null;
    /**
     * A value of 1 makes move turn each thumbnail by -90 degrees and swap its pile offsets; any
     * other value lays them out unrotated.
     */
    private int mSensorOrientation = 0;

    private PhotoStackAnimationManager mAnimationManager;
    private PhotoStackGestureDetector mGestureDetector;

    private View.OnTouchListener mPhotoStackListener = new PhotoStackListener();
    private View.OnTouchListener mViewFinderListener = new ViewFinderListener();
    private PhotoStackStateListener mStateListener = null;

    private OnThumbnailSelectListener mThumbnailSelectListener;
    /**
     * Touch x from the previous onMove, compared with the next one to tell drag direction;
     * onRelease resets it to the tray's current x.
     */
    private int mCurrentDragX;
    /**
     * Row end position. Each point holds a distance from the right edge (x) and from the bottom
     * (y), which moveThumbnailView turns into width and bottom margin.
     */
    private Point mPositionLineUpLeft = new Point();
    private Point mPositionLineUpRight = new Point();
    private Point mPositionPhotoStackBase = new Point();
    private Point mPositionOverlapRight = new Point();
    private Point mPositionCurrent = new Point();

    /**
     * Index into mThumbnailViews of the thumbnail drawn as pressed, or INVALIDATE_ID.
     */
    private int mPressedThumbnailId = INVALIDATE_ID;

    /**
     * Per-slot rotation and pile offsets, indexed by the visible-thumbnail counter in move, so
     * each needs an entry for every visible slot.
     */
    private int[] mRotationDegree = null;
    private TypedArray mOverlapPositionArrayX = null;
    private TypedArray mOverlapPositionArrayY = null;
    private PhotoStackTarget mPhotoStackTarget;
    /**
     * IDLE is handled like CLOSE by onMove, which starts an OPENING drag from the pile.
     */
    private State mState = State.IDLE;

    private SharedPreferences mSharedPrefs;
    /**
     * Null until ReadSharedPreferenceTask has run, so state changes before then are not recorded.
     */
    private SharedPreferences.Editor mSharedPrefsEditor;

    /**
     * Direction of the last drag step; onRelease passes it as the opening flag, so a release after
     * moving left opens the tray.
     */
    private boolean mIsDragLeft = false;
    /**
     * Thumbnail count at which onDown treats the whole row up to mPositionLineUpLeft as touchable.
     */
    private int mRecentThumbnailCount;
    private int mPhotoStackHeight;
    private int mPhotoStackMarginRight;
    private int mPhotoStackMarginBottom;
    private int mThumbnailSize;
    private int mPhotoStackWitdh;
    private int mThumbnailSpace;
    private int mThumbnailFrameOutSpace;

    /**
     * Constructor.
     *
     * @param context The Context the view is running in.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public PhotoStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Detector and animation manager are built before init and updateLayout, since both callback
     * paths reach them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mGestureDetector = new PhotoStackGestureDetector(getContext(), this);
        mAnimationManager = new PhotoStackAnimationManager(getContext(), this);

        init();
        // Places the thumbnails with the positions that init has just loaded.
        updateLayout();
    }

    /**
     * Initializes this view.
     * <p>
     * Must not be called until inflating this view.
     */
    private void init() {
        mRotationDegree = getResources().getIntArray(R.array.rotation_degree);
        mOverlapPositionArrayX = getResources().obtainTypedArray(R.array.overlap_position_x);
        mOverlapPositionArrayY = getResources().obtainTypedArray(R.array.overlap_position_y);

        mPhotoStackBase = (RelativeLayout)findViewById(R.id.photostack);
        mPhotoStackBase.setOnTouchListener(mPhotoStackListener);

        mPhotoStackMenu = (PhotoStackMenu)findViewById(R.id.photostack_menu);

        // Collects only ThumbnailView children; inserting at 0 reverses their order, which move
        // undoes by walking the list backwards.
        for (int i = 0; i < mPhotoStackBase.getChildCount(); i++) {
            View v = mPhotoStackBase.getChildAt(i);
            if (v instanceof ThumbnailView) {
                ThumbnailView thbView = (ThumbnailView)v;
                mThumbnailViews.add(0, thbView);
            }
        }

        mPhotoStackMenu.setListener(this);
        mPhotoStackMenu.setVisibility(View.INVISIBLE);

        mDummyViewFinder = findViewById(R.id.dummy_viewfinder);
        mDummyViewFinder.setOnTouchListener(mViewFinderListener);
        mDummyViewFinder.setVisibility(View.INVISIBLE);

        // Must run before any move call, because move clamps against these points.
        getPositions();

        // The preference lookup happens off the UI thread; the tray is opened or closed only once
        // it finishes.
        ReadSharedPreferenceTask task = new ReadSharedPreferenceTask();
        task.execute();
    }

    private class ReadSharedPreferenceTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            // getSharedPreferences may touch storage, so it runs in doInBackground; the editor
            // created here is the one setState and release use.
            mSharedPrefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPrefsEditor = mSharedPrefs.edit();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            readSharedPref();
        }
    }

    /**
     * Reads shared preferences.
     */
    private void readSharedPref() {
        boolean open = INITIAL_VALUE_OF_OPEN_STATE;
        // On an empty preference file the default stays in place; otherwise the stored flag
        // chooses the tray position, which also records the state through setState.
        if (!mSharedPrefs.getAll().isEmpty()) {
            open = mSharedPrefs.getBoolean(PREFS_OPEN_STATE_KEY, INITIAL_VALUE_OF_OPEN_STATE);
        }
        if (open) {
            openTray();
        } else {
            closeTray();
        }
    }

    /**
     * Obtains positions and dimensions from XML.
     */
    private void getPositions() {
        int posOverlapRight = (int)getResources().getDimensionPixelSize(
                R.dimen.photostack_position_overlap_right);
        int posOverlapBottom = (int)getResources().getDimensionPixelSize(
                R.dimen.photostack_position_overlap_bottom);
        int posLineUpLeft = (int)getResources().getDimensionPixelSize(
                R.dimen.photostack_position_line_up_left);
        int posLineUpBottom = (int)getResources().getDimensionPixelSize(
                R.dimen.photostack_position_line_up_bottom);
        mPhotoStackHeight = (int)getResources().getDimensionPixelSize(R.dimen.photostack_height);
        mPhotoStackMarginBottom = (int)getResources().getDimensionPixelSize(
                R.dimen.photostack_margin_bottom_real);

        mThumbnailSize = getResources().getDimensionPixelSize(R.dimen.photostack_thumbnail_frame_size);
        mThumbnailSpace = getResources().getDimensionPixelSize(R.dimen.photostack_thumbnail_space);
        mRecentThumbnailCount = getResources().getInteger(R.attr.photostack_thumbnail_num);
        mThumbnailFrameOutSpace = getResources().
                getDimensionPixelSize(R.dimen.photostack_thumbnail_frame_out_size);

        mPhotoStackWitdh = getResources().getDimensionPixelSize(R.dimen.photostack_width);
        // Zero, so the right margin adds nothing to the x positions computed below.
        mPhotoStackMarginRight = 0;

        // The pile position is the starting point from which move spreads each thumbnail's base
        // position.
        mPositionPhotoStackBase.x = posOverlapRight;
        mPositionPhotoStackBase.y = posOverlapBottom;

        mPositionLineUpLeft.x = mPhotoStackMarginRight + posLineUpLeft;
        mPositionLineUpLeft.y = posLineUpBottom;

        // The row's right end lies one thumbnail frame short of the left end; for example, a
        // line-up-left of 400 and a frame of 100 give 300, the far limit that move clamps to.
        mPositionLineUpRight.x = mPhotoStackMarginRight + posLineUpLeft - mThumbnailSize;
        mPositionLineUpRight.y = posLineUpBottom;

        mPositionOverlapRight.x = mPhotoStackMarginRight + posOverlapRight;
        mPositionOverlapRight.y = posOverlapBottom;
    }

    /**
     * Sets PhotoStackTarget to this view.
     *
     * @param target this view's target (PhotoStack)
     */
    public void setTarget(PhotoStackTarget target) {
        mPhotoStackTarget = target;
    }

    /**
     * Sets listener for thumbnail-selected event.
     *
     * @param listner The listener to be registered.
     */
    public void setThumbnailSelectListener(OnThumbnailSelectListener listner) {
        mThumbnailSelectListener = listner;
    }

    /**
     * Sets listener.
     *
     * @param stateListener The PhotoStackStateListener.
     */
    public void setPhotoStackStateListener(PhotoStackStateListener stateListener) {
        mStateListener = stateListener;
    }

    /**
     * Updates displayed thumbnail.
     *
     * @param thumbnail The thumbnail to be updated.
     */
    public void updateThumbnail(Thumbnail thumbnail) {
        // Finds the slot by request id; when no slot holds a thumbnail with that id, nothing is
        // redrawn.
        int index = indexOf(thumbnail);
        if (index >= 0) {
            ThumbnailView view = getThumbnailView(index);
            if (view != null) {
                view.updateThumbnail();
            }
        }
    }

    /**
     * Update displayed thumbnail.
     *
     * @param index The index of the thumbnail to be updated.
     * @param thumbnail The thumbnail to be updated.
     */
    public void updateThumbnail(int index, Thumbnail thumbnail) {
        // Refreshes only the slot at index and only when index is in range; the thumbnail argument
        // is not read.
        if ((0 <= index) && (index < getThumbnailViewCount())) {
            ThumbnailView view = getThumbnailView(index);
            if (view != null) {
                view.updateThumbnail();
            }
        }
    }

    /**
     * Updates thumbnails.
     */
    public void updateThumbnails() {
        // With no target set the count is 0, so every slot is hidden.
        int count = getThumbnailCount();
        for (int i = 0; i < getThumbnailViewCount(); i++) {
            Thumbnail t = getThumbnail(i);
            ThumbnailView v = getThumbnailView(i);
            if (v == null) {
                continue;
            }
            // A null thumbnail from the target leaves the slot's previous data in place.
            if (t != null) {
                v.setThumbnail(t);
            }

            // Slots at or past the visible count are hidden, so move skips them when spreading the
            // pile.
            if (i < count) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
        // Re-applies the current position, because move lays out only the VISIBLE slots and
        // visibility may have just changed.
        move(mPositionCurrent);
    }

    /**
     * Matches by request id, not by reference; returns -1 for a null key or when nothing matches.
     * The loop bound is the base's child count, and getThumbnailView turns indices past the slot
     * list into null.
     */
    private int indexOf(Thumbnail key) {
        if (key != null) {
            for (int i = 0; i < mPhotoStackBase.getChildCount(); i++) {
                ThumbnailView view = getThumbnailView(i);
                if (view != null) {
                    Thumbnail data = view.getData();
                    if (data != null && data.getRequestId() == key.getRequestId()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    private ThumbnailView getThumbnailView(int index) {
        ThumbnailView thumbview = null;
        if ((0 <= index) && (index < mThumbnailViews.size())) {
            thumbview = mThumbnailViews.get(index);
        }
        return thumbview;
    }

    private int getThumbnailViewCount() {
        return mThumbnailViews.size();
    }

    private Thumbnail getThumbnail(int index) {
        Thumbnail thumb = null;
        if (mPhotoStackTarget != null) {
            thumb = mPhotoStackTarget.getThumbnailAt(index);
        }
        return thumb;
    }

    private int getThumbnailCount() {
        int count = 0;
        if (mPhotoStackTarget != null) {
            count = mPhotoStackTarget.getVisibleThumbnailCount();
        }
        return count;
    }

    /**
     * Updates this layout.
     */
    public void updateLayout() {
        updateThumbnails();
        requestLayout();
    }

    /**
     * Tap handler: opens the first visible slot that contains the point, checked in slot order.
     */
    @Override
    public boolean onSelectThumbnail(MotionEvent event) {
        if (getVisibility() == View.VISIBLE) {
            int x = (int)event.getX();
            int y = (int)event.getY();

            ThumbnailView thumb = getContainThumbnailView(x, y);
            if (thumb != null) {
                onThumbnailSelect(thumb);
                return true;
            }
        }
        return false;
    }

    /**
     * get the index of the selected thumbnail by context menu.
     * @param thumbnail The thumbnail selected by context menu.
     * @return The index of the selected thumbnail.
     */
    private int getDisplayIndex(ThumbnailView thumbnail) {
        int index = indexOf(thumbnail.getData());
        if (mState == State.CLOSE) {
            index = mThumbnailViews.size() - 1;
        } else if (mThumbnailViews.size() > getThumbnailCount()) {
            index = mThumbnailViews.size() + index - getThumbnailCount();
        }
        return index;
    }

    @Override
    public boolean onShowMenu(MotionEvent event) {
        if (getVisibility() == View.VISIBLE) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            ThumbnailView thumb = getContainThumbnailView(x, y);
            // Long press only reacts to a thumbnail whose image is loaded.
            if (thumb != null && existThumbnailImage(thumb)) {
                // Show photostack menu
                if (mStateListener != null) {
                    mStateListener.onOpenPhotoStackMenu();
                }

                int index = getDisplayIndex(thumb);

                mPhotoStackMenu.setThumbnail(thumb, index);
                mPhotoStackMenu.setVisibility(View.VISIBLE);
                // Takes focus so that onKeyDown and onKeyUp receive Menu, Back, Camera and Focus
                // while the menu is up.
                requestFocus();

                // Detaching the gesture listener stops drags on the tray; the dummy viewfinder
                // then receives the taps until hideMenu restores both.
                mPhotoStackBase.setOnTouchListener(null);
                mDummyViewFinder.setVisibility(View.VISIBLE);

                Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATION_DURATION);
                return true;
            }
        }
        return false;
    }

    /**
     * Hides Menu.
     */
    public void hideMenu() {
        // The pressed highlight is always cleared, even when the menu is already hidden.
        clearPressed();
        if (mPhotoStackMenu.getVisibility() == View.VISIBLE) {
            mPhotoStackMenu.hidePhotoStackDialog();
            // Clears the menu's thumbnail and share data so that a later open does not show stale
            // state.
            mPhotoStackMenu.setThumbnail(null, 0);
            mPhotoStackMenu.setShareIntent(null);
            mPhotoStackMenu.setShareResolveInfo(null);
            mPhotoStackMenu.setVisibility(View.INVISIBLE);
            clearFocus();
            mPhotoStackBase.setOnTouchListener(mPhotoStackListener);
            mDummyViewFinder.setVisibility(View.INVISIBLE);

            if (mStateListener != null) {
                mStateListener.onClosePhotoStackMenu();
            }
        }
    }

    @Override
    public void onRelease(MotionEvent event) {
        clearPressed();

        // Ends a drag as a zero-velocity fling toward the last drag direction, so the tray always
        // settles at one end.
        onFlingTray(event, mIsDragLeft, 0f);

        // Resets the drag reference to the tray's own x, not to the touch x.
        mCurrentDragX = mPositionCurrent.x;
    }

    @Override
    public void onMove(int x, int y) {
        clearPressed();

        Point moveTo = null;
        // A drag from an open or closing tray measures from the row end; any other state measures
        // from the pile. For example, a pile x of 50 and a drag value of -100 give a target x of
        // 150, which move then clamps.
        if (mState == State.CLOSING || mState == State.OPEN) {
            setState(State.CLOSING);
            moveTo = new Point(mPositionLineUpRight.x - x, mPositionLineUpRight.y);
        } else {
            setState(State.OPENING);
            moveTo = new Point(mPositionOverlapRight.x - x, mPositionOverlapRight.y);
        }

        // Equal x counts as not left, so a still finger ends up closing the tray on release.
        if (x < mCurrentDragX) {
            mIsDragLeft = true;
        } else {
            mIsDragLeft = false;
        }
        mCurrentDragX = x;
        move(moveTo);
    }

    /**
     * Returns 3 for a touch handled by the tray or a pressed thumbnail,
     * 2 for a thumbnail touched while the tray is moving, 0 otherwise.
     */
    @Override
    public int onDown(MotionEvent event) {
        // Thumbnails can only be pressed while the tray is at rest, open or closed.
        boolean isTouch = false;

        int touchInfo = 0;
        if ((mState == State.OPEN) || (mState == State.CLOSE)) {
            isTouch = true;
        }

        // Only the first getThumbnailCount slots are tested; slots with no loaded image are passed
        // over.
        for (int i = 0; i < getThumbnailCount(); i++) {
            ThumbnailView thumbview = getThumbnailView(i);
            if (thumbview == null) {
                continue;
            }
            if (thumbview.contains((int)event.getX(), (int)event.getY())) {
                if (existThumbnailImage(thumbview)) {
                    if (isTouch) {
                        thumbview.setPressed();
                        mPressedThumbnailId = i;
                        touchInfo = 3;
                    } else {
                        touchInfo = 2;
                    }
                    return touchInfo;
                }
            }
        }
        // A touch that misses every thumbnail is taken only while the tray is open.
        if (mState != State.OPEN) {
            return 0;
        }

        // Converts the touch to distances from the right and bottom edges, the same frame the
        // position points use.
        int x = mPhotoStackWitdh - (int)event.getX();
        int y = mPhotoStackHeight - (int)event.getY();
        Point touchPoint = new Point(x, y);

        Point maxTrayPoint = mPositionLineUpLeft;
        int trayCount = getThumbnailCount();
        // With no thumbnails the range collapses to the pile point, so only an exact x match is
        // accepted. A partly filled row spans its thumbnails and the gaps between them: a pile x
        // of 20, a size of 100, a space of 10 and 3 thumbnails give 20 + 300 + 20 = 340.
        if (trayCount == 0) {
            maxTrayPoint = mPositionOverlapRight;
        } else if (trayCount < mRecentThumbnailCount) {
            maxTrayPoint = new Point(mPositionOverlapRight.x +
                    (mThumbnailSize * trayCount) + (mThumbnailSpace * (trayCount - 1)),
                    mPositionOverlapRight.y);
        }

        // isBetween compares x only, so any touch height inside the row's x span is accepted.
        boolean isBetween = isBetween(mPositionOverlapRight, maxTrayPoint, touchPoint);
        if (isBetween) {
            touchInfo = 3;
        } else {
            touchInfo = 0;
        }
        return touchInfo;
    }

    /**
     * Close the photo stack tray.
     */
    public void closeTray() {
        clearPressed();

        setState(State.CLOSE);
        // Stops any running animation so that its callbacks cannot move the tray after the jump.
        mAnimationManager.cancelAnimation(false);
        move(mPositionOverlapRight);
    }

    /**
     * Open the photo stack tray.
     */
    public void openTray() {
        clearPressed();

        setState(State.OPEN);
        mAnimationManager.cancelAnimation(false);
        // move clamps this target into the range between the pile and mPositionLineUpRight, so the
        // tray rests at the nearer end of that range.
        move(mPositionLineUpLeft);
    }

    /**
     * Fling the photo stack tray.
     *
     * @param event motion event of fling.
     * @param opening true to open the tray, false to close it.
     * @param velocityX initial velocity of the fling.
     */
    @Override
    public void onFlingTray(MotionEvent event, boolean opening, float velocityX) {
        clearPressed();

        Point targetPoint;
        if (opening) {
            targetPoint = mPositionLineUpLeft;
            setState(State.OPENING);
        } else {
            targetPoint = mPositionOverlapRight;
            setState(State.CLOSING);
        }
        // The velocity sign is inverted before it is passed on; the manager then drives
        // onAnimation and, when done, onAnimationEnd.
        mAnimationManager.startAnimation(mPositionCurrent, targetPoint, -velocityX);
    }

    @Override
    public void onAnimation(Point positon) {
        move(positon);
    }

    @Override
    public void onAnimationEnd() {
        // Any state other than OPENING, including an interrupted CLOSING, settles as CLOSE.
        if (mState == State.OPENING) {
            setState(State.OPEN);
        } else {
            setState(State.CLOSE);
        }
    }

    /**
     * @param x x coordinate
     * @param y y coordinate
     * @return the thumbnail contained in the dropping area
     */
    private ThumbnailView getContainThumbnailView(int x, int y) {
        ThumbnailView result = null;
        // The first visible slot containing the point wins, in slot order.
        for (int i = 0; i < getThumbnailCount(); i++) {
            ThumbnailView thumbview = getThumbnailView(i);
            if (thumbview == null) {
                continue;
            }
            if (thumbview.contains(x, y)) {
                result = thumbview;
                break;
            }
        }
        return result;
    }

    /**
     * Notifies the listener that a thumbnail is selected.
     *
     * @param thumbview The selected ThumbnailView.
     */
    private void onThumbnailSelect(ThumbnailView thumbview) {
        if (thumbview != null) {
            Thumbnail thumb = thumbview.getData();

            if (mThumbnailSelectListener != null) {
                mThumbnailSelectListener.onThumbnailSelect(thumb);
            }
        }
    }

    /**
     * Set the position to move the PhotoStackView.
     * <p>
     * If the point (x) is out of range, the PhotoStackView displays at nearer overlap or lineup position.
     * @param position The position.
     */
    public void move(Point position) {
        // Positions outside the range are snapped to one end by getNearPoint before layout.
        if (!isBetween(mPositionOverlapRight, mPositionLineUpRight, position)) {
            position = getNearPoint(mPositionOverlapRight, mPositionLineUpRight, position);
        }

        int count = mThumbnailViews.size();

        int i = 0;
        // Walks the slots backwards so that counter i follows child order and only counts visible
        // slots, which index the resource arrays.
        for (int j = count - 1; j >= 0; j--) {
            ThumbnailView v = mThumbnailViews.get(j);
            if (v.getVisibility() == View.VISIBLE) {
                Point basePosition = new Point();
                // Spreads the slots linearly by total slot count, not visible count: with 5 slots,
                // position.x - pile.x = 200 and i = 2, base.x is the pile x plus 100.
                basePosition.x = mPositionPhotoStackBase.x +
                            (((position.x - mPositionOverlapRight.x) * i) / (count - 1));
                basePosition.y = mPositionPhotoStackBase.y +
                            (((position.y - mPositionOverlapRight.y) * i) / (count - 1));
                float percent = 0f;
                if ((mPositionLineUpRight.x - mPositionOverlapRight.x) != 0) {
                    // percent is 1 at the pile and 0 at the row end, scaling pile offsets and
                    // tilt: pile 50, row end 300 and position 175 give 1 - 125/250 = 0.5.
                    percent = 1f - (float)(position.x - mPositionOverlapRight.x)
                            / (float)(mPositionLineUpRight.x - mPositionOverlapRight.x);
                }
                Point offsetPoint = new Point();
                int posX = (int)(mOverlapPositionArrayX.getDimensionPixelSize(i, 0) * percent);
                int posY = (int)(mOverlapPositionArrayY.getDimensionPixelSize(i, 0) * percent);
                int rotationDegree = (int)(mRotationDegree[i] * percent);
                if (mSensorOrientation == 1) {
                    rotationDegree = rotationDegree - 90;
                    offsetPoint.x = posY;
                    offsetPoint.y = -posX;
                } else {
                    offsetPoint.x = posX;
                    offsetPoint.y = posY;
                }
                moveThumbnailView(v, basePosition, offsetPoint);
                v.setRotation(rotationDegree);
                i++;
            }
        }
        // Stored for updateThumbnails, onRelease and onFlingTray, which all continue from the last
        // laid-out point.
        mPositionCurrent = position;
        invalidate();
    }

    /**
     * Set the base position and its offset of the thumbnail to move it.
     * <p>
     * Changes the size of thumbnail, to make it actually move and possible to pass motion events.
     * The offset is used to draw the rotation and pile of thumbnails.
     * @param target The ThumbnailView to be moved.
     * @param margin The base position.
     * @param offset The offset of thumbnails position.
     */
    public void moveThumbnailView(ThumbnailView target, Point margin, Point offset) {
        LayoutParams layoutParams = (LayoutParams)target.getLayoutParams();
        // Widening the view instead of translating it moves the area that receives touches
        // together with the drawn thumbnail.
        int size = getResources().getDimensionPixelSize(R.dimen.photostack_thumbnail_size_real);
        // Right- and bottom-aligned, so a width of margin.x + size places the thumbnail's left
        // edge margin.x + size from the parent's right edge.
        int width = margin.x + size;
        layoutParams.width = width;
        layoutParams.bottomMargin = margin.y;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        target.setLayoutParams(layoutParams);
        target.setOffset(offset.x, offset.y);
    }

    /**
     * Compares only signed x distances from the origin. It returns true when p equals origin or
     * goal, so the product is 0, or when p lies on the goal's side and nearer than the goal. For
     * origin 50 and goal 300: 175 is true, 400 is false (350 > 250), and 0 is false (the signs
     * differ).
     */
    private boolean isBetween(Point orgin, Point goal, Point p) {
        boolean result = false;
        int length = getLength(goal, orgin);
        int pointLength = getLength(p, orgin);
        if (((length - pointLength) * pointLength) == 0) {
            result = true;
        } else if ((length * pointLength) > 0) {
            if (Math.abs(length) > Math.abs(pointLength)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Picks the origin when p is closer to it than the goal is, otherwise the goal: for origin 50
     * and goal 300, p = 0 gives the origin and p = 400 gives the goal.
     */
    private Point getNearPoint(Point orgin, Point goal, Point p) {
        Point result;
        int length = Math.abs(getLength(goal, orgin));
        int pointLength = Math.abs(getLength(p, orgin));
        if (length > pointLength) {
            result = orgin;
        } else {
            result = goal;
        }
        return result;
    }

    /**
     * Only the signed x difference; y is ignored by every caller's range test.
     */
    private int getLength(Point dst, Point org) {
        return dst.x - org.x;
    }

    /**
     * set the orientation of sensor.
     * @param orientation of sensor
     */
    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        mPhotoStackMenu.setSensorOrientation(orientation);
        // Relays out so that move applies the new rotation and offset swap.
        updateLayout();
    }

    @Override
    public void onPerformDelete(ThumbnailView thumbnail) {
        if (mThumbnailSelectListener != null) {
            mThumbnailSelectListener.onThumbnailDelete(thumbnail.getData());
        }
        hideMenu();
    }

    @Override
    public void onPerformView(ThumbnailView thumbnail) {
        onThumbnailSelect(thumbnail);
        hideMenu();
    }

    /**
     * Share start leaves the menu open; only onPerformShare hides it.
     */
    @Override
    public void onSelectShareStart(ThumbnailView thumbnail) {
        if (mThumbnailSelectListener != null) {
            mThumbnailSelectListener.onThumbnailShareStart(mPhotoStackMenu, thumbnail.getData());
        }
    }

    @Override
    public void onPerformShare(ThumbnailView thumbnail) {
        if(mThumbnailSelectListener != null) {
            mThumbnailSelectListener.onThumbnailShare(mPhotoStackMenu, thumbnail.getData());
        }
        hideMenu();
    }

    @Override
    public void onShowPhotoStackDialog() {
        if (mStateListener != null) {
            mStateListener.onShowPhotoStackDialog();
        }
    }

    @Override
    public void onHidePhotoStackDialog() {
        if (mStateListener != null) {
            mStateListener.onHidePhotoStackDialog();
        }
        // Takes focus back after the dialog so the key handlers work again.
        requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch(keyCode) {
        // While the menu is visible, Menu and Back are consumed on key down; Back closes the menu
        // on key up.
        case 82: // Menu
            if (mPhotoStackMenu.getVisibility() == View.VISIBLE) {
                handled = true;
            }
            break;

        case 4: // Back
            if (mPhotoStackMenu.getVisibility() == View.VISIBLE) {
                handled = true;
            }
            break;

        // Camera and Focus close the menu straight away on key down.
        case 27: // Camera
        case 80: // Focus
            if (mPhotoStackMenu.getVisibility() == View.VISIBLE) {
                hideMenu();
                handled = true;
            }
            break;

        default:
            break;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch(keyCode) {
        case 82: // Menu
            if (mPhotoStackMenu.getVisibility() == View.VISIBLE) {
                handled = true;
            }
            break;

        case 4: // Back
            if (mPhotoStackMenu.getVisibility() == View.VISIBLE) {
                hideMenu();
                handled = true;
            }
            break;

        default:
            break;
        }
        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * The id is reset only when the slot still exists, since getThumbnailView returns null for a
     * stale index.
     */
    private void clearPressed() {
        if (mPressedThumbnailId != INVALIDATE_ID) {
            ThumbnailView thumbview = getThumbnailView(mPressedThumbnailId);
            if (thumbview != null) {
                thumbview.clearPressed();
                mPressedThumbnailId = INVALIDATE_ID;
            }
        }
    }

    private boolean changeThumbnailToMenu(MotionEvent motion) {
        // Turns the overlay-relative touch into tray coordinates by subtracting the tray's
        // top-left corner, which includes the frame space on both sides.
        int x = (int)motion.getX() - (getWidth() - mPhotoStackWitdh - mPhotoStackMarginRight -
                (mThumbnailFrameOutSpace * 2));
        int y = (int)motion.getY() - (getHeight() - mPhotoStackHeight - mPhotoStackMarginBottom -
                (mThumbnailFrameOutSpace * 2));

        boolean isChange = false;
        ThumbnailView thumbnail = getContainThumbnailView(x, y);
        if (thumbnail != null) {
            int index = indexOf(thumbnail.getData());
            int displayIndex = getDisplayIndex(thumbnail);
            // Switches the highlight and the menu's thumbnail only when another thumbnail is hit;
            // returning false makes ViewFinderListener dismiss the menu.
            if (displayIndex != mPhotoStackMenu.getThumbnailIndex()) {
                clearPressed();
                thumbnail.setPressed();
                mPressedThumbnailId = index;

                mPhotoStackMenu.setThumbnail(thumbnail, displayIndex);
                mPhotoStackMenu.invalidate();
                isChange = true;
            }
        }
        return isChange;
    }

    /**
     * Listeners are told only on real changes. OPEN is stored as true and every other state as
     * false, but nothing is written to storage until release.
     */
    private void setState(State state) {
        if (mState != state) {
            mState = state;
            if (mStateListener != null) {
                mStateListener.onChangedPhotoStackState(mState);
            }

            boolean isSave = false;
            if (mState == State.OPEN) {
                isSave = true;
            }
            if (mSharedPrefsEditor != null) {
                mSharedPrefsEditor.putBoolean(PREFS_OPEN_STATE_KEY, isSave);
            }
        }
    }

    /**
     * Release resource
     */
    public void release() {
        if (mSharedPrefsEditor != null) {
            // apply writes the recorded open flag to storage without blocking the caller.
            mSharedPrefsEditor.apply();
        }
    }

    /**
     * completePreparationForDialogShowing
     */
    public void completePreparationForDialogShowing() {
        mPhotoStackMenu.completePreparationForDialogShowing();
    }

    /**
     * Thumbnails without a loaded image cannot be pressed, long-pressed or chosen through the
     * menu.
     */
    private boolean existThumbnailImage(ThumbnailView thumbnail) {
        return thumbnail != null && thumbnail.getData() != null
                && thumbnail.getData().getImage() != null;
    }

    private class PhotoStackListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Feeds tray touches to the detector, which calls back onDown, onMove, onRelease and
            // the other gesture methods.
            return mGestureDetector.onTouchEvent(event);
        }
    }

    private class ViewFinderListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motion) {
            // Acts only on ACTION_UP, yet returns true for every event so that touches under the
            // open menu never reach the viewfinder below.
            switch (motion.getAction()) {
                case MotionEvent.ACTION_UP:
                    boolean isChange = changeThumbnailToMenu(motion);
                    if(!isChange) {
                        hideMenu();
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Returns the current state.
     * @return the current state.
     */
    public State getState() {
        return mState;
    }

    /**
     * Cancels the storing animation of all thumbnails.
     */
    public void cancelStoringAnimation() {
        for(ThumbnailView view: mThumbnailViews) {
            if(view != null) {
                view.cancelStoringAnimation();
            }
        }
    }

    /**
     * cancel store animation at requestId.
     * @param requestId Request ID of thumbnail.
     */
    public void cancelStoringAnimationAt(int requestId) {
        // Stops only the first slot whose request id matches.
        for(ThumbnailView view: mThumbnailViews) {
            if(view != null) {
                Thumbnail data = view.getData();
                if(data != null && data.getRequestId() == requestId) {
                    view.cancelStoringAnimation();
                    break;
                }
            }
        }
    }

    /**
     * Interface of listener called for thumbnail selecting.
     */
    public interface OnThumbnailSelectListener {
        /**
         * Called when a ThumbnailView is selected.
         *
         * @param thumb Thumbnail of the ThumbnailView which is selected by user.
         */
        void onThumbnailSelect(Thumbnail thumb);

        /**
         * Called when a menu item "Delete" in ThumbnailView is selected.
         *
         * @param thumb Thumbnail of the ThumbnailView which is selected by user.
         */
        void onThumbnailDelete(Thumbnail thumb);

        /**
         * Called when a menu item "share" is selected for ThumbnailView.
         *
         * @param thumb Thumbnail of the ThumbnailView which is selected by user.
         */
        void onThumbnailShareStart(PhotoStackMenu menu, Thumbnail thumb);
        /**
         * Called when a share target is chosen; onPerformShare hides the menu afterwards.
         */
        void onThumbnailShare(PhotoStackMenu menu, Thumbnail thumb);
    }

    /**
     * Interface for views to be offered to PhotoStackView.
     */
    public interface PhotoStackTarget {
        /**
         * Returns displaying count of thumbnails.
         *
         * @return Count of thumbnails.
         */
        int getVisibleThumbnailCount();

        /**
         * Returns a Thumbnail at position.
         *
         * @param index position's id.
         * @return Thumbnail.
         */
        Thumbnail getThumbnailAt(int index);
    }
}
