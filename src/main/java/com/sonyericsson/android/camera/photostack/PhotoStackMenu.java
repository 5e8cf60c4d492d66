/*
 * A RelativeLayout that draws a speech-balloon menu of delete, share and gallery icons over a
 * chosen photo-stack thumbnail, with one layout for landscape and one for portrait. After
 * inflation it reads the thumbnail count and some dimensions to work out paddings that slide the
 * balloon to the selected thumbnail's index. setSensorOrientation picks which layout is visible,
 * and dispatchDraw paints the matching balloon background under the children. Icon touch listeners
 * swap in pressed images and, on release, report to the PhotoStackMenuListener: view goes straight
 * through, delete goes through a confirmation dialog, and share takes two steps. For share,
 * performShare sets a flag and notifies the listener, then completePreparationForDialogShowing
 * opens the chooser from the stored ResolveInfo list.
 */
package com.sonyericsson.android.camera.photostack;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.ExtendedActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.ShareIconTextAdapter;
import com.sonyericsson.android.camera.view.RotatableDialog;
import com.sonyericsson.android.camera.view.RotatableImageView;

import java.util.List;

/**
 * This view shows the photo stack menu features.<br>
 * This is displayed in the layer just above the ThumbnailView of the PhotoStackView.<br>
 * If you press any ThumbnailView in the PhotoStackView, the view of this class will be displayed.
 */
public class PhotoStackMenu extends RelativeLayout {
    private static final String TAG = "PhotoStackMenu";

    /**
     * Listener of PhotoStackMenu.<br>
     * Listen for action executed on the menu.
     */
    public interface PhotoStackMenuListener {
        /**
         * Called on the photo view is performed.
         * @param thumb the thumbnail view inside the photo viewer
         */
        void onPerformView(final ThumbnailView thumb);

        /**
         * Called on the photo deletion is performed.
         * @param thumb the thumbnail view inside the photo viewer
         */
        void onPerformDelete(final ThumbnailView thumb);

        /**
         * Called on the photo share is performed.
         * @param thumb the thumbnail view inside the photo viewer
         */
        void onPerformShare(final ThumbnailView thumb);

        /**
         * Called on the select share is start.
         * @param thumb the thumbnail view inside the photo viewer
         */
        void onSelectShareStart(final ThumbnailView thumb);


        /** Called on the photostack menu is visible. */
        void onShowPhotoStackDialog();

        /** Called on the photostack menu is invisible. */
        void onHidePhotoStackDialog();
    }

    /**
     * Horizontal distance in pixels between neighbouring thumbnails, used to shift the menu once
     * per index step. It is zero when there is at most one thumbnail.
     */
    private int mMenuPositionUnit;
    /**
     * Lower and upper clamp for the landscape right padding, so the balloon stays within the photo
     * stack width.
     */
    private int mMenuMarginBaseMin;
    private int mMenuMarginBaseMax;
    /**
     * Right padding that centres the menu over the last thumbnail. Index shifts are added to it in
     * setThumbnail.
     */
    private int mMarginOffsetPort;
    private int mMarginOffsetLand;
    /**
     * X position of the balloon pointer inside the landscape menu for middle thumbnails. The first
     * and last thumbnails use mBalloonPositionLeft and mBalloonPositionRight.
     */
    private int mBalloonPosition;
    private LinearLayout mBalloonLand = null;
    private LinearLayout mBalloonPort = null;
    /**
     * Index of the selected thumbnail. It sets the paddings and which pointer position
     * dispatchDraw uses.
     */
    private int mIndex;
    private int mBalloonPositionLeft;
    private int mBalloonPositionRight;
    private RotatableDialog mConfirmationDialog = null;
    private Dialog mShareConfirmationDialog = null;
    private ThumbnailView mThumbnail = null;
    /**
     * Number of thumbnails, read in onFinishInflate before setupFunctionValues divides by it.
     */
    private int mCount = 0;
    /**
     * 1 means portrait and any other value means landscape, both here and in dispatchDraw.
     */
    private int mOrientation = 0;
    private PhotoStackMenuListener mListener;

