/*
 * Settings dialog view that fills a landscape grid and a portrait column of option buttons from
 * controller calls, shows one of them depending on screen and sensor orientation, and reports
 * picks through a dialog listener. The controller calls setButton once per option, each filling
 * the same slot in both button lists. commit then hides unused slots, decides whether the scroll
 * areas need a fixed height and resets the slot counter. open and the two orientation setters run
 * updateLayout, which swaps layout parts and sizes the background and scroll views. When the
 * sensor reports portrait, touches are rotated in dispatchTouchEvent and the background is drawn
 * rotated in drawChild.
 */
package com.sonyericsson.android.camera.view.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.util.CameraLogger;

import java.util.ArrayList;

public class SettingsDialog extends RelativeLayout implements SettingsController.SettingsDialogInterface {
    public static final String TAG = "SettingsDialog";

    /**
     * Next free slot in both button lists; setButton advances it only when both slots were filled,
     * and commit resets it to 0.
     */
    protected int mIndex;
    /**
     * Receives onValueChanged with a button tag on a pick, or null when a touch ends outside the
     * background; it is null while no listener is set and after release.
     */
    protected SettingsController.DialogListener mListener;
    protected TextView mTitleLandscape;
    protected TextView mTitlePortrait;
    protected LinearLayout mValuesLandscape;
    protected LinearLayout mValuesPortrait;
    protected RelativeLayout mBackground;
    protected ScrollView mScrollLandscape;
    protected ScrollView mScrollPortrait;
    protected ImageView mSeparatorLandscape;
    protected ImageView mSeparatorPortrait;
    /**
     * Stays 0 until setSensorOrientation runs, which matches neither constant, so updateLayout
     * then uses the portrait parts while touches and drawing are not rotated.
     */
    private int mSensorOrientation; // 1 : portrait, 2 : landscape

    /**
     * Set by commit when more options were set than the layout's maximum button count;
     * updateLayout then gives the scroll view a fixed height instead of wrapping content.
     */
    protected boolean mScrollOnLandscape = false;
    protected boolean mScrollOnPortrait = false;
    /**
     * Filled in onFinishInflate in layout order; setButton and commit index both lists by the same
     * slot, so position n in each list describes the same option.
     */
    protected ArrayList<SettingsButton> mButtonListLandscape = new ArrayList<SettingsButton>();
    protected ArrayList<SettingsButton> mButtonListPortrait = new ArrayList<SettingsButton>();
    /**
     * Shared by every button; it gets both lists in setup and forwards the tag of a released
     * button to mListener.
     */
    private VisualFeedbackListener mButtonListener = new ButtonListener();
    private View.OnTouchListener mViewFinderListener = new ViewFinderListener();
    /**
     * Screen orientation from setOrientation; only when this and the sensor orientation are both
     * landscape does the dialog use the landscape grid.
     */
    protected int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Quick : Capture dialog<br>
     * Setting : Main menu dialog
     */
    protected boolean mIsQuickDialog = true;

    /**
     * Constructor.
     * @param context The context
     * @param attrs The attribute set which defines the look of the view
     */
    public SettingsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // title
        mTitleLandscape = (TextView) findViewById(R.id.title_landscape);
        mTitlePortrait = (TextView) findViewById(R.id.title_portrait);
        // button
        mValuesLandscape = (LinearLayout) findViewById(R.id.values_landscape);
        mValuesPortrait = (LinearLayout) findViewById(R.id.values_portrait);
        // scroll
        mScrollLandscape = (ScrollView) findViewById(R.id.scroll_landscape);
        mScrollPortrait = (ScrollView) findViewById(R.id.scroll_portrait);
        // separator
        mSeparatorLandscape = (ImageView) findViewById(R.id.separator_landscape);
        mSeparatorPortrait = (ImageView) findViewById(R.id.separator_portrait);
        // background
        mBackground = (RelativeLayout) findViewById(R.id.background);

