/*
 * Record button for video mode. It calls capture or starts the self-timer through the
 * ControllerManager, and it remembers whether the recording was triggered by this button or by a
 * hardware key. That trigger decides visibility: a button-started recording keeps the button
 * visible with stop icons. A hardware-key recording hides it until recording and the self-timer
 * both end.
 */
package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.ControllerManager;
import com.sonyericsson.android.camera.R;

/**
 * Video capture button
 */
public class CaptureVideoButton extends CaptureButton {
    public static final String TAG = CaptureVideoButton.class.getSimpleName();

    /**
     * Who started the current recording; UNKNOWN means nothing is recorded or counting down.
     */
    enum TriggerOfRecording {
        UNKNOWN,
        HARDWARE_KEY,
        CAPTURE_BUTTON
    };

    private TriggerOfRecording mTriggerOfRecording = TriggerOfRecording.UNKNOWN;

    /**
     * Constructor.
     * @param context context
     */
    public CaptureVideoButton(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param attrs attrs
     */
    public CaptureVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateIcon() {
        // Asks the controller each time, so the icon reflects the live recording state.
        updateIcon(isRecording());
    }

    private void updateIcon(boolean isRecording) {
        final boolean isPressed = isPressed();
        final int backgroundResourceId;
        // While recording, the stop drawables replace the record drawables, in pressed and normal
        // forms.
        if (isRecording) {
            if (isPressed) {
                backgroundResourceId = R.drawable.cam_shutter_button_video_stop_pressed_icn;
            } else {
                backgroundResourceId = R.drawable.cam_shutter_button_video_stop_icn;
            }
        } else {
            if (isPressed) {
                backgroundResourceId = R.drawable.cam_shutter_button_video_pressed_icn;
            } else {
                backgroundResourceId = R.drawable.cam_shutter_button_video_icn;
            }
        }
        super.setBackgroundResource(backgroundResourceId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!contains(event)) {
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                boolean contains = contains(event);
                ControllerManager controller = getControllermanager();
                if (contains) {
                    // Set only when not recording, so a tap that stops a recording keeps the
                    // trigger as it was.
                    if (!controller.isRecording()) {
                        mTriggerOfRecording = TriggerOfRecording.CAPTURE_BUTTON;
                    }

                    if (controller.isSelfTimerModeOn() && !controller.isSelfTimerRunning()) {
                        controller.startSelftimer();
                    } else {
                        controller.capture();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void notifySelftimer() {
        //Intentionally not handled.
    }

    @Override
    public void notifyUpdateVisibility() {
        updateVisibility(isRecording());
    }

    @Override
    public void notifyRecording() {
        // A trigger still UNKNOWN, or key state 2 from the controller, counts as a hardware-key
        // start, even if an earlier button trigger was set.
        if (mTriggerOfRecording == TriggerOfRecording.UNKNOWN ||
                getControllermanager().getKeyState() == 2) {
            mTriggerOfRecording = TriggerOfRecording.HARDWARE_KEY;
        }

        updateVisibility(true);
    }

    private void updateVisibility(boolean isRecording) {
        // Resets the trigger only once neither recording nor a self-timer is running; a pending
        // timer keeps the button's trigger alive.
        if (!isRecording && !isSelfTimerRunning()) {
            mTriggerOfRecording = TriggerOfRecording.UNKNOWN;
        }

        final boolean visible;
        // For example, after a hardware-key start the trigger is HARDWARE_KEY, so the button is
        // INVISIBLE. When recording stops, it resets to UNKNOWN and the button shows again with
        // the normal record icon.
        if (mTriggerOfRecording == TriggerOfRecording.CAPTURE_BUTTON ||
                mTriggerOfRecording == TriggerOfRecording.UNKNOWN) {
            visible = true;
        } else {
            visible = false;
        }

        if (visible) {
            updateIcon(isRecording);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    private ControllerManager getControllermanager() {
        return ((CameraActivity) getContext()).getControllerManager();
    }

    private boolean isRecording() {
        return getControllermanager().isRecording();
    }

    private boolean isSelfTimerRunning() {
        return getControllermanager().isSelfTimerRunning();
    }
}
