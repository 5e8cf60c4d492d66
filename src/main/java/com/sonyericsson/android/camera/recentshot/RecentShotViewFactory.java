/*
 * Creates and refreshes the thumbnail cells for the recent-shot list through
 * ThumbnailAdapter.ThumbnailViewFactory: create builds an empty ThumbnailView, update binds a
 * ThumbnailCache.Thumbnail to it, and destroy clears it. Each cell is a RelativeLayout holding a
 * centred image, a play icon and a progress bar. updateImage works out which of the image and the
 * icon should show. updateAnimation then turns the thumbnail's storing state into visibility: the
 * progress bar while storing or loading, a one-shot scale-and-fade animation when storing is done,
 * and otherwise the flags from updateImage. The view id carries the bound request id, and sizes
 * are read once from resources.
 */
package com.sonyericsson.android.camera.recentshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.RotatableImageView;

import java.lang.ref.WeakReference;

/**
 * RecentShot view factory.
 */
public class RecentShotViewFactory implements ThumbnailAdapter.ThumbnailViewFactory {
    private static final String TAG = "ThumbnailViewaFactory";
    private final Context mContext;

    /**
     * Pixel sizes read once in the constructor: mFrameSize is the cell's outer side, mImageSize
     * and mPlayIconSize size the centred children, and mPaddingSize insets them from the frame
     * background.
     */
    private final int mFrameSize;
    private final int mPaddingSize;
    private final int mImageSize;
    private final int mPlayIconSize;

    /**
     * Shared by the factory and every ThumbnailView it creates. Views read it only when their
     * children are built, and ThumbnailView.setSensorOrientation writes it back, so later views
     * start with the last value set through either path.
     */
    private int mSensorOrientation;
    /**
     * Constructor.
     * @param context Context instance for resource handling
     */
    public RecentShotViewFactory(final Context context) {
        mContext = context;
        // These must be filled before create() is called, because ThumbnailView's init steps read
        // them to size and pad the cell.
        mFrameSize = mContext.getResources().getDimensionPixelSize(R.dimen.recent_shot_thumbnail_frame_size);
        mPaddingSize = mContext.getResources().getDimensionPixelSize(R.dimen.recent_shot_thumbnail_padding);
        mImageSize = mContext.getResources().getDimensionPixelSize(R.dimen.recent_shot_thumbnail_image_size);
        mPlayIconSize = mContext.getResources().getDimensionPixelSize(R.dimen.recent_shot_thumbnail_play_icn_size);
    }

    @Override
    public View create() {
        // Each call builds a new, unbound cell: id 0, with image, icon and progress bar invisible.
        // A thumbnail is bound only later, by update.
        return new ThumbnailView(mContext);
    };

    @Override
    public void destroy(final View view) {
        // Views of other types are ignored. For a ThumbnailView, resetThumbnail drops the image,
        // the weak reference and the id, so a reused view shows nothing from its previous
        // thumbnail.
        if (view instanceof ThumbnailView) {
            ThumbnailView thumb = (ThumbnailView) view;
            if (thumb != null) {
                thumb.resetThumbnail();
            }
        }
    };

    @Override
    public void update(final View view, final ThumbnailCache.Thumbnail holder) {
        if (view instanceof ThumbnailView) {
            ThumbnailView thumb = (ThumbnailView) view;
            if (thumb != null) {
                // setThumbnail compares the request id with the view id, so binding the same
                // thumbnail again does not reload an image that is already shown.
                thumb.setThumbnail(holder);
            }
        }
    }

    /**
     * Set sensor orientation value.
     * @param orientation sensor orientation value
     */
    public void setSensorOrientation(final int orientation) {
        // Only stored here: views that already exist keep their orientation until their own
        // setSensorOrientation runs, while new views pick this value up when built.
        mSensorOrientation = orientation;
    }

