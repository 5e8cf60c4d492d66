package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.util.CameraLogger;

/**
 * Class to show number image.
 *
 */
public class NumberImageView extends RotatableImageView {
    /**
     * Index of the blank image in the table. A tens digit of zero uses it, so single digits show
     * without a leading zero.
     */
    private static final int NON_FIGURE = 10;
    private static final String TAG = "NumberImageView";
    private int mNumber = 0;
    private Bitmap mBitmap = null;
    private TypedArray mNumberImageIdTable = null;

    /**
     * Constructor.
     *
     * @param context
     *            Context
     */
    public NumberImageView(Context context) {
        super(context);
        createNumberImageTable(context, null);
    }

    /**
     * Constructor.
     *
     * @param context
     *            Context.
     * @param attrs
     *            Attribute used to instantiate this class.
     */
    public NumberImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createNumberImageTable(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context
     *            Context.
     * @param attrs
     *            Attribute used to instantiate this class.
     * @param defStyle
     *            StyleId to apply a new style.
     */
    public NumberImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createNumberImageTable(context, attrs);
    }

    /**
     * Get image ID table.
     *
     * @param context
     *            Context.
     * @param attrs
     *            Attribute for the ImageViews.
     */
    protected void createNumberImageTable(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberImageView);
        // 0 means the attribute was missing. The table then stays null, and createBitmap() builds
        // no image.
        int drawableTable = ta.getResourceId(0, 0);
        if (drawableTable == 0) {
            CameraLogger.e(TAG, "Can not get drawableTable.");
        } else {
            mNumberImageIdTable = getResources().obtainTypedArray(drawableTable);
        }
        // Only the styled-attribute array is recycled. The image table stays in use.
        ta.recycle();
    }

    /**
     * Show orientation image.
     *
     * @param degree
     *            orientation of the sensor.
     */
    public void setOrientationSensor(int degree) {
        // Builds the image lazily, showing the current number (0 unless set), if setNumber() was
        // never called.
        if (mBitmap == null) {
            updateBitmap();
        }
        super.setSensorOrientation(degree);
    }

    /**
     * Sets the number show in the instance.
     *
     * @param num
     *            set number.
     */
    public void setNumber(int num) {
        // Only the upper limit is checked. Two digit cells cover 0 to 99.
        if (num > 99) {
            throw new IllegalArgumentException("num is over 99.");
        }
        mNumber = num;
        updateBitmap();
    }

    /**
     * Use to make bitmap from decoded resource.
     */
    private void createBitmap() {
        if (mNumberImageIdTable == null) {
            return;
        }
        // 7 gives a blank plus 7, and 42 gives 4 then 2.
        int figure = mNumber % 10;
        int beforeFigure = mNumber / 10;

        if (beforeFigure == 0) {
            beforeFigure = NON_FIGURE;
        }

        Bitmap sBeforeBitmap = BitmapFactory.decodeResource(getResources(),
                mNumberImageIdTable.getResourceId(beforeFigure, NON_FIGURE));
        Bitmap sFigureBitmap = BitmapFactory.decodeResource(getResources(),
                mNumberImageIdTable.getResourceId(figure, 0));
        int width = sBeforeBitmap.getWidth() + sFigureBitmap.getWidth();
        // The height comes from the tens image, so both digit images are expected to share a
        // height.
        int height = sBeforeBitmap.getHeight();
        // A new bitmap is built on every update.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBitmap);
        Paint p = new Paint();

        c.drawBitmap(sBeforeBitmap, 0, 0, p);
        c.drawBitmap(sFigureBitmap, sBeforeBitmap.getWidth(), 0, p);
    }

    /**
     * Calls createBitmap and updates the Bitmap.
     */
    public void updateBitmap() {
        createBitmap();
        setImageBitmap(mBitmap);
        requestLayout();
    }
}
