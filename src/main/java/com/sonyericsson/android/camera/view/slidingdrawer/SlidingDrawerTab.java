package com.sonyericsson.android.camera.view.slidingdrawer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sonyericsson.android.camera.R;

/**
 * A LinearLayout with arrow icon(s) that indicate the current state of a
 * drawer. Depending on orientation and drawer state, the arrow images are
 * updated.
 */
public class SlidingDrawerTab extends LinearLayout implements SlidingDrawerController.SlidingDrawerStateListener {
    public static final String TAG = "SlidingDrawerTab";
    /**
     * The landscape layout is used until updateOrientation() is called.
     */
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /** Arrow layout. */
    private LinearLayout mArrow;

    /**
     * The tab acts for the right-hand drawer until setDirection(true) is called.
     */
    private boolean mIsLeft = false;
    private int mDrawerState;

    private int mPaddingLeft;
    private int mPaddingRight;
    private View mHandleViewWithoutBackground;

    public SlidingDrawerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The arrow layout must contain at least one child, because updateLayout() sets the icon
        // on child 0. updateLayout() must not run before inflation finishes, since mArrow is null
        // until this point.
        mArrow = (LinearLayout)findViewById(R.id.arrow);
        Resources res = getResources();
        mPaddingLeft = res.getDimensionPixelSize(R.dimen.sliding_drawer_handle_padding_left);
        mPaddingRight = res.getDimensionPixelSize(R.dimen.sliding_drawer_handle_padding_right);
    }

    /**
     * Direction of SlidingDrawer where the tab is for
     *
     * @param isLeft true if the tab is for left element of drawer.
     */
    public void setDirection(boolean isLeft) {
        mIsLeft = isLeft;
    }

    /**
     * Method used if the system depends on a separate widget for the
     * tab handle.
     *
     * @param handleView View being used for the drawer tab.
     */
    public void setHandleWithoutBackground(View handleView) {
        mHandleViewWithoutBackground = handleView;
    }

    /**
     * A method that should be called to notify this SlidingDrawerTab about
     * drawer state changes. This is used to update arrow indicator icon.
     * @param top the current state of the left drawer.
     * @param isTopDrawerTracking true if the left drawer is tracking.
     * @param bottom the current state of the right drawer.
     * @param isBottomDrawerTracking true if the right drawer is tracking.
     */
    @Override
    public void onStateChanged(
            int top, boolean isTopDrawerTracking,
            int bottom, boolean isBottomDrawerTracking) {

        // Only the state of this tab's own drawer is kept. The tracking flags are ignored.
        if(mIsLeft) {
            mDrawerState = top;
        } else {
            mDrawerState = bottom;
        }

        updateLayout();
    }

    /**
     * A method that may be called to change the layout to adapt the current
     * phone orientation. This is used to update arrow placement.
     * @param orientation the current orientation.
     */
    public void updateOrientation(int orientation) {
        mOrientation = orientation;
        updateLayout();
    }

    /**
     * Internal method used to update the tab layout.
     */
    protected void updateLayout() {
        int resource = 0;
        int visibilityWithoutBackground = View.INVISIBLE;
        int visibility = View.INVISIBLE;
        // Any orientation other than landscape, including undefined, takes the vertical layout
        // below.
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int paddingSide = 0;
            int paddingOpp = 0;
            if(mIsLeft) {
                // The left tab puts the left dimension on its leading edge, and the right tab
                // swaps the two so the layout mirrors. In landscape the padding is horizontal;
                // otherwise it is applied to top and bottom.
                paddingSide = mPaddingLeft;
                paddingOpp = mPaddingRight;

                // Only drawer states STATE_FULL, STATE_HANDLE and STATE_HALF pick an icon.
                // STATE_FULL shows the arrow layout, while STATE_HANDLE and STATE_HALF show the
                // separate handle view instead. Any other value leaves resource at 0 and keeps
                // both views invisible.
                switch (mDrawerState) {
                    case SlidingDrawerController.STATE_FULL:
                        resource = R.drawable.cam_tray_drawer_left_arw_left_side_icn;
                        visibility = View.VISIBLE;
                        break;
                    case SlidingDrawerController.STATE_HANDLE:
                        resource = R.drawable.cam_tray_drawer_right_arw_left_side_icn;
                        visibilityWithoutBackground = View.VISIBLE;
                        break;
                    case SlidingDrawerController.STATE_HALF:
                        resource = R.drawable.cam_tray_drawer_both_arw_left_side_icn;
                        visibilityWithoutBackground = View.VISIBLE;
                        break;
                    default:
                        break;
                }
            }
            else {
                paddingSide = mPaddingRight;
                paddingOpp = mPaddingLeft;
                switch (mDrawerState) {
                    case SlidingDrawerController.STATE_FULL:
                        resource = R.drawable.cam_tray_drawer_right_arw_right_side_icn;
                        visibility = View.VISIBLE;
                        break;
                    case SlidingDrawerController.STATE_HANDLE:
                        resource = R.drawable.cam_tray_drawer_left_arw_right_side_icn;
                        visibilityWithoutBackground = View.VISIBLE;
                        break;
                    case SlidingDrawerController.STATE_HALF:
                        resource = R.drawable.cam_tray_drawer_both_arw_right_side_icn;
                        visibilityWithoutBackground = View.VISIBLE;
                        break;
                    default:
                        break;
                }
            }
            mArrow.setPadding(paddingSide, 0, paddingOpp, 0);
        }
        else {
            int paddingSide = 0;
            int paddingOpp = 0;
            if (mIsLeft) {
                paddingSide = mPaddingLeft;
                paddingOpp = mPaddingRight;
                switch (mDrawerState) {
                    case SlidingDrawerController.STATE_FULL:
                        resource = R.drawable.cam_tray_drawer_up_arw_top_side_icn;
                        visibility = View.VISIBLE;
                        break;
                    case SlidingDrawerController.STATE_HANDLE:
                        resource = R.drawable.cam_tray_drawer_down_arw_top_side_icn;
                        visibilityWithoutBackground = View.VISIBLE;
                        break;
                    case SlidingDrawerController.STATE_HALF:
                        resource = R.drawable.cam_tray_drawer_both_arw_top_side_icn;
                        visibilityWithoutBackground = View.VISIBLE;
                        break;
                    default:
                        break;
                }
            } else {
                paddingSide = mPaddingRight;
                paddingOpp = mPaddingLeft;
                switch (mDrawerState) {
                    case SlidingDrawerController.STATE_FULL:
                        resource = R.drawable.cam_tray_drawer_down_arw_bottom_side_icn;
                        visibility = View.VISIBLE;
                        break;
                    case SlidingDrawerController.STATE_HANDLE:
                        resource = R.drawable.cam_tray_drawer_up_arw_bottom_side_icn;
                        visibilityWithoutBackground = View.VISIBLE;
                        break;
                    case SlidingDrawerController.STATE_HALF:
                        resource = R.drawable.cam_tray_drawer_both_arw_bottom_side_icn;
                        visibilityWithoutBackground = View.VISIBLE;
                        break;
                    default:
                        break;
                }
            }
            mArrow.setPadding(0, paddingSide, 0, paddingOpp);
        }

        // When resource == 0 => remove drawable.
        if (resource > 0) {
            mArrow.getChildAt(0).setBackgroundResource(resource);
        } else {
            mArrow.getChildAt(0).setBackgroundDrawable(null);
        }
        mArrow.setVisibility(visibility);

        // The separate handle view is optional. Without it, only the arrow layout is updated.
        if (mHandleViewWithoutBackground != null) {
            if (resource > 0) {
                mHandleViewWithoutBackground.setBackgroundResource(resource);
            } else {
                mHandleViewWithoutBackground.setBackgroundDrawable(null);
            }
            mHandleViewWithoutBackground.setVisibility(visibilityWithoutBackground);
        }

        invalidate();
    }
}
