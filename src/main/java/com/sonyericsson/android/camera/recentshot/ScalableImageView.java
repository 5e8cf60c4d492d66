package com.sonyericsson.android.camera.recentshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * The custom image view which enabled to zoom, move and rotate the bitmap.
 */
public class ScalableImageView extends ImageView {
    /**
     * The describing instance name.
     */
    private static final String TAG = "ScalableImageView";

    /**
     * Maximum animation time.
     */
    private static final int ANIMATING_DURATION_MAX = 400;

    /**
     * Minimum animation time.
     */
    private static final int ANIMATING_DURATION_MIN = 100;

    /**
     * Animation curve amount.
     */
    private static final float ANIMATION_DEGREE_EFFECT = 1.2f;

    /**
     * The rate of bitmap scaling.
     */
    private float mRatio;

    /**
     * The position of zoom center on frame.
     */
    private PointF mPivotFrame;

    /**
     * The position of zoom center on origin image.
     */
    private PointF mPivotImage;

    /**
     * The matrix to convert image into suitable size.
     */
    private Matrix mAjustMatrix;

    /**
     * The matrix to do zoom rotate and move.
     */
    private Matrix mZoomMatrix;

    /**
     * The angle to rotate.
     */
    private int mOrientation;

    /**
     * The width of displaying image.
     */
    private int mOriginalImageWidth;

    /**
     * The height of displaying image.
     */
    private int mOriginalImageHeight;

    /**
     * Previous scale rate.
     */
    private float mPrevScale;

    /**
     * Previous X-axis translate rate.
     */
    private float mPrevTranslateX;

