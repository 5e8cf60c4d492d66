/*
 * Shows the icon of the current capturing mode as a fixed-size image centered over a full-size
 * background image, both held as child ImageViews of this RelativeLayout. Construction reads the
 * icon size, makes the layout non-clickable and non-focusable, then adds the background before the
 * icon so the icon draws on top. Every state change goes through updateLayout: setting a mode,
 * enabling or disabling, orientation changes and touch events. updateLayout hides both children
 * while no mode is set and then redraws. When the sensor orientation is 1, all children are drawn
 * rotated about the view's center.
 */
package com.sonyericsson.android.camera.capturingmodeselector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;

public class CapturingModeSelectorButtonView extends RelativeLayout {

    private ImageView mIconView;

    private ImageView mBackgroundView;

    private CapturingModeAttributes mModeAttr;

    /**
     * Applied in dispatchDraw only when the sensor orientation is 1; a negative angle turns the
     * canvas counterclockwise.
     */
    private static final float ROTATE_DEGEREE = -90.0f;

    /**
     * Initial values only; initValue overwrites both with dimension resources during construction,
     * before setupIcon builds the icon's layout parameters from them.
     */
    protected int mIconWidth = 0xfffffffe;
    protected int mIconHeight = 0xfffffffe;

    /**
     * Only the value 1 changes drawing; any other value draws unrotated.
     */
    private int mSensorOrientation = 0;

    /**
     * @param context : Context
     */
    public CapturingModeSelectorButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * @param context : Context
     * @param attrs : AttributeSet
     */
    public CapturingModeSelectorButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: the icon size must be read before setupIcon uses it, and the background is
     * added before the icon so the icon is drawn over it.
     */
    protected void init() {
        initValue();
        initthis();
        initBackground();
        initIcon();
    }

    protected void initValue() {
        mIconWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.capturing_mode_selector_button_icon_width);
        mIconHeight = getContext().getResources().getDimensionPixelSize(
                R.dimen.capturing_mode_selector_button_icon_height);
    }

    protected void initthis() {
        this.setVisibility(View.VISIBLE);
        this.setClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    protected void initBackground() {
        setupBackground();
        // This runs before initIcon, so the updateLayout it triggers finds a null icon view and
        // skips it; the background is hidden because no mode is set yet.
        setBackgroundImageDrawable(R.drawable.capturing_mode_selector_button_item_backgroundimage);
    }

    protected void setupBackground() {
        mBackgroundView = new ImageView(getContext());
        mBackgroundView.setClickable(false);
        mBackgroundView.setFocusable(false);
        mBackgroundView.setFocusableInTouchMode(false);

        LayoutParams params = new LayoutParams(
                                     LayoutParams.FILL_PARENT,
                                     LayoutParams.FILL_PARENT);

        mBackgroundView.setLayoutParams(params);
        addView(mBackgroundView);
    }

    /**
     * set background image.
     * @param drawable Drawable object. ex.
     *            context.getResources().getDrawable(<drawable item id>)
     */
    public void setBackgroundImageDrawable(Drawable drawable) {
        if (mBackgroundView != null) {
            mBackgroundView.setImageDrawable(drawable);
        }
        updateLayout();
    }

    /**
     * set background image.
     * @param resourceId drawable id.
     */
    public void setBackgroundImageDrawable(int resourceId) {
        Drawable drawable = getContext().getResources().getDrawable(resourceId);
        setBackgroundImageDrawable(drawable);
    }

    /**
     * The background is visible exactly when a mode is set, so clearMode hides it.
     */
    protected void updateBackground() {
        int visibility = View.VISIBLE;
        if (mModeAttr == null) {
            visibility = View.INVISIBLE;
        }
        if (mBackgroundView != null) {
            mBackgroundView.setVisibility(visibility);
        }
    }

    protected void initIcon() {
        setupIcon();
    }

    protected void setupIcon() {
        mIconView = new ImageView(getContext());
        mIconView.setClickable(false);
        mIconView.setFocusable(false);
        mIconView.setFocusableInTouchMode(false);

        // Fixed size from initValue, centered on both axes whatever size the button itself has.
        LayoutParams params = new LayoutParams(
                                      mIconWidth,
                                      mIconHeight);

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mIconView.setLayoutParams(params);
        addView(mIconView);
    }

    protected ImageView getIconView() {
        return mIconView;
    }

    protected void updateIcon() {
        if (mIconView != null) {
            if (mModeAttr == null) {
                mIconView.setVisibility(View.INVISIBLE);
            } else {
                int iconId = getIconBitmapId();
                // -1 means no icon, either because no mode is set or the mode reports -1; the icon
                // is hidden rather than left showing an older image.
                if (iconId == -1) {
                    mIconView.setVisibility(View.INVISIBLE);
                } else {
                    mIconView.setImageResource(iconId);
                    mIconView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected int getIconBitmapId() {
        int iconImageId = -1;
        if (mModeAttr != null) {
            iconImageId = mModeAttr.getIconId();
        }
        return iconImageId;
    }

    /**
     * set button icon data and label.
     * @param modeAttr : attributes for ModeSelector
     */
    public void setModeAttributes(CapturingModeAttributes modeAttr) {
        mModeAttr = modeAttr;
        updateLayout();
    }

    /**
     * Get current mode attributes.
     * @return Return CapturingModeAttributes object
     */
    public CapturingModeAttributes getModeAttributes() {
        return mModeAttr;
    }

    /**
     * Remove current icon.
     */
    public void clearMode() {
        setModeAttributes(null);
    }

    /**
     * Update background and icon.
     */
    public void updateLayout() {
        // Background visibility, icon and a redraw are updated together; invalidate makes
        // dispatchDraw apply the current orientation on the next frame.
        updateBackground();
        updateIcon();
        invalidate();
    }

    /**
     * set button enable true or false.
     * @param enable : if true , enable this button.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        if (mBackgroundView != null) {
            // Forwards the enabled state so the background image's drawable state follows the
            // button's.
            mBackgroundView.setEnabled(enable);
        }
        updateLayout();
    }

    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        updateLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rotate the content around its center when the sensor orientation is 1.
        if (mSensorOrientation == 1) {
            // The pivot is the view's center, so a 100x60 button rotates about (50, 30) and stays
            // in place.
            float centerX = this.getWidth() / 2.0f;
            float centerY = this.getHeight() / 2.0f;
            canvas.rotate(ROTATE_DEGEREE, centerX, centerY);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Drop down & drag event listener in order to select mode.
     * @param event : MotionEvent
     * @return boolean : event queue
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so normal click handling still fires on UP; the cases below force the
        // pressed state and return true so later events of the gesture keep arriving.
        boolean ret = super.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            ret = true;
            break;
        case MotionEvent.ACTION_UP:
            ret = true;
            break;
        case MotionEvent.ACTION_MOVE:
            // Leaving the visible rect clears the pressed state; moving back inside does not set
            // it again here.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (!contains(x, y)) {
                setPressed(false);
                ret = true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            ret = true;
            break;
        default:
            break;
        }
        // Runs for every action, including unhandled ones, so pressed-state changes are redrawn.
        updateLayout();
        return ret;
    }

    /**
     * Tests (x, y) against the part of this view visible on screen; Rect.contains excludes the
     * right and bottom edges.
     */
    private boolean contains(int x, int y) {
        Rect outRect = new Rect();
        this.getGlobalVisibleRect(outRect);
        return outRect.contains(x, y);
    }
}
