package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One rectangle indicator. It draws its icon stretched over a rectangle given in the coordinates
 * of this view. AfRectangles keeps one for each AF position.
 */
public class TaggedRectangle extends View {

    private final Rect mRect = new Rect();
    private Drawable mIcon = null;
    private int mIconResId = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public TaggedRectangle(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context the context.
     * @param attrs set of attributes.
     */
    public TaggedRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the rectangle, keeping its size.
     *
     * @param left left of the rectangle.
     * @param top top of the rectangle.
     */
    public void setRectTopLeft(int left, int top) {
        mRect.offsetTo(left, top);
        invalidate();
    }

    /**
     * Resizes the rectangle, keeping its top left.
     *
     * @param width width of the rectangle.
     * @param height height of the rectangle.
     */
    public void setRectSize(int width, int height) {
        mRect.right = mRect.left + width;
        mRect.bottom = mRect.top + height;
        invalidate();
    }

    /**
     * Changes the icon drawn over the rectangle.
     *
     * @param resId drawable resource id of the icon.
     */
    public void changeRectangleIcon(int resId) {
        // The same icon is set on every update, so it is loaded only when it changes.
        if (resId != mIconResId) {
            mIconResId = resId;
            mIcon = getContext().getDrawable(resId);
            invalidate();
        }
    }

    /**
     * Sets the size of this view, the area the rectangle is drawn in.
     *
     * @param width width in pixel.
     * @param height height in pixel.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setSize() is called, the view is measured like any view.
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIcon != null) {
            mIcon.setBounds(mRect);
            mIcon.draw(canvas);
        }
    }
}
