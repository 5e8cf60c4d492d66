/*
 * Shutter button for photo mode. Its background is one of four drawables chosen by orientation and
 * pressed state. Its touch handling drives the ControllerManager: autofocus on press, and either
 * self-timer start or capture on a release inside the button.
 */
package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.ControllerManager;
import com.sonyericsson.android.camera.R;

/**
 * Photo capture button (shutter).
 */
public class CapturePhotoButton extends CaptureButton {

    /**
     * Only an exact match with ORIENTATION_LANDSCAPE selects the landscape drawables; any other
     * value gives the portrait ones.
     */
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Constructor.
     * @param context context
     */
    public CapturePhotoButton(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param attrs attrs
     */
    public CapturePhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the base class on inflation and on every setPressed, so each press change redraws
     * the background.
     */
    @Override
    public void updateIcon() {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isPressed()) {
                super.setBackgroundResource(R.drawable.cam_shutter_button_photo_pressed_icn);
            } else {
                super.setBackgroundResource(R.drawable.cam_shutter_button_photo_icn);
            }
        } else {
            if (isPressed()) {
                super.setBackgroundResource(R.drawable.cam_shutter_button_photo_port_pressed_icn);
            } else {
                super.setBackgroundResource(R.drawable.cam_shutter_button_photo_port_icn);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of the base handler is ignored; returning true below consumes every event, so
        // MOVE and UP keep arriving after DOWN.
        super.onTouchEvent(event);
        ControllerManager controller = ((CameraActivity) getContext()).getControllerManager();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            controller.autofocus(2);
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging outside the visible rectangle cancels focus and unpresses, so a later UP
            // there does nothing.
            if (!contains(event)) {
                controller.cancelAutoFocus();
                setPressed(false);
            }
            break;
        case MotionEvent.ACTION_UP:
            setPressed(false);
            if (contains(event)) {
                // A release while the timer is already running goes to capture instead of starting
                // another countdown.
                if (controller.isSelfTimerModeOn() && !controller.isSelfTimerRunning()) {
                    controller.startSelftimer();
                } else {
                    controller.capture();
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            controller.cancelAutoFocus();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void notifyUpdateVisibility() {
        updateIcon();
        setVisibility(View.VISIBLE);
    }

    /**
     * Stays shown only while the finger holds the button. Visibility passes through
     * CaptureButton.setVisibility, which forces GONE unless touch capture is SCREEN_BUTTON.
     */
    @Override
    public void notifyAutoFocus() {
        if (isPressed()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setSensorOrientation(int sensorOrientation) {
        // Stores the value and redraws at once, so the icon follows the new orientation.
        mOrientation = sensorOrientation;
        updateIcon();
    }
}