    private Drawable mBalloonIcon = null;
    private Drawable mBalloonBaseLeft = null;
    private Drawable mBalloonBaseRight = null;
    private Drawable mBalloonIconPort = null;
    private ImageView mDeleteIcon = null;
    private ImageView mShareIcon = null;
    private ImageView mGalleryIcon = null;
    private RotatableImageView mDeleteIconPort = null;
    private RotatableImageView mShareIconPort = null;
    private RotatableImageView mGalleryIconPort = null;

    private Intent mShareIntent;
    List<ResolveInfo> mShareResolveInfo;
    /**
     * Position picked in the share dialog, read back through getShareSelectedItem.
     */
    private int mShareSelectedItem;
    /**
     * True from an accepted performShare until completePreparationForDialogShowing opens the share
     * dialog.
     */
    private boolean mIsPreparingShareDialogShowing = false;

    /**
     * @param context the context that used the application to access resource.
     */
    public PhotoStackMenu(final Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a custom view from XML.
     * @param context the context that used the application to access resource.
     * @param attrs   the attributes of the XML tag that is inflating the view.
     */
    public PhotoStackMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Order matters: mCount and mBalloonIcon, loaded by setupFunctionIcons, must both exist
        // before setupFunctionValues uses them.
        mCount = getResources().getInteger(R.attr.photostack_thumbnail_num);
        setupFunctionIcons();
        setupFunctionValues();
    }

    /**
     * Set sensor orientation.
     *
     * @param orientation
     *            Sensor Orientation (1 is portrait).
     *
     */
    public void setSensorOrientation(final int orientation) {
        // Needs onFinishInflate to have run, otherwise both balloon layouts are still null.
        mOrientation = orientation;
        if (mOrientation != 1) {
            mBalloonPort.setVisibility(View.INVISIBLE);
            mBalloonLand.setVisibility(View.VISIBLE);
        } else {
            mBalloonLand.setVisibility(View.INVISIBLE);
            mBalloonPort.setVisibility(View.VISIBLE);
        }
    }

    private void setupFunctionIcons() {
        mBalloonLand = (LinearLayout)findViewById(R.id.photostack_menu_land);
        mBalloonPort = (LinearLayout)findViewById(R.id.photostack_menu_port);

        mDeleteIcon = (ImageView)findViewById(R.id.delete_land);
        mDeleteIconPort = (RotatableImageView)findViewById(R.id.delete_port);
        // One listener instance serves both the landscape and the portrait icon, so the pressed
        // image and the touch state stay shared across the two layouts.
        DeleteIconListener deleteListener = new DeleteIconListener(mDeleteIcon,
                            mDeleteIconPort);
        // Portrait icons get fixRotation(1), the same value setSensorOrientation treats as
        // portrait.
        mDeleteIconPort.fixRotation(1);
        mDeleteIcon.setOnTouchListener(deleteListener);
        mDeleteIconPort.setOnTouchListener(deleteListener);

        mGalleryIcon = (ImageView)findViewById(R.id.gallery_land);
        mGalleryIconPort = (RotatableImageView)findViewById(R.id.gallery_port);
        mGalleryIconPort.fixRotation(1);
        LaunchViewIconListener launchListener = new LaunchViewIconListener(mGalleryIcon,
                            mGalleryIconPort);
        mGalleryIcon.setOnTouchListener(launchListener);
        mGalleryIconPort.setOnTouchListener(launchListener);

        mShareIcon = (ImageView)findViewById(R.id.share_land);
        mShareIconPort = (RotatableImageView)findViewById(R.id.share_port);
        mShareIconPort.fixRotation(1);
        ShareIconListener shareListener = new ShareIconListener(mShareIcon,
                            mShareIconPort);
        mShareIcon.setOnTouchListener(shareListener);
        mShareIconPort.setOnTouchListener(shareListener);

        mBalloonIcon = getResources().getDrawable(R.drawable.cam_photo_stack_balloon);
        mBalloonBaseLeft = getResources().getDrawable(R.drawable.cam_photo_stack_balloon_left);
        mBalloonBaseRight = getResources().getDrawable(R.drawable.cam_photo_stack_balloon_right);
        mBalloonIconPort = getResources().getDrawable(
                            R.drawable.cam_photo_stack_balloon_port);
    }

