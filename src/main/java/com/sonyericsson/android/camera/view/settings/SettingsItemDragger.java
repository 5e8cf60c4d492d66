/*
 * Drags an enlarged snapshot of a view around the screen in its own floating window. startDrag
 * vibrates, takes a snapshot of the view, scales it up and adds it to the WindowManager. The image
 * is placed at an offset from the touch point that depends on orientation. moveDragItem follows
 * the raw touch coordinates, and drop and cancel notify the listener and then remove the window.
 * Every reported point is the touch position, because the image offset is added back.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.view.RotatableImageView;

/**
 * Drags a scaled image of a settings item over the window.
 *
 */
public class SettingsItemDragger {

    private static final String TAG = "SettingsDragView";
    /**
     * Vibration length in milliseconds.
     */
    private static final int VIBRATION_DURATION = 35;
    /**
     * Sets the long side of the image offset. For example, a 130-pixel side gives (int)(130 *
     * 1.08) = 140, so the image sits entirely past the finger on that axis.
     */
    private static final float ICON_POSITION_GAP_FACTOR = 1.08f;
    /**
     * A 100 by 100 snapshot becomes 130 by 130.
     */
    private static final float SCALE_FACTOR = 1.3f;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private RotatableImageView mDragImage;

    /**
     * Size of the scaled drag image.
     */
    private int mScaledHight = 0;
    private int mScaledWidth = 0;
    private int mOrientation;
    /**
     * The offset from the image window's top-left corner to the touch point. Positioning subtracts
     * it, and getCurrentPoint adds it back.
     */
    private final Point mGapPoint = new Point(0, 0);
    /**
     * getCurrentPoint hands out this same instance on every call, so a point kept by a caller
     * changes with later calls.
     */
    private final Point mPoint = new Point(0, 0);
    private OnDragEventListener mOnDragEventListener;

    public SettingsItemDragger(Context context) {
        mContext = context;
        mWindowManager = (WindowManager)mContext.getSystemService(
                Context.WINDOW_SERVICE);
    }

    /**
     * Set the EventListener.
     *
     * @param mEventListener
     *            OnDragEventListener
     */
    public void setDragEventListener(OnDragEventListener mEventListener) {
        mOnDragEventListener = mEventListener;
    }

    /**
     * @brief Starting the drag
     * @param view View
     * @param orientation sensor orientation
     * @param changeDragIcon whether the drag image is rotated to the orientation
     * @param e motion event
     */
    public void startDrag(View view, int orientation, boolean changeDragIcon, MotionEvent e) {
        // The orientation must be stored before setupDragImage, because initGapPoint reads it.
        mOrientation = orientation;
        // The device vibrates even when no snapshot can be taken.
        vibrate();
        Bitmap bitmap = getDrawingCache(view);
        // With no snapshot, no window is added and no START event is sent.
        if (bitmap != null) {
            setupDragImage(bitmap, view.getTag(), e);
            if (changeDragIcon) {
                mDragImage.setSensorOrientation(orientation);
            }
            // The window is added only after its position has been computed, so it first appears
            // at the touch point.
            mWindowManager.addView(mDragImage, mDragImage.getLayoutParams());
            notifyEventToListener(EventType.START);
        }
    }

