package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A floating image of a settings button while it is dragged. It lies in its own window above the
 * activity, and its registration point stays under the finger.
 */
public class SettingsDragView extends View {
    public static final String TAG = "SettingsDragView";

    /**
     * Copy of the dragged part of the button image, or null when no image could be taken.
     */
    private Bitmap mBitmap;
    private int mRegistrationX;
    private int mRegistrationY;
    private int mWidth;
    private int mHeight;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Constructor. The part of the bitmap given by left, top, width and height is copied, so the
     * caller may recycle the bitmap afterwards.
     *
     * @param context
     *            Context
     * @param bitmap
     *            Image of the dragged button, or null
     * @param registrationX
     *            X of the touch point in the image
     * @param registrationY
     *            Y of the touch point in the image
     * @param left
     *            Left of the part of the bitmap to show
     * @param top
     *            Top of the part of the bitmap to show
     * @param width
     *            Width of the part of the bitmap to show
     * @param height
     *            Height of the part of the bitmap to show
     */
    public SettingsDragView(Context context, Bitmap bitmap, int registrationX, int registrationY,
            int left, int top, int width, int height) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
        mWidth = width;
        mHeight = height;
        if (bitmap != null) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            canvas.drawBitmap(bitmap, new Rect(left, top, left + width, top + height),
                    new Rect(0, 0, width, height), null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    /**
     * Shows the image with its registration point at the given screen position.
     *
     * @param windowToken
     *            Token of the window the image is shown over
     * @param x
     *            Screen x of the touch point
     * @param y
     *            Screen y of the touch point
     */
    public void show(IBinder windowToken, int x, int y) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = x - mRegistrationX;
        lp.y = y - mRegistrationY;
        lp.token = windowToken;
        lp.setTitle(TAG);
        mLayoutParams = lp;
        mWindowManager.addView(this, lp);
    }

    /**
     * Moves the image so that its registration point is at the given screen position.
     *
     * @param x
     *            Screen x of the touch point
     * @param y
     *            Screen y of the touch point
     */
    public void move(int x, int y) {
        mLayoutParams.x = x - mRegistrationX;
        mLayoutParams.y = y - mRegistrationY;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    /**
     * Removes the image from the screen and frees the copy of the button image.
     */
    public void remove() {
        mWindowManager.removeView(this);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
