/*
 * Keeps a strip of recently captured media in step with storage: it counts the known media items,
 * reserves a window of up to mRecentThumbnailCount thumbnails in a cache, asks the loader to fetch
 * their images and posts the results to the view on the handler's thread. A capture first calls
 * add(), which locks the loader and inserts a storing placeholder at index 0. When the save
 * finishes, addComplete() queues a RequeryCallback. When the loader's requery completes,
 * onPostAddComplete fills in or drops that placeholder and unlocks the loader. Storage,
 * security-level and query changes go through pauseLoading() and resume(), and the loader's
 * onResume callback rebuilds the cache with reloadThumbnails. The view calls back here to look up,
 * open, share and delete thumbnails.
 */
package com.sonyericsson.android.camera.photostack;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.sonyericsson.android.camera.Constants;
import com.sonyericsson.android.camera.ExtendedActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.capturingmodeselector.util.CommonUtility;
import com.sonyericsson.android.camera.mediasaving.DcfPathBuilder;
import com.sonyericsson.android.camera.util.ApplicationLauncher;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.IncrementalId;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles the PhotoStackView component.
 */
public class PhotoStack implements PhotoStackLoader.PhotoStackLoaderListener,
        PhotoStackView.OnThumbnailSelectListener, PhotoStackView.PhotoStackTarget,
        ExtendedActivity.ExternalStorageListener {
    static final String TAG = "PhotoStack";
    private PhotoStackView mPhotoStackView = null;
    private PhotoStackLoader mPhotoStackLoader;
    /**
     * Shared with the recent cache, which uses it for the ids it hands out.
     */
    private IncrementalId mIdGenerator;
    /**
     * Total media items known, not the number cached: add() raises it by one, reloadThumbnails
     * replaces it with the loader's media count, and resets zero it; it bounds every load window.
     */
    private int mThumbnailCount = 0;
    private ThumbnailCache mRecentThumbnailCache;
    /**
     * Cap on how many thumbnails are reserved and shown, read once from resources.
     */
    private final int mRecentThumbnailCount;
    /**
     * Handler() binds to the looper of the thread running the constructor, so onLoaded work runs
     * on that thread, and the constructor must run on a thread that has a looper.
     */
    private final Handler mHandler;
    private Context mContext = null;
    private PhotoStackStateListener mListener = null;
    /**
     * Holds each RequeryCallback from addComplete until its onRequeryComplete or onCancel removes
     * it.
     */
    private final LinkedList<RequeryCallback> mRequeryCallbackQueue =
            new LinkedList<RequeryCallback>();

    /**
     * SecurityLevel.
     */
    public enum SecurityLevel {
        NORMAL,

        NEWLY_ADDED_CONTENT_ONLY
    }

    /**
     * Content mode.
     */
    public enum ContentMode {
        PHOTO_VIDEO,

        PANORAMA_3D,

        MULTI_ANGLE
    }

    /**
     * Status of PhotoStack.
     */
    public static enum State {
        /**
         * Default state.
         */
        IDLE,
        /**
         * The state that PhotoStackView is shut.
         */
        CLOSE,
        /**
         * The state that PhotoStackView is opened.
         */
        OPEN,
        /**
         * The state that PhotoStackView is shutting.
         */
        CLOSING,
        /**
         * The state that PhotoStackView is opening.
         */
        OPENING
    }

    /**
     * Provides PhotoStackView States.
     */
    public interface PhotoStackStateListener {
        /**
         * Called when PhotoStack State is changed.
         *
         * @param state The current State.
         */
        void onChangedPhotoStackState(State state);

        /**
         * Called when Opening PhotoStack Menu.
         */
        void onOpenPhotoStackMenu();

        /**
         * Called when Closing PhotoStack Menu.
         */
        void onClosePhotoStackMenu();

        /**
         * Called when an PhotoStack Dialog is requested to be hided.
         */
        void onHidePhotoStackDialog();

        /**
         * Called when an PhotoStack Dialog is requested to be shown.
         */
        void onShowPhotoStackDialog();

        /**
         * Called when an application is launched.
         */
        void onLaunchApplication();

        /**
         * Called when thumbnails are loaded.
         *
         * @param count The number of thumbnails which is visible.
         */
        void onLoadThumbnail(int count);
    }

    /**
     * Constructor.
     *
     * @param context Application context.
     * @param securityLevel The security level.
     * @param destinationToSave the destination to save
     * @see PhotoStack.SecurityLevel
     */
    public PhotoStack(ExtendedActivity context, SecurityLevel securityLevel, String destinationToSave) {
        // The loader gets this object as its listener, so onLoaded and onResume arrive here.
        mPhotoStackLoader = new PhotoStackLoader(context, this, securityLevel, destinationToSave);
        mContext = context;
        mIdGenerator = new IncrementalId();
        mRecentThumbnailCache = new ThumbnailCache("RECENT_THUMBNAILS", mIdGenerator);
        // Used by getVisibleThumbnailCount and as the size of the window reserved in
        // reloadThumbnails and insertThumbnail.
        mRecentThumbnailCount =
                context.getResources().getInteger(
                        R.attr.photostack_thumbnail_num);
        mHandler = new Handler();
    }

    /**
     * Initialize PhotoStack.
     *
     * @param photoStackView the view to initialize
     */
    public void init(PhotoStackView photoStackView) {
        // On a null view the field stays null; most methods then skip view work, but release() and
        // completePreparationForDialogShowing() dereference the view, so they need a successful
        // init first.
        if (photoStackView == null) {
            CameraLogger.e(TAG, "init: view is null");
            return;
        }
        mPhotoStackView = photoStackView;
        // The view pulls thumbnails through getThumbnailAt and getVisibleThumbnailCount on this
        // target, and reports taps through onThumbnailSelect.
        mPhotoStackView.setTarget(this);
        mPhotoStackView.setThumbnailSelectListener(this);
        mPhotoStackView.updateLayout();
    }

    /**
     * Set the sensor orientation.
     *
     * @param orientation The sensor orientation.
     */
    public void setSensorOrientation(int orientation) {
        if (mPhotoStackView != null) {
            mPhotoStackView.setSensorOrientation(orientation);
        }
    }

    /**
     * Release resources.
     */
    public void release() {
        // The cache is reset before the loader is paused and the view is released; the view must
        // already be set through init.
        resetThumbnails();
        mPhotoStackLoader.pause();
        mPhotoStackView.release();
    }

    /**
     * Reset thumbnail caches.
     */
    public void resetThumbnails() {
        // With the count at zero, requestLoading and resumeLoading get empty ranges until the next
        // add or reload.
        mThumbnailCount = 0;
        mRecentThumbnailCache.reset();
        mPhotoStackLoader.resetRequeryTask();
        if (mPhotoStackView != null) {
            mPhotoStackView.hideMenu();
            mPhotoStackView.updateLayout();
        }
    }

    /**
     * add new thumbnail image
     *
     * @return request id of the storing thumbnail
     */
    public int add() {
        // Paired with the unlock in onPostAddComplete, so the lock is held from capture until the
        // saved item's requery completes; onCancel does not unlock.
        mPhotoStackLoader.lock();
        // Holds the request id of the new placeholder, or 0 when the cache has no thumbnail at
        // index 0; callers pass this id back to addComplete and cancelStoringAnimationAt.
        int removedThumbnailId = 0;
        ThumbnailCache.Thumbnail tn = insertThumbnail();
        if (tn != null) {
            removedThumbnailId = tn.getRequestId();
            // Marks the thumbnail as storing; onThumbnailSelect ignores it until completeStoring
            // puts it back in the Idle state.
            tn.startStoring();
        }
        if (mPhotoStackView != null) {
            mPhotoStackView.updateLayout();
        }
        return removedThumbnailId;
    }

    /**
     * called when adding processes completed
     *
     * @param requestId requestId
     * @param id internal id of media item
     * @param orientation orientation
     * @param type type
     * @param uri media uri
     * @param mime mime type of media
     * @param success task result.
     */
    public void addComplete(int requestId, int id, int orientation, int type,
            Uri uri, String mime, boolean success) {
        // The menu is closed before the thumbnail list changes, because onPostAddComplete may
        // replace or remove the entry it acts on.
        if (mPhotoStackView != null) {
            mPhotoStackView.hideMenu();
        }
        RequeryCallback task = new RequeryCallback(requestId, id, orientation, type, uri, mime,
                success);
        // Queued before the requery starts, so the callback stays referenced while the loader
        // works.
        mRequeryCallbackQueue.add(task);
        mPhotoStackLoader.requery(task);
    }

    /**
     * Carries the saved item's values until the loader finishes its requery, then hands them to
     * onPostAddComplete on completion, or only drops itself on cancel.
     */
    private class RequeryCallback implements PhotoStackLoader.RequeryListener {
        private final int mRequestId;
        private final int mMediaId;
        private final int mOrientation;
        private final int mType;
        private final Uri mUri;
        private final String mMime;
        private final boolean mSuccess;

        /**
         * Constructor.
         *
         * @param requestId requestId
         * @param id internal id of media item
         * @param orientation orientation
         * @param type type
         * @param uri media uri
         * @param mime mime type of media
         * @param success task result.
         */
        public RequeryCallback(int requestId, int id, int orientation, int type, Uri uri,
                String mime, boolean success) {
            mRequestId = requestId;
            mMediaId = id;
            mOrientation = orientation;
            mType = type;
            mUri = uri;
            mMime = mime;
            mSuccess = success;
        }

        @Override
        public void onRequeryComplete() {
            onPostAddComplete(mRequestId, mMediaId, mOrientation, mType, mUri, mMime, mSuccess);
            removeRequeryCallback(this);
        }

        @Override
        public void onCancel() {
            // A cancelled requery leaves the placeholder as it is and does not unlock the loader.
            removeRequeryCallback(this);
        }
    }

    private void removeRequeryCallback(RequeryCallback callback) {
        mRequeryCallbackQueue.remove(callback);
    }

    /**
     * Called when post add completion.
     *
     * @param requestId requestId
     * @param id internal id of media item
     * @param orientation orientation
     * @param type type
     * @param uri media uri
     * @param mime mime type of media
     * @param success task result.
     */
    private void onPostAddComplete(int requestId, int id, int orientation, int type, Uri uri,
            String mime, boolean success) {
        // The request id is looked up again because inserts and deletes may have moved the
        // placeholder since add(); if no thumbnail is found, only the unlock below runs.
        int index = indexOfRecentThumbnail(requestId);
        ThumbnailCache.Thumbnail tn = getRecentThumbnailAt(index);
        if (tn != null) {
            if (success) {
                // add local cache
                ThumbnailCache.MediaInfo mediaInfo = mPhotoStackLoader.getThumbnailInfo(index);
                if (mediaInfo == null) {
                    mediaInfo = new ThumbnailCache.MediaInfo();
                    mediaInfo.mId = id;
                    mediaInfo.mOrientation = orientation;
                    mediaInfo.mOriginalUri = uri;
                    mediaInfo.mOriginalPath = null;
                    mediaInfo.mType = type;
                    mediaInfo.mMimeType = mime;
                    mediaInfo.mExistThumbnail = false;
                    tn.setMediaInfo(mediaInfo);
                } else {
                    // check changed
                    if (mediaInfo.mId != id) {
                        mediaInfo.mId = id;
                        mediaInfo.mOrientation = orientation;
                        mediaInfo.mOriginalUri = uri;
                        mediaInfo.mOriginalPath = null;
                        mediaInfo.mType = type;
                        mediaInfo.mMimeType = mime;
                        mediaInfo.mExistThumbnail = false;
                        tn.setMediaInfo(mediaInfo);
                        if (mPhotoStackView != null) {
                            mPhotoStackView.updateLayout();
                        }
                    }
                }
                // Both branches record the item in the loader's local cache, then end the storing
                // state so the thumbnail can be opened.
                mPhotoStackLoader.addLocalCache(mediaInfo);
                tn.completeStoring();
                if (mPhotoStackView != null) {
                    mPhotoStackView.updateThumbnail(tn);
                }
            } else {
                // delete thumbnail
                removeThumbnailByRequestId(requestId);
                if (mPhotoStackView != null) {
                    mPhotoStackView.updateLayout();
                }
            }
        }
        // The unlock runs even when the placeholder was gone; a true result re-sends loads for
        // thumbnails in the reserved window that are still marked loading.
        if (mPhotoStackLoader.unlock()) {
            resumeLoading();
        }
    }

    /**
     * Search the index of PhotoStack with ID.
     *
     * @param id thumbnail id
     * @return index
     */
    public int indexOfRecentThumbnail(int id) {
        return mRecentThumbnailCache.indexOfByRequestId(id);
    }

    @Override
    public ThumbnailCache.Thumbnail getThumbnailAt(int index) {
        // Only indexes inside the reserved window are served; for example, a reserved index of 0
        // and a count of 5 allow indexes 0 to 4, and a count of 0 makes last smaller than start,
        // so every index returns null.
        int start = mRecentThumbnailCache.getReservedIndex();
        int last = start + mRecentThumbnailCache.getReservedCount()
                - 1;
        if (index < start || index > last) {
            return null;
        }
        return mRecentThumbnailCache.getAt(index);
    }

    /**
     * Get thumbnail of PhotoStack
     *
     * @param index The index for a thumbnail.
     * @return The thumbnail.
     */
    public ThumbnailCache.Thumbnail getRecentThumbnailAt(int index) {
        // No window check, unlike getThumbnailAt; the range is left to the cache.
        return mRecentThumbnailCache.getAt(index);
    }

    /**
     * Remove thumbnail with ID
     *
     * @param requestId request ID
     */
    public void removeThumbnailByRequestId(int requestId) {
        // Locks the same monitor as the cache update in onPostThumbnailDelete.
        synchronized (this) {
            int index = mRecentThumbnailCache.indexOfByRequestId(requestId);
            if (index >= 0) {
                ThumbnailCache.ThumbnailIndexBounds ret = mRecentThumbnailCache.deleteAt(index);
                if (ret.mCount > 0) {
                    // The window keeps its start and loses the deleted count: reserved 0 with
                    // count 5, one deletion gives reserve(0, 4).
                    mRecentThumbnailCache.reserve(mRecentThumbnailCache.getReservedIndex(),
                            mRecentThumbnailCache.getReservedCount() - ret.mCount);
                }
            }
        }
    }

    /**
     * get thumbnail count
     *
     * @return count
     */
    public int getThumbnailCount() {
        return mThumbnailCount;
    }

    /**
     * get visible thumbnail count
     *
     * @return count
     */
    @Override
    public int getVisibleThumbnailCount() {
        // For example, 12 known items with a cap of 5 give 5, and 3 items give 3.
        return Math.min(mThumbnailCount, mRecentThumbnailCount);
    }

    /**
     * insert create thumbnail
     *
     * @return created thumbnail
     */
    public ThumbnailCache.Thumbnail insertThumbnail() {
        // The count rises and the listener hears the new visible count before the cache is
        // rebuilt.
        mThumbnailCount++;
        if (mListener != null) {
            mListener.onLoadThumbnail(getVisibleThumbnailCount());
        }
        // reserve thumbnails
        mRecentThumbnailCache.shift();
        int recentThumbnailCount = mRecentThumbnailCache.getReservedCount();
        int recentThumbnailIndex = mRecentThumbnailCache.getReservedIndex();
        // End of the current window, exclusive: reserved index 1 with count 4 gives 5, so with a
        // cap of 5 the new window is reserve(0, 5).
        int lastRecentThumbnailIndex = recentThumbnailIndex + recentThumbnailCount;
        ThumbnailCache.ThumbnailIndexBounds ret = mRecentThumbnailCache.reserve(0,
                Math.min(mRecentThumbnailCount, lastRecentThumbnailIndex));
        // After the shift, index 0 is the slot for the new capture; add() marks it as storing.
        ThumbnailCache.Thumbnail tn = mRecentThumbnailCache.getAt(0);
        // Loads are requested for the returned bounds, but only for thumbnails whose
        // startLoading() returns true.
        requestLoading(mRecentThumbnailCache, ret);
        return tn;
    }

    /**
     * Reload thumbnail storage.
     *
     * @param needNotification need notification flag
     */
    public void reloadThumbnails(boolean needNotification) {
        // The loader's media count replaces the local count, so any placeholders counted by add()
        // are dropped along with the cache.
        mThumbnailCount = mPhotoStackLoader.getMediaCount();
        mRecentThumbnailCache.reset();
        mPhotoStackLoader.resetRequeryTask();
        // onPostThumbnailDelete passes false, so the listener is not told the count after a
        // delete.
        if (needNotification) {
            if (mListener != null) {
                mListener.onLoadThumbnail(getVisibleThumbnailCount());
            }
        }
        ThumbnailCache.ThumbnailIndexBounds ret =
                mRecentThumbnailCache.reserve(0, mRecentThumbnailCount);
        requestLoading(mRecentThumbnailCache, ret);
    }

    /**
     * pause loading thumbnails
     */
    public void pauseLoading() {
        // The listener hears a visible count of 0 before the thumbnails are cleared.
        if (mListener != null) {
            mListener.onLoadThumbnail(0);
        }
        resetThumbnails();
        mPhotoStackLoader.pause();
        if (mPhotoStackView != null) {
            mPhotoStackView.hideMenu();
            mPhotoStackView.updateLayout();
        }
    }

    /**
     * Rewake a paused PhotoStack.
     */
    public void resume() {
        // Asks the loader to reload; its onResume callback rebuilds the thumbnails.
        mPhotoStackLoader.reload();
    }

    private void requestLoading(ThumbnailCache thumbnailMng,
            ThumbnailCache.ThumbnailIndexBounds ret) {
        // Range is [head, min(head + count, thumbnail count)), walked from the top down: head 0,
        // count 5 and 3 known items give indexes 2, 1, 0 in that order.
        int start = ret.mHead;
        int last = Math.min(ret.mHead + ret.mCount, getThumbnailCount());
        ArrayList<PhotoStackLoader.ThumbnailLoadRequest> list =
                new ArrayList<PhotoStackLoader.ThumbnailLoadRequest>();
        for (int index = last - 1; index >= start; index--) {
            ThumbnailCache.Thumbnail tn = thumbnailMng.getAt(index);
            if (tn != null) {
                if (tn.startLoading()) {
                    list.add(new PhotoStackLoader.ThumbnailLoadRequest(index, tn));
                }
            }
        }
        // The loader gets no request when no thumbnail needs one.
        if (list.size() > 0) {
            mPhotoStackLoader.request(list);
        }
    }

    private void resumeLoading() {
        resumeLoading(mRecentThumbnailCache);
    }

    private void resumeLoading(ThumbnailCache thumbnailMng) {
        int start = thumbnailMng.getReservedIndex();
        // Same window bounds as requestLoading but taken from the cache's reserved range;
        // thumbnails still flagged loading are sent again.
        int last = Math.min(start + thumbnailMng.getReservedCount(), getThumbnailCount());
        ArrayList<PhotoStackLoader.ThumbnailLoadRequest> list =
                new ArrayList<PhotoStackLoader.ThumbnailLoadRequest>();
        for (int index = last - 1; index >= start; index--) {
            ThumbnailCache.Thumbnail tn = thumbnailMng.getAt(index);
            if (tn != null) {
                if (tn.isLoading()) {
                    list.add(new PhotoStackLoader.ThumbnailLoadRequest(index, tn));
                }
            }
        }
        if (list.size() > 0) {
            mPhotoStackLoader.request(list);
        }
    }

    @Override
    public void onLoaded(PhotoStackLoader sender, final int index,
            final ThumbnailCache.Thumbnail thumb) {
        // A null thumbnail is dropped; others are posted to the handler so the view changes run on
        // the handler's thread.
        if (thumb != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPhotoStackView != null) {
                        // A negative index means no position was given, so the view is updated by
                        // thumbnail alone.
                        if (index < 0) {
                            mPhotoStackView.updateThumbnail(thumb);
                        } else {
                            mPhotoStackView.updateThumbnail(index, thumb);
                        }
                        mPhotoStackView.invalidate();
                    }
                }
            });
        }
    }

    @Override
    public void onResume(PhotoStackLoader sender) {
        // Rebuilds the cache with notification, then redraws the layout.
        reloadThumbnails(true);
        if (mPhotoStackView != null) {
            mPhotoStackView.updateLayout();
        }
    }

    @Override
    public void onThumbnailSelect(ThumbnailCache.Thumbnail thumbnail) {
        if (thumbnail != null) {
            // Thumbnails still being saved are ignored, so only finished items open.
            if (thumbnail.getStoringState() == ThumbnailCache.StoringState.Idle) {
                // The cast holds because the constructor takes an ExtendedActivity as the context.
                Activity act = (Activity)mContext;
                ThumbnailCache.MediaInfo info = thumbnail.getMediaInfo();
                // media type 1 is an image
                boolean isPhoto = (info.mType == 1);
                // A null MIME type opens nothing and sends no launch notice; "image/mpo" goes to
                // the 3D player, and everything else goes to the viewer with the photo flag.
                if (info.mMimeType != null) {
                    if (info.mMimeType.equals("image/mpo")) {
                        ApplicationLauncher.launch3dPlayer(act, info.mOriginalUri);
                    } else {
                        ApplicationLauncher.launchView(act, isPhoto, info.mOriginalUri);
                    }
                    if (mListener != null) {
                        mListener.onLaunchApplication();
                    }
                }
            }
        }
    }

    @Override
    public void onThumbnailShare(PhotoStackMenu sender, ThumbnailCache.Thumbnail thumbnail) {
        // A null selection means no share target was picked, so nothing starts.
        ResolveInfo info = sender.getShareSelectedItem();
        if (info != null) {
            Intent shareIntent = sender.getShareIntent();
            // start activity;
            startResolvedActivity(shareIntent, info);
        }
    }

    private void startResolvedActivity(Intent intent, ResolveInfo info) {
        // A copy is changed, so the intent kept by the menu does not get a fixed component.
        Intent newIntent = new Intent(intent);

        ActivityInfo ai = info.activityInfo;

        // An explicit component sends the intent straight to the chosen activity, with no chooser.
        newIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
        mContext.startActivity(newIntent);
        if (mListener != null) {
            mListener.onLaunchApplication();
        }
    }

    @Override
    public void onThumbnailShareStart(PhotoStackMenu sender, ThumbnailCache.Thumbnail thumbnail) {
        // Builds the send intent and the list of share targets; onThumbnailShare later sends that
        // same intent to the target picked.
        if (sender != null && thumbnail != null) {
            Uri uri = thumbnail.getMediaInfo().mOriginalUri;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(thumbnail.getMediaInfo().mMimeType);
            // Lets the receiving app read the content URI of the media.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sender.setShareIntent(intent);
            PackageManager packageManager = mContext.getPackageManager();
            // Only activities that take default intents are listed, and then the names in
            // Constants.getShareExcludes() are removed before the list goes to the menu.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(
                    intent, PackageManager.GET_RESOLVED_FILTER
                            | PackageManager.MATCH_DEFAULT_ONLY);
            String[] shareExcludeList = Constants.getShareExcludes();
            resolveInfoList =
                    CommonUtility.removeExcludeItemsFromList(resolveInfoList, shareExcludeList);
            sender.setShareResolveInfo(resolveInfoList);
        }
    }

    @Override
    public void onThumbnailDelete(ThumbnailCache.Thumbnail thumbnail) {
        if (thumbnail != null) {
            // Deletion runs on the AsyncTask worker thread, and the result comes back to
            // onPostExecute on the main thread.
            AsyncDeleteTask task = new AsyncDeleteTask(thumbnail);
            task.execute();
        }
    }

    private class AsyncDeleteTask extends AsyncTask<Void, Void, Boolean> {
        private final ThumbnailCache.Thumbnail mThumbnail;

        public AsyncDeleteTask(ThumbnailCache.Thumbnail thumbnail) {
            mThumbnail = thumbnail;
        }

        @Override
        protected Boolean doInBackground(Void... arg) {
            Uri uri = mThumbnail.getMediaInfo().mOriginalUri;
            // Deletes the original media by its URI through the content resolver; the Boolean
            // result decides whether the strip is rebuilt.
            return PhotoStackQueryHelper.deleteImage(mContext.getContentResolver(), uri);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPostThumbnailDelete(mThumbnail, result);
        }
    }

    private void onPostThumbnailDelete(ThumbnailCache.Thumbnail thumbnail, boolean result) {
        // A failed delete changes nothing, and a successful one tears down the loader and cache,
        // then rebuilds them.
        if (result) {
            // release() also releases the view, so the view must have been set through init.
            release();
            synchronized (this) {
                // remove from local cache
                mPhotoStackLoader.removeLocalCache(thumbnail.getMediaInfo());
                // reload thumbnail
                resume();
                // Rebuilt without notifying the listener; the layout then shows the new window.
                reloadThumbnails(false);
                if (mPhotoStackView != null) {
                    mPhotoStackView.updateLayout();
                }
            }
        }
    }

    /**
     * Change visibility of the PhotoStack.
     *
     * @param visible visible mode. PhotoStack shows if VISIBLE. Otherwise PhotoStack hide.
     */
    public void setVisibility(int visible) {
        if (mPhotoStackView != null) {
            // Any value other than VISIBLE, such as INVISIBLE or GONE, closes the menu first.
            if (visible != View.VISIBLE) {
                mPhotoStackView.hideMenu();
            }
            mPhotoStackView.setVisibility(visible);
        }
    }

    /**
     * Sets PhotoStackStateListener.
     *
     * @param listener PhotoStackStateListener
     */
    public void setPhotoStackStateListener(PhotoStackStateListener listener) {
        // Only a view already set by init gets the listener; init does not forward it, so call
        // this after init.
        if (mPhotoStackView != null) {
            mPhotoStackView.setPhotoStackStateListener(listener);
        }
        mListener = listener;
    }

    /**
     * Invoked when the dialog will be shown on the photo stack view.
     */
    public void completePreparationForDialogShowing() {
        mPhotoStackView.completePreparationForDialogShowing();
    }

    /**
     * Update SecurityLevel
     *
     * @param securityLevel none or partial
     * @see PhotoStack.SecurityLevel
     */
    public void updateSecurityLevel(SecurityLevel securityLevel) {
        // The loader takes the new level first, then pause clears the thumbnails and resume
        // reloads them under that level.
        mPhotoStackLoader.updateSecurityLevel(securityLevel);
        this.pauseLoading();
        this.resume();
    }

    /**
     * Clear local cache.
     */
    public void clearLocalCache() {
        this.mPhotoStackLoader.clearLocalCache();
    }

    /**
     * Set current content mode.
     *
     * @param mode mode to set.
     */
    public void setContentMode(ContentMode mode) {
        this.mPhotoStackLoader.setContentMode(mode);
    }

    public State getState() {
        // IDLE is reported while no view is set.
        return mPhotoStackView == null ? State.IDLE : mPhotoStackView.getState();
    }

    /**
     * Shows recent taken photos
     */
    public void open() {
        if (mPhotoStackView != null) {
            mPhotoStackView.openTray();
        }
    }

    /**
     * Closes recent taken photos
     */
    public void close() {
        if (mPhotoStackView != null) {
            mPhotoStackView.closeTray();
        }
    }

    /**
     * Reload the PhotoStack.
     *
     * @param externalStorage to reload photo stack
     */
    public void reload(String externalStorage) {
        // Pausing clears the thumbnails before the query points at the new storage, and resume
        // then reloads from it.
        this.pauseLoading();
        this.mPhotoStackLoader.setupQueryParam(externalStorage);
        this.resume();
    }

    @Override
    public void onExternalStorageChanged(int eventId, String firstMount) {
        // Events for storage other than the current save destination are ignored.
        if (DcfPathBuilder.getInstance().getDestinationToSave().equals(firstMount)) {
            switch (eventId) {
                // Event id 1 reloads from that storage, 2 cancels the storing animation, and 3
                // pauses loading; case 3 falls through to the default, which only breaks.
                case 1:
                    this.reload(firstMount);
                    break;
                case 2:
                    if (mPhotoStackView != null) {
                        mPhotoStackView.cancelStoringAnimation();
                    }
                    break;
                case 3:
                    this.pauseLoading();
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing until init has set the view.
     */
    public void cancelStoringAnimation() {
        if (mPhotoStackView != null) {
            mPhotoStackView.cancelStoringAnimation();
        }
    }

    /**
     * Cancels the storing animation at the specified request ID.
     *
     * @param requestId request id
     */
    public void cancelStoringAnimationAt(int requestId) {
        // The request id is the one add() returned.
        if (mPhotoStackView != null) {
            mPhotoStackView.cancelStoringAnimationAt(requestId);
        }
    }
}