    /**
     * Draw debug information on thumbnail, when called this function
     * the thumbnail holder will lost it loading state and it's internal
     * image will replace by a new one, keep in mind when using this function.
     * @param thumb ThumnailData object to draw.
     */
    private synchronized void drawDebugInfo(ThumbnailCache.Thumbnail thumb) {
        // Writes the request id in the top third of the bitmap and the media id in the lower
        // third. Each is drawn black and offset by 2 px, then white on top, which gives a shadow.
        // The text size is a third of the width, e.g. 48 px on a 144 px bitmap.
        Bitmap original = thumb.getImage();
        if (original == null) {
            return;
        }
        Bitmap bitmap = original;
        // A Canvas needs a mutable bitmap, so an immutable image is copied as RGB_565, which has
        // no alpha channel, and the text is drawn on the copy.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        }

        Canvas canvas = new Canvas(bitmap);
        Rect rect = canvas.getClipBounds();
        Paint paint = new Paint();
        paint.setTextSize(rect.width() / 3.0f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.BLACK);
        canvas.drawText("" + thumb.getRequestID(), rect.left + 2, rect.top + rect.height() / 3 + 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("" + thumb.getRequestID(), rect.left, rect.top + rect.height() / 3, paint);
        ThumbnailCache.MediaInfo info = thumb.getMediaInfo();
        paint.setColor(Color.BLACK);
        canvas.drawText("" + info.mId, rect.left + 2, rect.top + rect.height() * 2 / 3 + 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("" + info.mId, rect.left, rect.top + rect.height() * 2 / 3, paint);

        // Only a copy has to be handed back. completeLoading installs it, and if the thumbnail was
        // loading beforehand, startLoading restores that state.
        if (bitmap != original) {
            boolean isLoading = thumb.isLoading();
            thumb.completeLoading(bitmap);
            if (isLoading) {
                thumb.startLoading();
            }
        }
    }


    /**
     * Recent shot view basic component class
     **/
    public class ThumbnailView extends RelativeLayout {
        /**
         * Insert animation: 300 ms, scaling from 70% to full size while alpha rises from 0 to 1.
         */
        private static final int INSERTANIMATION_DURATION = 300;
        private static final float INSERTANIMATION_SCALE_START = 0.7f;
        private static final float INSERTANIMATION_SCALE_END = 1.0f;
        private static final float INSERTANIMATION_FADE_START = 0.0f;
        private static final float INSERTANIMATION_FADE_END = 1.0f;

        private RotatableImageView mThumbnail;
        private RotatableImageView mPlayIcon;
        private ProgressBar mProgressBar;
        /**
         * Target visibilities set by updateImage. updateAnimation applies them only when neither
         * storing nor loading overrides them.
         */
        boolean mThumbnailVisiblity = false;
        boolean mPlayIconVisiblity = false;
        /**
         * A weak reference, so the view does not keep the thumbnail reachable. Once it is
         * collected, getData returns null, updateImage changes nothing and updateAnimation falls
         * back to the flags.
         */
        private WeakReference<ThumbnailCache.Thumbnail> mData = null;
        /**
         * Set while the insert animation for the current Done state is pending or running. It also
         * marks that the animation has started, so updateAnimation does not start it twice. It is
         * cleared once the state leaves Doing and Done.
         */
        Animation mInsertAnimation = null;

        /**
         * Constructor with context
         * @param context
         */
        public ThumbnailView(final Context context) {
            super(context);
            // Order matters: initMe sets padding and size first, then image, icon and progress bar
            // are added in that order. The progress bar is therefore the last child and draws over
            // the other two.
            initMe();
            initImageView();
            initPlayIconView();
            initProgressBar();
        }

        /**
         * Get current thumbnail data object
         * @return thumbnail data object
         */
        public ThumbnailCache.Thumbnail getData() {
            return (mData != null) ? mData.get() : null;
        }

        /**
         * Set thumbnail data object
         * @param thumb source thumbnail data object
         */
        public void setThumbnail(final ThumbnailCache.Thumbnail thumb) {
            // The id mirrors the bound request id, so a different id means a new thumbnail, which
            // is rebound and loaded. With the same id, the image is reloaded only while it is not
            // yet shown, for example when the bitmap arrived after the first bind.
            if (getId() != thumb.getRequestID()) {
                this.setId(thumb.getRequestID());
                mData = new WeakReference<ThumbnailCache.Thumbnail>(thumb);
                updateImage();
            } else if (!mThumbnailVisiblity) {
                updateImage();
            }
            updateAnimation();
        }

        /**
         * Update thumbnail data object
         */
        public void updateThumbnail() {
            // Reloads from the bound thumbnail even when an image is already shown, then reapplies
            // the storing/loading display.
            updateImage();
            updateAnimation();
        }

        /**
         * Complete storing animation
         */
        public void completeStoring() {
            ThumbnailCache.Thumbnail thumb = getData();
            if (thumb != null) {
                // The thumbnail is marked as stored before updateAnimation runs, so that call sees
                // the new state and can start the insert animation.
                thumb.completeStoring();
            }
            updateAnimation();
        }

        /**
         * Reset current thumbnail element
         */
        public void resetThumbnail() {
            // The flags are cleared before updateAnimation, so with no data bound the progress bar
            // ends up GONE and the image and icon INVISIBLE. Id 0 makes the next setThumbnail
            // treat any nonzero request id as new.
            mThumbnailVisiblity = false;
            mPlayIconVisiblity = false;
            mThumbnail.setImageDrawable(null);
            mData = null;
            this.setId(0);
            updateAnimation();
        }

        private void updateImage() {
            // Only sets the drawable and the two flags; visibility is left to updateAnimation.
            // With nothing bound, everything stays as it was.
            ThumbnailCache.Thumbnail thumb = getData();
            if (thumb == null) {
                return;
            }
            ThumbnailCache.MediaInfo info = thumb.getMediaInfo();
            Bitmap image = thumb.getImage();
            if (image != null) {
                mThumbnail.setImageBitmap(image);
                // Discards any cached rendering so that the previous bitmap is not drawn in place
                // of the new one.
                mThumbnail.destroyDrawingCache();
                // Play icon for every media type except type 1
                if (info.mType == 1) {
                    mPlayIconVisiblity = false;
                } else {
                    mPlayIconVisiblity = true;
                }
                mThumbnailVisiblity = true;
            } else {
                // No bitmap yet: both flags go false and the drawable is cleared, so an earlier
                // image cannot show.
                mThumbnailVisiblity = false;
                mPlayIconVisiblity = false;
                mThumbnail.setImageDrawable(null);
            }
        }


        private void updateAnimation() {
            // Doing shows only the progress bar. Done while still loading does the same. Done with
            // loading finished starts the insert animation once, with the icon hidden. Any other
            // state, or no data, falls through to the flags.
            ThumbnailCache.Thumbnail thumb = getData();

            if (thumb != null) {
                switch (thumb.getStoringState()) {
                    case Doing:
                        // The check keeps repeated calls in this state from setting the same
                        // visibilities again.
                        if (mProgressBar.getVisibility() != View.VISIBLE) {
                            mThumbnail.setVisibility(View.INVISIBLE);
                            mPlayIcon.setVisibility(View.INVISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        return;
                    case Done:
                        if (!thumb.isLoading()) {
                            if (mInsertAnimation == null) {
                                // Runs only the first time the state is Done. Later calls in Done
                                // return here untouched, because mInsertAnimation stays set.
                                thumb.startStoringAnimation();
                                initInsertAnimation();
                                mThumbnail.startAnimation(mInsertAnimation);
                                mThumbnail.setVisibility(View.VISIBLE);
                                // When the animation ends, updateAnimation runs again. It reaches
                                // the flag-based display, and so shows the icon, only if the state
                                // is no longer Doing or Done by then.
                                mPlayIcon.setVisibility(View.INVISIBLE);
                                mProgressBar.setVisibility(View.GONE);
                            }
                            return;
                        }
                        if (mProgressBar.getVisibility() != View.VISIBLE) {
                            mThumbnail.setVisibility(View.INVISIBLE);
                            mPlayIcon.setVisibility(View.INVISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        return;
                    default:
                        break;
                }
            }

            // Leaving Doing/Done discards the animation, so a later Done plays it from the start.
            if (mInsertAnimation != null) {
                mInsertAnimation.reset();
                mInsertAnimation = null;
            }

            mProgressBar.setVisibility(View.GONE);
            mThumbnail.setVisibility(mThumbnailVisiblity ? View.VISIBLE : View.INVISIBLE);
            mPlayIcon.setVisibility(mPlayIconVisiblity ? View.VISIBLE : View.INVISIBLE);
        }

        private void initMe() {
            // Id 0 stands for "nothing bound"; setThumbnail compares request ids against it.
            this.setId(0);
            this.setVisibility(View.VISIBLE);
            this.setClickable(false);
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);

            this.setPadding(mPaddingSize, mPaddingSize, mPaddingSize, mPaddingSize);

            this.setBackgroundResource(R.drawable.cam_review_thumbnail_frame_icn);

            // AbsListView.LayoutParams is the type an AbsListView expects from its children. The
            // cell is square, mFrameSize on each side.
            AbsListView.LayoutParams gridParam = new AbsListView.LayoutParams(mFrameSize, mFrameSize);
            this.setLayoutParams(gridParam);
        }

        private void initImageView() {
            // The cast in onDraw expects any drawable set here to be a BitmapDrawable, as
            // setImageBitmap provides. A null drawable after reset skips the check.
            mThumbnail = new RotatableImageView(this.getContext()) {
                @Override
                protected void onDraw(final Canvas canvas) {
                    // Skip drawing when the bitmap has already been recycled
                    BitmapDrawable drawable = (BitmapDrawable) getDrawable();
                    if (drawable != null) {
                        Bitmap bitmap = drawable.getBitmap();
                        if (bitmap != null && bitmap.isRecycled()) {
                            return;
                        }
                    }
                    super.onDraw(canvas);
                }
            };

            mThumbnail.setVisibility(View.INVISIBLE);
            mThumbnail.setClickable(false);
            mThumbnail.setFocusable(false);
            mThumbnail.setFocusableInTouchMode(false);
            RelativeLayout.LayoutParams lpRelative = new RelativeLayout.LayoutParams(mImageSize, mImageSize);
            lpRelative.addRule(RelativeLayout.CENTER_IN_PARENT);
            mThumbnail.setLayoutParams(lpRelative);
            // Takes the orientation current at build time; later changes arrive through
            // setSensorOrientation.
            mThumbnail.setSensorOrientation(mSensorOrientation);
            this.addView(mThumbnail);
        }

        private void initPlayIconView() {
            mPlayIcon = new RotatableImageView(this.getContext());

            mPlayIcon.setVisibility(View.INVISIBLE);
            mPlayIcon.setClickable(false);
            mPlayIcon.setFocusable(false);
            mPlayIcon.setFocusableInTouchMode(false);
            mPlayIcon.setImageResource(R.drawable.cam_recent_shoto_video_icn);
            RelativeLayout.LayoutParams lpRelative = new RelativeLayout.LayoutParams(mPlayIconSize,
                                                                                     mPlayIconSize);
            lpRelative.addRule(RelativeLayout.CENTER_IN_PARENT);
            mPlayIcon.setLayoutParams(lpRelative);
            mPlayIcon.setSensorOrientation(mSensorOrientation);
            this.addView(mPlayIcon);
        }

        private void initProgressBar() {
            mProgressBar = new ProgressBar(mContext);
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressBar.setClickable(false);
            mProgressBar.setFocusable(false);
            mProgressBar.setFocusableInTouchMode(false);
            // Fills the padded area of the cell.
            RelativeLayout.LayoutParams lpRelative = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mProgressBar.setLayoutParams(lpRelative);
            this.addView(mProgressBar);
        }

        private void initInsertAnimation() {
            // Built once per binding and reused: a repeat call only rewinds the existing set.
            // AnimationSet(true) makes the scale and fade share the set's interpolator and
            // duration.
            if (mInsertAnimation == null) {
                AnimationSet set = new AnimationSet(true);
                // The pivot is the centre of the image, resolved against its size when the
                // animation is initialized.
                Animation scale = new ScaleAnimation(INSERTANIMATION_SCALE_START, INSERTANIMATION_SCALE_END,
                                                     INSERTANIMATION_SCALE_START, INSERTANIMATION_SCALE_END,
                                                     Animation.RELATIVE_TO_SELF, 0.5f,
                                                     Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scale);
                Animation fade = new AlphaAnimation(INSERTANIMATION_FADE_START, INSERTANIMATION_FADE_END);
                set.addAnimation(fade);
                mInsertAnimation = set;
                mInsertAnimation.setInterpolator(new DecelerateInterpolator());
                mInsertAnimation.setDuration(INSERTANIMATION_DURATION);
                mInsertAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // Re-evaluates the display once the animation ends, since it started with
                        // the play icon hidden.
                        updateAnimation();
                    }
                });
            } else {
                mInsertAnimation.reset();
            }
        }
        /**
         * Set Sensor orientation
         * @param orientation MotionSensor orientation value.
         */
        public void setSensorOrientation(final int orientation) {
            // Also updates the factory's shared field, so views created afterwards use this value.
            // The progress bar has no orientation to update.
            mSensorOrientation = orientation;
            mThumbnail.setSensorOrientation(mSensorOrientation);
            mPlayIcon.setSensorOrientation(mSensorOrientation);
        }
    }

}
