/*
 * Builds the capturing-mode choice dialog and routes each mode button to one of two touch
 * listeners by the button's String tag. setup must run first, because setButton looks listeners up
 * in the map that setup creates. Normal, scene recognition, smile detection and
 * change-mode-in-video buttons report their tag through the dialog listener when the finger lifts.
 * Panorama 3D, multi angle and panorama 2D buttons start the 3D camera and then finish the camera
 * activity. A touch released on the dummy viewfinder outside the dialog background reports null to
 * cancel. commit shows or hides buttons in pairs from the landscape and portrait lists and resets
 * mIndex.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.IntentHelper;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.util.ApplicationLauncher;
import com.sonyericsson.android.camera.util.CameraLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The SettingsDialog for Capturing Mode
 *
 * @see SettingsDialog
 */
public class SettingsDialogCapturingMode extends SettingsDialog {

    public static final String TAG = "SettingsDialogCapturingMode";

    // Button Listener
    private VisualFeedbackListener mButtonListener;

    /**
     * Listener for the dummy viewfinder view that lies around the dialog, created in setup.
     */
    private OnTouchListener mViewFinderListener;
    /**
     * Maps a capturing-mode key, which is also the button tag, to the listener setButton gives
     * that button. A key not in the map yields a null listener.
     */
    private Map<String, OnTouchListener> mListenerMap;

