/*
 * Lays out a row of shortcut items, the child views, each showing one camera parameter, and fills
 * them from the persisted shortcut preferences. One shared touch listener records the touched item
 * in mDownView and feeds its events to a GestureDetector. A single tap opens or closes the
 * settings dialog for that item's key. A long press starts a drag through SettingsItemDragger and
 * opens a trash box, which is inflated lazily from a ViewStub. Releasing the drag over the trash
 * box or any shortcut slot removes the dragged key from preferences. init must run after
 * construction and before any touch, because it supplies the dialog manager, the stub and the
 * shared listener.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.ParameterManager;
import com.sonyericsson.android.camera.configuration.parameters.CapturingMode;
import com.sonyericsson.android.camera.configuration.parameters.DestinationToSave;
import com.sonyericsson.android.camera.configuration.parameters.Ev;
import com.sonyericsson.android.camera.configuration.parameters.Facing;
import com.sonyericsson.android.camera.configuration.parameters.FastCapture;
import com.sonyericsson.android.camera.configuration.parameters.Flash;
import com.sonyericsson.android.camera.configuration.parameters.FocusMode;
import com.sonyericsson.android.camera.configuration.parameters.Geotag;
import com.sonyericsson.android.camera.configuration.parameters.Iso;
import com.sonyericsson.android.camera.configuration.parameters.Metering;
import com.sonyericsson.android.camera.configuration.parameters.Microphone;
import com.sonyericsson.android.camera.configuration.parameters.ParameterApplicable;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;
import com.sonyericsson.android.camera.configuration.parameters.PhotoLight;
import com.sonyericsson.android.camera.configuration.parameters.Resolution;
import com.sonyericsson.android.camera.configuration.parameters.Scene;
import com.sonyericsson.android.camera.configuration.parameters.SelfTimer;
import com.sonyericsson.android.camera.configuration.parameters.ShutterSound;
import com.sonyericsson.android.camera.configuration.parameters.SmileCapture;
import com.sonyericsson.android.camera.configuration.parameters.Stabilizer;
import com.sonyericsson.android.camera.configuration.parameters.TouchCapture;
import com.sonyericsson.android.camera.configuration.parameters.VideoSize;
import com.sonyericsson.android.camera.configuration.parameters.WhiteBalance;

/**
 * Settings shortcut view.<br>
 *
 */
