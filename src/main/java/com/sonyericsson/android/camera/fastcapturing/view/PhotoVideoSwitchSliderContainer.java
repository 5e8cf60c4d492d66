/*
 * Moves a grip between a photo position and a video position by scrolling this container's
 * content, in response to touch events that PhotoVideoSwitch forwards through onLocalTouchEvent. A
 * down event records the starting point, each move drags the grip within the two positions, and up
 * or cancel either toggles the mode, if the finger stayed within the touch slop, or snaps the grip
 * to the nearer position. A mode change notifies the registered listener, and a false reply moves
 * the grip back and restores the old mode, while resetMode sets both without notifying.
 * onFinishInflate must run before any highlight or touch call, because it looks up the grip view
 * and reads the touch slop.
 */
package com.sonyericsson.android.camera.fastcapturing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;

/**
 * PhotoVideoSwitchSliderContainer class.
 *
 */
public class PhotoVideoSwitchSliderContainer extends RelativeLayout {

    /**
     * Slider Grip view id.
     */
    public static final int SLIDER_GRIP_VIEW = R.id.slider_grip;

    /**
     * Photo mode Y position resource id.
     */
    public static final int RES_PHOTO_POSITION_Y = R.dimen.photo_video_switch_grip_photo_position_y;

    /**
     * Video mode Y position resource id.
     */
    public static final int RES_VIDEO_POSITION_Y = R.dimen.photo_video_switch_grip_video_position_y;

    /**
     * Scroll offset X resouce id.
     */
    public static final int RES_SCROLL_OFFSET_X = R.dimen.photo_video_switch_grip_position_x;

    /**
     * Sider grip icon id.
     */
    public static final int SLIDER_GRIP_ICN = R.drawable.cam_photo_video_switch_ball_icn;

    /**
     * Sider grip highlighted icon id.
     */
    public static final int SLIDER_GRIP_HIGHLIGHTED_ICN = R.drawable.cam_photo_video_switch_ball_pressed_icn;

    private static final String TAG = PhotoVideoSwitchSliderContainer.class.getSimpleName();

    /*
     * for saving touch position last touched-down
     */
    private float mLastDownX = 0x0;
    /**
     * Both values are truncated to int when read; Y is the origin of every drag, while X is used
     * only in the slop check.
     */
    private float mLastDownY = 0x0;

    /*
     * flag for check that finger is moved
     */
    private boolean mIsFingerMoved = false;

    /**
     * Stays 0 until onFinishInflate runs; with 0 the squared-distance test can never be below it,
     * so every move counts as a finger move.
     */
    private int mTouchSlop = 0;

    private PhotoVideoSwitch.PhotoVideoSwitchStateListener mListener;

    /**
     * The drag base in getCurrentSliderGripPositionY, so it must agree with where the grip was
     * last placed.
     */
    private Mode mCurrentMode = PhotoVideoSwitchSliderContainer.Mode.PHOTO;

    /**
     * Scroll offsets in pixels passed to scrollTo. The video value is negated at construction, and
     * the clamp in getCurrentSliderGripPositionY assumes VIDEO_POSITION_Y is not greater than
     * PHOTO_POSITION_Y.
     */
    final private int PHOTO_POSITION_Y;
    final private int VIDEO_POSITION_Y;
    final private int SCROLL_OFFSET_X;

    private ImageView mSliderGrip;

    /**
     * Class constructor.
     *
     * @param context Context instance.
     * @param attrs AttributeSet instance.
     */
    public PhotoVideoSwitchSliderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        PHOTO_POSITION_Y = context.getResources().getDimensionPixelSize(
                R.dimen.photo_video_switch_grip_photo_position_y);

        VIDEO_POSITION_Y = (context.getResources().getDimensionPixelSize(
                R.dimen.photo_video_switch_grip_video_position_y)) * -1;

