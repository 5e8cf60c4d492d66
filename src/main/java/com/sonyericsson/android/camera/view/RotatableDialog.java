/*
 * Shows a dialog by adding this RelativeLayout straight to the WindowManager as a translucent
 * application window, and implements DialogInterface itself. Setters fill in the title, the
 * message or a custom view, up to two buttons and an icon. updateLayout then sizes the panel and
 * buttons from dimension resources and picks background pieces by which sections are visible. When
 * the sensor orientation is portrait, children are drawn rotated -90° about the view's center and
 * touches are rotated back to match. VISIBLE marks the dialog as shown: dismiss, updateViewLayout
 * and the delayed loops all check it, and onKeyDown passes the consumed flag to onKeyUp through
 * mIsUse.
 */
package com.sonyericsson.android.camera.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.android.camera.R;

/**
 * Rotatable Dialog.
 */
public class RotatableDialog extends RelativeLayout implements
        DialogInterface {

    private static final String TAG = "RotatableDialog";

    private static final long UPDATE_LAYOUT_DELAY_TIME = 100;
    /**
     * Interval of the post-release redraw chain; with UPDATE_MAX_COUNT it redraws for roughly 10 ×
     * 50 = 500 ms.
     */
    private static final int UPDATE_LAYOUT_DELAY_TIME_FOR_BUTTON_ANIM = 50;
    private static final int UPDATE_MAX_COUNT = 10;

    private Button mPositiveButton;
    private Button mNegativeButton;

    private TextView mMessage = null;
    private TextView mTitle = null;
    private ImageView mIcon = null;

    private LinearLayout mBackground = null;
    private LinearLayout mValue = null;
    private LinearLayout mTitleLayout = null;
    private LinearLayout mMessageLayout = null;

    private View mOriginalView = null;

    /**
     * Only ORIENTATION_PORTRAIT turns on the draw and touch rotation, but setButtonParam gives
     * portrait widths to every value other than ORIENTATION_LANDSCAPE.
     */
    private int mSensorOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Read only by cancel(); the back-key path in onKeyUp cancels without checking it.
     */
    private boolean mIsCancelable = false;

    /**
     * dispatchDraw and changePointForPortrait share this angle, so touches land where the rotated
     * children appear.
     */
    private static final int ROTATE_DEGREE = -90;
    /**
     * Indices into the location array filled by invalidateChildInParent.
     */
    private static final int CHILD_TOP_INDEX = 1;
    private static final int CHILD_LEFT_INDEX = 0;

    private DialogInterface.OnKeyListener mOnKeyListener = null;
    private DialogInterface.OnCancelListener mOnCancelListener = null;
    private DialogInterface.OnDismissListener mOnDismissListener = null;

    /**
     * Set on the first key down and read by onKeyUp, so the key up acts on what the matching key
     * down decided.
     */
    private boolean mIsUse = false;

    /**
     * Pass counter shared by every running fade-out redraw chain; each chain resets it to 0 when
     * it stops.
     */
    private int mUpdateCount = 0;

    /**
     * Pixel sizes read once at construction; setButtonParam chooses among them by orientation,
     * button count and whether a custom view is set.
     */
    private final int mDialogWidthLandscape = this
            .getContext().getResources()
            .getDimensionPixelSize(R.dimen.rotatable_dialog_width_landscape);
    private final int mDialogWidthPortrait = this
    		.getContext().getResources()
            .getDimensionPixelSize(R.dimen.rotatable_dialog_width_portrait);

    private final int mTwoButtonWidthLandscape = this
    		.getContext().getResources()
            .getDimensionPixelSize(R.dimen.rotatable_dialog_button_width_2_landscape);
    private final int mOneButtonWidthLandscape = this
    		.getContext().getResources()
            .getDimensionPixelSize(R.dimen.rotatable_dialog_button_width_1_landscape);
    private final int mOneFullButtonWidthLandscape = this
    		.getContext().getResources()
            .getDimensionPixelSize(R.dimen.rotatable_dialog_full_button_width_1_landscape);

    private final int mTwoButtonWidthPortrait = this
    		.getContext().getResources()
            .getDimensionPixelSize(R.dimen.rotatable_dialog_button_width_2_portrait);
    private final int mOneButtonWidthPortrait = this
    		.getContext().getResources()
            .getDimensionPixelSize(R.dimen.rotatable_dialog_button_width_1_portrait);
    private final int mOneFullButtonWidthPortrait = this
    		.getContext().getResources()
            .getDimensionPixelSize(R.dimen.rotatable_dialog_full_button_width_1_portrait);

    private final WindowManager mWindowManager = (WindowManager)getContext()
            .getSystemService(Context.WINDOW_SERVICE);
    private final WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();

    /**
     * Display size taken once in the constructor. It is the panel width when a custom view is set,
     * and mDisplayHeight is the target height of the delayUpdateLayout loop.
     */
    private final int mDisplayWidth;
    private final int mDisplayHeight;

    /**
     * Create the Rotatable Dialog.
     *
     * @param context Specifies the context in which this is used.
     * @param attrs The attributes of the XML
     */
    public RotatableDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; the dialog window starts from that activity window's
        // attributes, and then type and format are overridden.
        mWindowParams.copyFrom(((Activity)getContext()).getWindow()
                .getAttributes());
        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWindowParams.format = PixelFormat.TRANSLUCENT;

        Display disp = mWindowManager.getDefaultDisplay();
        mDisplayWidth = disp.getWidth();
        mDisplayHeight = disp.getHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The other methods dereference these views, and only the button fields are null-checked,
        // so setters and updateLayout must run after inflation.
        mBackground = (LinearLayout)findViewById(R.id.background);
        mMessage = (TextView)findViewById(R.id.message);
        mMessageLayout = (LinearLayout)findViewById(R.id.message_layout);
        mPositiveButton = (Button)findViewById(R.id.positive_button);
        mNegativeButton = (Button)findViewById(R.id.negative_button);
        mValue = (LinearLayout)findViewById(R.id.values);
        mTitle = (TextView)findViewById(R.id.title);
        mTitleLayout = (LinearLayout)findViewById(R.id.title_layout);
        mIcon = (ImageView)findViewById(R.id.icon);
    }

    /**
     * Show the Rotatable Dialog.
     */
    public void show() {
        // Adding the view must come before delayUpdateLayout, whose updateViewLayout calls need a
        // view that is already attached.
        mWindowManager.addView(this, mWindowParams);

        updateLayout();

        // Visibility is the shown flag: without VISIBLE, dismiss would not remove the view and the
        // delayed relayout would stop at once.
        setVisibility(View.VISIBLE);

        invalidate();

        // Focus lets onKeyDown and onKeyUp receive the back key.
        requestFocus();

        delayUpdateLayout();
    }

    /**
     * Show the Rotatable Dialog over the lock screen.
     */
    public void showWhenLocked() {
        // Builds fresh window parameters instead of copying the activity's: shown over the lock
        // screen, fullscreen, fixed landscape, soft keyboard hidden.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowParams.format = PixelFormat.TRANSLUCENT;

        mWindowManager.addView(this, windowParams);
        // Copied after adding so that later updateViewLayout calls from the relayout loop push
        // these same lock-screen parameters.
        mWindowParams.copyFrom(windowParams);

        updateLayout();

        setVisibility(View.VISIBLE);

        invalidate();

        requestFocus();

        delayUpdateLayout();
    }

    /**
     * Re-posts itself every 100 ms and pushes mWindowParams each time, until getHeight() equals
     * the height captured at construction or the dialog is hidden. It has no pass limit. new
     * Handler() binds to the calling thread's looper, so call this on the UI thread.
     */
    private void delayUpdateLayout() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = getHeight();
                if (getVisibility() == View.VISIBLE && height != mDisplayHeight) {
                    updateViewLayout();

                    delayUpdateLayout();
                }
            }
        }, UPDATE_LAYOUT_DELAY_TIME);
    }

    /**
     * Started on a button's ACTION_UP; it invalidates the whole dialog every 50 ms, up to
     * UPDATE_MAX_COUNT passes, so the button background is redrawn while it fades.
     */
    private void delayUpdateLayoutForButtonBgFadeOut() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() != View.VISIBLE) {
                    // Dismissed while the chain was running: the counter resets and no further
                    // pass is posted.
                    mUpdateCount = 0;
                } else if (mUpdateCount < UPDATE_MAX_COUNT) {
                    invalidate();

                    delayUpdateLayoutForButtonBgFadeOut();

                    mUpdateCount++;
                } else {
                    mUpdateCount = 0;
                }
            }
        }, UPDATE_LAYOUT_DELAY_TIME_FOR_BUTTON_ANIM);
    }

    /**
     * The visibility check keeps it from updating a view that dismiss has already removed, because
     * dismiss hides the view before removing it.
     */
    private void updateViewLayout() {
        if (mWindowManager != null
                && mWindowParams != null
                && getVisibility() == View.VISIBLE) {
            mWindowManager.updateViewLayout(this, mWindowParams);
        }
    }

    public void dismiss() {
        if (getVisibility() == View.VISIBLE) {
            // Hiding before removal stops any pending relayout or fade runnable on its next run
            // and makes a second dismiss a no-op, so the dismiss listener fires once per show.
            setVisibility(View.INVISIBLE);

            mWindowManager.removeView(this);

            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(this);
            }
        }
    }

    public void cancel() {
        // Does nothing unless setCancelable(true) was called.
        if (mIsCancelable) {
            // The cancel listener runs before dismiss, while the view is still attached and
            // visible.
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(this);
            }

            dismiss();
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKey) {
        mOnKeyListener = onKey;
    }

    public void setOnCancelListener(final DialogInterface.OnCancelListener onCancel) {
        mOnCancelListener = onCancel;
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener onDismiss) {
        mOnDismissListener = onDismiss;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key repeats keep the decision from the first press. The key listener is asked first; if
        // it declines, only BACK is still claimed, so a back press always leads to cancel on key
        // up.
        if (event.getRepeatCount() == 0) {
            mIsUse = false;

            if (mOnKeyListener != null) {
                mIsUse = mOnKeyListener.onKey(this, keyCode, event);
            }

            if (!mIsUse) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    mIsUse = true;
                    break;

                }
            }
        }

        // For example, a listener returning true for KEYCODE_VOLUME_UP makes both down and up of
        // that key report handled, while an unclaimed key returns false.
        return mIsUse;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key up never calls the key listener; it replays the mIsUse decision made by the matching
        // key down.
        boolean ret = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:

            // A claimed BACK, even one the key listener consumed, notifies the cancel listener and
            // dismisses.
            if (mIsUse) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel(this);
                }

                dismiss();

                ret = true;
                break;
            }
        // An unclaimed BACK falls through to this branch and returns false.
        default:
            ret = mIsUse;
            break;
        }

        return ret;
    }

    /**
     * Called from show and setSensorOrientation; widths come first so the relayout request covers
     * them.
     */
    protected void updateLayout() {
        this.setButtonParam();
        this.setBackground();
        this.requestLayout();
        this.invalidate();
    }


    /**
     * Without a custom view, the panel takes the dialog width for the orientation; two visible
     * buttons each get the two-button width, and a single one gets the one-button width. Hidden
     * buttons keep their previous parameters.
     */
    private void setButtonParam() {
        RelativeLayout.LayoutParams param
            = (RelativeLayout.LayoutParams) mBackground.getLayoutParams();

        LinearLayout.LayoutParams positiveButtomParam = null;
        LinearLayout.LayoutParams negativeButtomParam = null;
        if (mPositiveButton != null && mPositiveButton.getVisibility() == View.VISIBLE) {
        	positiveButtomParam
            	= (LinearLayout.LayoutParams) mPositiveButton.getLayoutParams();
        };
        if (mNegativeButton != null && mNegativeButton.getVisibility() == View.VISIBLE) {
        	negativeButtomParam
        		= (LinearLayout.LayoutParams) mNegativeButton.getLayoutParams();
        };

        if (mOriginalView == null) {
        	if (mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        		param.width = mDialogWidthLandscape;

        		if (negativeButtomParam != null && positiveButtomParam != null) {
        			negativeButtomParam.width = mTwoButtonWidthLandscape;
        			positiveButtomParam.width = mTwoButtonWidthLandscape;
        		} else {
        			if (positiveButtomParam != null) {
        				positiveButtomParam.width = mOneButtonWidthLandscape;
        			} else if (negativeButtomParam != null) {
        				negativeButtomParam.width = mOneButtonWidthLandscape;
        			}
        		}
        	} else {
        		param.width = mDialogWidthPortrait;

        		if (negativeButtomParam != null && positiveButtomParam != null) {
        			negativeButtomParam.width = mTwoButtonWidthPortrait;
        			positiveButtomParam.width = mTwoButtonWidthPortrait;
        		} else {
        			if (positiveButtomParam != null) {
        				positiveButtomParam.width = mOneButtonWidthPortrait;
        			} else if (negativeButtomParam != null) {
        				negativeButtomParam.width = mOneButtonWidthPortrait;
        			}
        		}
        	}
        } else {
        	// With a custom view, the panel spans the display: its width in landscape, its height
        	// in portrait, because the rotated panel lies along that side. Only the positive
        	// button is resized, to the full-button width.
        	if (mSensorOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        		param.width = mDisplayWidth;

        		if (positiveButtomParam != null) {
        			positiveButtomParam.width = mOneFullButtonWidthLandscape;
        		}
        	} else {
        		param.width = mDisplayHeight;

        		if (positiveButtomParam != null) {
        			positiveButtomParam.width = mOneFullButtonWidthPortrait;
        		}
        	}
        }

        // Parameters edited in place are assigned back so the buttons and panel pick up the new
        // widths.
        if (positiveButtomParam != null) {
        	mPositiveButton.setLayoutParams(positiveButtomParam);
        }
        if (negativeButtomParam != null) {
        	mNegativeButton.setLayoutParams(negativeButtomParam);
        }

        mBackground.setLayoutParams(param);
    }

    /**
     * Gives each section a top, middle, bottom or full piece so the visible sections form one
     * joined frame. All three layouts get a resource, hidden or not.
     */
    private void setBackground() {
        int titleResouceId;
        int messageResouceId;
        int buttonResouceId;

        titleResouceId = R.drawable.dialog_top_holo_dark;
        messageResouceId = R.drawable.dialog_middle_holo_dark;
        buttonResouceId = R.drawable.dialog_bottom_holo_dark;

        // Title and button row both visible: top, middle and bottom, the same as the defaults.
        if (mValue.getVisibility() == View.VISIBLE && mTitleLayout.getVisibility() == View.VISIBLE) {
            titleResouceId = R.drawable.dialog_top_holo_dark;
            messageResouceId = R.drawable.dialog_middle_holo_dark;
            buttonResouceId = R.drawable.dialog_bottom_holo_dark;
        } else if (mTitleLayout.getVisibility() != View.VISIBLE) {
            // No title: the message becomes the top piece above the buttons, or the full piece
            // when no button is shown.
            if (mValue.getVisibility() == View.VISIBLE) {
                messageResouceId = R.drawable.dialog_top_holo_dark;
                buttonResouceId = R.drawable.dialog_bottom_holo_dark;
            } else {
            	messageResouceId = R.drawable.dialog_full_holo_dark;
            }
        } else if (mMessageLayout.getVisibility() != View.VISIBLE) {
            // Title shown but no buttons and no message: the title alone gets the full piece.
            titleResouceId = R.drawable.dialog_full_holo_dark;
        } else if (mValue.getVisibility() != View.VISIBLE) {
            // Title and message without buttons: title on top, message as the bottom piece.
            titleResouceId = R.drawable.dialog_top_holo_dark;
            messageResouceId = R.drawable.dialog_bottom_holo_dark;
        }

        mValue.setBackgroundResource(buttonResouceId);


        mMessageLayout.setBackgroundResource(messageResouceId);

        mTitleLayout.setBackgroundResource(titleResouceId);
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        // Showing the button row here is what lets setBackground pick the bottom piece for it.
        mValue.setVisibility(View.VISIBLE);

        mPositiveButton.setText(resId);
        mPositiveButton.setVisibility(View.VISIBLE);
        // The wrapper also dismisses after the click, so a null listener still gives a closing
        // button.
        mPositiveButton.setOnClickListener(new OnClickWrapListener(
                this, listener, DialogInterface.BUTTON_POSITIVE));
        // Touch feedback needs whole-dialog redraws because the children are drawn rotated.
        mPositiveButton.setOnTouchListener(new OnTouchWrapListener());
    }

    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        mValue.setVisibility(View.VISIBLE);

        mNegativeButton.setText(resId);
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setOnClickListener(new OnClickWrapListener(
                this, listener, DialogInterface.BUTTON_NEGATIVE));
        mNegativeButton.setOnTouchListener(new OnTouchWrapListener());
    }

    /**
     * Also shows the message layout, which setBackground takes into account on the next
     * updateLayout.
     */
    public void setMessage(int resourceId) {
        mMessage.setText(resourceId);
        mMessageLayout.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resourceId) {
        mTitle.setText(resourceId);
        mTitleLayout.setVisibility(View.VISIBLE);
    }

    public void setCancelable(boolean cancelable) {
        mIsCancelable = cancelable;
    }

    public void setView(View view) {
        // A non-null view takes the message text's place inside the message layout and switches
        // setButtonParam to full-width sizing. After that, setMessage changes text that is no
        // longer shown, and passing null only clears the field.
        mOriginalView = view;
        if (mOriginalView != null) {
            mMessageLayout.setVisibility(View.VISIBLE);
            mMessage.setVisibility(View.GONE);
            mMessageLayout.removeView(mMessage);
            mMessageLayout.addView(mOriginalView);
        }
    }

    public void setIcon(int rscId) {
        mIcon.setImageResource(rscId);

        showIcon();
    }

    public void showIcon() {
        mIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Takes effect at once: the widths are redone, and the draw and touch rotation read the new
     * value on the next frame or event.
     */
    public void setSensorOrientation(int orient) {
        mSensorOrientation = orient;

        updateLayout();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        // The event is remapped in place before super passes it to the children, so they receive
        // coordinates in their unrotated layout.
        if (mSensorOrientation == Configuration.ORIENTATION_PORTRAIT) {
            changePointForPortrait(mSensorOrientation, evt, ROTATE_DEGREE, getWidth() / 2,
                    getHeight() / 2, mBackground);
        }

        return super.dispatchTouchEvent(evt);
    }

    private void changePointForPortrait(int nowdirection, MotionEvent evt, double alphaDeg, int centerX,
            int centerY, View view) {
        if (nowdirection == Configuration.ORIENTATION_PORTRAIT) {

            // convert degree to radian
            double alphaRad = Math.toRadians(alphaDeg);

            double afterX;
            double afterY;

            // Inverts the canvas rotation. At -90° this reduces to afterX = cx + cy − y and afterY
            // = cy + x − cx. In an 800×480 view, a touch at the top center (400, 0) becomes (640,
            // 240), the content point that the draw rotation places at (400, 0).
            afterX = (Math.cos(alphaRad) * (evt.getX() - centerX)
                    - Math.sin(alphaRad) * (centerY - evt.getY()) + centerX);
            afterY = centerY - (Math.sin(alphaRad) * (evt.getX() - centerX)
                    + Math.cos(alphaRad) * (centerY - evt.getY()));

            evt.setLocation((float)afterX, (float)afterY);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSensorOrientation == Configuration.ORIENTATION_PORTRAIT) {
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            // Rotates the canvas before the children draw; the touch mapping above must undo
            // exactly this rotation.
            canvas.rotate(ROTATE_DEGREE, centerX, centerY);
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Any child invalidation is widened to this whole view at its own position. The child's
        // dirty rectangle is in unrotated coordinates, so the wider rectangle covers where the
        // rotated child actually shows.
        location[CHILD_LEFT_INDEX] = this.getLeft();
        location[CHILD_TOP_INDEX] = this.getTop();

        dirty.set(0, 0, this.getWidth(), this.getHeight());
        return getParent();
    }

    /**
     * Turns a button click into a DialogInterface click that carries the BUTTON_POSITIVE or
     * BUTTON_NEGATIVE constant.
     */
    private class OnClickWrapListener implements View.OnClickListener {
        private DialogInterface.OnClickListener mOnClickListener = null;
        private DialogInterface mDialog = null;
        int mWhich = 0;

        public OnClickWrapListener(DialogInterface dialog,
                DialogInterface.OnClickListener onClickListener, int which) {
            mOnClickListener = onClickListener;
            mDialog = dialog;
            mWhich = which;
        }

        public void onClick(View v) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(mDialog, mWhich);
            }

            // Every click then dismisses, which also fires the dismiss listener.
            mDialog.dismiss();
        }
    }

    /**
     * Invalidates the dialog while a button is pressed or dragged, and starts the fade-out redraw
     * chain on release; ACTION_CANCEL starts nothing.
     */
    private class OnTouchWrapListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    delayUpdateLayoutForButtonBgFadeOut();
                    break;
                default:
                    break;
            }
            // Returning false leaves the button's own press and click handling in place.
            return false;
        }

    }
}