public class SettingsShortcutTray extends LinearLayout implements
        GestureDetector.OnGestureListener,
        SettingsItemDragger.OnDragEventListener,
        OnSettingsDialogStateListener,
        ParameterApplicable {

    @SuppressWarnings("unused")
    private static final String TAG = SettingsShortcutTray.class.getSimpleName();
    /**
     * Sentinel returned by getIndexOfShortcutByTouchedPoint when the point lies over no child;
     * real indices start at 0.
     */
    private static final int OUTSIDE_SHORTCUT_AREA_INDEX = -1;
    /** Stub view for trashbox */
    private ViewStub mSettingTrashBoxStub;
    /** View of trashbox */
    private SettingsTrashBoxView mSettingTrashBox;
    /** Listener of trashbox state */
    private OnTrashBoxStateListener mStateListener;
    /** Drag and drop listener instance */
    private SettingsItemDragger mSettingsItemDragger;
    /** Shortcut preference instance */
    SettingsShortcutPreferences mPreferences;
    /** Gesture detector */
    private GestureDetector mGestureDetector;
    /** Manager of the settings dialog */
    private SettingsDialogManagerInterface mSettingsDialogManager;
    /** Shortcut item instance */
    private SettingsShortcutItem mDownView;
    /** Current sensor orientation */
    private int mSensorOrientation;
    /** Touch listener of shortcut. the instance is shared by all shortcut items */
    private OnTouchListener mShortcutOnTouchListener;
    /**
     * Source of every shortcut's value. The tray registers itself as the manager's listener, so
     * commit() redraws the row after parameters change.
     */
    private ParameterManager mParameterManager;

    /**
     * Shortcut tray constructor.<br>
     *
     * @param context Context instance
     * @param attrs Attribute set
     */
    public SettingsShortcutTray(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreferences = new SettingsShortcutPreferences(getContext());
        mSettingsDialogManager = null;
        mDownView = null;
        mSensorOrientation = 2;
        mShortcutOnTouchListener = null;
        // The context must be a CameraActivity or this cast throws; the tray takes its
        // ParameterManager from that activity.
        mParameterManager = ((CameraActivity)getContext()).getParameterManager();
        mParameterManager.setListener(this);
        // The detector is fed only by ShortcutItemOnTouchListener, and this class is its gesture
        // listener.
        mGestureDetector = new GestureDetector(getContext().getApplicationContext(), this, null,
                false);

    }

    /**
     * Initialize the view.<br>
     *
     * @param daialogInterface Manager of the dialog
     * @param settingTrashBoxStub Stub of the trashbox
     */
    public void init(SettingsDialogManagerInterface daialogInterface, ViewStub settingTrashBoxStub) {
        mSettingsDialogManager = daialogInterface;
        // Registering lets dialog close and cancel clear the item highlights through
        // onSettingsDialogClose and onSettingsDialogCancel.
        mSettingsDialogManager.registerListener(this);
        mSettingTrashBoxStub = settingTrashBoxStub;
        // A single instance serves every child; the touched item is identified from the view
        // argument, not from captured state.
        mShortcutOnTouchListener = new ShortcutItemOnTouchListener();
        // The children must already exist, since the number of slots read from preferences is
        // getChildCount().
        initializeShortcuts();
    }

    /**
     * Set current sensor orientation to this view.<br>
     *
     * @param orientation Device angle.
     *            {@link com.sonyericsson.android.camera.configuration.parameters.Orientation}
     */
    public void setSensorOrientation(int orientation) {
        // Kept so that a trash box inflated later, and a drag started later, pick up the current
        // orientation.
        mSensorOrientation = orientation;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to SettingsShortcutItem by getShortcutItem, so the layout may
            // hold only such items.
            getShortcutItem(i).setSensorOrientation(orientation);
        }
        if (mSettingTrashBox != null) {
            mSettingTrashBox.setSensorOrientation(orientation);
        }
    }

    private class ShortcutItemOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean ret = false;
            if (view instanceof SettingsShortcutItem) {
                // Gesture callbacks receive only the MotionEvent, so the touched item is stored
                // here for them to act on.
                mDownView = (SettingsShortcutItem)view;
                // An item without a parameter key is an empty slot. Returning false leaves the
                // touch unconsumed, so the detector never sees it and no tap or drag starts.
                if (mDownView == null || mDownView.getParameterKey() == null) {
                    return false;
                }
                // process touch event.
                ret = mGestureDetector.onTouchEvent(event);

                // The detector runs first, so a long press has already created the dragger before
                // a later ACTION_UP finishes the drag here.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dropShortCutDragItem();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownView.pressed();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Only has an effect after a long press created mSettingsItemDragger; plain
                    // moves without a drag are ignored.
                    moveShortCutDragItem(event);
                }
            }
            // On ACTION_DOWN the detector calls onDown, which returns true, so the item consumes
            // the down and keeps receiving the rest of the gesture.
            return ret;
        }
    }

    private SettingsShortcutItem getShortcutItem(int index) {
        return (SettingsShortcutItem)getChildAt(index);
    }

    @Override
    public void onDragStarted(Point point) {
        showAreaIndicator();
        showDropArea(point);
    }

    @Override
    public void onDragging(Point touchedPoint) {
        showDropArea(touchedPoint);
    }

    /**
     * Highlights at most one slot: all drag areas are cleared first, then only the slot under the
     * point is shown.
     */
    private void showDropArea(Point touchedPoint) {
        clearShortcutDragArea();
        int currentIndex = getIndexOfShortcutByTouchedPoint(touchedPoint);
        if (currentIndex != OUTSIDE_SHORTCUT_AREA_INDEX) {
            getShortcutItem(currentIndex).showDragArea();
        }
    }

    private void clearShortcutDragArea() {
        for (int i = 0; i < getChildCount(); i++) {
            getShortcutItem(i).clearDragArea();
        }
    }

    @Override
    public void onDrop(ParameterKey parameter, Point touchedPoint) {
        // Dragger callback: the slot under the point gets the dropped key; a drop outside every
        // slot leaves preferences unchanged.
        int currentIndex = getIndexOfShortcutByTouchedPoint(touchedPoint);
        if (currentIndex != OUTSIDE_SHORTCUT_AREA_INDEX) {
            updateShortcut(getShortcutItem(currentIndex), currentIndex, parameter);
        }
        clearShortcutBackground();
    }

    @Override
    public void onCancel() {
        // Rebuilding from preferences brings back the icon hidden at drag start, and the trash box
        // is closed.
        clearShortcutBackground();
        refreshAllShortcuts();
        closeTrashBox();
    }

    private void initializeShortcuts() {
        // Set shortcut parameter values
        ParameterKey[] paramKeys = mPreferences.getShortcuts(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            SettingsShortcutItem item = getShortcutItem(i);
            item.update(getParameterValue(paramKeys[i]));
            item.setOnTouchListener(mShortcutOnTouchListener);
        }
    }

    // Gets ParameterValue from Key
    private ParameterValue getParameterValue(ParameterKey paramKey) {
        return paramKey == null ? null : mParameterManager.get(paramKey);
    }

    private void refreshAllShortcuts() {
        ParameterKey[] paramKeys = mPreferences.getShortcuts(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            getShortcutItem(i).update(getParameterValue(paramKeys[i]));
        }
    }

    private void updateShortcut(SettingsShortcutItem shortcutItem, int position,
            ParameterKey newParamKey) {
        // Keys are compared by reference; if the slot already holds this key there is no redraw
        // and no preference write.
        if (shortcutItem.getParameterKey() == newParamKey) {
            return;
        }
        shortcutItem.update(getParameterValue(newParamKey));

        // Each change is committed immediately after it is written.
        mPreferences.updateShortcut(position, newParamKey);
        mPreferences.commitShortcuts();
    }

    private void removeShortCut() {
        for (int i = 0; i < getChildCount(); i++) {
            // Finds the dragged item's slot by identity; if mDownView is none of the children,
            // nothing is removed.
            if (mDownView == getShortcutItem(i)) {
                mPreferences.removeShortCut(i);
                break;
            }

        }
    }

    private int getIndexOfShortcutByTouchedPoint(Point touchedPoint) {
        for (int i = 0; i < getChildCount(); i++) {
            // Children are checked from index 0, and the first one whose contains test accepts the
            // point wins.
            if (getShortcutItem(i).contains(touchedPoint.x, touchedPoint.y)) {
                return i;
            }
        }
        return OUTSIDE_SHORTCUT_AREA_INDEX;
    }

    private void showAreaIndicator() {
        for (int i = 0; i < getChildCount(); i++) {
            getShortcutItem(i).showAreaIndicator();
        }
    }

    private void startShortCutlItemDrag(MotionEvent e) {
        // The trash box opens before the drag starts, so it is on screen as soon as the dragged
        // icon appears.
        showTrashBox();
        // The dragger is created lazily and lives only until dropShortCutDragItem or onPause sets
        // it back to null.
        if (mSettingsItemDragger == null) {
            mSettingsItemDragger = new SettingsItemDragger(getContext());
            mSettingsItemDragger.setDragEventListener(this);
        }
        mDownView.clearBackground();
        mSettingsItemDragger.startDrag(mDownView.getIcon(), mSensorOrientation, false, e);
        // The slot's own icon is hidden while the dragger draws its copy; refreshAllShortcuts
        // restores it on drop or cancel.
        mDownView.hideIcon();
    }

    private void moveShortCutDragItem(MotionEvent e) {
        if (mSettingsItemDragger != null) {
            mSettingsItemDragger.moveDragItem(e);
            updateTrashBoxImg();
        }
    }

    private void updateTrashBoxImg() {
        if (mSettingTrashBox != null) {
            // Switches the trash box image and hint depending on whether the current drag point is
            // inside the trash box.
            mSettingTrashBox.updateStatusByTouchPoint(mSettingsItemDragger.getCurrentPoint());
        }
    }

    private void dropShortCutDragItem() {
        if (mSettingsItemDragger != null) {
            clearShortcutBackground();
            // Releasing over the trash box, or over any shortcut slot, removes the dragged item's
            // key from preferences. Releasing anywhere else keeps it.
            if (isDroppableArea(mSettingsItemDragger.getCurrentPoint())) {
                removeShortCut();
            }

            // Redraws every slot from preferences, so a removed slot shows empty and the hidden
            // icon reappears.
            refreshAllShortcuts();
            closeTrashBox();
            mSettingsItemDragger.drop();
            // Clearing the reference ends the drag, so later ACTION_MOVE and ACTION_UP events are
            // ignored until the next long press.
            mSettingsItemDragger = null;
        }
    }

    private boolean isDroppableArea(Point touchedPoint) {
        return isContainTrashBox(touchedPoint)
                || (getIndexOfShortcutByTouchedPoint(touchedPoint) != OUTSIDE_SHORTCUT_AREA_INDEX);
    }

    private boolean isContainTrashBox(Point touchedPoint) {
        return (mSettingTrashBox == null) ? false : mSettingTrashBox
                .isContainTrashBox(touchedPoint);
    }

    private void showTrashBox() {
        if (mSettingTrashBox == null) {
            // The stub is inflated only once; after that the same view is only opened and closed.
            mSettingTrashBox = (SettingsTrashBoxView)mSettingTrashBoxStub.inflate();
            mSettingTrashBox.setUp();
        }
        mSettingTrashBox.open();
        mSettingTrashBox.setSensorOrientation(mSensorOrientation);
        if (mStateListener != null) {
            mStateListener.onTrashBoxOpen();
        }
    }

    private void closeTrashBox() {
        if (mSettingTrashBox != null) {
            mSettingTrashBox.close();
            if (mStateListener != null) {
                mStateListener.onTrashBoxClose();
            }
        }
    }

    // =========================================================================
    // public functions.
    // =========================================================================

    /**
     * Show shortcut tray.<br>
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hide shortcut tray.
     */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * Cancel any running drag and reset the touch state.
     */
    public void onPause() {
        // A running drag is cancelled through the dragger; with no drag, only the highlights are
        // cleared. Both paths then drop the dragger and the touched item, so the tray resumes with
        // no gesture state.
        if (mSettingsItemDragger != null) {
            mSettingsItemDragger.cancel();
        } else {
            clearShortcutBackground();
        }
        mSettingsItemDragger = null;
        mDownView = null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // if return true, onShowPress or onSingleTapUp will be called.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A moving finger removes the press highlight, while clearDownViewBackground keeps a
        // selected item looking selected.
        clearDownViewBackground();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        clearDownViewBackground();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        /* Do nothing */
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // mDownView is null after openSettingsDialog or onPause, so a long press arriving then
        // does nothing.
        if (mDownView == null)  {
            return;
        }
        if (getVisibility() != VISIBLE) {
            // if the tray is not visible, clear resources
            mDownView.clearBackground();
        } else {
            // Only items holding a key can be dragged; empty slots are skipped.
            if (mDownView.getParameterKey() != null) {
                // if the shortcut has parameter, start dragging
                startShortCutlItemDrag(e);
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean isOpenDialog = false;
        // Four cases: tray hidden, key not selectable, item already selected (its dialog is
        // closed), and otherwise the dialog is opened. Only the last case returns true.
        if (getVisibility() != VISIBLE) {
            // if the tray is not visible, clear resources
            mDownView.clearBackground();
        } else if (!ParameterManager.isSelectable(mDownView.getParameterKey())) {
            // if the shortcut parameter is unavailable, clear resources.
            mDownView.clearBackground();
        } else if (mDownView.isSelected()) {
            // if the shortcut is already selected, close the dialog
            mSettingsDialogManager.close();
        } else {
            // if the shortcut is not selected, open the dialog
            openSettingsDialog();
            isOpenDialog = true;
        }
        return isOpenDialog;
    }

    private void openSettingsDialog() {

        // Any open dialog is closed first, then the manager is asked to open the one for this
        // item's key.
        mSettingsDialogManager.close();
        SettingsDialogManagerInterface.OpenResult result =
                mSettingsDialogManager.open(mDownView.getParameterKey(), true);
        // Only a Succeed result marks the item selected; any other result just clears its
        // highlight.
        if (result == SettingsDialogManagerInterface.OpenResult.Succeed) {
            mDownView.selected();
        } else {
            mDownView.clearBackground();
        }

        // Cleared so that later gesture callbacks for this tap find no item to act on.
        mDownView = null;
    }

    /**
     * @param listener trash box state listener
     */
    public void setOnTrashBoxStateListener(OnTrashBoxStateListener listener) {
        mStateListener = listener;
    }


    /**
     * None of the per-value setters does anything here; the tray redraws only when commit is
     * called.
     */
    @Override
    public void set(CapturingMode value) {

    }

    @Override
    public void set(DestinationToSave value) {

    }

    @Override
    public void set(Ev value) {

    }

    @Override
    public void set(Facing value) {

    }

    @Override
    public void set(FastCapture value) {

    }

    @Override
    public void set(Flash value) {

    }

    @Override
    public void set(FocusMode value) {

    }

    @Override
    public void set(Geotag value) {

    }

    @Override
    public void set(Iso value) {

    }

    @Override
    public void set(Metering value) {

    }

    @Override
    public void set(Microphone value) {

    }

    @Override
    public void set(PhotoLight value) {

    }

    @Override
    public void set(Resolution value) {

    }

    @Override
    public void set(Scene value) {

    }

    @Override
    public void set(SelfTimer value) {

    }

    @Override
    public void set(ShutterSound value) {

    }

    @Override
    public void set(SmileCapture value) {

    }

    @Override
    public void set(Stabilizer value) {

    }

    @Override
    public void set(TouchCapture value) {

    }

    @Override
    public void set(VideoSize value) {

    }

    @Override
    public void set(WhiteBalance value) {

    }

    @Override
    public void commit() {
        // Re-reads every slot's value from the manager, so the icons match the settings just
        // applied.
        refreshAllShortcuts();
    }

    @Override
    public void onSettingsDialogOpen(boolean fromShortcut, ParameterKey parameter) {

    }

    @Override
    public void onSettingsDialogClose() {
        // Closing or cancelling the dialog drops the selected look from whichever shortcut opened
        // it.
        clearShortcutBackground();
    }

    @Override
    public void onSettingsDialogCancel() {
        clearShortcutBackground();
    }

    /**
     * Clears both the press or selection background and the drag-target highlight on every item.
     */
    private void clearShortcutBackground() {
        for (int i = 0; i < getChildCount(); i++) {
            SettingsShortcutItem item = getShortcutItem(i);
            item.clearBackground();
            item.clearDragArea();
        }
    }

    private void clearDownViewBackground() {
        if (mDownView != null) {
            // A selected item keeps its selected state by re-applying it; any other item loses its
            // press highlight.
            if (mDownView.isSelected()) {
                mDownView.selected();
            } else {
                mDownView.clearBackground();
            }
        }
    }

    /**
     * Is trash box opened?
     * @return true if trash box is already opened.
     */
    public boolean isVisibleTrashbox() {
        // True only once the stub has been inflated and open() called; close() makes it INVISIBLE,
        // which turns this false.
        return mSettingTrashBox != null && mSettingTrashBox.getVisibility() == VISIBLE;
    }

}
