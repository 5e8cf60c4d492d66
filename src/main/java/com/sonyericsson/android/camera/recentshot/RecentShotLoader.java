/*
 * Loads thumbnails of recent photos and videos from the media store for a thumbnail adapter.
 * reload() posts a handler message that starts an AsyncTask; the task opens two paged,
 * newest-first cursors and joins them into one cursor. On success the state becomes Running and
 * the listener's onResume is called; on failure the reload is retried after 1000 ms. request()
 * queues batches on a single-thread load executor, which reads each item's media info from the
 * joined cursor by index and either decodes inline or schedules a decode on a separate
 * single-thread scheduled executor. lock/unlock hold back new batches, and pause() cancels the
 * reload, drops pending loads, shuts down decoding and closes the joined cursor.
 */
package com.sonyericsson.android.camera.recentshot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MiniThumbFile;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.ImageManager;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.CrQueryParameter;
import com.sonyericsson.android.camera.util.PagingCursor;
import com.sonyericsson.android.camera.util.RandomAccessCursorJoiner;
import com.sonyericsson.android.camera.util.ThumbnailFactory;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class RecentShotLoader implements ThumbnailAdapter.ThumbnailLoader {
    private static final String TAG = "RecentShotLoader";

    /**
     * Delay, in milliseconds, for decoding items whose store record showed no mini-thumbnail, so
     * they run later on the decode executor instead of inline on the load thread.
     */
    private static final long THUMBNAIL_DECODE_INTERVAL = 200;

    /**
     * These positions follow the projection order in setupQueryParam. Both queries put _id, _data,
     * mime_type, datetaken and mini_thumb_magic at 0 to 4, but only the photo projection has
     * orientation at 5, so index 5 is read only for photos.
     */
    private static final int mColumnIndexId = 0;
    private static final int mColumnIndexData = 1;
    private static final int mColumnIndexMime = 2;
    private static final int mColumnIndexDateTaken = 3;
    private static final int mColumnIndexMiniThumbMagic = 4;
    private static final int mColumnIndexOrientation = 5;

    /**
     * Read once when the class loads, and used as the path prefix of both where clauses.
     */
    private static final String DATASTORING_DIRPATH = Environment.getExternalStorageDirectory().toString();

    /**
     * Page size passed to each of the two paged cursors.
     */
    private static final int mPagingSize = 100;

    private Context mContext;
    private final RecentShotLoaderListener mListener;
    private final MainHandler mMainHandler;
    /**
     * volatile because cancel() sets and clears it on the caller's thread while loadThumbnails
     * reads it on the load thread.
     */
    private volatile boolean mCanceled;
    /**
     * Count of nested lock() calls, guarded by mLockCountAccessSection and clamped so it never
     * stays below zero.
     */
    private Integer mLockCount;
    private final Object mLockCountAccessSection = new Object();
    /**
     * Guards mMixCursor, which is assigned by the reload task's background thread, closed by
     * pause() and read by the load thread.
     */
    private final Object mMediaCursorAccessSection = new Object();

    /**
     * A single thread, so batches run one after another; cancel() replaces it rather than reusing
     * it.
     */
    private ExecutorService mThumbnailLoadExecutor;

    private ScheduledExecutorService mThumbnailDecodeExecutor;

    /**
     * Joined photo and video cursor, null until a reload succeeds and again after pause().
     */
    private RandomAccessCursorJoiner mMixCursor;

    private AsyncReloadTask mReloadTask;
    private State mState;
    private CrQueryParameter mPhotoQueryParam;
    private CrQueryParameter mVideoQueryParam;

    /**
     * Pause until reload() is called, Waiting while a reload message or task is pending, and
     * Running once the cursor is open.
     */
    private static enum State {
        Waiting, Running, Pause;
    }

    public static interface RecentShotLoaderListener {
        void onLoaded(RecentShotLoader loader, int index, ThumbnailCache.Thumbnail thumbnail);

        void onResume(RecentShotLoader loader);
    }

    public RecentShotLoader(final Context context, final RecentShotLoaderListener listener) {
        mContext = context;
        mListener = listener;
        mLockCount = 0;
        mCanceled = false;
        // Starting in Pause lets the first reload() go through.
        mState = State.Pause;
        mThumbnailLoadExecutor = Executors.newSingleThreadExecutor();
        mThumbnailDecodeExecutor = Executors.newSingleThreadScheduledExecutor();
        mMainHandler = new MainHandler();
        setupQueryParam();
    }

    private boolean isWaiting() {
        return (mState == State.Waiting);
    }

    private boolean isPaused() {
        return (mState == State.Pause);
    }

    @Override
    public synchronized void request(final List<ThumbnailAdapter.ThumbnailLoadRequest> requests) {
        if (!isLocked() && !mThumbnailLoadExecutor.isTerminated()) {
            try {
                mThumbnailLoadExecutor.execute(createLoadCommand(requests));
            } catch (RejectedExecutionException e) {
                // Ignore.
            }
        }
    }

    private void requestDecoding(final ThumbnailDecodeRequest request, final long delay) {
        // Every deferred decode reports index -1 to onLoaded rather than the adapter position, so
        // a receiver cannot rely on the index for these.
        request.mIndex = -1;
        try {
            // After pause() has shut this executor, the rejection is swallowed and the thumbnail
            // is left in its loading state.
            mThumbnailDecodeExecutor.schedule(
                    createDecodeCommand(request),
                    delay,
                    TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // Ignore.
        }
    }

    /**
     * shutdownNow interrupts the running batch and discards queued ones, and a fresh executor is
     * installed so later requests still run. mCanceled is true only until this method returns, so
     * a running loadThumbnails sees it for a short window only.
     */
    public synchronized void cancel() {
        mCanceled = true;

        if (!mThumbnailLoadExecutor.isShutdown()) {
            mThumbnailLoadExecutor.shutdownNow();
            mThumbnailLoadExecutor = Executors.newSingleThreadExecutor();
        }
        mCanceled = false;
    }

    /**
     * Only the first hold cancels pending loads; resetting to zero first undoes any earlier extra
     * unlock.
     */
    public void lock() {
        synchronized (mLockCountAccessSection) {
            if (mLockCount <= 0) {
                mLockCount = 0;
                cancel();
            }
            mLockCount++;
        }
    }

    /**
     * Returns true only when this call released the last hold. For example, lock, lock, then
     * unlock gives false (count 1) and a second unlock gives true (count 0). Extra calls clamp at
     * zero.
     */
    public boolean unlock() {
        synchronized (mLockCountAccessSection) {
            mLockCount--;
            boolean result = false;
            if (mLockCount <= 0) {
                mLockCount = 0;
                result = true;
            }
            return result;
        }
    }

    public boolean isLocked() {
        synchronized (mLockCountAccessSection) {
            return mLockCount > 0;
        }
    }

    private void setupQueryParam() {
        ((CameraActivity) mContext).getImageManager();

        mPhotoQueryParam = new CrQueryParameter();
        mPhotoQueryParam.projection = new String[] {
                "_id", "_data", "mime_type", "datetaken", "mini_thumb_magic", "orientation"
        };
        mPhotoQueryParam.sortOrder = String.format(Locale.US,
                "%s DESC",
                "datetaken");
        // In LIKE, each underscore matches exactly one character. A photo path therefore needs a
        // three-character-plus-ANDRO folder under DCIM and a name of DSC_, four characters and
        // .JPG; for example <prefix>/DCIM/100ANDRO/DSC_0001.JPG matches.
        mPhotoQueryParam.where = String.format(Locale.US,
                "%s like '%s/DCIM/___%s/%s____%s'",
                "_data",
                DATASTORING_DIRPATH,
                "ANDRO",
                "DSC_",
                ".JPG");

        mVideoQueryParam = new CrQueryParameter();
        // There is no orientation column here, which is why getThumbnailInfo reads orientation
        // only for photos.
        mVideoQueryParam.projection = new String[] {
                "_id", "_data", "mime_type", "datetaken", "mini_thumb_magic"
        };
        mVideoQueryParam.sortOrder = String.format(Locale.US,
                "%s DESC",
                "datetaken");
        // String.format turns %% into one %, so a video name is MOV_, four characters and then any
        // suffix.
        mVideoQueryParam.where = String.format(Locale.US,
                "%s like '%s/DCIM/___%s/%s____%%'",
                "_data",
                DATASTORING_DIRPATH,
                "ANDRO",
                "MOV_");
    }

    private Runnable createLoadCommand(final List<ThumbnailAdapter.ThumbnailLoadRequest> requests) {
        return new Runnable() {

            @Override
            public void run() {
                loadThumbnails(requests);
            }
        };
    }

    private Runnable createDecodeCommand(final ThumbnailDecodeRequest request) {
        return new Runnable() {

            @Override
            public void run() {
                decodeThumbnail(request);
                MiniThumbFile.reset();
            }
        };
    }

    /**
     * Acts only from Pause, so calls made while Waiting or Running are ignored. It recreates the
     * decode executor that pause() shut down, then requestReload sets Waiting and posts the
     * message.
     */
    public void reload() {
        if (isPaused()) {
            synchronized (this) {
                if (mThumbnailDecodeExecutor.isShutdown()) {
                    mThumbnailDecodeExecutor = Executors.newSingleThreadScheduledExecutor();
                }
            }
            mMainHandler.requestReload();
        }
    }

    /**
     * The state is set first so a reload message still queued is ignored by handleMessage. The
     * reload task is cancelled without interruption and the load executor is replaced. The cursor
     * is closed under its lock so the load thread never reads it while it is being closed.
     */
    public void pause() {
        mState = State.Pause;
        mMainHandler.cancelReload();
        cancel();
        synchronized (this) {
            // Decodes already scheduled still run; the thread then ends until the next reload().
            mThumbnailDecodeExecutor.shutdown();
        }
        synchronized (mMediaCursorAccessSection) {
            if (mMixCursor != null && !mMixCursor.isClosed()) {
                mMixCursor.close();
            }
            mMixCursor = null;
        }
    }

    public void requery() {
        synchronized (mMediaCursorAccessSection) {
            // Does nothing before the first successful reload or after pause().
            if (mMixCursor != null) {
                mMixCursor.requery();
            }
        }
    }

    private void loadThumbnails(final List<ThumbnailAdapter.ThumbnailLoadRequest> requests) {
        // Only items still marked loading are handled; other items are skipped.
        loop: for (ThumbnailAdapter.ThumbnailLoadRequest item : requests) {
            final int index = item.mIndex;
            final ThumbnailCache.Thumbnail thumbnail = item.mThumbnail;
            final ThumbnailCache.MediaInfo info = thumbnail.getMediaInfo();
            final boolean hasInfo = info.mId >= 0;

            if (thumbnail.isLoading()) {
                // While cancel() is in progress, items that already have media info are handed to
                // the decode executor with no delay, and items without it are left untouched.
                if (mCanceled) {
                    if (hasInfo) {
                        requestDecoding(new ThumbnailDecodeRequest(item), 0);
                    }
                    continue loop;
                }

                // An mId below zero means no info yet. A null result (no cursor, index out of
                // range, an unsupported mime type or a read failure) ends the item's loading.
                if (!hasInfo) {
                    ThumbnailCache.MediaInfo mediaInfo = getThumbnailInfo(index);
                    if (mediaInfo == null) {
                        thumbnail.cancelLoading();
                        continue loop;
                    }

                    thumbnail.setMediaInfo(mediaInfo);
                }

                final boolean existThumbnail = thumbnail.getMediaInfo().mExistThumbnail;
                // A thumbnail already in the store is decoded inline on this thread, so onLoaded
                // gets the real index. Any other item waits 200 ms on the decode executor and is
                // reported with -1.
                if (existThumbnail) {
                    decodeThumbnail(new ThumbnailDecodeRequest(item));
                } else {
                    requestDecoding(new ThumbnailDecodeRequest(item), THUMBNAIL_DECODE_INTERVAL);
                }
            }
        }
        MiniThumbFile.reset();
    }

    /**
     * This runs on either executor thread. Items no longer loading are skipped, so a thumbnail
     * that is already finished is not reported twice. Each handled item ends with either
     * completeLoading or cancelLoading, followed by exactly one onLoaded call, even when no bitmap
     * was produced.
     */
    private void decodeThumbnail(final ThumbnailDecodeRequest request) {
        final ContentResolver cr = ((CameraActivity) mContext).getContentResolver();

        final ThumbnailCache.Thumbnail thumbnail = request.mThumbnail;
        if (thumbnail.isLoading()) {
            Bitmap thumbnailBitmap = null;
            final ThumbnailCache.MediaInfo mediaInfo = thumbnail.getMediaInfo();

            if (!mediaInfo.mExistThumbnail) {
                // The store is queried again because a thumbnail may have been made since the
                // cursor row was read. If there is still none, a micro thumbnail is built from the
                // file path, which is fetched when it is missing. mExistThumbnail then stays
                // false, so the stored-thumbnail read below is skipped.
                if (!checkMiniThumbMagic(mediaInfo.mId, mediaInfo.mType)) {
                    if (mediaInfo.mOriginalPath == null) {
                        mediaInfo.mOriginalPath = getMediaPath(mediaInfo.mId, mediaInfo.mType);
                    }

                    thumbnailBitmap = ThumbnailFactory.createMicroThumbnail(mediaInfo);
                } else {
                    mediaInfo.mExistThumbnail = true;
                    thumbnail.setMediaInfo(mediaInfo);
                }
            }

            // The stored thumbnail is read when the cursor row or the fresh query shows one
            // exists. An exception is logged and leaves the bitmap null.
            if (mediaInfo.mExistThumbnail) {
                try {
                    thumbnailBitmap = ThumbnailFactory.getMicroThumbnail(cr,
                            mediaInfo.mType,
                            mediaInfo.mId,
                            mediaInfo.mWidth,
                            mediaInfo.mHeight,
                            mediaInfo.mOrientation);
                } catch (Exception e) {
                    CameraLogger.e(TAG, "Exception occurs when getMicroThumbnail().", e);
                }
            }

            if (thumbnailBitmap != null) {
                thumbnail.completeLoading(thumbnailBitmap);
            } else {
                thumbnail.cancelLoading();
            }

            onLoaded(request.mIndex, thumbnail);
        }
    }

    /**
     * Reads the given row of the joined, date-ordered cursor while holding the cursor lock. It
     * returns null when there is no cursor, the index is out of range, the mime type is not
     * image/jpeg, video/mp4 or video/3gpp, or any read throws.
     */
    public ThumbnailCache.MediaInfo getThumbnailInfo(final int index) {
        synchronized (mMediaCursorAccessSection) {
            if (mMixCursor == null) {
                return null;
            }

            if (!mMixCursor.moveToPosition(index)) {
                return null;
            }

            try {
                final int id = mMixCursor.getInt(mColumnIndexId);
                final String mimeType = mMixCursor.getString(mColumnIndexMime);
                final String dataPath = mMixCursor.getString(mColumnIndexData);
                final String thumbMagic = mMixCursor.getString(mColumnIndexMiniThumbMagic);

                // Media type: 1 = photo, 2 = video.
                int type = 0;
                Uri uri = null;

                if (mimeType.equals("image/jpeg")) {
                    type = 1;
                    uri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id));

                } else if (mimeType.equals("video/mp4") || mimeType.equals("video/3gpp")) {
                    type = 2;
                    uri = Uri.withAppendedPath(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id));
                } else {
                    return null;
                }

                int orientation = 0;
                if (type == 1) {
                    orientation = mMixCursor.getInt(mColumnIndexOrientation);
                }

                boolean existThumbnail = false;
                // A thumbnail counts as present only when mini_thumb_magic parses to a nonzero
                // long. For example, "0", null or non-numeric text give false, while "42" gives
                // true.
                if (thumbMagic != null) {
                    try {
                        if (Long.parseLong(thumbMagic) != 0) {
                            existThumbnail = true;
                        }
                    } catch (Exception e) {
                        // Unparsable magic: treat as no thumbnail.
                    }
                }

                ThumbnailCache.MediaInfo mediaInfo = new ThumbnailCache.MediaInfo();
                mediaInfo.mId = id;
                mediaInfo.mOriginalUri = uri;
                mediaInfo.mOriginalPath = dataPath;
                mediaInfo.mType = type;
                mediaInfo.mOrientation = orientation;
                mediaInfo.mMimeType = mimeType;
                mediaInfo.mExistThumbnail = existThumbnail;

                return mediaInfo;

            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Runs a fresh one-row query by _id on the image or video table, chosen by type. It returns
     * true only for a nonzero parsed value. An unknown type, a null cursor, no row, a null value
     * or a parse failure all give false, and any cursor returned is closed in finally.
     */
    public boolean checkMiniThumbMagic(final int mediaId, final int type) {
        ImageManager imageMng = ((CameraActivity) mContext).getImageManager();
        Cursor cursor = null;
        Uri uri = null;

        final CrQueryParameter param = new CrQueryParameter();
        if (type == 1) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            param.projection = new String[] {"mini_thumb_magic"};
            param.where = String.format(Locale.US, "%s=%s",
                    "_id",
                    mediaId);
            param.offset = 0;
            param.limit = 1;

        } else if (type == 2) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            param.projection = new String[] {"mini_thumb_magic"};
            param.where = String.format(Locale.US, "%s=%s",
                    "_id",
                    mediaId);
            param.offset = 0;
            param.limit = 1;
        } else {
            return false;
        }

        cursor = imageMng.crQuery(uri, param);
        if (cursor == null) {
            return false;
        }

        try {
            if (cursor.moveToPosition(0)) {
                String thumbMagic = cursor.getString(0);
                if (thumbMagic == null) {
                    return false;
                }
                return (Long.parseLong(thumbMagic) != 0);
            }
        } catch (Exception e) {
            CameraLogger.e(TAG, "The specified calumn isn't found.");
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Get file path of specified media.
     *
     * @param mediaId ID of media
     * @param type Type of media
     * @return File path of specified media.
     */
    private String getMediaPath(final int mediaId, final int type) {
        // Returns null for a type other than 1 or 2, a null cursor, no matching row or a
        // RuntimeException; any cursor returned is closed in finally.
        ImageManager imageMng = ((CameraActivity) mContext).getImageManager();
        Cursor cursor = null;
        Uri uri = null;

        final CrQueryParameter param = new CrQueryParameter();
        if (type == 1) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            param.projection = new String[] {"_data"};
            param.where = String.format(Locale.US, "%s=%s",
                    "_id",
                    mediaId);
            param.offset = 0;
            param.limit = 1;

        } else if (type == 2) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            param.projection = new String[] {"_data"};
            param.where = String.format(Locale.US, "%s=%s",
                    "_id",
                    mediaId);
            param.offset = 0;
            param.limit = 1;
        } else {
            return null;
        }

        cursor = imageMng.crQuery(uri, param);
        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToPosition(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            CameraLogger.e(TAG, "The specified column isn't found.");
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * This class defines AsyncTask for reloading media cursor of thumbnail
     * data.
     */
    private class AsyncReloadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final Void... params) {
            // The cursor lock is held while both paged cursors open, so getThumbnailInfo and
            // getMediaCount wait until the join is ready.
            synchronized (mMediaCursorAccessSection) {
                mMixCursor = searchMedia();

                if (mMixCursor != null) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            mReloadTask = null;

            // On failure a retry is posted after 1000 ms, and it starts a new task only if the
            // state is still Waiting.
            if (result) {
                mState = State.Running;
                mListener.onResume(RecentShotLoader.this);
            } else {
                mMainHandler.retryReload();
            }
        }

        @Override
        protected void onCancelled() {
            // cancel(false) in cancelReload leads here instead of onPostExecute, so the state does
            // not become Running and the listener is not told.
            mReloadTask = null;
        }
    }

    /**
     * Both cursors sort newest first by datetaken, and the joiner is given their getOrder values.
     * If either cursor is not enabled, both are closed and null is returned, so the reload is
     * retried.
     */
    private RandomAccessCursorJoiner searchMedia() {
        // Get images.
        final OrderedPagingCursor photoCursor = new OrderedPagingCursor(
                mContext,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                mPhotoQueryParam,
                mPagingSize,
                mColumnIndexDateTaken,
                "PHOTO");

        // Get videos.
        final OrderedPagingCursor videoCursor = new OrderedPagingCursor(
                mContext,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                mVideoQueryParam,
                mPagingSize,
                mColumnIndexDateTaken,
                "VIDEO");

        final RandomAccessCursorJoiner joiner;
        if (!photoCursor.isEnable() || !videoCursor.isEnable()) {
            photoCursor.close();
            videoCursor.close();
            joiner = null;

        } else {
            // Get ordered cursor.
            joiner = new RandomAccessCursorJoiner(photoCursor, videoCursor);
        }
        return joiner;
    }

    @Override
    public int getMediaCount() {
        synchronized (mMediaCursorAccessSection) {
            // Returns 0 before the first successful reload and after pause().
            return mMixCursor == null ? 0 : mMixCursor.getCount();
        }
    }

    public void onLoaded(int index, ThumbnailCache.Thumbnail thumbnail) {
        mListener.onLoaded(this, index, thumbnail);
    }

    /**
     * Copies the index and thumbnail from a load request; requestDecoding later overwrites the
     * index with -1.
     */
    public static class ThumbnailDecodeRequest {
        public ThumbnailCache.Thumbnail mThumbnail;
        public int mIndex;

        /**
         * A constructor of ThumbnailDecodeRequest class.
         *
         * @see ThumbnailAdapter.ThumbnailLoadRequest
         */
        public ThumbnailDecodeRequest(
                final ThumbnailAdapter.ThumbnailLoadRequest loadRequest) {
            mIndex = loadRequest.mIndex;
            mThumbnail = loadRequest.mThumbnail;
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * loader, so reload tasks start on that thread.
     */
    private class MainHandler extends Handler {
        private static final int RELOAD_RETRY_INTERVAL = 1000;
        private static final int MSG_REQUEST_RELOAD = 1;

        public void requestReload() {
            // Waiting is set before posting, so handleMessage accepts this message.
            mState = State.Waiting;
            sendEmptyMessage(MSG_REQUEST_RELOAD);
        }

        public void retryReload() {
            sendEmptyMessageDelayed(
                    MSG_REQUEST_RELOAD,
                    RELOAD_RETRY_INTERVAL);
        }

        /**
         * cancel(false) lets a running doInBackground finish; onCancelled then clears mReloadTask
         * instead of onPostExecute.
         */
        public void cancelReload() {
            removeMessages(MSG_REQUEST_RELOAD);
            if (mReloadTask != null) {
                mReloadTask.cancel(false);
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_RELOAD:
                    // A message that arrives after pause() finds the state at Pause and is
                    // dropped.
                    if (isWaiting()) {
                        mReloadTask = new AsyncReloadTask();
                        mReloadTask.execute();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private static class OrderedPagingCursor extends PagingCursor implements
            RandomAccessCursorJoiner.OrderedCursor {

        private final int mOrderedColumnIndex;

        public OrderedPagingCursor(final Context context, final Uri uri,
                final CrQueryParameter param, final int pagingSize,
                final int orderedColumnIndex, final String debugMessage) {
            super(context, uri, param, pagingSize, debugMessage);
            mOrderedColumnIndex = orderedColumnIndex;
        }

        @Override
        public long getOrder() {
            // Returns the datetaken value of the current row, or -1 once the cursor is closed or
            // past its end, which is below any non-negative timestamp.
            return (isClosed() || isAfterLast()) ? -1 : getLong(mOrderedColumnIndex);
        }
    }
}
