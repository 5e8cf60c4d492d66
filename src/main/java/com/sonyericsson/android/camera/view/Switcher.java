/*
 * Two-position slider switch between camera modes 1 and 2. A drag scrolls the slider between
 * PHOTO_POSITION (0) and the negative VIDEO_POSITION. On release, the nearer end picks a mode; a
 * mode different from the current one calls the listener's changeCameraType, and the same mode
 * snaps the slider back. A GestureDetector sees each event first and turns a plain tap into
 * changeCameraType. setMode, setPressed and setSensorOrientation refresh the slider position and
 * choose among four background pairs by orientation and pressed state.
 */
package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.ChangePhotoVideoChangeListener;
import com.sonyericsson.android.camera.R;

/**
 * This is a widget for camera mode change.
 */
public class Switcher extends RelativeLayout implements GestureDetector.OnGestureListener {
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * The resource size negated, so the mode-2 rest position is a negative scroll offset and the
     * slider range is [VIDEO_POSITION, 0].
     */
    private final int VIDEO_POSITION
    = - getResources().getDimensionPixelSize(R.dimen.switcher_video_position);
    private static final int PHOTO_POSITION = 0;

    private ChangePhotoVideoChangeListener mChangeTypeListener;
    private RelativeLayout mModeIconSlider;
    private ImageView mModeIcon;

    /**
     * Sets the rest position and the origin of drags; touch handling never changes it, only
     * setMode does.
     */
    private int mCurrentCameraMode;

    /**
     * Y of the last ACTION_DOWN; every later drag offset is measured from it.
     */
    private float mLastDownY = .0f;

    /**
     * This listener answers only single taps and declines down, scroll and fling, so the detector
     * consumes only tap-up events.
     */
    private final GestureDetector mGestureDetector = new GestureDetector(
            this.getContext().getApplicationContext(), this, null, false);

