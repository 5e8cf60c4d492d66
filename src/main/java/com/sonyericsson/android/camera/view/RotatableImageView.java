package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view with its image rotatable.
 */
public class RotatableImageView extends ImageView {

    private boolean mIsRotated = false;

    /**
     * View Constructor.
     *
     * @param context the context.
     */
    public RotatableImageView(Context context) {
        super(context);
    }

    /**
     * View Constructor.
     *
     * @param context the context.
     * @param attrs set of attributes.
     */
    public RotatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * View Constructor.
     *
     * @param context the context.
     * @param attrs set of attributes.
     * @param defStyle style to apply.
     */
    public RotatableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set Sensor orientation.
     *
     * @param sensorOrientation The Sensor orientation.
     */
    public void setSensorOrientation(int sensorOrientation) {
        // Only non-landscape values rotate the image; in landscape, it draws untransformed.
        mIsRotated = (sensorOrientation != Configuration.ORIENTATION_LANDSCAPE);

        // Redraw so the image picks up the changed rotation.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        if (mIsRotated) {
            // Turns the image a quarter turn counterclockwise about the centre of the view, as
            // RotatableLinearLayout turns its children.
            canvas.rotate(-90, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

}