    /**
     * @brief Generate a bitmap instance of the view to be dragged.
     * @param view View
     * @return bitmap Bitmap
     */
    private Bitmap getDrawingCache(View view) {
        // The background is removed so the snapshot shows only the content. This change stays on
        // the source view.
        view.setBackgroundDrawable(null);
        view.setDrawingCacheEnabled(true);
        // The old cache is destroyed and a new one built, so the snapshot shows the view's current
        // content.
        view.destroyDrawingCache();
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * @brief Stylize the view.
     * @param bitmap to be set
     * @param tag tag data
     * @param e motion event
     */
    private void setupDragImage(Bitmap bitmap, Object tag, MotionEvent e) {

        // release sets this field to null, so each drag after a release builds a new image view.
        if (mDragImage == null) {
            mDragImage = new RotatableImageView(mContext);
        }
        // scaledBitmap must run before initGapPoint, because the offset uses the scaled size it
        // stores.
        mDragImage.setImageBitmap(scaledBitmap(bitmap));
        mDragImage.setTag(tag);

        mDragImage.setLayoutParams(createLayoutParams());
        initGapPoint();
        updateLayoutParamsByPosition(e);
    }

    /**
     * Change the position of the View.
     * @param e MotionEvent
     */
    public void moveDragItem(MotionEvent e) {
        if (mDragImage != null) {
            updateLayoutParamsByPosition(e);
            // The new position takes effect only when the window layout is updated.
            mWindowManager.updateViewLayout(mDragImage, mDragImage.getLayoutParams());
            notifyEventToListener(EventType.MOVE);
        }
    }

    public void drop() {
        // Notifying before release matters, because onDrop reads the key from the image's tag, and
        // release clears the image.
        notifyEventToListener(EventType.DROP);
        release();
    }

    public void cancel() {
        notifyEventToListener(EventType.CANCEL);
        release();
    }

    public Point getCurrentPoint() {
        if (mDragImage == null) {
            return null;
        } else {
            WindowManager.LayoutParams params = (LayoutParams)mDragImage.getLayoutParams();
            // This sum undoes the subtraction made when positioning, so the point equals the raw
            // touch position truncated to an int.
            mPoint.set(params.x + mGapPoint.x, params.y + mGapPoint.y);
            return mPoint;
        }
    }

    public void release() {
        if (mDragImage != null) {
            mWindowManager.removeView(mDragImage);
            mDragImage = null;
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATION_DURATION);
        }
    }

    private Bitmap scaledBitmap(Bitmap bitmap) {
        // The int cast truncates. For example, a height of 75 gives 97.5, which becomes 97.
        mScaledHight = (int)(bitmap.getHeight() * SCALE_FACTOR);
        mScaledWidth = (int)(bitmap.getWidth() * SCALE_FACTOR);
        return Bitmap.createScaledBitmap(bitmap, mScaledWidth, mScaledHight, true);
    }

    private void updateLayoutParamsByPosition(MotionEvent event) {
        if (mDragImage != null) {
            LayoutParams params = (LayoutParams)mDragImage.getLayoutParams();
            // Raw coordinates are screen-relative, which matches a window with top-left gravity.
            params.x = ((int)event.getRawX()) - mGapPoint.x;
            params.y = ((int)event.getRawY()) - mGapPoint.y;
        }
    }

    private LayoutParams createLayoutParams() {
        LayoutParams params = new LayoutParams();
        // Top-left gravity makes x and y offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.WRAP_CONTENT;
        // The window is neither focusable nor touchable, so touches keep going to the view that
        // drives the drag. FLAG_LAYOUT_NO_LIMITS lets the image extend past the screen edges.
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCHABLE
                | LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;
        return params;
    }

    private void notifyEventToListener(EventType type) {
        if (mOnDragEventListener != null) {

            switch (type) {
                case START:
                    mOnDragEventListener.onDragStarted(getCurrentPoint());
                    break;
                case MOVE:
                    mOnDragEventListener.onDragging(getCurrentPoint());
                    break;
                case DROP:
                    // No DROP is reported if the image is already gone, because both the key and
                    // the point come from it.
                    if (mDragImage != null) {
                        mOnDragEventListener.onDrop((ParameterKey)mDragImage.getTag(),
                                getCurrentPoint());
                    }
                    break;
                case CANCEL:
                    mOnDragEventListener.onCancel();
                    break;

                default:
                    break;
            }
        }
    }

    private void initGapPoint() {

        // In landscape, the long offset is vertical. For example, 130 by 130 gives (65, 140). In
        // any other orientation the axes swap, giving (140, 65).
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mGapPoint.set(mScaledWidth / 2, (int)(mScaledHight * ICON_POSITION_GAP_FACTOR));
        } else {
            mGapPoint.set((int)(mScaledWidth * ICON_POSITION_GAP_FACTOR), mScaledHight / 2);
        }
    }

    private enum EventType {
        START,
        MOVE,
        DROP,
        CANCEL,
    }

    /**
     * Listener for drag will start and on dragging.
     */
    public interface OnDragEventListener {

        /**
         * when start drag.
         * @param point the point of view
         */
        public void onDragStarted(Point point);

        /**
         * when on dragging.
         *
         * @param point the point of view
         */
        public void onDragging(Point point);

        /**
         * dropped View.
         * @param parameterKey where the drop is operated
         * @param point point of view
         */
        public void onDrop(ParameterKey parameterKey, Point point);

        /**
         * on cancel.
         */
        public void onCancel();
    }

}
