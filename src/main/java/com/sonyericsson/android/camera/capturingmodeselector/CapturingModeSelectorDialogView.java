/*
 * Provides an overlay that holds the mode list, a background panel and a dummy viewfinder area;
 * opening and closing only toggle its visibility. After inflation it finds those children by id
 * and sets the viewfinder's width to a fraction of the display width, aligned right. It also
 * installs touch listeners: the background consumes every touch, and a tap on the viewfinder
 * outside the background's rect calls the list's onClick with a null view. Focus and camera
 * key-downs and back key-ups do the same, and menu keys are consumed. Orientation, mode group and
 * select listener are forwarded to the list, and each method tolerates a missing child.
 */
package com.sonyericsson.android.camera.capturingmodeselector;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;

public class CapturingModeSelectorDialogView extends RelativeLayout {

    private static final String TAG = "CapturingModeSelectorDialog";

    /**
     * Package-visible children looked up by id in onFinishInflate; each stays null if the inflated
     * layout lacks that id, and uses below check for null.
     */
    CapturingModeSelectorListView mListView;

    View mBackgroundView;

    View mDummyViewFinder;

    /**
     * @param context : Context
     * @param attrs : AttributeSet
     */
    public CapturingModeSelectorDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after the XML children exist, so the findViewById lookups can succeed here and not in
     * the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (CapturingModeSelectorListView) findViewById(R.id.dialog_list);
        setupViewFinder();
        BackgroundListener backgroundListner = new BackgroundListener();
        mBackgroundView = findViewById(R.id.dilaog_background);
        if (mBackgroundView != null) {
            mBackgroundView.setOnTouchListener(backgroundListner);
        }
    }

    private void setupViewFinder() {
        ViewFinderListener listner = new ViewFinderListener();
        mDummyViewFinder = findViewById(R.id.dummy_viewfinder);
        if (mDummyViewFinder != null) {
            mDummyViewFinder.setOnTouchListener(listner);

            int viewFinderWidthDisplayRatio =
                getResources().getInteger(R.integer.capturing_mode_selector_viewfinder_displaywidth_ratio);
            int viewFinderWidthRatio =
               getResources().getInteger(R.integer.capturing_mode_selector_viewfinder_width_ratio);
            int displayMetricsWidth = getResources().getDisplayMetrics().widthPixels;
            if (viewFinderWidthDisplayRatio != 0) {
                // Integer math with the multiply first: a 1280-pixel display with ratios 3 and 4
                // gives 1280 * 3 / 4 = 960 pixels; a zero display ratio skips resizing and keeps
                // the layout's own width.
                int viewFinderWidth = (displayMetricsWidth * viewFinderWidthRatio)
                        / viewFinderWidthDisplayRatio;
                // The cast requires the dummy viewfinder to be a direct child of a RelativeLayout.
                RelativeLayout.LayoutParams viewFinderlayoutParams =
                              (RelativeLayout.LayoutParams) mDummyViewFinder.getLayoutParams();
                viewFinderlayoutParams.width = viewFinderWidth;
                viewFinderlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mDummyViewFinder.setLayoutParams(viewFinderlayoutParams);
            }
        }
    }

    /**
     * open dialog (no animation).
     * @return boolean
     */
    public boolean open() {
        setVisibility(View.VISIBLE);
        // Focus is requested so onKeyDown and onKeyUp below receive key events while the dialog
        // shows.
        requestFocus();

        // Always reports success; the caller takes the result as the new open state.
        return true;
    }

    /**
     * close dialog (no animation).
     */
    public void close() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * get ModeAttr
     * @param position : data Id.
     * @return data
     */
    public CapturingModeAttributes getModeAttributes(int position) {
        CapturingModeAttributes modeAttr = null;
        CapturingModeSelectorListView view = getCurrentListView();
        if (view != null) {
            modeAttr = view.getModeAttributes(position);
        }
        return modeAttr;
    }

    private CapturingModeSelectorListView getCurrentListView() {
        CapturingModeSelectorListView listView = mListView;
        return listView;
    }

    private View getCurrentBackgroundView() {
        View view = mBackgroundView;
        return view;
    }

    public void setSensorOrientation(int orentation) {
        CapturingModeSelectorListView listView = getCurrentListView();
        if (listView != null) {
            listView.setSensorOrientation(orentation);
        }
    }

    public void setModeGroup(CapturingModeGroup data) {
        if (mListView != null) {
            mListView.setModeGroup(data);
        }
    }

    public void setItemSelectListener(CapturingModeSelectorListView.OnModeSelectListener listner) {
        if (mListView != null) {
            mListView.setItemSelectListener(listner);
        }
    }

    private boolean isInDialog(int x, int y) {
        boolean result = false;

        View view = getCurrentBackgroundView();
        if (view != null) {
            Rect outRect = new Rect();
            view.getGlobalVisibleRect(outRect);

            // Without a background view this stays false, so every viewfinder touch counts as
            // outside the dialog.
            result = outRect.contains(x, y);
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        // Menu presses are consumed on both down and up, so they never reach super.
        case KeyEvent.KEYCODE_MENU:
            handled = true;
            break;
        case KeyEvent.KEYCODE_FOCUS:
        case KeyEvent.KEYCODE_CAMERA:
            // Focus and camera keys act on key down and back acts on key up; all three go through
            // the list's onClick with a null view.
            CapturingModeSelectorListView listview = getCurrentListView();
            if (listview != null) {
                listview.onClick(null);
            }
            handled = true;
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
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_FOCUS:
        case KeyEvent.KEYCODE_CAMERA:
            handled = true;
            break;
        case KeyEvent.KEYCODE_BACK:
            CapturingModeSelectorListView listview = getCurrentListView();
            if (listview != null) {
                listview.onClick(null);
            }
            handled = true;
            break;
        default:
            break;
        }
        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    private class ViewFinderListener implements OnTouchListener {
        /**
         * @see android.view.View.OnTouchListener#onTouch(android.view.View,
         *      android.view.MotionEvent)
         */
        public boolean onTouch(View view, MotionEvent event) {
            boolean result = false;
            if (mDummyViewFinder != null) {
                // Event coordinates are relative to the dummy viewfinder; adding its left and top
                // offsets shifts them into its parent's coordinates before the test against the
                // background's rect.
                int rawX = (int) event.getX() + mDummyViewFinder.getLeft();
                int rawY = (int) event.getY() + mDummyViewFinder.getTop();
                if (!isInDialog(rawX, rawY)) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        CapturingModeSelectorListView listview = getCurrentListView();
                        if (listview != null) {
                            listview.onClick(null);
                        }
                        break;
                    default:
                        break;
                    }
                    // Outside the background every action is consumed, including ACTION_DOWN,
                    // which Android needs before it delivers the later UP or CANCEL; inside, false
                    // lets the touch pass on.
                    result = true;
                }
            }
            return result;
        }
    }

    private static class BackgroundListener implements OnTouchListener {
        /**
         * @see android.view.View.OnTouchListener#onTouch(android.view.View,
         *      android.view.MotionEvent)
         */
        public boolean onTouch(View view, MotionEvent event) {
            // Consuming every touch keeps taps on the dialog panel from reaching views beneath it.
            return true;
        }
    }
}