    /**
     * Previous Y-axis translate rate.
     */
    private float mPrevTranslateY;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public ScalableImageView(final Context context) {
        super(context);
        init();
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs The attribute set.
     */
    public ScalableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs The attribute set.
     * @param defStyle The style.
     */
    public ScalableImageView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Perform initializing set up.
     */
    private void init() {
        // The ratio stays 0 until reset, so nowZooming reports true before that.
        mRatio = 0.0f;
        mPivotFrame = new PointF(0.0f, 0.0f);
        mPivotImage = new PointF(0.0f, 0.0f);
        mAjustMatrix = new Matrix();
        mZoomMatrix = new Matrix();
        mOrientation = 0;
        mOriginalImageWidth = 0;
        mOriginalImageHeight = 0;

        // The previous scale starts at 0, so the first animated zoom grows the image from nothing.
        mPrevScale = 0.0f;
        mPrevTranslateX = 0.0f;
        mPrevTranslateY = 0.0f;
    }

    /**
     * Reset zoom settings.
     */
    public void reset() {
        mRatio = 1.0f;
        mPivotFrame.set(0.0f, 0.0f);
        mPivotImage.set(0.0f, 0.0f);

        mAjustMatrix.reset();
        mZoomMatrix.reset();
        setupAjustMatrix();

        buildMatrix(true);
        postInvalidate();
    }

    /**
     * Check now zooming or not.
     *
     * @return Now zooming if it is true.
     */
    public boolean nowZooming() {
        // Exact float comparison; a ratio that only approximates 1 still counts as zooming.
        return mRatio != 1.0f;
    }

    /**
     * Set orientation.
     *
     * @param orientation The value of orientation.
     */
    public void setOrientation(final int orientation) {
        mOrientation = orientation;
        buildMatrix(true);
        postInvalidate();
    }

    /**
     * Set state of zoom.
     *
     * @param ratio The value of zoom ratio.
     * @param x The x-coordinate of origin point on frame.
     * @param y The y-coordinate of origin point on frame.
     */
    public void zoom(final float ratio, final int x, final int y) {
        float prevRatio = mRatio;

        RectF imageRect = getImageRect();
        RectF ajustImageRect = getAdjustImageRect(imageRect, prevRatio);

        // Built with the ratio in effect before this call, because the touch point has to be
        // mapped through the transform currently on screen.
        PointF prevPivotTo = new PointF(
                mPivotFrame.x * getMeasuredWidth() / 2.0f,
                mPivotFrame.y * getMeasuredHeight() / 2.0f);
        PointF prevPivotFrom = new PointF(
                mPivotImage.x * ajustImageRect.width() / 2.0f,
                mPivotImage.y * ajustImageRect.height() / 2.0f);

        mRatio = ratio;
        // Normalised so the view center is 0 and the edges are -1 and 1; with a width of 1000, x =
        // 750 gives 0.5.
        mPivotFrame.set(
                (float) x / (getMeasuredWidth() * 0.5f) - 1.0f,
                (float) y / (getMeasuredHeight() * 0.5f) - 1.0f);

        if (mZoomMatrix != null) {
            // This process (*):(**) means that get image point to display points.
            float ajusteX = x - (prevPivotTo.x - prevPivotFrom.x)
                    - getMeasuredWidth() / 2.0f; // (*)
            float ajusteY = y - (prevPivotTo.y - prevPivotFrom.y)
                    - getMeasuredHeight() / 2.0f;
            // Stores the image point under the touch, measured from the image center in units of
            // half the old displayed size. buildMatrix rescales it by the new size, so that image
            // point stays under the finger while zooming.
            mPivotImage.set(ajusteX / (ajustImageRect.width() * 0.5f), // (**)
                    ajusteY / (ajustImageRect.height() * 0.5f));
        } else {
            mPivotImage.set(0.0f, 0.0f);
        }

        buildMatrix(true);
        postInvalidate();
    }

    /**
     * Set state of zoom.
     *
     * @param ratio The value of zoom ratio.
     */
    public void zoom(final float ratio) {
        mRatio = ratio;

        buildMatrix(true);
        postInvalidate();
    }

    /**
     * Set state of move.
     *
     * @param dx The movement on x-axis.
     * @param dy The movement on y-axis.
     */
    public void move(final int dx, final int dy) {
        // The pixel delta is converted to the same normalised units as mPivotFrame; a 100 px drag
        // in a 1000 wide view adds 0.2.
        mPivotFrame.set(
                mPivotFrame.x + (float) dx / (getMeasuredWidth() * 0.5f),
                mPivotFrame.y + (float) dy / (getMeasuredHeight() * 0.5f));

        buildMatrix(false);
        postInvalidate();
    }

    /**
     * Copy zoom parameters from provided instance.
     *
     * @param obj The instance of ScalableImageView
     */
    public void copyZoomState(final ScalableImageView obj) {
        mRatio = obj.mRatio;
        mPivotFrame.set(obj.mPivotFrame);
        mPivotImage.set(obj.mPivotImage);
        mOrientation = obj.mOrientation;

        mPrevScale = 0.0f;
        mPrevTranslateX = 0.0f;
        mPrevTranslateY = 0.0f;

        // Rebuilt because the copied orientation changes the rotate and fit matrix.
        setupAjustMatrix();
        buildMatrix(false);
        postInvalidate();
    }

    /**
     * Set the bitmap to draw on canvas.
     *
     * @param bm The bitmap.
     */
    @Override
    public void setImageBitmap(final Bitmap bm) {
        if (bm != null) {
            // The size is stored before the matrices are rebuilt, because getImageRect reads it.
            mOriginalImageWidth = bm.getWidth();
            mOriginalImageHeight = bm.getHeight();
        } else {
            mOriginalImageWidth = 0;
            mOriginalImageHeight = 0;
        }

        super.setImageBitmap(bm);

        // Not animated, so a new bitmap appears at its final zoom state.
        setupAjustMatrix();
        buildMatrix(false);
    }

    /**
     * Draw image with concatenated matrix.
     *
     * @param canvas The canvas instance.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.save();
        Animation anim = getAnimation();
        if (anim != null) {
            // While an animation runs, its transformation supplies the scale and pan, so only the
            // rotate and fit matrix is applied here. Using the zoom matrix as well would apply the
            // zoom twice.
            canvas.concat(mAjustMatrix);
        } else {
            canvas.concat(mZoomMatrix);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Call when own size has changed.
     *
     * @param w The new width.
     * @param h The new height.
     * @param oldw The old width.
     * @param oldh The old height.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The normalised pivots depend on the measured size, so both matrices are rebuilt for the
        // new size.
        setupAjustMatrix();
        buildMatrix(false);
    }

    /**
     * Get the image size considered orientation.
     *
     * @return The rectangle of original image.
     */
    private RectF getImageRect() {
        RectF imageRect;
        // Every orientation other than 0 and 180 swaps width and height, so only right angles fit
        // correctly.
        if (mOrientation == 0 || mOrientation == 180) {
            imageRect = new RectF(0.0f, 0.0f, mOriginalImageWidth, mOriginalImageHeight);
        } else {
            imageRect = new RectF(0.0f, 0.0f, mOriginalImageHeight, mOriginalImageWidth);
        }
        return imageRect;
    }

    /**
     * Get an optimum image size for display to fit View size.
     *
     * @param inputRect The image rectangle.
     * @param ratio The source ratio.
     * @return The view size applied the image.
     */
    private RectF getAdjustImageRect(final RectF inputRect, final float ratio) {
        // Rate view size and origin image size and minimum one.
        float ratePhi = Math.min(
                getMeasuredWidth() / inputRect.width(),
                getMeasuredHeight() / inputRect.height());
        // Size to fit on the view in same aspect ratio as the origin one.
        float adjustedImageWidth = inputRect.width() * ratePhi * ratio;
        float adjustedImageHeight = inputRect.height() * ratePhi * ratio;
        // Adjust size to display image center.
        float adjustedLeft = (getMeasuredWidth() - adjustedImageWidth) / 2.0f;
        float adjustedTop = (getMeasuredHeight() - adjustedImageHeight) / 2.0f;
        RectF displayRect = new RectF(
                adjustedLeft,
                adjustedTop,
                adjustedLeft + adjustedImageWidth,
                adjustedTop + adjustedImageHeight);
        return displayRect;
    }

    /**
     * Get current scale rate.
     *
     * @return The rate.
     */
    public float getRatio() {
        return mRatio;
    }

    /**
     * Build new matrix to apply into canvas and perform animation.
     *
     * @param enableAnimation Whether animation is enabled.
     */
    private void buildMatrix(final boolean enableAnimation) {
        // Center point.
        Point pivotCenter = new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // The rectangle of displaying image.
        RectF imageRect = getImageRect();
        // Suitable rectangle to display at the current ratio.
        RectF adjustImageRect = getAdjustImageRect(imageRect, mRatio);

        // The new coordinate of the rotate center point.
        PointF pivotTo = new PointF(
                mPivotFrame.x * getMeasuredWidth() / 2.0f,
                mPivotFrame.y * getMeasuredHeight() / 2.0f);
        PointF pivotFrom = new PointF(
                mPivotImage.x * adjustImageRect.width() / 2.0f,
                mPivotImage.y * adjustImageRect.height() / 2.0f);
        // Limit moving range to fit an image on screen.
        float rateX = Math.abs(adjustImageRect.width() - getMeasuredWidth()) / 2.0f;
        if (pivotTo.x - pivotFrom.x < -rateX) {
            pivotTo.x = pivotFrom.x - rateX;
            // The clamped offset is written back so later moves start from the limit rather than
            // from a point past it.
            mPivotFrame.x = pivotTo.x * 2.0f / getMeasuredWidth();
        } else if (pivotTo.x - pivotFrom.x > rateX) {
            pivotTo.x = pivotFrom.x + rateX;
            mPivotFrame.x = pivotTo.x * 2.0f / getMeasuredWidth();
        }

        float rateY = Math.abs(adjustImageRect.height() - getMeasuredHeight()) / 2.0f;
        if (pivotTo.y - pivotFrom.y < -rateY) {
            pivotTo.y = pivotFrom.y - rateY;
            mPivotFrame.y = pivotTo.y * 2.0f / getMeasuredHeight();
        } else if (pivotTo.y - pivotFrom.y > rateY) {
            pivotTo.y = pivotFrom.y + rateY;
            mPivotFrame.y = pivotTo.y * 2.0f / getMeasuredHeight();
        }

        // Compute new values.
        float newScale = mRatio;
        float newTranslateX = pivotTo.x - pivotFrom.x;
        float newTranslateY = pivotTo.y - pivotFrom.y;

        // Apply new values built into matrix.
        mZoomMatrix.reset();
        // Order matters: rotate and fit first, then scale about the view center, then pan. The
        // animation set repeats the same scale pivot and translation so its last frame matches
        // this matrix.
        mZoomMatrix.preConcat(mAjustMatrix);
        mZoomMatrix.postScale(newScale, newScale, pivotCenter.x, pivotCenter.y);
        mZoomMatrix.postTranslate(newTranslateX, newTranslateY);

        // Perform animation.
        if (enableAnimation) {
            int duration = computeAnimatingDuration(
                    Math.abs(newScale - mPrevScale),
                    Math.abs(newTranslateX - mPrevTranslateX),
                    Math.abs(newTranslateY - mPrevTranslateY));
            // A zero duration means the change is too small to animate. The matrix is still
            // updated, but no new animation is set.
            if (duration > 0) {
                setupAnimation(
                        newScale,
                        pivotCenter.x,
                        pivotCenter.y,
                        newTranslateX,
                        newTranslateY,
                        duration);
                // Start animation.
                getAnimation().start();
            }
        } else {
            // Drags apply without animation, and a running animation is dropped so onDraw switches
            // back to the zoom matrix.
            clearAnimation();
        }

        // Keep previous value.
        mPrevScale = newScale;
        mPrevTranslateX = newTranslateX;
        mPrevTranslateY = newTranslateY;
    }

    /**
     * Compute suitable matrix to preview size.
     */
    private void setupAjustMatrix() {
        Point pivotCenter = new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // The rectangle of displaying image.
        RectF imageRect = getImageRect();
        // Suitable rectangle to display.
        RectF adjustImageRect = getAdjustImageRect(imageRect, 1.0f);
        // Adjust image to view size.
        float scaleConstant = Math.min(
                adjustImageRect.width() / imageRect.width(),
                adjustImageRect.height() / imageRect.height());

        mAjustMatrix.reset();
        // Rotation goes first so the fit scale applies to the already rotated bounds returned by
        // getImageRect.
        mAjustMatrix.postRotate(mOrientation, pivotCenter.x, pivotCenter.y);
        mAjustMatrix.postScale(scaleConstant, scaleConstant, pivotCenter.x, pivotCenter.y);
    }

    /**
     * Set up animation.
     *
     * @param newScale New scale rate.
     * @param centerX Pivot position of x-axis.
     * @param centerY Pivot position of y-axis.
     * @param newX New x-axis translate.
     * @param newY New y-axis translate.
     * @param duration Animation time.
     */
    private void setupAnimation(final float newScale, final float centerX,
            final float centerY, final float newX, final float newY,
            final int duration) {

        // The set shares its interpolator and duration with both children, so scale and pan ease
        // together.
        AnimationSet scaleAnim = new AnimationSet(true);
        Animation zoom = new ScaleAnimation(mPrevScale, newScale, mPrevScale, newScale,
                centerX, centerY);
        Animation trans = new TranslateAnimation(mPrevTranslateX, newX, mPrevTranslateY, newY);
        scaleAnim.addAnimation(zoom);
        scaleAnim.addAnimation(trans);
        scaleAnim.setDuration(duration);
        scaleAnim.setInterpolator(new DecelerateInterpolator(ANIMATION_DEGREE_EFFECT));
        setAnimation(scaleAnim);
    }

    /**
     * Calculate animation time passed on arguments.
     *
     * @param deltaScale The difference between present and after applied scale.
     * @param deltaX The difference between present and after applied x.
     * @param deltaY The difference between present and after applied y.
     * @return Animation time.
     */
    private int computeAnimatingDuration(float deltaScale, float deltaX, float deltaY) {
        // The pan is measured in view sizes, so a scale change of 0.5 or a pan of half the width
        // both give 200 ms. A result of 80 ms falls below the minimum and returns 0, which skips
        // the animation. A result of 800 ms is capped at 400.
        float weight = Math.max(
                deltaScale,
                deltaX / getMeasuredWidth() + deltaY / getMeasuredHeight());
        int duration = (int) (ANIMATING_DURATION_MAX * weight);
        return duration > ANIMATING_DURATION_MAX
                ? ANIMATING_DURATION_MAX
                : duration < ANIMATING_DURATION_MIN
                        ? 0
                        : duration;
    }

}