    private void setupFunctionValues() {
        final int photostackWidth = getResources().getDimensionPixelSize(
                R.dimen.photostack_width);
        final int thumbnailFrameSize = getResources().getDimensionPixelSize(
                R.dimen.photostack_thumbnail_frame_size);
        final int menuWidthLand = getResources().getDimensionPixelSize(
                R.dimen.photostack_menu_width_land);
        final int menuWidthPort = getResources().getDimensionPixelSize(
                R.dimen.photostack_menu_width_port);
        final int balloonLimit = getResources().getDimensionPixelSize(
                R.dimen.photostack_menu_margin_land_balloon_limit);

        // Base left of photo stack menu should be fixed at (0,0) when Landscape
        if (mCount - 1 > 0) {
            // Spreads the remaining width over the gaps between thumbnails. Example: a 400 px
            // stack, a 100 px frame and 4 thumbnails give (400 - 100) / 3 = 100 px per step.
            mMenuPositionUnit = (photostackWidth - thumbnailFrameSize) / (mCount - 1);
        } else {
            mMenuPositionUnit = 0;
        }
        mMenuMarginBaseMin = 0;
        // Largest right padding that still keeps a landscape menu of menuWidthLand inside the
        // stack. Example: 400 - 300 = 100.
        mMenuMarginBaseMax = mMenuMarginBaseMin + photostackWidth - menuWidthLand;
        // Centres the menu on a thumbnail frame. Example: 100 / 2 - 300 / 2 = -100, a negative
        // padding that setThumbnail clamps.
        mMarginOffsetLand = mMenuMarginBaseMin + thumbnailFrameSize / 2 - menuWidthLand / 2;
        // Portrait offset is half the difference between menu width and frame. It is negative when
        // the menu is wider than the frame.
        mMarginOffsetPort = mMenuMarginBaseMin - (menuWidthPort - thumbnailFrameSize) / 2;
        // Places the pointer in the middle of the landscape menu.
        mBalloonPosition = menuWidthLand / 2 - mBalloonIcon.getIntrinsicWidth() / 2;
        mBalloonPositionLeft = balloonLimit;
        // Mirrors the left limit, so the pointer for the last thumbnail sits balloonLimit px from
        // the right edge.
        mBalloonPositionRight = menuWidthLand
                - mBalloonIcon.getIntrinsicWidth() - mBalloonPositionLeft;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the listener so no callbacks reach it after the view leaves the window.
        setListener(null);
    }

    /**
     * Close dialogs.
     */
    public void closeDialog() {
        // Nulls each dialog after dismissing it, so repeat calls do nothing.
        if (mConfirmationDialog != null) {
            mConfirmationDialog.dismiss();
            mConfirmationDialog = null;
        }
        if (mShareConfirmationDialog != null) {
            mShareConfirmationDialog.dismiss();
            mShareConfirmationDialog = null;
        }
    }

    /**
     * Sets the listener for this view.<br>
     * @param listener the listener to be set
     * @see PhotoStackMenuListener
     */
    public void setListener(final PhotoStackMenuListener listener) {
        mListener = listener;
    }

