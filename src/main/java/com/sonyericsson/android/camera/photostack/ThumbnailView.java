/*
 * Shows one card of the photo stack: a ThumbnailImageView with the picture and, in the same place,
 * a progress bar shown while the picture is being stored. Thumbnail data comes from a
 * ThumbnailCache entry held only weakly, together with its request id, which tells a new picture
 * from a repeat of the current one. Each public update pushes the image to the child view and then
 * calls updateAnimation. updateAnimation reads the entry's storing state and chooses what shows:
 * the progress bar while storing, a one-off scale-and-fade insert animation once storing is done
 * and loading has ended, or else the picture if one is set. Offsets and rotation pass through to
 * the image view; contains gives the card's touch area.
 */
package com.sonyericsson.android.camera.photostack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.photostack.ThumbnailCache.MediaInfo;
import com.sonyericsson.android.camera.photostack.ThumbnailCache.Thumbnail;

import java.lang.ref.WeakReference;

/**
 *  The view of one card in the photo stack.
 */

public class ThumbnailView extends RelativeLayout {

    private static final String TAG = "ThumbnailView";

    /**
     * These size fields are set in field initialisers, which run after super(context, attrs), so
     * the resources are already reachable.
     */
    private final int mThumbnailSizeReal = getContext().getResources().getDimensionPixelSize(
            R.dimen.photostack_thumbnail_size_real);
    private final int mFrameOverlapSize = getResources().getDimensionPixelSize(
            R.dimen.photostack_thumbnail_frame_out_size);
    private final int mProgressBarSize = getResources().getDimensionPixelSize(
            R.dimen.photostack_thumbnail_image_size);
    /**
     * Top margin that centres the image-sized progress bar in the real-size square, e.g. (100 -
     * 80) / 2 = 10; setOffset subtracts the y offset from it.
     */
    private final int mProgressBarBaseMargin = (getResources().getDimensionPixelSize(
            R.dimen.photostack_thumbnail_size_real) - getResources().getDimensionPixelSize(
            R.dimen.photostack_thumbnail_image_size)) / 2;

    private static final int INSERTANIMATION_DURATION = 300;
    private static final float INSERTANIMATION_FADE_START = 0.0f;
    private static final float INSERTANIMATION_FADE_END = 1.0f;
    private static final float INSERTANIMATION_SCALE_START = 0.7f;
    private static final float INSERTANIMATION_SCALE_END = 1.0f;

    private ThumbnailImageView mThumbnail;

    private boolean mThumbnailVisiblity;
    private ProgressBar mProgressBar;
    private Animation mInsertAnimation;

    /**
     * Held weakly, so the view does not keep a cache entry alive; once it is collected, getData
     * returns null and the card behaves as if empty.
     */
    private WeakReference<Thumbnail> mData;

    /**
     * Request id of the shown entry; 0 after init or resetThumbnail means no entry.
     */
    private int mRequestId;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThumbnailView(Context context) {
        this(context, null);
    }

    private void init() {
        mThumbnailVisiblity = false;
        mInsertAnimation = null;
        mData = null;
        initMe();
        initImageView();
        initProgressBar();
    }

    /**
     * Return the thumbnail data
     * @return Thumbnail Thumbnail data
     */
    public Thumbnail getData() {
        return mData != null ? mData.get() : null;
    }

    /**
     * set the thumbnail data
     * @param thumbnail Thumbnail data
     */
    public void setThumbnail(Thumbnail thumbnail) {
        // Reads the id from the argument, so thumbnail must not be null. A new id replaces the
        // entry and reloads the image. The same id reloads only while no picture is shown, so an
        // image that arrives later is still picked up.
        if (mRequestId != thumbnail.getRequestId()) {
            mRequestId = thumbnail.getRequestId();
            mData = new WeakReference<Thumbnail>(thumbnail);
            updateImage();
        } else {
            if (!mThumbnailVisiblity) {
                updateImage();
            }
        }
        updateAnimation();
    }

    /**
     * Update the thumbnail image
     */
    public void updateThumbnail() {
        updateImage();
        updateAnimation();
    }

    /**
     * Mark the thumbnail data as stored.
     */
    public void completeStoring() {
        Thumbnail thumbnail = getData();
        if (thumbnail != null) {
            thumbnail.completeStoring();
        }
        updateAnimation();
    }

    /**
     * Reset the thumbnail data and image.
     */
    public void resetThumbnail() {
        // Clears the picture and drops the entry; with no data, updateAnimation hides the progress
        // bar and the now-empty picture view.
        mThumbnailVisiblity = false;
        mThumbnail.setThumbnailBitmap(null);
        mData = null;
        mRequestId = 0;
        updateAnimation();
    }

    private void updateImage() {
        Thumbnail thumbnail = getData();
        if (thumbnail != null) {
            MediaInfo info = thumbnail.getMediaInfo();
            Bitmap image = thumbnail.getImage();

            // A null image leaves the card blank and clears the play icon, so mThumbnailVisiblity
            // stays false and the picture stays hidden.
            if (image != null) {
                mThumbnail.setThumbnailBitmap(image);
                // Drops any cached drawing of the child so the new bitmap is the one drawn.
                mThumbnail.destroyDrawingCache();
                // Type 2 is video.
                if (info.mType == 2) {
                    mThumbnail.setPlayIconVisibility(true);
                } else {
                    mThumbnail.setPlayIconVisibility(false);
                }
                mThumbnailVisiblity = true;
            } else {
                mThumbnailVisiblity = false;
                mThumbnail.setPlayIconVisibility(false);
                mThumbnail.setThumbnailBitmap(null);
            }
        }
    }