    /**
     * Create the Switcher.
     *
     * @param context Specifies the context the view is running in, through
     * which it can access the current theme, resources, etc.
     * @param attrs The attributes of the XML that are used to inflate the view.
     */
    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mModeIconSlider = (RelativeLayout)findViewById(R.id.mode_icon_slider);
        mModeIcon = (ImageView)findViewById(R.id.mode_icon);
    }

    /**
     * Set the camera mode.
     *
     * @param mode The mode to set.
     */
    public void setMode(int mode) {
        // Must be called after inflation and before touches; setDefaultPosition and updateIcon
        // dereference the slider views.
        mCurrentCameraMode = mode;

        setDefaultPosition();
        updateIcon();
    }

    /**
     * Sets the change photo-video listener.
     *
     * @param changePhotoVideoChangeListener Photo-Video change listener.
     */
    public void setChangePhotoVideoListener(
            ChangePhotoVideoChangeListener changePhotoVideoChangeListener) {
        mChangeTypeListener = changePhotoVideoChangeListener;
    }

    /**
     * Get the change photo-video listener.
     *
     * @return changePhotoVideoChangeListener Photo-Video change listener.
     */
    public ChangePhotoVideoChangeListener getChangePhotoVideoChangeListener() {
        return mChangeTypeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        // A tap's ACTION_UP is consumed here by onSingleTapUp, so the ACTION_UP branch below runs
        // only for drags.
        if (mGestureDetector.onTouchEvent(event)) {
            return ret;
        }

        ret = true;
        switch (event.getAction()) {
            default:
                ret = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                mLastDownY = event.getY();
                break;
            // The listener must already be set, because changeMode can reach changeCameraType
            // without a null check.
            case MotionEvent.ACTION_UP:
                // fall-through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                changeMode(event);
                break;
            // Moves the slider grip with the finger, clamped to the slider range.
            case MotionEvent.ACTION_MOVE:
                int draggingY_Y
                = getCurrentSliderGripPositionY(event.getY(), mLastDownY);

                mModeIconSlider.scrollTo(0, draggingY_Y);
                break;
        }

        return ret;
    }

    private void changeMode(MotionEvent event) {
        int draggingY_Y = getCurrentSliderGripPositionY(event.getY(), mLastDownY);
        // With VIDEO_POSITION = -100, a release at -10 gives -10 and -90, so mode 1 wins; at -90
        // it gives -90 and -10, so mode 2. The midpoint -50 gives a tie, which goes to mode 2.
        int distToPhoto = draggingY_Y - PHOTO_POSITION;
        int distToVideo = VIDEO_POSITION - draggingY_Y;
        int mode;

        // Slider positions are negative, so this picks the mode nearest to the release point
        if (distToPhoto <= distToVideo) {
            mode = 2;
        } else {
            mode = 1;
        }
        fixMode(mode);

    }

    private void fixMode(int mode) {
        // Switching is left to the listener; this class moves the slider to its new rest position
        // only when setMode is called again.
        if (mCurrentCameraMode != mode) {
            mChangeTypeListener.changeCameraType();
        } else {
            setDefaultPosition();
        }
    }

    /**
     * Every press change refreshes the icons, including the release in onSingleTapUp and in the
     * touch handler.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        updateIcon();
    }

    private void setDefaultPosition() {
        // Mode 1 rests at the photo end of the slider
        if (mCurrentCameraMode == 1) {
            mModeIconSlider.scrollTo(0, 0);
        } else {
            mModeIconSlider.scrollTo(0, VIDEO_POSITION);
        }
    }

    /**
     * Set the sensor orientation.
     *
     * @param orientation The orientation.
     */
    public void setSensorOrientation(int orientation) {
        mOrientation = orientation;
        updateIcon();
    }

    /**
     * Any orientation other than landscape uses the portrait drawables.
     */
    private void updateIcon() {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isPressed()) {
                mModeIconSlider.setBackgroundResource(
                        R.drawable.cam_photo_video_switch_pressed_icn);
                mModeIcon.setBackgroundResource(
                        R.drawable.cam_photo_video_switch_ball_pressed_icn);
            } else {
                mModeIconSlider.setBackgroundResource(
                        R.drawable.cam_photo_video_switch_icn);
                mModeIcon.setBackgroundResource(
                        R.drawable.cam_photo_video_switch_ball_icn);
            }
        } else {
            if (isPressed()) {
                mModeIconSlider.setBackgroundResource(
                        R.drawable.cam_photo_video_switch_port_pressed_icn);
                mModeIcon.setBackgroundResource(
                        R.drawable.cam_photo_video_switch_ball_port_pressed_icn);
            } else {
                mModeIconSlider.setBackgroundResource(
                        R.drawable.cam_photo_video_switch_port_icn);
                mModeIcon.setBackgroundResource(
                        R.drawable.cam_photo_video_switch_ball_port_icn);
            }
        }
    }

    /**
     * The grip moves opposite to the finger's Y offset from the base position. For example, in
     * mode 1 a finger moved 30 px down gives 0 − 30 = −30.
     */
    private int getCurrentSliderGripPositionY(float eventY, float lastDownY) {
        int draggingY = (int) (eventY - lastDownY);
        int draggingY_Y;

        if (mCurrentCameraMode == 1) {
            draggingY_Y = PHOTO_POSITION - draggingY;

        } else {
            draggingY_Y = VIDEO_POSITION - draggingY;
        }

        // Clamps to the range: in mode 1, a finger moved 30 px up would give +30 and is held at
        // PHOTO_POSITION.
        if (draggingY_Y > PHOTO_POSITION) {
            draggingY_Y = PHOTO_POSITION;
        } else if (draggingY_Y < VIDEO_POSITION) {
            draggingY_Y = VIDEO_POSITION;
        }

        return draggingY_Y;
    }

    /**
     * Returning false keeps ACTION_DOWN flowing to the switch in onTouchEvent, which records
     * mLastDownY and the pressed state.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap always asks the listener to change type, whatever the current mode, without moving the
     * slider.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        setPressed(false);
        mChangeTypeListener.changeCameraType();
        return true;
    }

    /**
     * Declining scrolls leaves ACTION_MOVE to onTouchEvent's drag handling.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