    /**
     * Sets the thumbnail view on photo stack.<br>
     * @param photoStackView the thumbnail to be set
     * @param index the index concerned with the photo stack menu
     */
    public void setThumbnail(final ThumbnailView photoStackView, final int index) {
        mThumbnail = photoStackView;
        mIndex = index;

        //Padding for landscape
        int paddingRight = mMarginOffsetLand + mMenuPositionUnit * (mCount - 1 - index);
        if (paddingRight < mMenuMarginBaseMin) {
            paddingRight = mMenuMarginBaseMin;
        } else if (mMenuMarginBaseMax < paddingRight) {
            paddingRight = mMenuMarginBaseMax;
        }
        final View paddingViewLand = findViewById(R.id.photostack_menu_land_padding);
        paddingViewLand.setPadding(0, 0, paddingRight, 0);
        //Padding for portrait
        paddingRight = mMarginOffsetPort + mMenuPositionUnit * (mCount - 1 - index);
        final View paddingViewPort = findViewById(R.id.photostack_menu_port_padding);
        paddingViewPort.setPadding(0, 0, paddingRight, 0);

        // The padding change needs a new layout, and invalidate redraws the balloon that
        // dispatchDraw paints.
        requestLayout();
        invalidate();
    }

    /**
     * Update layout with requesting and invalidate.<br>
     */
    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    /**
     * Gets the pressed thumbnail.<br>
     * @return the thumbnail pressed just before
     */
    public ThumbnailView getThumbnail() {
        return mThumbnail;
    }


    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Landscape balloon is drawn in three parts: the left base stretched up to the pointer,
        // the pointer at its intrinsic width, and the right base filling the rest of the menu
        // rectangle.
        if (mOrientation != 1) {
            Rect r = new Rect();
            mBalloonLand.getHitRect(r);
            int balloonPosition = mBalloonPosition;
            // The first and last thumbnails sit where setThumbnail may have clamped the padding,
            // so the pointer moves to an edge position instead of the centre.
            if (mIndex == 0) {
                balloonPosition = mBalloonPositionLeft;
            } else if (mIndex == mCount - 1) {
                balloonPosition = mBalloonPositionRight;
            }
            mBalloonBaseLeft.setBounds(
                    r.left, r.top, r.left + balloonPosition, r.bottom);
            mBalloonBaseLeft.draw(canvas);
            mBalloonIcon.setBounds(
                    r.left + balloonPosition, r.top,
                    r.left + balloonPosition + mBalloonIcon.getIntrinsicWidth(), r.bottom);
            mBalloonIcon.draw(canvas);
            mBalloonBaseRight.setBounds(r.left + balloonPosition + mBalloonIcon.getIntrinsicWidth(),
                    r.top, r.right, r.bottom);
            mBalloonBaseRight.draw(canvas);
        } else {
            Rect r = new Rect();
            mBalloonPort.getHitRect(r);
            // Portrait uses a single drawable stretched to the balloon's bounds.
            mBalloonIconPort.setBounds(r.left, r.top, r.right, r.bottom);
            mBalloonIconPort.draw(canvas);
        }
        // Called last so the icons draw on top of the balloon background.
        super.dispatchDraw(canvas);
    }

    protected void showConfirmationDelete() {
        // Any earlier dialog is dismissed first, so only one delete dialog is kept in
        // mConfirmationDialog.
        if (mConfirmationDialog != null) {
            mConfirmationDialog.dismiss();
            mConfirmationDialog = null;
        }

        // The context must be an ExtendedActivity, otherwise the cast throws. OK, refuse and
        // cancel each end in hidePhotoStackDialog.
        mConfirmationDialog = ((ExtendedActivity)getContext()).getMessagePopup()
                .showOkCancelReopenable(
                        R.string.cam_strings_file_delete_confirm_txt,
                        R.string.cam_strings_file_delete_confirm_title_txt,
                        true,
                        R.string.cam_strings_ok_txt,
                        R.string.cam_strings_cancel_txt,
                        new DeleteListener(),
                        new DeleteRefuseListener(),
                        new DeleteCancelListener());
    }

    protected void performShare() {
        if (mShareConfirmationDialog != null) {
            mShareConfirmationDialog.dismiss();
            mShareConfirmationDialog = null;
        }
        if (mListener != null) {
            // The listener hears that sharing started even when the resolve list turns out to be
            // null.
            mListener.onSelectShareStart(mThumbnail);
        }

        if (mShareResolveInfo == null) {
            CameraLogger.e(TAG, "mShareResolveInfo =" + mShareResolveInfo + "; mShareIntent ="
                    + mShareIntent);
        } else {
            ShareIconTextAdapter iconTextdapter =
                    new ShareIconTextAdapter(getContext(), mShareResolveInfo);
            // With an empty list nothing is shown and the flag stays false, so a later
            // completePreparationForDialogShowing does nothing.
            if (iconTextdapter.getCount() >= 1) {
                // The share dialog is shown later by completePreparationForDialogShowing().
                mIsPreparingShareDialogShowing = true;
                // Only signals the listener; the dialog itself waits for
                // completePreparationForDialogShowing.
                onShowPhotoStackDialog();
            }
        }
    }

    protected void performView() {
        if (mListener != null) {
            mListener.onPerformView(mThumbnail);
        }
    }

    /**
     * Deletes the thumbnail.<br>
     * This is called by callback function after its corresponding button is clicked.
     */
    protected void performDelete() {
        if (mListener != null) {
            mListener.onPerformDelete(mThumbnail);
        }
    }

    protected void performLaunchShareApp() {
        if (mListener != null) {
            mListener.onPerformShare(mThumbnail);
        }
    }

    protected void onShowPhotoStackDialog() {
        if (mListener != null) {
            mListener.onShowPhotoStackDialog();
        }
    }

    protected void hidePhotoStackDialog() {
        closeDialog();
        // Delete and share do not reset their pressed image on release, so the unpressed images
        // are restored here once a dialog closes.
        mDeleteIcon.setImageResource(R.drawable.cam_photo_stack_delete_icn);
        mDeleteIconPort.setImageResource(R.drawable.cam_photo_stack_delete_icn);
        mShareIcon.setImageResource(R.drawable.cam_photo_stack_share_icn);
        mShareIconPort.setImageResource(R.drawable.cam_photo_stack_share_icn);
        mGalleryIcon.setImageResource(R.drawable.cam_photo_stack_gallery_icn);
        mGalleryIconPort.setImageResource(R.drawable.cam_photo_stack_gallery_icn);

        if (mListener != null) {
            mListener.onHidePhotoStackDialog();
        }
    }

    /**
     * A new instance is made for each dialog, so the flag only blocks repeated OK clicks within
     * one dialog. hidePhotoStackDialog still runs on every click.
     */
    private class DeleteListener implements DialogInterface.OnClickListener {
        // for handling double-clicking
        private boolean mClickFlag = false;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!mClickFlag) {
                mClickFlag = true;
                performDelete();
            }
            hidePhotoStackDialog();
        }
    }

    private class DeleteRefuseListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            hidePhotoStackDialog();
        }
    }

    private class DeleteCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            hidePhotoStackDialog();
        }
    }

    private class ShareListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            // Stored before performLaunchShareApp so the listener can read the choice through
            // getShareSelectedItem.
            mShareSelectedItem = which;
            performLaunchShareApp();
            hidePhotoStackDialog();
        }
    }

    private class LaunchViewIconListener extends IconTouchListener {

        public LaunchViewIconListener(ImageView imageLand,
                RotatableImageView imagePort) {
            super(imageLand, imagePort, R.drawable.cam_photo_stack_gallery_icn,
                    R.drawable.cam_photo_stack_gallery_pressed_icn);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The gallery icon resets its own image on release because no dialog follows
                    // that could call hidePhotoStackDialog.
                    mGalleryIcon.setImageResource(R.drawable.cam_photo_stack_gallery_icn);
                    mGalleryIconPort.setImageResource(R.drawable.cam_photo_stack_gallery_icn);

                    // Read before super.onTouch, which clears mIsContains on ACTION_UP.
                    if (mIsContains) {
                        performView();
                    }
                    break;
            }
            return super.onTouch(v, event);
        }
    }

    /**
     * Shared press tracking for the menu icons. ACTION_DOWN marks the touch as inside and shows
     * the pressed image. Any move outside the view clears the mark for good, even if the finger
     * comes back. Subclasses read mIsContains on ACTION_UP before delegating here.
     */
    private class IconTouchListener implements OnTouchListener {
        private ImageView mIconLand;
        private RotatableImageView mIconPort;
        private int mIconId;
        private int mPressedIconId;
        protected boolean mIsContains = false;

        public IconTouchListener(ImageView imageLand, RotatableImageView imagePort,
                int iconId, int pressedIconId) {
            mIconLand = imageLand;
            mIconPort = imagePort;
            mIconId = iconId;
            mPressedIconId = pressedIconId;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Uses coordinates local to the touched view, with inclusive edges.
            boolean isInner = 0 <= event.getX()
                    && event.getX() <= v.getWidth()
                    && 0 <= event.getY()
                    && event.getY() <= v.getHeight();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsContains = true;
                    mIconLand.setImageResource(mPressedIconId);
                    mIconPort.setImageResource(mPressedIconId);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mIsContains || !isInner ) {
                        mIconLand.setImageResource(mIconId);
                        mIconPort.setImageResource(mIconId);
                        mIsContains = false;
                    }
                    break;
                // Restores the image but leaves mIsContains as it is; the next ACTION_DOWN sets it
                // again.
                case MotionEvent.ACTION_CANCEL:
                    mIconLand.setImageResource(mIconId);
                    mIconPort.setImageResource(mIconId);
                    break;
                // Falls through to default after clearing the flag.
                case MotionEvent.ACTION_UP:
                    mIsContains = false;
                default:
                    break;
            }
            // Always consumes the event, so the view keeps receiving the move and up events of the
            // gesture.
            return true;
        }
    }

    private class DeleteIconListener extends IconTouchListener {

        public DeleteIconListener(ImageView imageLand,
                RotatableImageView imagePort) {
            super(imageLand, imagePort, R.drawable.cam_photo_stack_delete_icn,
                    R.drawable.cam_photo_stack_delete_pressed_icn);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The pressed image is left on screen while the confirmation dialog is open.
                    if (mIsContains) {
                        showConfirmationDelete();
                    }
                    break;
            }
            return super.onTouch(v, event);
        }

    }

    private class ShareIconListener extends IconTouchListener {

        public ShareIconListener(ImageView imageLand,
                RotatableImageView imagePort) {
            super(imageLand, imagePort, R.drawable.cam_photo_stack_share_icn,
                    R.drawable.cam_photo_stack_share_pressed_icn);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (mIsContains) {
                        performShare();
                    }
                    break;
            }
            return super.onTouch(v, event);
        }
    }

    public ResolveInfo getShareSelectedItem() {
        // Returns null when there is no list, or when the stored position is not below the list
        // size.
        return mShareResolveInfo != null && mShareResolveInfo.size() > mShareSelectedItem
                ? mShareResolveInfo.get(mShareSelectedItem) : null;
    }

    public Intent getShareIntent() {
        return mShareIntent;
    }

    public void setShareIntent(Intent shareIntent) {
        mShareIntent = shareIntent;
    }

    /**
     * Must be set before performShare, otherwise performShare only logs an error.
     */
    public void setShareResolveInfo(List<ResolveInfo> shareResolveInfo) {
        mShareResolveInfo = shareResolveInfo;
    }

    public int getThumbnailIndex() {
        return mIndex;
    }

    private class ShareCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            hidePhotoStackDialog();
        }
    }

    /**
     * this method should be called after share process to complete
     * the preparation for showing share dialog.
     */
    public void completePreparationForDialogShowing() {
        // The flag is cleared first, so each accepted performShare opens at most one share dialog,
        // however often this is called.
        if (mIsPreparingShareDialogShowing) {
            mIsPreparingShareDialogShowing = false;

            // A fresh adapter is built from the list as it is now, which may differ from the one
            // checked in performShare.
            ShareIconTextAdapter iconTextdapter =
                    new ShareIconTextAdapter(getContext(), mShareResolveInfo);
            mShareConfirmationDialog = ((ExtendedActivity)getContext())
                    .getMessagePopup()
                    .showShareSelectionReopenable(new ShareListener(),
                            new ShareCancelListener(),
                            iconTextdapter);
        }
    }
}
