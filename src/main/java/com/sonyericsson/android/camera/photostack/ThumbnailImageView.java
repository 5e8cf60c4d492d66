/*
 * Draws one photo-stack thumbnail as a square card: the photo, a frame on top of it and, when
 * asked, a video play icon, all centred in a square of the configured real size. Every draw
 * composes these layers into a reused off-screen bitmap, rotates that bitmap by the set angle and
 * paints it on the view's canvas, centred and shifted by the set offset. The owner sets the photo,
 * rotation, offset, play-icon flag and pressed state, and each setter invalidates so the next draw
 * uses the new value. The view starts invisible, and its visibility is left to the owner.
 */
package com.sonyericsson.android.camera.photostack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.android.camera.R;

public class ThumbnailImageView extends View {
    private static final String TAG = "ThumbnailImageView";

    /**
     * Side of the square working area in pixels; the three layer rectangles are centred in it and
     * the work bitmap has this size.
     */
    private int mSize;
    private int mFrameSize;
    private int mImageSize;
    private int mPlayIconSize;

    private Paint mPaint;
    private Bitmap mThumbnailBitmap;
    private Bitmap mFrameViewBitmap;
    private Bitmap mPlayIconBitmap;

    private boolean mPlayIconVisiblity;

    private RectF mThumbnailRect;
    private RectF mFrameRect;
    private RectF mPlayIconRect;

    private Bitmap mWorkBitmap;
    private Canvas mWorkCanvas;

    private int mRotation;
    private int mOffsetX;
    private int mOffsetY;

    public ThumbnailImageView(Context context) {
        this(context, null);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPlayIconSize = getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.photostack_thumbnail_play_icn_size);

        mImageSize = getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.photostack_thumbnail_image_size);

        mFrameSize = getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.photostack_thumbnail_frame_size);

        mSize = getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.photostack_thumbnail_size_real);

        mPlayIconVisiblity = false;
        mRotation = 0;

        mFrameViewBitmap = decodeAntiAliasBitmap(
                R.drawable.cam_photo_stack_photo_frame_icn, mFrameSize);

        mPlayIconBitmap = decodeAntiAliasBitmap(
                R.drawable.cam_photo_stack_video_icn, mPlayIconSize);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Each layer rectangle is centred in the mSize square, e.g. mSize 100 and mImageSize 80
        // give 10..90 on both axes.
        mThumbnailRect = new RectF(
                (mSize - mImageSize) / 2.0f,
                (mSize - mImageSize) / 2.0f,
                (mSize + mImageSize) / 2.0f,
                (mSize + mImageSize) / 2.0f);

        mFrameRect = new RectF(
                (mSize - mFrameSize) / 2.0f,
                (mSize - mFrameSize) / 2.0f,
                (mSize + mFrameSize) / 2.0f,
                (mSize + mFrameSize) / 2.0f);

        mPlayIconRect = new RectF(
                (mSize - mPlayIconSize) / 2.0f,
                (mSize - mPlayIconSize) / 2.0f,
                (mSize + mPlayIconSize) / 2.0f,
                (mSize + mPlayIconSize) / 2.0f);

        setVisibility(View.INVISIBLE);
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);

        // One work bitmap and canvas, made once and reused by every onDraw, so each draw has to
        // clear it first.
        mWorkBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        mWorkCanvas = new Canvas(mWorkBitmap);
    }

    public void setRotation(int degree) {
        mRotation = degree;
        invalidate();
    }

    public void setOffset(int x, int y) {
        mOffsetX = x;
        mOffsetY = y;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a usable photo is set; this also covers a photo that was recycled
        // after being set.
        if (mThumbnailBitmap == null || mThumbnailBitmap.isRecycled()) {
            return;
        }

        // CLEAR ignores the colour and wipes the reused work bitmap to transparent, so layers from
        // the last draw don't show through.
        mWorkCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        mWorkCanvas.drawBitmap(mThumbnailBitmap, null, mThumbnailRect, mPaint);

        if (mFrameViewBitmap != null) {
            mWorkCanvas.drawBitmap(mFrameViewBitmap, null, mFrameRect, mPaint);
        }

        if (mPlayIconVisiblity && mPlayIconBitmap != null) {
            mWorkCanvas.drawBitmap(mPlayIconBitmap, null, mPlayIconRect, mPaint);
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(mRotation);

        // Rotating with a matrix makes a bitmap sized to the rotated bounding box, which is larger
        // than mSize for angles that are not a multiple of 90.
        Bitmap rotationBitmap = Bitmap.createBitmap(mWorkBitmap, 0, 0, mSize, mSize, matrix, true);
        matrix.reset();
        // Keep the rotated image centered in the view, shifted by the offset.
        matrix.postTranslate(
                -(rotationBitmap.getWidth() - mSize) / 2 - mOffsetX,
                -(rotationBitmap.getHeight() - mSize) / 2 - mOffsetY);

        // The temporary rotated bitmap is drawn and then recycled at once, so a new one is made on
        // every draw.
        canvas.drawBitmap(rotationBitmap, matrix, mPaint);
        rotationBitmap.recycle();
    }

    void setPlayIconVisibility(boolean isVibible) {
        mPlayIconVisiblity = isVibible;
        invalidate();
    }

    /**
     * A non-null photo is cropped to a square of its shorter side, taken from the top-left corner:
     * a 640x480 photo keeps the 480x480 area at x 0..480. Null clears the photo, so onDraw draws
     * nothing.
     */
    public void setThumbnailBitmap(Bitmap bm) {
        if (bm != null) {
            mThumbnailBitmap = createAntiAliasBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()));
        } else {
            mThumbnailBitmap = null;
        }

        invalidate();
    }

    /**
     * Pressed and normal states differ only in the frame image, which is decoded again from
     * resources and scaled to mFrameSize on each call.
     */
    public void setPressed() {
        mFrameViewBitmap = decodeAntiAliasBitmap(
                R.drawable.cam_photo_stack_photo_frame_pressed_icn, mFrameSize);
        invalidate();
    }

    public void clearPressed() {

        mFrameViewBitmap = decodeAntiAliasBitmap(
                R.drawable.cam_photo_stack_photo_frame_icn, mFrameSize);
        invalidate();
    }

    private Bitmap decodeAntiAliasBitmap(int resourceId, int size) {
        Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), resourceId);
        return createAntiAliasBitmap(bm, size);
    }

    /**
     * Returns null for a null or recycled source, so a failed decode leaves that layer null and
     * onDraw skips it.
     */
    private Bitmap createAntiAliasBitmap(Bitmap bm, int size) {
        Bitmap result = null;
        if (null != bm && !bm.isRecycled()) {
            result = Bitmap.createBitmap(bm, 0, 0, size, size, null, true);
        }
        return result;
    }
}