        SCROLL_OFFSET_X = context
                .getResources()
                .getDimensionPixelSize(R.dimen.photo_video_switch_grip_position_x);
    }

    /**
     * Register listener object.
     *
     * @param listener PhotoVideoSwitchStateListener instance
     */
    public void setStateListener(PhotoVideoSwitch.PhotoVideoSwitchStateListener listener) {
        mListener = listener;
    }

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    public void onFinishInflate() {
        super.onFinishInflate();
        mSliderGrip = (ImageView)findViewById(SLIDER_GRIP_VIEW);

        mSliderGrip.setImageResource(SLIDER_GRIP_ICN);

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        requestLayout();
        invalidate();
    }

    /**
     * Change grip icon to highlighted when touched
     * {@link PhotoVideoSwitch}.
     */
    public void enableHighlighted() {
        mSliderGrip.setImageResource(SLIDER_GRIP_HIGHLIGHTED_ICN);
    }

    /**
     * Change grip icon to base icon when touched
     * {@link PhotoVideoSwitch}.
     */
    public void disableHighlighted() {
        mSliderGrip.setImageResource(SLIDER_GRIP_ICN);
    }

    /**
     * Handle MotionEvent event.
     *
     * @param event MotionEvent instance
     * @return if event consumed return true.
     */
    public boolean onLocalTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                storeDownPosition(event);
                // Cleared at the start of each gesture; once a move sets it, it stays set until
                // the next down.
                mIsFingerMoved = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsFingerMoved) {
                    // changeMode to other mode
                    changeMode();
                } else {
                    // set appropriate mode closely
                    int currentY = getCurrentSliderGripPositionY(event, (int)mLastDownY);

                    // Both differences are zero or negative after the clamp, so the test reduces
                    // to currentY being at or below the midpoint. With photo 20 and video -20:
                    // currentY 5 gives -15 and -25, so photo; currentY -10 gives -30 and -10, so
                    // video; at 0 both are -20 and video wins.
                    int diffYFromPhotoPosition = currentY - PHOTO_POSITION_Y;
                    int diffYFromVideoPosition = VIDEO_POSITION_Y - currentY;

                    if (diffYFromPhotoPosition <= diffYFromVideoPosition) {
                        changeToVideoMode();
                    } else {
                        changeToPhotoMode();
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                int currentY = getCurrentSliderGripPositionY(event, (int)mLastDownY);
                // The grip follows the finger even inside the slop; the slop only decides whether
                // release counts as a tap or a drag.
                if (!isPointerLocationSameAsTouch(event)) {
                    mIsFingerMoved = true;
                }
                scrollTo(SCROLL_OFFSET_X, currentY);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Finger travel is subtracted from the current mode's position and the result is clamped to
     * the range between the two positions. With photo 20 and video -20 in photo mode, a drag of 15
     * pixels down gives 5, and a drag of 50 gives -30, which is clamped to -20.
     */
    private int getCurrentSliderGripPositionY(MotionEvent event, int lastDownY) {
        int motionEventY = (int)event.getY();

        int diffY = motionEventY - lastDownY;

        int currentY = 0;

        if (mCurrentMode == Mode.PHOTO) {
            currentY = PHOTO_POSITION_Y - diffY;

        } else {
            currentY = VIDEO_POSITION_Y - diffY;
        }

        if (PHOTO_POSITION_Y < currentY) {
            currentY = PHOTO_POSITION_Y;

        } else if (currentY < VIDEO_POSITION_Y) {
            currentY = VIDEO_POSITION_Y;
        }
        return currentY;
    }

    private boolean storeDownPosition(MotionEvent event) {
        mLastDownX = event.getX();
        mLastDownY = event.getY();

        return true;
    }

    private boolean isPointerLocationSameAsTouch(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();

        int diffSquared = ((x - (int)mLastDownX) * (x - (int)mLastDownX))
                + ((y - (int)mLastDownY) * (y - (int)mLastDownY));

        // Squares are compared instead of taking a square root. With a slop of 8, a move of (5, 6)
        // gives 61, which is below 64, so it still counts as the same spot.
        return (diffSquared < (mTouchSlop * mTouchSlop));
    }

    private void setPosition(Mode mode) {

        switch (mode) {
            case PHOTO:
                scrollTo(SCROLL_OFFSET_X, PHOTO_POSITION_Y);
                break;

            case VIDEO:
                scrollTo(SCROLL_OFFSET_X, VIDEO_POSITION_Y);
                break;

            default:
                break;
        }
    }

    /**
     * The grip is placed first, so a tap or drag always snaps it even when the mode is unchanged.
     * The listener is called only on a real change, and a false reply restores the video position
     * and mode.
     */
    private void changeToPhotoMode() {
        setPosition(Mode.PHOTO);
        if (mCurrentMode != Mode.PHOTO) {

            mCurrentMode = Mode.PHOTO;
            if (mListener != null) {
                if (!mListener.onChangedToPhotoMode()) {

                    setPosition(Mode.VIDEO);
                    mCurrentMode = Mode.VIDEO;
                }
            }

        }
    }

    /**
     * Mirror of changeToPhotoMode: a false reply from the listener puts the grip and mode back to
     * photo.
     */
    private void changeToVideoMode() {
        setPosition(Mode.VIDEO);
        if (mCurrentMode != Mode.VIDEO) {

            mCurrentMode = Mode.VIDEO;
            if (mListener != null) {
                if (!mListener.onChangedToVideoMode()) {

                    setPosition(Mode.PHOTO);
                    mCurrentMode = Mode.PHOTO;
                }
            }
        }
    }

    /**
     * Tap handling: flips to the opposite mode, with the same listener and revert rules as a drag.
     */
    private void changeMode() {
        switch (mCurrentMode) {
            case PHOTO:
                changeToVideoMode();
                break;

            case VIDEO:
                changeToPhotoMode();
                break;

            default:
                break;
        }
    }

    /**
     * Sets the given mode and grip position without notifying the listener.
     *
     * @param mode Mode to set.
     */
    public void resetMode(Mode mode) {
        // The mode is set with no callback and no revert, for when the caller already knows the
        // mode has changed.
        switch (mode) {
            case PHOTO:
                mCurrentMode = Mode.PHOTO;
                setPosition(Mode.PHOTO);
                break;
            case VIDEO:
                mCurrentMode = Mode.VIDEO;
                setPosition(Mode.VIDEO);
                break;
            default:
                break;
        }
    }

    public static enum Mode {
        PHOTO,
        VIDEO
    };
}
