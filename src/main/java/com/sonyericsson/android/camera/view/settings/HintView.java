/*
 * Draws a rounded-corner rectangle that fills the whole view and tiles one of three bitmaps across
 * it. The constructor decodes all three bitmaps once and calls setHintType, so the shared Paint
 * has a shader before the first draw. setHintType swaps that shader, and the change appears the
 * next time the view draws. onLayout keeps the rectangle sized to the view, and onDraw paints it
 * with the current shader.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.android.camera.R;

/**
 * Hint of CustomizableShortcut.
 */
public class HintView extends View {

    /**
     * setHintType checks only DEFAULT (0) and DELETE (2) explicitly, so DRAGAREA (1) and any other
     * value get the drag-area bitmap.
     */
    public static final int HINT_TYPE_DEFAULT = 0;
    public static final int HINT_TYPE_DELETE = 2;
    public static final int HINT_TYPE_DRAGAREA = 1;
    /**
     * This is a pixel size read once, and it is used as both the x and the y corner radius.
     */
    private final int mCornerRadius;
    /**
     * The shader on this Paint is replaced each time setHintType runs, and onDraw reads it.
     */
    private final Paint mPaint = new Paint();
    private final RectF mRect = new RectF();
    private Bitmap mDeleteBitmap;
    private Bitmap mDefalutBitmap;
    private Bitmap mDragAreaBitmap;

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCornerRadius = context.getResources().getDimensionPixelSize(R.dimen.hint_corner_radius);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The same options object is reused for all three decodes, so each one asks for ARGB_8888,
        // which keeps an alpha channel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        mDefalutBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cam_shortcut_delete_background_icn, options);
        mDragAreaBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cam_shortcut_drag_area_icn, options);
        mDeleteBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cam_shortcut_delete_background_active_icn, options);
        setHintType(HintView.HINT_TYPE_DEFAULT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The canvas is already translated to the view, so the origin is 0,0. For example, bounds
        // of left 100 and right 300 give a width of 200.
        mRect.set(0, 0, right - left, bottom - top);
    }

    /**
     * Sets the hint type.
     *
     * @param type One of {HINT_TYPE_DEFAULT, HINT_TYPE_DRAGAREA, HINT_TYPE_DELETE}
     */
    public void setHintType(int type) {
        final Bitmap bitmap;
        if (type == HINT_TYPE_DEFAULT) {
            bitmap = mDefalutBitmap;
        } else if (type == HINT_TYPE_DELETE) {
            bitmap = mDeleteBitmap;
        } else {
            bitmap = mDragAreaBitmap;
        }
        // REPEAT on both axes tiles the bitmap so the pattern covers a view of any size. A new
        // shader is built on every call.
        final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPaint.setStyle(Paint.Style.FILL);
        // With filtering off, the tiles are drawn pixel for pixel, without smoothing.
        mPaint.setFilterBitmap(false);
        mPaint.setShader(shader);
    }
}
