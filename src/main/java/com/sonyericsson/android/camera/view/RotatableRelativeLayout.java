package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * A relative layout with child views rotatable.
 */
public class RotatableRelativeLayout extends RelativeLayout {

    /**
     * Layout Constructor.
     *
     * @param context the context.
     * @param attrs set of attributes.
     */
    public RotatableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set Sensor orientation.
     *
     * @param sensorOrientation The Sensor orientation.
     */
    public void setSensorOrientation(int sensorOrientation) {
        // Only non-landscape values enable the per-child rotation; in landscape, children draw
        // untransformed.
        if (sensorOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setStaticTransformationsEnabled(false);
        } else {
            setStaticTransformationsEnabled(true);
        }

        // Redraw so the children pick up the changed transformation setting.
        invalidate();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t);

        Matrix matrix = t.getMatrix();

        Rect r = new Rect();
        child.getHitRect(r);

        // Turns the child a quarter turn counterclockwise about the centre of its own size, then
        // shifts it right, as RotatableLinearLayout does.
        matrix.postRotate(-90, r.width() / 2.0f, r.height() / 2.0f);
        matrix.postTranslate(r.width() / 2.0f - r.height() / 2.0f, 0);
        // True tells the parent to apply the transformation.
        return true;
    }

}