    private void updateAnimation() {
        Thumbnail thumbnail = getData();
        if (null != thumbnail) {
            // Doing shows the progress bar and hides the picture, and only touches them when the
            // bar is not already visible. Done waits until loading has ended and no insert
            // animation is running.
            switch (thumbnail.getStoringState()) {
            case Doing:
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mThumbnail.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                return;
            case Done:
                if (!thumbnail.isLoading() && mInsertAnimation == null) {
                    // Resetting the storing state first keeps later calls from starting the insert
                    // animation again; when the animation ends, updateAnimation falls to the
                    // default branch.
                    thumbnail.resetStoringState();
                    mInsertAnimation = createInsertAnimation();
                    mThumbnail.startAnimation(mInsertAnimation);
                    mThumbnail.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                return;
            default:
                // While the entry is still loading, the current visibility is left as it is.
                if (thumbnail.isLoading()) {
                    return;
                }
            }
        }
        // Reached with no data, or with an entry that is neither storing nor loading: the bar is
        // hidden and the picture shows only if one was set.
        mProgressBar.setVisibility(View.INVISIBLE);
        mThumbnail.setVisibility(mThumbnailVisiblity ? View.VISIBLE : View.INVISIBLE);
    }

    private void initMe() {

        mRequestId = 0;

        setVisibility(View.VISIBLE);

        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    private void initImageView() {
        mThumbnail = new ThumbnailImageView(getContext());
        mThumbnail.setVisibility(View.INVISIBLE);
        mThumbnail.setClickable(false);
        mThumbnail.setFocusable(false);
        mThumbnail.setFocusableInTouchMode(false);

        LayoutParams p = new LayoutParams(mThumbnailSizeReal, mThumbnailSizeReal);
        mThumbnail.setLayoutParams(p);

        addView(mThumbnail);
    }

    private void initProgressBar() {
        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBar.setClickable(false);
        mProgressBar.setFocusable(false);
        mProgressBar.setFocusableInTouchMode(false);
        LayoutParams p = new LayoutParams(mThumbnailSizeReal, mProgressBarSize);
        mProgressBar.setLayoutParams(p);
        addView(mProgressBar);
    }

    /**
     * Reuses a reset animation if one is held, or else builds a 300 ms decelerating set that
     * scales from 0.7 to 1.0 about the child's measured centre while fading from transparent to
     * opaque.
     */
    private Animation createInsertAnimation() {

        Animation result;

        if (mInsertAnimation != null) {
            mInsertAnimation.reset();
            result = mInsertAnimation;
        } else {
            AnimationSet animation = new AnimationSet(true);

            animation.addAnimation(new ScaleAnimation(
                    INSERTANIMATION_SCALE_START,
                    INSERTANIMATION_SCALE_END,
                    INSERTANIMATION_SCALE_START,
                    INSERTANIMATION_SCALE_END,
                    mThumbnail.getMeasuredWidth() / 2.0f,
                    mThumbnail.getMeasuredHeight() / 2.0f));

            animation.addAnimation(new AlphaAnimation(
                    INSERTANIMATION_FADE_START,
                    INSERTANIMATION_FADE_END));

            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(INSERTANIMATION_DURATION);

            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // Clears the held animation before calling updateAnimation, so the Done check can
                // start a fresh one and the card settles on the picture.
                public void onAnimationEnd(Animation animation) {
                    if (mInsertAnimation != null) {
                        mInsertAnimation.reset();
                        mInsertAnimation = null;
                    }
                    updateAnimation();
                }
            });

            result = animation;
        }
        return result;
    }

    /**
     * Set the image rotation.
     * @param degree Image rotation.
     */
    public void setRotation(int degree) {
        mThumbnail.setRotation(degree);
    }

    /**
     * Uses the hit rectangle in parent coordinates but narrows it to the frame: left moves right
     * by the frame overlap and the width becomes the frame size, so left 50, overlap 5 and frame
     * 90 accept x 55..145. The vertical range is unchanged.
     */
    public boolean contains(int x, int y) {

        Rect f = new Rect();
        this.getHitRect(f);

        f.left += mFrameOverlapSize;
        f.right = f.left + getResources().getDimensionPixelSize(R.dimen.photostack_thumbnail_frame_size);

        return f.contains(x, y);
    }

    protected void setPressed() {
        mThumbnail.setPressed();
    }

    protected void clearPressed() {
        mThumbnail.clearPressed();
    }

    /**
     * Set offset of the image rotation center and layout rotation center.
     * @param x Offset x
     * @param y Offset y
     */
    public void setOffset(int x, int y) {

        // The bar is raised by y to follow the picture, which ThumbnailImageView also moves up by
        // y; x affects only the picture.
        LayoutParams params = ((LayoutParams) mProgressBar.getLayoutParams());
        params.topMargin = mProgressBarBaseMargin - y;
        mProgressBar.setLayoutParams(params);

        mThumbnail.setOffset(x, y);
    }

    /**
     * Cancel the thumbnail data storing animation.
     */
    public void cancelStoringAnimation() {
        // Does something only while storing or inserting is on screen; the picture is then shown
        // at once without animation.
        if (mProgressBar.getVisibility() == View.VISIBLE || mInsertAnimation != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mThumbnail.clearAnimation();
            mInsertAnimation = null;
            mThumbnail.setVisibility(mThumbnailVisiblity ? View.VISIBLE : View.INVISIBLE);

            Thumbnail thumbnail = getData();
            if (thumbnail != null) {
                // Cancels loading and clears the storing state so a later updateAnimation does not
                // restart the progress bar or the insert animation.
                thumbnail.cancelLoading();
                thumbnail.resetStoringState();
            }
        }
    }
}
