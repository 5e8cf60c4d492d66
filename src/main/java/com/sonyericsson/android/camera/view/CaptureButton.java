package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.android.camera.configuration.parameters.TouchCapture;

/**
 * Base class for the capture button.
 */
public class CaptureButton extends ImageView {
    private static final String TAG = CaptureButton.class.getSimpleName();

    /** A rect for current position */
    protected Rect mDownPosition;
    /** This attribute show this button is TouchCapture or not */
    private boolean mIsTouchScreenButton = false;

    /**
     * Constructor.
     * @param context context
     */
    public CaptureButton(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param attrs attrs
     */
    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Sets the initial icon once the view is inflated.
        updateIcon();
    }

    /**
     * Check the touch of the event happens within a view or not.
     * @param event touch ev
     * @return true if view contains the touch
     */
    protected boolean contains(MotionEvent event) {
        Rect viewGlobalVisibleRect = new Rect();
        getGlobalVisibleRect(viewGlobalVisibleRect);
        // Raw coordinates are screen-relative and so match the global visible rect. getX/getY
        // would be view-local.
        int x = (int)event.getRawX(), y = (int)event.getRawY();
        return viewGlobalVisibleRect.contains(x, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The icon is refreshed on every press change so subclasses can swap the pressed drawable.
        updateIcon();
    }

    /**
     * Update capture button's panel UI with associated with current photo/video state.
     */
    protected void updateIcon() {
    }

    /**
     * Notify the screen configuration was changed.
     */
    public void notifyUpdateVisibility() {
    }

    /**
     * Notify the state has changed to "focused".
     */
    public void notifyAutoFocus() {
    }

    /**
     * Notify the state has changed to "startRecording".
     */
    public void notifyRecording() {
    }

    /**
     * Notify the state has changed to "selftimer countdown".
     */
    public void notifySelftimer() {
    }

    /**
     * Set the TouchCapture type to button
     * @param value check the type electrically
     */
    public void setTouchCapture(TouchCapture value) {
        // value must not be null.
        if (value.equals(TouchCapture.SCREEN_BUTTON)) {
            mIsTouchScreenButton = true;
        } else {
            mIsTouchScreenButton = false;
        }
    }

    /**
     * Set button visibility with the logic.
     * @param visibility visible or not.
     */
    @Override
    public void setVisibility(int visibility) {
        // Unless touch capture is SCREEN_BUTTON, the button is forced to GONE whatever the caller
        // asks for.
        if (mIsTouchScreenButton) {
            super.setVisibility(visibility);
        } else {
            super.setVisibility(View.GONE);
        }
    }

    /**
     * Change the capture button to follow the current sensor orientation.
     * @param sensorOrientation sensor orientation.
     */
    public void setSensorOrientation(int sensorOrientation) {
    }
}
