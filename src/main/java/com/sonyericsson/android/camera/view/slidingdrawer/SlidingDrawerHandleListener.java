/*
 * Keeps one pressed flag for a pair of handle views, one for landscape and one for portrait, and
 * gives both the matching normal or pressed background together. setResId stores the four resource
 * ids. setHandle attaches the views and paints them at once from the current flag, so the ids
 * should be set first; until then they are 0, which clears the background. Touches and
 * setVisualFeedback flip the flag, and either view may be null.
 */
package com.sonyericsson.android.camera.view.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;

public class SlidingDrawerHandleListener implements View.OnTouchListener {
    public static final String TAG = "SlidingDrawerHandleListener";

    private View mHandleLandscape;
    private View mHandlePortrait;
    private boolean mIsPressed;
    private int mResIdNormalLandscape;
    private int mResIdPressedLandscape;
    private int mResIdNormalPortrait;
    private int mResIdPressedPortrait;

    public void setHandle(View handle_l, View  handle_p) {
        mHandleLandscape = handle_l;
        mHandlePortrait = handle_p;
        setCurrentBackground();
    }

    public void setResId(int normal_l, int pressed_l, int normal_p, int pressed_p) {
        mResIdNormalLandscape = normal_l;
        mResIdPressedLandscape = pressed_l;
        mResIdNormalPortrait = normal_p;
        mResIdPressedPortrait = pressed_p;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down, up and cancel change the background. Other actions, including multi-pointer
        // actions, fall through, and the touch is always reported as consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed();
               break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                clearPressed();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * @param pressed {@code true} to show the pressed background, {@code false} for the normal one.
     */
    public void setVisualFeedback(boolean pressed) {
        if (pressed) {
            setPressed();
        } else {
            clearPressed();
        }
    }

    private void clearPressed() {
        mIsPressed = false;
        if (mHandleLandscape != null) {
            mHandleLandscape.setBackgroundResource(mResIdNormalLandscape);
            mHandleLandscape.invalidate();
        }
        if (mHandlePortrait != null) {
            mHandlePortrait.setBackgroundResource(mResIdNormalPortrait);
            mHandlePortrait.invalidate();
        }
    }

    private void setPressed() {
        mIsPressed = true;
        if (mHandleLandscape != null) {
            mHandleLandscape.setBackgroundResource(mResIdPressedLandscape);
            mHandleLandscape.invalidate();
        }
        if (mHandlePortrait != null) {
            mHandlePortrait.setBackgroundResource(mResIdPressedPortrait);
            mHandlePortrait.invalidate();
        }
    }

    /**
     * Unlike setPressed and clearPressed, this keeps the flag as it is and only repaints. That
     * lets newly attached views show the state the listener is already in.
     */
    private void setCurrentBackground() {
        int resIdLandscape = 0;
        int resIdPortrait = 0;
        if (mIsPressed) {
            resIdLandscape = mResIdPressedLandscape;
            resIdPortrait = mResIdPressedPortrait;
        } else {
            resIdLandscape = mResIdNormalLandscape;
            resIdPortrait = mResIdNormalPortrait;
        }
        if (mHandleLandscape != null) {
            mHandleLandscape.setBackgroundResource(resIdLandscape);
            mHandleLandscape.invalidate();
        }
        if (mHandlePortrait != null) {
            mHandlePortrait.setBackgroundResource(resIdPortrait);
            mHandlePortrait.invalidate();
        }
    }
}