    /**
     * Treats a finger lifted, or a gesture cancelled, outside the dialog background as a cancel.
     * It uses getRawX and getRawY so SettingsDialog.contains gets screen coordinates. Every action
     * is consumed by returning true, including touches that land inside the background.
     */
    private class ViewFinderListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean result = true;

            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                View dialog = findViewById(R.id.background);
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (!SettingsDialog.contains(dialog, x, y)) {
                    // cancel
                    back();
                }
                break;
            }
            default:
                result = true;
                break;
            }
            return result;
        }
    }

    /**
     * One instance is shared by all three modes that hand off to the 3D camera.
     */
    private Camera3DLauncher mCamera3DLauncher;

    /**
     * @param context
     *            the application environment
     * @param attrs
     *            the layout attirbutes to inflate
     */
    public SettingsDialogCapturingMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup() {
        // The viewfinder listener is attached here, not in the constructor, because the child
        // views must already exist for findViewById to find them.
        mViewFinderListener = new ViewFinderListener();
        findViewById(R.id.dummy_viewfinder).setOnTouchListener(mViewFinderListener);

        // Both listeners receive both button lists. VisualFeedbackListener can then act on the
        // landscape and portrait copies of a button.
        mButtonListener = new ButtonListener();
        mButtonListener.setList(mButtonListLandscape, mButtonListPortrait);

        mCamera3DLauncher = new Camera3DLauncher();
        mCamera3DLauncher.setList(mButtonListLandscape, mButtonListPortrait);
        CameraLogger.d(TAG, "onFinishInflate: mCamera3DLauncher: " + mCamera3DLauncher);

        // Four keys share mButtonListener and three share mCamera3DLauncher. A mode added to the
        // dialog without an entry here gets no listener.
        mListenerMap = new HashMap<String, OnTouchListener>();
        mListenerMap.put("NORMAL", mButtonListener);
        mListenerMap.put("SCENE_RECOGNITION", mButtonListener);
        mListenerMap.put("SMILE_DETECTION", mButtonListener);
        mListenerMap.put("CHANGE_MODE_IN_VIDEO", mButtonListener);
        mListenerMap.put("PANORAMA_3D", mCamera3DLauncher);
        mListenerMap.put("MULTI_ANGLE", mCamera3DLauncher);
        mListenerMap.put("PANORAMA_2D", mCamera3DLauncher);
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     *      #startCloseAnimation(android.view.animation.Animation)
     */
    @Override
    public void startCloseAnimation(Animation anim) {
        // do nothing
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     *      #cancelAnimation()
     */
    @Override
    public void cancelAnimation() {
        // do nothing
    }

    /**
     * @see com.sonyericsson.android.camera.view.settings.SettingsController.SettingsDialogInterface
     *      #commit()
     */
    @Override
    public int commit() {

        // The count is read before any reset so the caller still receives it.
        int ret = mIndex;

        // mContext is cast to CameraActivity, so this dialog only works inside that activity. A
        // one-shot launch that is not for a photo takes the video path.
        if (((CameraActivity)mContext).isLaunchAsOneShotCapturingMode()
                && !((CameraActivity)mContext).isOneShotPhoto()) {
            commitAsOneShotVideo();
        } else {
            // set visibility
            // must update all buttons
            for (int i = 0; i < mButtonListLandscape.size(); i++) {
                SettingsButton button_l = mButtonListLandscape.get(i);
                SettingsButton button_p = mButtonListPortrait.get(i);
                // A null landscape entry skips the pair, so its portrait partner keeps its current
                // visibility.
                if (button_l != null) {
                    if (i < mIndex) {
                        button_l.setVisibility(View.VISIBLE);
                        button_p.setVisibility(View.VISIBLE);
                    } else {
                        button_l.setVisibility(View.GONE);
                        button_p.setVisibility(View.GONE);
                    }
                }
            }
            // mIndex restarts at zero for the next round of buttons. The value returned still
            // holds the count saved before the reset.
            mIndex = 0;
        }
        return ret;
    }

    /**
     * Sets up a button with the given key, icon, text and selection state.
     */
    @Override
    public boolean setButton(SettingsButton button, Object key, int icon, int text,
            boolean selected) {
        // A null button sets nothing and returns false.
        boolean ret = false;
        if (button != null) {
            button.setTag(key);
            button.setIconResource(icon);
            button.setText(text);

            // Only String keys are looked up in the map. For any other key type, setListener is
            // not called here.
            if (key instanceof String) {
                button.setListener(mListenerMap.get(key));
            }

            if (selected) {
                SettingsController.setButtonSelected(button, true, false);
            } else {
                SettingsController.setButtonSelected(button, false, false);
            }

            ret = true;
        }
        return ret;
    }

    /**
     * Sends null as the new value. This dialog uses null to mean cancel.
     */
    private void back() {
        // notify
        if (mListener != null) {
            mListener.onValueChanged(null);
        }
    }

    /**
     * set mode.
     *
     * @param view
     *            the button view setting mode.
     */
    private void setValue(View view) {
        // Nothing is reported when no listener is set or the view is null. The value sent is the
        // tag that setButton stored, which is the capturing-mode key.
        if (mListener != null) {
            if (view != null) {
                mListener.onValueChanged(view.getTag());
            }
        }
    }

    /**
     * Calls the superclass first for the press feedback. On lift, it turns the String tag into the
     * intent value through IntentHelper and launches the 3D camera, passing the activity's
     * mLaunchedBy3DCamera flag. It then finishes the camera activity. A tag that is not a String
     * does nothing, and every event is consumed.
     */
    private class Camera3DLauncher extends VisualFeedbackListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            super.onTouch(view, event);

            switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                Object tag = view.getTag();
                if (tag instanceof String) {
                    ApplicationLauncher.launch3DCamera((CameraActivity)mContext,
                            "com.sonyericsson.camera.intent.extra.CAPTURING_MODE", IntentHelper
                                    .convertCapturingModeToIntent((String)tag, null),
                            ((CameraActivity)mContext).mLaunchedBy3DCamera);
                    finishCameraActivity();
                }
                break;
            }
            default:
                break;
            }
            return true;
        }
    }

    /**
     * Keeps the superclass press feedback and reports the button's tag only on ACTION_UP, so a
     * down or move never changes the mode.
     */
    private class ButtonListener extends VisualFeedbackListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            super.onTouch(view, event);

            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                setValue(view);
                break;
            default:
                break;
            }
            return true;
        }
    }

    /**
     * Commits this capturing mode dialog as one shot capturing mode for video.
     *
     */
    private void commitAsOneShotVideo() {
        // Uses the same paired loop as commit, but visibility is decided by tag: only the
        // change-mode-in-video button stays visible. equals is called on the constant, so a null
        // tag just hides the pair.
        for (int i = 0; i < mButtonListLandscape.size(); i++) {
            SettingsButton button_l = mButtonListLandscape.get(i);
            SettingsButton button_p = mButtonListPortrait.get(i);

            if (button_l != null) {
                if ("CHANGE_MODE_IN_VIDEO".equals(button_l.getTag())) {
                    button_l.setVisibility(View.VISIBLE);
                    button_p.setVisibility(View.VISIBLE);
                } else {
                    button_l.setVisibility(View.GONE);
                    button_p.setVisibility(View.GONE);
                }
            }
        }
        mIndex = 0;
    }


}