        // count gives each found button the next index across all rows, for example two rows of
        // two buttons give indices 0 to 3 in reading order.
        int count = 0;
        LinearLayout linearLayout = null;
        for (int row = 0; row < mValuesLandscape.getChildCount(); row++) {
            linearLayout = (LinearLayout) mValuesLandscape.getChildAt(row);
            for (int column = 0; column < linearLayout.getChildCount(); column++) {
                SettingsButton settingsbutton = (SettingsButton) linearLayout.getChildAt(column);
                if (settingsbutton != null) {
                    // Landscape buttons use the landscape text width and portrait buttons below
                    // use a separate portrait width, while the margin is the same for both.
                    settingsbutton.setTextMargin(getResources().getDimensionPixelSize(
                            R.dimen.settings_button_dialog_text_margin));
                    settingsbutton.setTextWidth(getResources().getDimensionPixelSize(
                            R.dimen.settings_button_dialog_text_width));
                    mButtonListLandscape.add(count, settingsbutton);
                    count++;
                }
            }
        }
        // The portrait layout holds its buttons directly, one per child, with no row containers.
        for (int row = 0; row < mValuesPortrait.getChildCount(); row++) {
            SettingsButton settingsbutton = (SettingsButton) mValuesPortrait.getChildAt(row);
            if (settingsbutton != null) {
                settingsbutton.setTextMargin(getResources().getDimensionPixelSize(
                        R.dimen.settings_button_dialog_text_margin));
                settingsbutton.setTextWidth(getResources().getDimensionPixelSize(
                        R.dimen.settings_button_dialog_text_width_portrait));
                mButtonListPortrait.add(row, settingsbutton);
            }
        }
        // setup runs only after both lists are filled, because it hands them to the shared button
        // listener.
        setup();
    }

    /**
     * Initialize.
     */
    protected void setup() {
        // dummy view finder
        findViewById(R.id.dummy_viewfinder).setOnTouchListener(mViewFinderListener);
        mButtonListener.setList(mButtonListLandscape, mButtonListPortrait);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        // After release no pick is reported, touches on the dummy view finder are no longer
        // handled, and both button lists are cleared through SettingsController.
        setDialogListener(null);

        // dummy view finder
        findViewById(R.id.dummy_viewfinder).setOnTouchListener(null);

        SettingsController.clearButtonList(mButtonListLandscape);
        SettingsController.clearButtonList(mButtonListPortrait);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDialogListener(SettingsController.DialogListener listener) {
        mListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean open(boolean isQuick) {
        // The flag must be stored before updateLayout, which reads it to decide whether the dummy
        // view finder leaves room for the quick settings tray.
        mIsQuickDialog = isQuick;
        updateLayout();
        // Same test that updateLayout uses to show the landscape grid, so the scroll view reset to
        // the top is the one that is visible.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE
                && mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScrollView sv = (ScrollView) findViewById(R.id.scroll_landscape);
            sv.fullScroll(View.FOCUS_UP);
        } else {
            ScrollView sv = (ScrollView) findViewById(R.id.scroll_portrait);
            sv.fullScroll(View.FOCUS_UP);
        }
        setVisibility(View.VISIBLE);
        // Always reports that the dialog opened.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startCloseAnimation(Animation animation) {
        // Plays the given animation on the whole dialog; hiding is left to close.
        startAnimation(animation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelAnimation() {
        // Detaches any animation set on this view, so it is no longer applied when drawing.
        setAnimation(null);
    }

    /**
     * Stores the screen orientation and rebuilds the layout at once.
     */
    @Override
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        updateLayout();
    }

    /**
     * Positions the dummy view finder beside the quick settings tray: in landscape the tray width
     * goes into the left margin and a fixed top margin is applied, in portrait the tray width goes
     * into the top margin. The tray counts only for a quick dialog whose resources enable it,
     * otherwise that margin is 0. Example: landscape, quick, tray enabled and tray width 100 px
     * gives leftMargin 100 plus the landscape top margin.
     */
    public static void updateViewFinderLayout(RelativeLayout viewFinder, boolean isQuickDialog,
            int orientation, Resources res) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewFinder.getLayoutParams();
        boolean visibleQuick = isQuickDialog
                && res.getBoolean(R.bool.isVisibleQuickSettingsTrayWithOpeningDialog);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (visibleQuick) {
                lp.leftMargin = res.getDimensionPixelSize(R.dimen.settings_category_quick_width);
            } else {
                lp.leftMargin = 0;
            }
            lp.topMargin = res.getDimensionPixelSize(R.dimen.settings_dialog_topmargin_landscape);
        } else {
            lp.leftMargin = 0;
            if (visibleQuick) {
                lp.topMargin = res.getDimensionPixelSize(R.dimen.settings_category_quick_width);
            } else {
                lp.topMargin = 0;
            }
        }
        viewFinder.setLayoutParams(lp);
    }

    /**
     * Must run after onFinishInflate, since it uses the child fields set there. The landscape
     * grid, title and separator appear only when both screen and sensor report landscape; every
     * other combination, including a sensor value of 0, shows the portrait parts with the portrait
     * width.
     */
    protected void updateLayout() {
        updateViewFinderLayout((RelativeLayout) findViewById(R.id.dummy_viewfinder), mIsQuickDialog,
                mOrientation, getResources());

        LayoutParams lp = null;
        RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
        lp = (LayoutParams) background.getLayoutParams();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lp.width = getResources().getDimensionPixelSize(R.dimen.settings_dialog_width);
                    mValuesLandscape.setVisibility(VISIBLE);
                    mValuesPortrait.setVisibility(GONE);
                    mSeparatorLandscape.setVisibility(VISIBLE);
                    mSeparatorPortrait.setVisibility(GONE);
                    mTitleLandscape.setVisibility(VISIBLE);
                    mTitlePortrait.setVisibility(GONE);
            } else {
                    lp.width = getResources().getDimensionPixelSize(
                            R.dimen.settings_dialog_width_portrait);
                    mValuesLandscape.setVisibility(GONE);
                    mValuesPortrait.setVisibility(VISIBLE);
                    mSeparatorLandscape.setVisibility(GONE);
                    mSeparatorPortrait.setVisibility(VISIBLE);
                    mTitleLandscape.setVisibility(GONE);
                    mTitlePortrait.setVisibility(VISIBLE);
            }
        } else {
                lp.width = getResources().getDimensionPixelSize(
                        R.dimen.settings_dialog_width_portrait);
                mValuesLandscape.setVisibility(GONE);
                mValuesPortrait.setVisibility(VISIBLE);
                mSeparatorLandscape.setVisibility(GONE);
                mSeparatorPortrait.setVisibility(VISIBLE);
                mTitleLandscape.setVisibility(GONE);
                mTitlePortrait.setVisibility(VISIBLE);
        }
        background.setLayoutParams(lp);

        // Scroll height follows the same branch choice as above. With scrolling on, the height
        // fits the maximum number of buttons: landscape counts maxButton/2 rows, so 8 gives 4
        // button heights plus 3 bottom margins and an odd 7 rounds down to 3 rows; portrait counts
        // one button per row, so 5 gives 5 heights plus 4 margins.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp = (LayoutParams) mScrollLandscape.getLayoutParams();
                if (mScrollOnLandscape) {
                    int maxButton = getResources().getInteger(R.attr.maxNumberOfButtonsLandscape);
                    lp.height = (getResources().getDimensionPixelSize(
                            R.dimen.settings_dialog_button_height) * (maxButton/2))
                            + (getResources().getDimensionPixelSize(
                                    R.dimen.settings_dialog_margin_bottom) * ((maxButton/2) - 1));
                } else {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                mScrollLandscape.setVisibility(VISIBLE);
                mScrollPortrait.setVisibility(GONE);
                mScrollLandscape.setLayoutParams(lp);
            } else {
                lp = (LayoutParams) mScrollPortrait.getLayoutParams();
                if (mScrollOnPortrait) {
                    int maxButton = getResources().getInteger(R.attr.maxNumberOfButtonsPortrait);
                    lp.height = (getResources().getDimensionPixelSize(
                            R.dimen.settings_dialog_button_height) * maxButton)
                            + (getResources().getDimensionPixelSize(
                                    R.dimen.settings_dialog_margin_bottom) * (maxButton - 1));
                } else {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                mScrollLandscape.setVisibility(GONE);
                mScrollPortrait.setVisibility(VISIBLE);
                mScrollPortrait.setLayoutParams(lp);
            }
        } else {
            lp = (LayoutParams) mScrollPortrait.getLayoutParams();
            if (mScrollOnPortrait) {
                int maxButton = getResources().getInteger(R.attr.maxNumberOfButtonsPortrait);
                lp.height = (getResources().getDimensionPixelSize(
                        R.dimen.settings_dialog_button_height) * maxButton)
                        + (getResources()
                                .getDimensionPixelSize(R.dimen.settings_dialog_margin_bottom) * (maxButton - 1));
            } else {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            mScrollLandscape.setVisibility(GONE);
            mScrollPortrait.setVisibility(VISIBLE);
            mScrollPortrait.setLayoutParams(lp);
        }
        // Both calls are needed so the changed layout params and visibilities are measured again
        // and redrawn.
        requestLayout();
        invalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int commit() {
        // Called after the last setButton of a round, when mIndex equals the number of options
        // set; that count is returned.
        int numOfOption = mIndex;
        SettingsButton button = null;
        SettingsButton button2 = null;
        // Loops over the landscape list and reads the portrait list at the same index, so the
        // portrait list must hold at least as many buttons. Slots below mIndex are shown in both
        // layouts and the rest hidden: for 5 options, buttons 0 to 4 are visible and 5 onward are
        // gone.
        for (int count = 0; count < mButtonListLandscape.size(); count++) {
            button = mButtonListLandscape.get(count);
            button2 = mButtonListPortrait.get(count);
            if (button != null) {
                if (count < mIndex) {
                    button.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                }
            }
        }

        // over flow events
        if (mIndex > getResources().getInteger(R.attr.maxNumberOfButtonsLandscape)) {
            mScrollOnLandscape = true;
        } else {
            mScrollOnLandscape = false;
        }
        if (mIndex > getResources().getInteger(R.attr.maxNumberOfButtonsPortrait)) {
            mScrollOnPortrait = true;
        } else {
            mScrollOnPortrait = false;
        }
        // Reset so the next round of setButton calls starts again from the first slot.
        mIndex = 0;

        return numOfOption;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setButton(Object tag, int iconRes, int titleRes, boolean selected) {
        // Fills the current slot in both lists with the same tag, icon, text and selection; get
        // throws IndexOutOfBoundsException when more options are set than buttons were found in
        // the layout.
        SettingsButton button = mButtonListLandscape.get(mIndex);
        boolean ret1 = setButton(button, tag, iconRes, titleRes, selected);
        SettingsButton button2 = mButtonListPortrait.get(mIndex);
        boolean ret2 = setButton(button2, tag, iconRes, titleRes, selected);
        // mIndex advances only when both slots were filled, so after a failed fill the next call
        // reuses the same slot.
        if ((ret1 & ret2)) {
            mIndex++;
        }
    }

    /**
     * Returns false and changes nothing for a null button. The shared listener is attached here,
     * and the tag becomes the value passed to onValueChanged when the button is released.
     */
    protected boolean setButton(SettingsButton button, Object tag, int iconRes,
            int titleRes, boolean selected) {
        boolean status = false;
        if (button != null) {
            button.setTag(tag);
            button.setIconResource(iconRes);
            button.setText(titleRes);
            button.setListener(mButtonListener);
            if (selected) {
                SettingsController.setButtonSelected(button, true, false);
            } else {
                SettingsController.setButtonSelected(button, false, false);
            }
            status = true;
        }
        return status;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTitle(int titleId, float textSize) {
        // Both titles get the same text and pixel size, so a later switch between the landscape
        // and portrait parts needs no new setTitle call.
        mTitleLandscape.setText(titleId);
        mTitleLandscape.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        mTitlePortrait.setText(titleId);
        mTitlePortrait.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        CameraLogger.d(TAG, "setTitle(Landscape): " + mTitleLandscape.getTextSize());
        CameraLogger.d(TAG, "setTitle(Portrait): " + mTitlePortrait.getTextSize());
    }

    /**
     * getHitRect gives the view's bounds in its parent's coordinates, so x and y must be in those
     * coordinates too; Rect.contains excludes the right and bottom edges.
     */
    public static boolean contains(View v, int x, int y) {
        Rect rect = new Rect();
        v.getHitRect(rect);
        return rect.contains(x, y);
    }

    /**
     * Finish camera activity.
     */
    protected void finishCameraActivity() {
        // The view's context must be a CameraActivity; any other context makes the cast throw
        // ClassCastException.
        CameraActivity activity = (CameraActivity) mContext;
        activity.finish(Activity.RESULT_OK);
    }

    /**
     * Attached to the dummy view finder: when a touch ends or is cancelled at a screen point
     * outside the background's hit rect, the listener gets null as the value. It returns true for
     * every event, so touches there never reach views below.
     */
    private class ViewFinderListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!contains(findViewById(R.id.background), (int) event.getRawX(),
                        (int) event.getRawY())) {
                    if (mListener != null) {
                        mListener.onValueChanged(null);
                    }
                }
                break;
            default:
                break;
            }
            return true;
        }
    }

    /**
     * Runs the base class's visual feedback for every event first, then reports the touched
     * button's tag on ACTION_UP; other actions only give feedback. Returning true keeps the whole
     * gesture on the button.
     */
    private class ButtonListener extends VisualFeedbackListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            super.onTouch(v, event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    mListener.onValueChanged(v.getTag());
                }
                break;
            default:
                break;
            }
            return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The background is looked up before super.onAttachedToWindow; afterwards its left and
        // right padding are set to 0 while top and bottom padding are kept.
        RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
        super.onAttachedToWindow();
        int paddingTop = background.getPaddingTop();
        int paddingBottom = background.getPaddingBottom();
        background.setPadding(0, paddingTop, 0, paddingBottom);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSensorOrientation(int orient) {
        mSensorOrientation = orient;
        // Relayout at once; the touch and drawing paths read the new value directly on the next
        // event or draw.
        updateLayout();
    }

    /**
     * Rotates the touch point by degree around (cx, cy), with y measured upward from cy. For -90
     * this reduces to x1 = cx + cy - y0 and y1 = cy - cx + x0: in an 800x480 view with center
     * (400, 240), a touch at (400, 0) moves to (640, 240). Only a portrait orientation changes
     * anything; move events always take the new location, other actions only when the rotated
     * point lands inside the given view's hit rect.
     */
    public static void changePointForPortrait(int nowOrientation, MotionEvent event, double degree,
            int cx, int cy, View backgoundView) {
        if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
            double rad = Math.toRadians(degree);
            double x0 = event.getX();
            double y0 = event.getY();
            double x1 = (Math.cos(rad) * (x0 - cx)) - (Math.sin(rad) * (cy - y0)) + cx;
            double y1 = cy - ((Math.cos(rad) * (cy - y0)) + (Math.sin(rad) * (x0 - cx)));

            if (event.getAction() == MotionEvent.ACTION_MOVE
                    || contains(backgoundView, (int) x1, (int) y1)) {
                event.setLocation((float) x1, (float) y1);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mSensorOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Rotates touches to match the -90 degree drawing in drawChild before children receive
            // them, so a tap lands on the button drawn at that spot.
            changePointForPortrait(mSensorOrientation, event, -90, (getWidth() / 2),
                    (getHeight() / 2), mBackground);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret;
        // Only the background is drawn rotated, and only while the sensor reports portrait; other
        // children are drawn normally.
        if (mSensorOrientation == Configuration.ORIENTATION_PORTRAIT
                && null != mBackground && child.equals(mBackground)) {
            // The background is first drawn into a full-size offscreen bitmap so it can be rotated
            // as a whole; a new bitmap is created and recycled on every such draw.
            Bitmap bm = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bm);

            ret = super.drawChild(cv, child, drawingTime);

            Matrix matrix = new Matrix();
            matrix.postRotate(-90, getWidth() / 2f, getHeight() / 2f);

            // Inside the saved state the clip is replaced by the rotated background area, that
            // area is cleared to transparent, and the bitmap is drawn rotated -90 degrees around
            // the view center. setMatrix replaces the canvas matrix rather than adding to it, and
            // restoreToCount undoes both clip and matrix.
            int state = canvas.save();
            Rect rectLand = new Rect();
            child.getGlobalVisibleRect(rectLand);
            Rect rectPort = new Rect();
            getPortRect(rectLand, rectPort);
            canvas.clipRect(rectPort, Region.Op.REPLACE);
            canvas.drawColor(0xffffffff, PorterDuff.Mode.CLEAR);
            canvas.setMatrix(matrix);
            canvas.drawBitmap(bm, 0, 0, null);
            canvas.restoreToCount(state);
            bm.recycle();
        } else {
            ret = super.drawChild(canvas, child, drawingTime);
        }
        return ret;
    }

    /**
     * Maps the rectangle's corners through the same -90 degree rotation as changePointForPortrait:
     * the rotated bottom-right corner gives the left and bottom edges and the rotated top-left
     * gives the top and right edges. Example: 800x480 view, center (400, 240), rect (100, 50, 500,
     * 350) maps to (290, -60, 590, 340), which is 300 wide and 400 tall.
     */
    private void getPortRect(Rect rectLand, Rect rectPort) {
        double cx = getWidth() / 2f;
        double cy = getHeight() / 2f;
        int degree = -90;
        double rad = Math.toRadians(degree);

        double x0 = rectLand.left;
        double y0 = rectLand.top;
        double x1 = (Math.cos(rad) * (x0 - cx)) - (Math.sin(rad) * (cy - y0)) + cx;
        double y1 = cy - ((Math.cos(rad) * (cy - y0)) + (Math.sin(rad) * (x0 - cx)));

        x0 = rectLand.right;
        y0 = rectLand.bottom;
        double x2 = (Math.cos(rad) * (x0 - cx)) - (Math.sin(rad) * (cy - y0)) + cx;
        double y2 = cy - ((Math.cos(rad) * (cy - y0)) + (Math.sin(rad) * (x0 - cx)));

        rectPort.left = (int) x2;
        rectPort.top = (int) y1;
        rectPort.right = (int) x1;
        rectPort.bottom = (int) y2;
    }
}
