package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.slidingdrawer.SlidingDrawerController;

/**
 * This class is used to show macro icon
 * notification.
 *
 */
public class MacroIcon extends RelativeLayout
    implements SlidingDrawerController.SlidingDrawerStateListener {
    public static final String TAG = "MacroIcon";

    // 2: landscape, 1: portrait
    private int mOrientation = 2;
    /**
     * STATE_IDLE until the first onStateChanged(). Since it matches neither STATE_GONE nor
     * STATE_FULL, the icon starts visible.
     */
    private int mLeftDrawerState = SlidingDrawerController.STATE_IDLE;
    private int mRightDrawerState = SlidingDrawerController.STATE_IDLE;

    /**
     * Constructor used statically.
     *
     * @param context
     *            Context
     */
    public MacroIcon(Context context) {
        super(context);
    }

    /**
     * Constructor used by LayoutInflator.
     *
     * @param context
     *            Context
     * @param attrs
     *            Attribute used to instantiate this class
     */
    public MacroIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor with a default style.
     *
     * @param context
     *            Context
     * @param attrs
     *            Attribute used to instantiate this class
     * @param defStyle
     *            StyleId to apply a new style
     */
    public MacroIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Orientation follows the inflated view id. Any other id keeps the landscape default.
        switch (getId()) {
            case R.id.notification_macro_landscape:
                mOrientation = 2;
                break;
            case R.id.notification_macro_portrait:
                mOrientation = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Shows macro icon notification.
     */
    public void showMacroIcon() {
        // The child with id macro_icon must be a RotatableImageView, or the cast fails.
        RotatableImageView image = (RotatableImageView) findViewById(R.id.macro_icon);
        image.setImageResource(R.drawable.cam_scene_recog_macro_icn);
        invalidate();
    }

    /**
     * Hides macro icon notification.
     */
    public void hideMacroIcon() {
        RotatableImageView image = (RotatableImageView) findViewById(R.id.macro_icon);
        image.setImageDrawable(null);
        invalidate();
    }

    /**
     * Update the layout of this instance.
     */
    protected void updateLayout() {
        RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
        LayoutParams params = (LayoutParams) background.getLayoutParams();
        // The same dimension sets the width in landscape and the height in portrait, so the
        // background runs along the short edge.
        if (mOrientation == 2) {
            params.width = getResources().getDimensionPixelSize(
                    R.dimen.macro_icon_background_width_4_by_3);
            params.height = LayoutParams.MATCH_PARENT;
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.macro_icon_background_width_4_by_3);
        }
        background.setLayoutParams(params);
        // Hidden while a drawer is in STATE_FULL or STATE_GONE
        int visibility = View.VISIBLE;
        if ((mLeftDrawerState != SlidingDrawerController.STATE_FULL)
                && (mRightDrawerState != SlidingDrawerController.STATE_FULL)) {
            if ((mLeftDrawerState != SlidingDrawerController.STATE_GONE)
                    && (mRightDrawerState != SlidingDrawerController.STATE_GONE)) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
        } else {
            visibility = View.GONE;
        }
        // The view's context must be a CameraActivity for this cast. In one-shot mode, only the
        // left drawer decides, overriding the result above.
        if (((CameraActivity) this.mContext).isLaunchAsOneShotCapturingMode()) {
            if ((mLeftDrawerState == SlidingDrawerController.STATE_FULL)
                    || (mLeftDrawerState == SlidingDrawerController.STATE_GONE)) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
        }
        setVisibility(visibility);
        requestLayout();
        invalidate();
    }

    @Override
    public void onStateChanged(int leftState, boolean isLeftDrawerTracking,
            int rightState, boolean isRightDrawerTracking) {
        mLeftDrawerState = leftState;
        mRightDrawerState = rightState;
        // Every drawer state change repeats the whole layout update.
        updateLayout();
    }

    /**
     * Sliding animation on touch guide displays start.
     */
    public void onTouchGuideAnimationStart() {
        // Only the background child changes here. This view's own visibility from updateLayout()
        // is left as it is.
        View monitorRml = findViewById(R.id.background);
        monitorRml.setVisibility(View.INVISIBLE);
    }

    /**
     * Sliding animation on touch guide displays end.
     */
    public void onTouchGuideAnimationEnd() {
        View monitorRml = findViewById(R.id.background);
        monitorRml.setVisibility(View.VISIBLE);
    }

    /**
     *
     * Sensor information transfer.
     *
     * @param sensorOrientation
     *            Sensor information
     */
    public void setSensorOrientation(int sensorOrientation) {
        RotatableImageView image = (RotatableImageView) findViewById(R.id.macro_icon);
        image.setSensorOrientation(sensorOrientation);
    }
}
