/*
 * Loads thumbnail bitmaps for a photo stack from the MediaStore, backed by a cursor of camera-made
 * photos and videos, or 3D and multi-angle pictures, sorted newest first. reload() builds that
 * cursor on a background AsyncTask and moves the state from Pause to Waiting to Running, then
 * tells the listener via onResume. request() sends thumbnail batches to a single-thread load
 * executor, which reads row metadata through getThumbnailInfo and either decodes at once or
 * schedules a delayed decode on a second executor. Access to the shared cursor is serialized on
 * mMediaCS, and lock()/unlock() keep a counter that blocks new requests while it is above zero.
 */
package com.sonyericsson.android.camera.photostack;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MiniThumbFile;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.sonyericsson.android.camera.ExtendedActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.mediasaving.DcfPathBuilder;
import com.sonyericsson.android.camera.photostack.PhotoStack.ContentMode;
import com.sonyericsson.android.camera.photostack.PhotoStack.SecurityLevel;
import com.sonyericsson.android.camera.photostack.ThumbnailCache.MediaInfo;
import com.sonyericsson.android.camera.photostack.ThumbnailCache.Thumbnail;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.CrQueryParameter;
import com.sonyericsson.android.camera.util.RandomAccessCursorJoiner;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PhotoStackLoader {
    private static final String TAG = "PhotoStackLoader";

    /**
     * Delay in milliseconds before decoding an item whose stored thumbnail magic was zero or
     * missing at load time, giving the media provider time to produce it.
     */
    private static final long THUMBNAIL_DECODE_INTERVAL = 200L;
    /**
     * Column positions shared by the photo projection, the video projection (which stops before
     * orientation) and the local-cache MatrixCursor, so all three can be read by getThumbnailInfo.
     */
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_DATA = 1;
    private static final int COLUMN_INDEX_MIME = 2;
    private static final int COLUMN_INDEX_DATE_TAKEN = 3;
    private static final int COLUMN_INDEX_MINI_THUMB_MAGIC = 4;
    private static final int COLUMN_INDEX_ORIENTATION = 5;
    /**
     * Rows fetched per page by each OrderedPagingCursor.
     */
    private static final int PAZING_SIZE = 100;
    /**
     * Upper bound on mLocalCache; addLocalCache drops the oldest entry beyond this.
     */
    private static final int MAX_LOCAL_CACHE_NUM = 100;

    /**
     * Read by the load thread in loadThumbnails and set only for the span of cancel(), so a batch
     * already running can see that its executor is being torn down.
     */
    private volatile boolean mCanceled;
    /**
     * Pause is the only state from which reload() starts work; Waiting means a reload message is
     * pending; Running means the cursor was built and the listener resumed.
     */
    private enum State {
        Waiting, Running, Pause
    }

    public interface PhotoStackLoaderListener {
        public void onResume(PhotoStackLoader loader);

        public void onLoaded(PhotoStackLoader loader, int index, Thumbnail thumbnail);
    }

    public interface RequeryListener {
        public void onRequeryComplete();

        public void onCancel();
    }

    public static class ThumbnailLoadRequest {
        public Thumbnail mThumbnail;
        public int mIndex;

        public ThumbnailLoadRequest(int index, Thumbnail thumbnail) {
            mIndex = index;
            mThumbnail = thumbnail;
        }
    }

    /**
     * Copies index and thumbnail from a load request so the decode step can set its own index
     * without touching the caller's request.
     */
    public static class ThumbnailDecodeRequest {
        public Thumbnail mThumbnail;
        public int mIndex;

        public ThumbnailDecodeRequest(ThumbnailLoadRequest loadRequest) {
            mIndex = loadRequest.mIndex;
            mThumbnail = loadRequest.mThumbnail;
        }
    }

    private final int mThumbnailSize;
    private final int mRecentThumbnailCount;

    /**
     * Guards mLockCount.
     */
    private final Object mLockCountCS = new Object();
    /**
     * Guards mMedia, which the UI thread, the load executor and the AsyncTasks all read or
     * replace.
     */
    private final Object mMediaCS = new Object();
    private ExtendedActivity mExtendedActivity;
    private final PhotoStackLoaderListener mListener;
    private final MainHandler mMainHandler;
    private int mLockCount;
    private ScheduledExecutorService mDecodeExecutor;
    private ExecutorService mLoadExecutor;
    private State mState;
    private Cursor mMedia;
    /**
     * Set by the handler when a reload starts and cleared in onPostExecute or onCancelled, so
     * cancelReload can stop a reload in flight.
     */
    private AsyncReloadTask mReloadTask;
    private SecurityLevel mSecurityLevel;
    /**
     * Newest entry first; used as the media source instead of a MediaStore query when the security
     * level is NEWLY_ADDED_CONTENT_ONLY.
     */
    private LinkedList<MediaInfo> mLocalCache = new LinkedList<MediaInfo>();
    /**
     * Pending requery tasks in start order; a task removes itself when it completes.
     */
    private final LinkedList<AsyncRequeryTask> mRequeryTaskQueue = new LinkedList<AsyncRequeryTask>();
    private ContentMode mContentMode = ContentMode.PHOTO_VIDEO;
    private CrQueryParameter mPhotoQueryParam;
    private CrQueryParameter mVideoQueryParam;
    private CrQueryParameter mMpoQueryParam;

    public PhotoStackLoader(ExtendedActivity context, PhotoStackLoaderListener listener,
            SecurityLevel securityLevel, String destinationToSave) {
        mExtendedActivity = context;
        mListener = listener;
        mLockCount = 0;
        mCanceled = false;
        // Starts paused so the first reload() call is not ignored.
        mState = State.Pause;
        mLoadExecutor = Executors.newSingleThreadExecutor();
        mDecodeExecutor = Executors.newSingleThreadScheduledExecutor();
        mMainHandler = new MainHandler();

        mSecurityLevel = securityLevel;
        mThumbnailSize = mExtendedActivity.getResources().getDimensionPixelSize(
                R.dimen.photostack_thumbnail_image_size);
        mRecentThumbnailCount = mExtendedActivity.getResources()
                .getInteger(R.attr.photostack_thumbnail_num);
        // Query parameters depend on the storage root and on mContentMode, which starts as
        // PHOTO_VIDEO.
        setupQueryParam(destinationToSave);
    }

    /**
     * Whole batches are dropped, not queued, while locked. A RejectedExecutionException can occur
     * if cancel() shuts the executor down between the check and execute, and the batch is then
     * discarded.
     */
    public void request(List<ThumbnailLoadRequest> requests) {
        if (isLocked() || mLoadExecutor.isTerminated()) {
            return;
        }
        try {
            mLoadExecutor.execute(createLoadCommand(requests));
        } catch (RejectedExecutionException e) {
            // Ignore
        }
    }

    /**
     * shutdownNow interrupts the running batch and discards queued ones, and a fresh executor is
     * created so later request() calls still work. mCanceled is true only while the old executor
     * is being shut down.
     */
    public void cancel() {
        mCanceled = true;
        if (!mLoadExecutor.isShutdown()) {
            mLoadExecutor.shutdownNow();
            mLoadExecutor = Executors.newSingleThreadExecutor();
        }
        mCanceled = false;

        if (!mDecodeExecutor.isShutdown()) {
            mDecodeExecutor.shutdownNow();
            mDecodeExecutor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    /**
     * Only the first lock (count going from zero to one) cancels pending work; nested locks just
     * count. A negative count is reset to zero first.
     */
    public void lock() {
        synchronized (mLockCountCS) {
            if (mLockCount <= 0) {
                mLockCount = 0;
                cancel();
            }
            mLockCount++;
        }
    }

    /**
     * Returns true when this call released the last lock. Extra unlocks clamp the count at zero
     * instead of going negative.
     */
    public boolean unlock() {
        synchronized (mLockCountCS) {
            mLockCount--;
            if (mLockCount <= 0) {
                mLockCount = 0;
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean isLocked() {
        synchronized (mLockCountCS) {
            return mLockCount > 0;
        }
    }

    /**
     * Does nothing unless paused. With NEWLY_ADDED_CONTENT_ONLY the cursor is rebuilt
     * synchronously from mLocalCache and the state stays Pause. Otherwise the handler sets Waiting
     * and starts an AsyncReloadTask.
     */
    public void reload() {
        if (isPaused()) {
            switch (mSecurityLevel) {
                case NEWLY_ADDED_CONTENT_ONLY:
                    synchronized (mMediaCS) {
                        mMedia = searchFromLocalCache();
                    }
                    break;
                default:
                    mMainHandler.requestReload();
                    break;
            }
        }
    }

    /**
     * Setting Pause before cancelReload means a reload message already queued finds isWaiting()
     * false and does nothing. Closing the cursor makes getMediaCount return 0 until the next
     * successful reload.
     */
    public void pause() {
        mState = State.Pause;
        mMainHandler.cancelReload();
        cancel();
        synchronized (mMediaCS) {
            if (mMedia != null && !mMedia.isClosed()) {
                mMedia.close();
            }
            mMedia = null;
        }
    }

    /**
     * When the queue already holds mRecentThumbnailCount tasks, the oldest is cancelled without
     * interrupting it, and its listener receives onCancel. For example, with a count of 3 and
     * three pending tasks, a fourth call cancels the first.
     */
    public void requery(RequeryListener listener) {
        final AsyncRequeryTask task = new AsyncRequeryTask(listener);

        if (mRequeryTaskQueue.size() == mRecentThumbnailCount) {
            AsyncRequeryTask removeTask = mRequeryTaskQueue.removeFirst();
            removeTask.cancel(false);
        }
        mRequeryTaskQueue.add(task);
        task.execute();
    }

    /**
     * Cancels every pending requery and then releases one lock level, so callers pair it with an
     * earlier lock().
     */
    public void resetRequeryTask() {
        for (AsyncRequeryTask task : mRequeryTaskQueue) {
            task.cancel(false);
        }
        mRequeryTaskQueue.clear();
        unlock();
    }

    public int getMediaCount() {
        synchronized (mMediaCS) {
            return mMedia == null ? 0 : mMedia.getCount();
        }
    }

    /**
     * Returns null when there is no cursor, the index is out of range, the MIME type is not one of
     * the four handled, or reading the row throws. Type 1 is a JPEG image, 2 is an MP4 or 3GPP
     * video, and 3 is an MPO picture, and the original URI is built under the matching content
     * URI.
     */
    public MediaInfo getThumbnailInfo(int index) {
        synchronized (mMediaCS) {
            if (mMedia == null) {
                return null;
            }
            if (!mMedia.moveToPosition(index)) {
                return null;
            }

            int type;
            MediaInfo info = null;
            try {
                int id = mMedia.getInt(COLUMN_INDEX_ID);
                String mime = mMedia.getString(COLUMN_INDEX_MIME);
                String data = mMedia.getString(COLUMN_INDEX_DATA);
                String miniThumbMagic = mMedia.getString(COLUMN_INDEX_MINI_THUMB_MAGIC);
                Uri uriOriginal;
                if (mime.equals("image/jpeg")) {
                    uriOriginal = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id));
                    type = 1;
                } else if (mime.equals("video/mp4")) {
                    uriOriginal = Uri.withAppendedPath(Video.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id));
                    type = 2;
                } else if (mime.equals("video/3gpp")) {
                    uriOriginal = Uri.withAppendedPath(Video.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id));
                    type = 2;
                } else if (mime.equals("image/mpo")) {
                    uriOriginal = Uri.withAppendedPath(QueryParameterAdapter.MPO_3DPICTURES_CONTENT_URI,
                            String.valueOf(id));
                    type = 3;
                } else {
                    return null;
                }

                // Orientation is read only for type 1; the video projection has no orientation
                // column.
                int orientDeg = 0;
                if (type == 1) {
                    orientDeg = mMedia.getInt(COLUMN_INDEX_ORIENTATION);
                }

                // A magic value of "12345" marks the thumbnail as present, while "0", null or text
                // that is not a number all leave it absent, which sends the item down the
                // delayed-decode path.
                boolean existThumbnail = false;
                if (miniThumbMagic != null) {
                    try {
                        existThumbnail = Long.parseLong(miniThumbMagic) != 0;
                    } catch (Exception e) {
                        // Unparsable magic value: treat as no thumbnail.
                    }
                }

                info = new MediaInfo();
                info.mId = id;
                info.mOriginalUri = uriOriginal;
                info.mOriginalPath = data;
                info.mType = type;
                info.mOrientation = orientDeg;
                info.mMimeType = mime;
                info.mExistThumbnail = existThumbnail;
            } catch (Exception e) {
                // Broken row: no info.
            }
            return info;
        }
    }

    /**
     * Called from the worker threads, so the listener receives onLoaded off the UI thread.
     */
    public void onLoaded(int index, Thumbnail thumbnail) {
        mListener.onLoaded(this, index, thumbnail);
    }

    private boolean isWaiting() {
        synchronized (mState) {
            return mState == State.Waiting;
        }
    }

    private boolean isPaused() {
        synchronized (mState) {
            return mState == State.Pause;
        }
    }

    /**
     * Every scheduled decode reports index -1 to the listener, since the index is overwritten here
     * before scheduling. Rejection after shutdown drops the decode silently.
     */
    private void requestDecoding(final ThumbnailDecodeRequest request,
            long delay) {
        request.mIndex = -1;
        try {
            mDecodeExecutor.schedule(createDecodeCommand(request), delay, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // Ignore.
        }
    }

    /**
     * Rebuilds all three query parameter sets. In SQL LIKE each underscore matches exactly one
     * character and % matches any run. The photo filter matches a file name made of the given
     * prefix, four more characters and ".jpg", in a folder under the storage root's DCIM
     * directory. Both photos and videos sort by date taken, newest first.
     */
    void setupQueryParam(String storage) {
        mPhotoQueryParam = new CrQueryParameter();
        mPhotoQueryParam.projection = new String[] {
            "_id",
            "_data",
            "mime_type",
            "datetaken",
            "mini_thumb_magic",
            "orientation"
        };
        mPhotoQueryParam.sortOrder = String.format(Locale.US, "%s DESC", Images.Media.DATE_TAKEN);
        mPhotoQueryParam.where = String.format(Locale.US, "%s like '%s/DCIM/___%s/%s____%s'",
                Images.Media.DATA, storage, "ANDRO", "DSC_", ".jpg");

        mVideoQueryParam = new CrQueryParameter();
        mVideoQueryParam.projection = new String[] {
            "_id",
            "_data",
            "mime_type",
            "datetaken",
            "mini_thumb_magic"
        };
        mVideoQueryParam.sortOrder = String.format(Locale.US, "%s DESC", Images.ImageColumns.DATE_TAKEN);
        // The doubled %% becomes a literal % in the output, so any ending is accepted after the
        // MOV_ prefix and four further characters.
        mVideoQueryParam.where = String.format(Locale.US, "%s like '%s/DCIM/___%s/%s____%%'",
                Images.Media.DATA, storage, "ANDRO", "MOV_");

        mMpoQueryParam = new CrQueryParameter();
        mMpoQueryParam.projection = new String[] {
            "",
            "",
            "",
            "",
            "",
            ""
        };
        mMpoQueryParam.sortOrder = String.format(Locale.US, "%s DESC", Images.ImageColumns.DATE_TAKEN);
        // The MPO filter is set only for MULTI_ANGLE and PANORAMA_3D; in any other mode it is left
        // unset.
        if (ContentMode.MULTI_ANGLE.equals(mContentMode)) {
            mMpoQueryParam.where = String.format(Locale.US, "%s='%s'",
                    "", "MA");
        } else if (ContentMode.PANORAMA_3D.equals(mContentMode)) {
            mMpoQueryParam.where = String.format(Locale.US, "%s='%s'",
                    "", "3D");
        }
    }

    private Runnable createLoadCommand(final List<ThumbnailLoadRequest> requests) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                loadThumbnails(requests);
            }
        };
        return command;
    }

    /**
     * The mini-thumbnail file is reset after each decode.
     */
    private Runnable createDecodeCommand(final ThumbnailDecodeRequest request) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                decodeThumbnail(request);
                MiniThumbFile.reset();
            }
        };
        return command;
    }

    /**
     * A thumbnail that is no longer loading is skipped. An item whose media info was already
     * filled (mId >= 0) skips the cursor lookup. A missing row cancels loading. Items whose
     * thumbnail exists are decoded inline on the load thread, and the rest go to the decode
     * executor after THUMBNAIL_DECODE_INTERVAL.
     */
    private void loadThumbnails(List<ThumbnailLoadRequest> requests) {
        for (ThumbnailLoadRequest request : requests) {
            int index = request.mIndex;
            Thumbnail requestThumbnail = request.mThumbnail;
            MediaInfo loadedInfo = requestThumbnail.getMediaInfo();
            boolean infoIsLoaded = loadedInfo.mId >= 0;
            if (requestThumbnail.isLoading()) {
                // During cancel() a thumbnail with known info is still handed to the decode
                // executor, but no new cursor lookups are made.
                if (mCanceled) {
                    if (infoIsLoaded) {
                        requestDecoding(new ThumbnailDecodeRequest(request), 0);
                    }
                    continue;
                }
                if (!infoIsLoaded) {
                    MediaInfo info = getThumbnailInfo(index);
                    if (info == null) {
                        requestThumbnail.cancelLoading();
                        continue;
                    }
                    requestThumbnail.setMediaInfo(info);
                }
                if (requestThumbnail.getMediaInfo().mExistThumbnail) {
                    decodeThumbnail(new ThumbnailDecodeRequest(request));
                } else {
                    requestDecoding(new ThumbnailDecodeRequest(request), THUMBNAIL_DECODE_INTERVAL);
                }
            }
        }
        MiniThumbFile.reset();
    }

    /**
     * Does nothing once the thumbnail has stopped loading, which keeps a thumbnail from being
     * completed twice when it is reached from both executors.
     */
    private void decodeThumbnail(ThumbnailDecodeRequest request) {
        ContentResolver cr = mExtendedActivity.getContentResolver();
        Thumbnail thumbnail = request.mThumbnail;
        if (thumbnail.isLoading()) {
            Bitmap thumbBitmap = null;
            // Locking on the loader serializes the inline decodes on the load thread with the
            // scheduled decodes on the decode thread, because both may update the same MediaInfo.
            synchronized (this) {
                MediaInfo info = thumbnail.getMediaInfo();
                if (!info.mExistThumbnail) {
                    // The magic is queried again because the provider may have made the thumbnail
                    // since the row was read. If it is still missing, a thumbnail is built from
                    // the original file, and the path is fetched first when the cached info lacks
                    // one.
                    if (!checkMiniThumbMagic(info.mId, info.mType)) {
                        if (info.mOriginalPath == null) {
                            info.mOriginalPath = getMediaPath(info.mId, info.mType);
                        }
                        thumbBitmap = ThumbnailFactory.createMicroThumbnail(info);
                    } else {
                        info.mExistThumbnail = true;
                        thumbnail.setMediaInfo(info);
                    }
                }
                if (info.mExistThumbnail) {
                    try {
                        thumbBitmap = ThumbnailFactory.getMicroThumbnail(
                                cr, info.mType, info.mId,
                                info.mWidth, info.mHeight, info.mOrientation);
                        //If photo is a non square,it will decode and optimize the bitmap.
                        if ( thumbBitmap!=null && thumbBitmap.getWidth() != thumbBitmap.getHeight()) {
                            thumbBitmap = createOptmizedBmp(thumbBitmap, mThumbnailSize, mThumbnailSize);
                        }
                    } catch (Exception ex) {
                        CameraLogger.e(TAG, "Exception occurs when getMicroThumbnail().", ex);
                    }
                }
            }
            // When decoding fails, the thumbnail completes with the corrupted-file icon. It is
            // cancelled only if that resource also fails to decode.
            if (thumbBitmap == null) {
                thumbBitmap = BitmapFactory.decodeResource(
                        mExtendedActivity.getResources(),
                        R.drawable.cam_photo_stack_file_corrupted_icn);
            }
            if (thumbBitmap != null) {
                thumbnail.completeLoading(thumbBitmap);
            } else {
                thumbnail.cancelLoading();
            }
            onLoaded(request.mIndex, thumbnail);
        }
    }

    /**
     * Returns true only when a fresh single-row query finds a non-zero magic value. MPO items
     * (type 3), a null cursor, an empty result, a null value or a parse error all return false,
     * and the cursor is always closed.
     */
    private boolean checkMiniThumbMagic(int id, int type) {
        Uri uri;
        CrQueryParameter param = new CrQueryParameter();
        if (type == 1) {
            uri = Images.Media.EXTERNAL_CONTENT_URI;
            param.projection = new String[] {
                Images.Media.MINI_THUMB_MAGIC
            };
            param.where = String.format(Locale.US, "%s=%s", Images.Media._ID, id);
            param.offset = 0;
            param.limit = 1;
        } else if (type == 2) {
            uri = Video.Media.EXTERNAL_CONTENT_URI;
            param.projection = new String[] {
                Video.Media.MINI_THUMB_MAGIC
            };
            param.where = String.format(Locale.US, "%s=%s", Video.Media._ID, id);
            param.offset = 0;
            param.limit = 1;
        } else {
            return false;
        }

        Cursor cursor = PhotoStackQueryHelper.crQuery(mExtendedActivity.getContentResolver(), uri, param);
        if (cursor != null) {
            try {
                if (cursor.moveToPosition(0)) {
                    String miniThumbMagic = cursor.getString(0);
                    if (miniThumbMagic != null) {
                        return !(Long.parseLong(miniThumbMagic) == 0);
                    }
                }
            } catch (Exception e) {
                CameraLogger.e(TAG, "The specified calumn isn't found.");
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Looks up the file path for one image or video id. It returns null for other types, when no
     * row matches, or when reading the column fails.
     */
    private String getMediaPath(int id, int type) {
        Uri uri;
        CrQueryParameter param = new CrQueryParameter();
        if (type == 1) {
            uri = Images.Media.EXTERNAL_CONTENT_URI;
            param.projection = new String[] {
                Images.Media.DATA
            };
            param.where = String.format(Locale.US, "%s=%s", Images.Media._ID, id);
            param.offset = 0;
            param.limit = 1;
        } else if (type == 2) {
            uri = Video.Media.EXTERNAL_CONTENT_URI;
            param.projection = new String[] {
                Video.Media.DATA
            };
            param.where = String.format(Locale.US, "%s=%s", Video.Media._ID, id);
            param.offset = 0;
            param.limit = 1;
        } else {
            return null;
        }

        Cursor cursor = PhotoStackQueryHelper.crQuery(mExtendedActivity.getContentResolver(), uri, param);
        if (cursor != null) {
            try {
                if (cursor.moveToPosition(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                CameraLogger.e(TAG, "The specified column isn't found.");
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * In PHOTO_VIDEO mode, a photo cursor and a video cursor are merged by date taken into one
     * cursor. If either one cannot be enabled, both are closed and null is returned, so the reload
     * task retries later.
     */
    private Cursor searchMedia() {
        Cursor result = null;

        switch (mContentMode) {
        case PHOTO_VIDEO: {
            OrderedPagingCursor photoCursor = new OrderedPagingCursor(mExtendedActivity,
                    Images.Media.EXTERNAL_CONTENT_URI, mPhotoQueryParam, PAZING_SIZE,
                    COLUMN_INDEX_DATE_TAKEN, "PHOTO");
            OrderedPagingCursor videoCursor = new OrderedPagingCursor(mExtendedActivity,
                    Video.Media.EXTERNAL_CONTENT_URI, mVideoQueryParam, PAZING_SIZE,
                    COLUMN_INDEX_DATE_TAKEN, "VIDEO");
            if (photoCursor.isEnable() && videoCursor.isEnable()) {
                result = new RandomAccessCursorJoiner(photoCursor, videoCursor);
            } else {
                photoCursor.close();
                videoCursor.close();
            }
            break;
        }
        case MULTI_ANGLE:
        case PANORAMA_3D: {
            OrderedPagingCursor mpoCursor = new OrderedPagingCursor(mExtendedActivity,
                    QueryParameterAdapter.MPO_3DPICTURES_CONTENT_URI, mMpoQueryParam, PAZING_SIZE,
                    COLUMN_INDEX_DATE_TAKEN, "MPO");
            if (mpoCursor.isEnable()) {
                result = mpoCursor;
            } else {
                mpoCursor.close();
            }
            break;
        }
        default:
            break;
        }
        return result;
    }

    /**
     * The date-taken column holds the media id, so cached entries have no real capture time. The
     * null magic makes getThumbnailInfo mark every cached item as having no thumbnail.
     */
    private Cursor searchFromLocalCache() {
        MatrixCursor cursor = new MatrixCursor(new String[] {
            "_id",
            "_data",
            "mime_type",
            "datetaken",
            "mini_thumb_magic",
            "orientation"
        });
        for (MediaInfo info : mLocalCache) {
            cursor.addRow(new Object[] {
                    info.mId, info.mOriginalPath, info.mMimeType, info.mId, null, null
            });
        }
        return cursor;
    }

    /**
     * Exposes the date-taken value as the sort key that RandomAccessCursorJoiner uses to pick the
     * next row from its two inputs.
     */
    private static class OrderedPagingCursor extends PagingCursor implements RandomAccessCursorJoiner.OrderedCursor {

        private final int mOrderedColumnIndex;

        public OrderedPagingCursor(ExtendedActivity extendedActivity,
                Uri uri, CrQueryParameter param, int pageSize, int orderedColumnIndex,
                String tag) {
            super(extendedActivity, uri, param, pageSize, tag);
            mOrderedColumnIndex = orderedColumnIndex;
        }

        @Override
        public long getOrder() {
            // -1 marks an exhausted or closed cursor so the joiner stops drawing from it.
            return isClosed() || isAfterLast() ? -1
                    : getLong(mOrderedColumnIndex);
        }
    }

    private class AsyncReloadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The cursor is replaced while holding mMediaCS, so readers never see a half-built
            // one. The previous cursor is not closed here; pause() closes the current one.
            synchronized (mMediaCS) {
                mMedia = searchMedia();
                return mMedia != null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mReloadTask = null;
            // A failed search leaves the state as Waiting and schedules another attempt in one
            // second, which repeats until a cursor is built or pause() changes the state.
            if (result) {
                mState = State.Running;
                mListener.onResume(PhotoStackLoader.this);
            } else {
                mMainHandler.retryReload();
            }
        }

        @Override
        protected void onCancelled() {
            mReloadTask = null;
        }
        
    }

    private class AsyncRequeryTask extends AsyncTask<Void, Void, Void> {

        private final RequeryListener mListener;

        public AsyncRequeryTask(RequeryListener listener) {
            if (listener == null) {
                throw new IllegalArgumentException("listener can not be null.");
            }
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs the requery while holding mMediaCS, so it cannot overlap getThumbnailInfo or a
            // reload that replaces the cursor.
            synchronized (mMediaCS) {
                if (mMedia != null) {
                    mMedia.requery();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            mListener.onRequeryComplete();
            mRequeryTaskQueue.remove(this);
        }

        @Override
        protected void onCancelled() {
            mListener.onCancel();
        }
        
    }

    /**
     * Created in the constructor, so it uses the looper of the constructing thread. A single
     * message code drives both first reloads and retries.
     */
    private class MainHandler extends Handler {
        private static final int MSG_REQUEST_RELOAD = 1;

        private static final int RELOAD_RETRY_INTERVAL = 1_000;

        public void requestReload() {
            mState = State.Waiting;
            sendEmptyMessage(MSG_REQUEST_RELOAD);
        }

        public void retryReload() {
            sendEmptyMessageDelayed(MSG_REQUEST_RELOAD, RELOAD_RETRY_INTERVAL);
        }

        public void cancelReload() {
            removeMessages(MSG_REQUEST_RELOAD);
            if (mReloadTask != null) {
                mReloadTask.cancel(false);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_RELOAD:
                    // Messages that arrive after pause() or after a successful reload are ignored,
                    // because the state is then no longer Waiting.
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

    /**
     * Newest first. For example, adding a 101st entry drops the oldest one so the size stays at
     * 100.
     */
    public void addLocalCache(MediaInfo info) {
        mLocalCache.addFirst(info);
        if (mLocalCache.size() > MAX_LOCAL_CACHE_NUM) {
            mLocalCache.removeLast();
        }
    }

    /**
     * Matches on mId and removes only the first match. An info with no matching entry leaves the
     * cache unchanged.
     */
    public void removeLocalCache(MediaInfo info) {
        for (int i=0;i<mLocalCache.size();i++) {
            MediaInfo cacheInfo = mLocalCache.get(i);
            if (cacheInfo.mId == info.mId) {
                mLocalCache.remove(i);
                break;
            }
        }
    }

    /**
     * Takes effect on the next reload() call; the current cursor is left as it is.
     */
    public void updateSecurityLevel(SecurityLevel securityLevel) {
        mSecurityLevel = securityLevel;
    }

    public void clearLocalCache() {
        if (mLocalCache != null) {
            mLocalCache.clear();
        }
    }

    /**
     * Throws IllegalThreadStateException when called off the activity's main thread, and does
     * nothing if there is no activity.
     */
    private void validateUiThread() {
        if (mExtendedActivity != null) {
            long mainThreadId = mExtendedActivity.getMainLooper().getThread().getId();
            long currThreadId = Thread.currentThread().getId();
            if (mainThreadId != currThreadId) {
                throw new IllegalThreadStateException("This method should be call in UI thread.");
            }
        }
    }

    /**
     * The storage root is read again because setupQueryParam needs it to rebuild the filters for
     * the new mode.
     */
    void setContentMode(ContentMode contentMode) {
        mContentMode = contentMode;
        setupQueryParam(DcfPathBuilder.getInstance().getDestinationToSave());
    }

    /**
     * Crops the centered square along the shorter side, then scales it to the target size. For
     * example, a 400x300 source gives x = (400 - 300) / 2 = 50, so a 300x300 square taken from
     * (50, 0) is scaled to the target. A null source returns null.
     */
    public static Bitmap createOptmizedBmp(Bitmap src, int targetWidth, int targetHeight) {
        Bitmap dst = null;
        if (src != null) {
            Bitmap cropBitmap = null;
            if ( src.getHeight()  < src.getWidth()) {
                 int x = (src.getWidth() - src.getHeight())/2;
                 int y = 0;
                 cropBitmap = Bitmap.createBitmap(src, x, y, src.getHeight(), src.getHeight());
            } else {
                 int x = 0;
                 int y = (src.getHeight() - src.getWidth())/2;
                 cropBitmap = Bitmap.createBitmap(src, x, y, src.getWidth(), src.getWidth());
            }

            dst = Bitmap.createScaledBitmap(cropBitmap, targetWidth, targetHeight,
                    false);
        }
        return dst;
    }
}
