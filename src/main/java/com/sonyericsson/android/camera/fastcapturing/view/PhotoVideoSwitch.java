package com.sonyericsson.android.camera.fastcapturing.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;

/**
 * Sliding Photo/Video Mode Switch View class.
 *
 */
public class PhotoVideoSwitch extends RelativeLayout {

    /**
     * View Id.
     */
    public static final int BACK_GROUND_VIEW = R.id.back_ground;

    public static final int SLIDER_GRIP_CONTAINER_VIEW = R.id.slider_grip_container;

    private static final String TAG = PhotoVideoSwitch.class.getSimpleName();

    public static final int BASE_PORTRAIT_ICN = R.drawable.cam_photo_video_switch_port_icn;

    public static final int BASE_PORTRAIT_HIGHLIGHTED_ICN = R.drawable.cam_photo_video_switch_port_pressed_icn;

    public static final int BASE_LANDSCAPE_ICN = R.drawable.cam_photo_video_switch_icn;

    public static final int BASE_LANDSCAPE_HIGHLIGHTED_ICN = R.drawable.cam_photo_video_switch_pressed_icn;

    private ImageView mBackGround;

    /**
     * Only portrait and landscape pick a background in updateView. Any other orientation value
     * leaves the current image as it is.
     */
    private int mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE;

    private PhotoVideoSwitchSliderContainer mSliderGripContainer;

    private boolean mIsHighlighted = false;

    private PhotoVideoSwitchStateListener mListener;

    /**
     * The listener interface for receiving photoVideoSwitchState events.
     * The class that is interested in processing a photoVideoSwitchState
     * event implements this interface, and the object created
     * with that class is registered with a component using the
     * component's setStateListener method. When
     * the photoVideoSwitchState event occurs, that object's appropriate
     * method is invoked.
     */
    public interface PhotoVideoSwitchStateListener {

        /**
         * Callback function called when changed photo mode.
         *
         * @return return true if state handled successfully. / false if state
         *         changing failed.
         */
        public boolean onChangedToPhotoMode();

        /**
         * Callback function called when changed video mode.
         *
         * @return return true if state handled successfully. / false if state
         *         changing failed.
         */
        public boolean onChangedToVideoMode();
    }

    /**
     * Class constructor.
     *
     * @param context Context instance.
     * @param attrs   AttributeSet instance.
     */
    public PhotoVideoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    public void onFinishInflate() {
        // The child views are looked up here, so setStateListener, setPhotoMode and setVideoMode
        // must not be called before inflation finishes.
        super.onFinishInflate();

        mBackGround = (ImageView)findViewById(BACK_GROUND_VIEW);

        mSliderGripContainer = (PhotoVideoSwitchSliderContainer)findViewById(SLIDER_GRIP_CONTAINER_VIEW);

        updateView();
    }

    /**
     * Callback for sensor orientation.
     *
     * @param orientation new orientation
     */
    public void setSensorOrientation(int orientation) {
        mCurrentOrientation = orientation;
        updateView();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mIsHighlighted = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsHighlighted = false;
                break;

            default:
                break;
        }

        // Every event is forwarded here. The container uses only Y differences from the down
        // position, so this view's coordinates work for it as well.
        mSliderGripContainer.onLocalTouchEvent(ev);

        // This runs after the highlight flag is updated, so the background and grip images match
        // the finger state on the same event.
        updateView();

        // Always returns true so that after ACTION_DOWN this view keeps receiving the MOVE, UP and
        // CANCEL events that drive the slider.
        return true;
    }

    /**
     * Picks the background for the current orientation and highlight state, and keeps the grip
     * image in step with the same flag.
     */
    private void updateView() {
        switch (mCurrentOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (mIsHighlighted) {
                    mBackGround.setImageResource(BASE_PORTRAIT_HIGHLIGHTED_ICN);
                } else {
                    mBackGround.setImageResource(BASE_PORTRAIT_ICN);
                }
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                if (mIsHighlighted) {
                    mBackGround.setImageResource(BASE_LANDSCAPE_HIGHLIGHTED_ICN);
                } else {
                    mBackGround.setImageResource(BASE_LANDSCAPE_ICN);
                }
                break;

            default:
                break;
        }

        if (mIsHighlighted) {
            mSliderGripContainer.enableHighlighted();
        } else {
            mSliderGripContainer.disableHighlighted();
        }

        requestLayout();
        invalidate();
    }

    /**
     * Register state changed listener.
     *
     * @param listener PhotoVideoSwitchStateListener instance.
     */
    public void setStateListener(PhotoVideoSwitchStateListener listener) {
        mListener = listener;
        // Only the container holds the listener, and it calls the listener when the user taps or
        // drags the grip.
        mSliderGripContainer.setStateListener(mListener);
    }

    /**
     * Call when changed to photo mode.
     */
    public void setPhotoMode() {
        // resetMode does not notify the listener, so a mode set from outside is not reported back.
        mSliderGripContainer.resetMode(PhotoVideoSwitchSliderContainer.Mode.PHOTO);
    }

    /**
     * Call when changed to video mode.
     */
    public void setVideoMode() {
        mSliderGripContainer.resetMode(PhotoVideoSwitchSliderContainer.Mode.VIDEO);
    }
}
