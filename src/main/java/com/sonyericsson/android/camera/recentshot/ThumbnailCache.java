package com.sonyericsson.android.camera.recentshot;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sonyericsson.android.camera.util.IncrementalId;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of Thumbnail.
 */
public class ThumbnailCache {
    private static final String TAG = ThumbnailCache.class.getSimpleName();

    /**
     * Sentinel compared by identity in reserve, so "nothing new to load" must be returned as this
     * exact object, never as an equal copy.
     */
    public final ThumbnailIndexBounds THUMBNAILINDEXBOUNDS_EMPTY = new ThumbnailIndexBounds(0, 0);
    /**
     * Instance field rather than static because ListIndexBounds is an inner class and needs an
     * enclosing cache.
     */
    public final ListIndexBounds LISTINDEXBOUNDS_EMPTY = new ListIndexBounds(0, 0);

    private final ThumbnailIndexBounds mBounds;
    /**
     * After every reserve this holds exactly mBounds.mCount entries; entry i stands for thumbnail
     * index mBounds.mHead + i.
     */
    private final ArrayList<Thumbnail> mThumbnails;
    private final IncrementalId mReqIdGenerator;
    private final String mLabel;

    /**
     * Info of media.
     */
    public static class MediaInfo {
        public int mId;
        public int mType;
        public Uri mOriginalUri;
        public String mOriginalPath;
        public int mOrientation;
        public int mWidth;
        public int mHeight;
        public String mMimeType;
        public boolean mExistThumbnail;

        /**
         * Shallow copy: the Uri and strings are shared, while the primitive fields are detached
         * from later changes to the source.
         */
        public MediaInfo getSnapShot() {
            MediaInfo dest =  new MediaInfo();
            dest.mId = mId;
            dest.mType = mType;
            dest.mOriginalUri = mOriginalUri;
            dest.mOriginalPath = mOriginalPath;
            dest.mOrientation = mOrientation;
            dest.mWidth = mWidth;
            dest.mHeight = mHeight;
            dest.mMimeType = (mMimeType != null ? mMimeType.toString() : null);
            dest.mExistThumbnail = mExistThumbnail;
            return dest;
        }
    }

    /**
     * State of storing.
     */
    public enum StoringState {
        Doing,
        Done,
        Idle
    }

    /**
     * Thumbnail Item.
     */
    public static class Thumbnail {

        private MediaInfo mInfo;
        private Bitmap mImage;
        private final int mRequestID;
        private boolean mIsLoading;
        private StoringState mStoringState;
        private boolean mAlive;

        /**
         * @param reqId Request id of thumbnail.
         */
        public Thumbnail(int reqId) {
            // An id of -1 marks a thumbnail with no media assigned yet.
            setMediaInfo(new MediaInfo());
            mInfo.mId = -1;
            mInfo.mType = 1;
            mInfo.mOriginalUri = null;
            mInfo.mOriginalPath = null;
            mInfo.mOrientation = 0;
            mInfo.mWidth = 0;
            mInfo.mHeight = 0;
            mInfo.mExistThumbnail = false;
            mRequestID = reqId;
            setImage(null);
            mIsLoading = false;
            mStoringState = StoringState.Idle;
            mAlive = true;
        }

        /**
         * Copy from self to dest.
         *
         * @param dest Destination.
         * @return True if copied. False if can't.
         */
        public synchronized boolean copy(Thumbnail dest) {
            // The source snapshot is taken under this lock alone, and the dest lock is then held
            // for both the check and the write. Copying happens only when the source has a live
            // bitmap and dest is not loading. Dest gets its own immutable RGB_565 copy, so
            // recycling either bitmap leaves the other intact.
            MediaInfo myInfo = this.mInfo.getSnapShot();
            synchronized (dest) {
                if (this.mImage != null
                        && !this.mImage.isRecycled()
                        && dest.isLoading() == false) {
                    // Dest owns its old bitmap, so that bitmap is recycled before being replaced.
                    if (dest.mImage != null && !dest.mImage.isRecycled()) {
                        dest.mImage.recycle();
                    }
                    dest.mInfo = myInfo;
                    dest.mImage = this.mImage.copy(Bitmap.Config.RGB_565, false);
                    dest.mIsLoading = false;
                    this.mStoringState = StoringState.Idle;
                    return true;
                }
                return false;
            }
        }

        /**
         * Get request id of thumbnail.
         *
         * @return Request id of thumbnail.
         */
        public int getRequestID() {
            return mRequestID;
        }

        /**
         * Get info of media.
         *
         * @return Info of media.
         */
        public synchronized MediaInfo getMediaInfo() {
            return mInfo.getSnapShot();
        }

        /**
         * Set info of media.
         *
         * @param info Info of media.
         */
        public synchronized void setMediaInfo(MediaInfo info) {
            mInfo = info;
        }

        /**
         * Get image of thumbnail
         *
         * @return Image of thumbnail. It is not a clone, so careful dealing with it.
         */
        public synchronized Bitmap getImage() {
            return mImage;
        }

        /**
         * Set image of thumbnail.
         *
         * @param image Image of thumbnail.
         */
        private synchronized void setImage(Bitmap image) {
            mImage = image;
        }

        /**
         * Check if the thumbnail is loading.
         *
         * @return True if the thumbnail is loading. false otherwise.
         */
        public synchronized boolean isLoading() {
            return mIsLoading;
        }

        /**
         * Get state of storing.
         *
         * @return State of storing.
         */
        public synchronized StoringState getStoringState() {
            return mStoringState;
        }

        /**
         * Check if the thumbnail is alive.
         *
         * @return True if the thumbnail is alive. false if the thumbnail is dead and image is recycled.
         */
        public synchronized boolean isAlive() {
            return mAlive;
        }

        /**
         * Mark the thumbnail is loading.
         *
         * @return True if the thumbnail isn't loading before.
         */
        public synchronized boolean startLoading() {
            // Test-and-set under the lock, so only one caller can claim the load.
            if (mIsLoading) {
                return false;
            }
            mIsLoading = true;
            return true;
        }

        /**
         * Mark the thumbnail is loaded.
         *
         * @param image If this thumbnail is alive, loaded image will be set.
         * @return If this thumbnail is alive, ture. false otherwise.
         */
        public synchronized boolean completeLoading(Bitmap image) {
            // The old bitmap is recycled even when the thumbnail is dead. When dead, the given
            // image is not stored and mIsLoading is left unchanged, so the image stays with the
            // caller.
            if (mImage != null && !mImage.isRecycled()) {
                mImage.recycle();
            }
            if (mAlive) {
                mIsLoading = false;
                setImage(image);
                return true;
            }
            return false;
        }

        /**
         * Marks the thumbnail not loading.
         */
        public synchronized void cancelLoading() {
            mIsLoading = false;
        }

        /**
         * Mark the thumbnail is writing.
         */
        public synchronized void startStoring() {
            mStoringState = StoringState.Doing;
        }

        /**
         * Mark the thumbnail is wrote.
         */
        public synchronized void completeStoring() {
            mStoringState = StoringState.Done;
        }

        /**
         * Mark the thumbnail is not wrote.
         */
        public synchronized void startStoringAnimation() {
            mStoringState = StoringState.Idle;
        }

        /**
         * Mark the thumbnail is dead and recycles image.
         */
        public synchronized void destroy() {
            // Nothing sets mAlive back to true, so after this completeLoading refuses every image.
            mAlive = false;
            if (mImage != null) {
                mImage.recycle();
                mImage = null;
            }
        }
    }

    /**
     * Range of indexes.
     */
    private static class Bounds {
        /**
         * Half-open range [mHead, mHead + mCount); with a count of 0 it contains no index.
         */
        protected int mHead;
        protected int mCount;

        /**
         * @param headIndex  index thumbnail or listshot.
         * @param count Size of its.
         */
        public Bounds(int headIndex, int count) {
            mHead = headIndex;
            mCount = count;
        }

        /**
         * Returns weather the index is inner this range.
         *
         * @param index index of thumbnail or listshot.
         * @return true if in the range. false otherwise.
         */
        public boolean inner(int index) {
            return index >= mHead && index < mHead + mCount;
        }

        /**
         * Returns weather the index is lower than this first number.
         *
         * @param index index of thumbnail or listshot.
         * @return true if index is lower than this first number. false otherwise.
         */
        public boolean lower(int index) {
            return index < mHead;
        }
    }

    /**
     * Bounds of thumbnail index.
     */
    public static class ThumbnailIndexBounds extends Bounds {

        /**
         * @param headIndex  first thumbnail index.
         * @param count Size of thumbnail.
         */
        public ThumbnailIndexBounds(int headIndex, int count) {
            super(headIndex, count);
        }
    }

    /**
     * Bounds of listshot index.
     */
    private class ListIndexBounds extends Bounds {
        /**
         * @param headIndex first index of its list.
         * @param count Size of inner list.
         */
        public ListIndexBounds(int headIndex, int count) {
            super(headIndex, count);
        }

        /**
         * @return ThumbnailIndexBounds.
         */
        public ThumbnailIndexBounds toThumbnailIndexBounds() {
            // Adds the list-relative head to the cache head. For example, list bounds (3, 2) with
            // a cache head of 12 give thumbnail bounds (15, 2). reserve calls this after updating
            // mBounds, so the new head is used.
            return new ThumbnailIndexBounds(mBounds.mHead + mHead, mCount);
        }
    }

    /**
     * @param label tag of this cache.
     * @param reqIdGenerator generator of thumbnail request id.
     */
    public ThumbnailCache(String label, IncrementalId reqIdGenerator) {
        mLabel = label;
        mBounds = new ThumbnailIndexBounds(0, 0);
        mThumbnails = new ArrayList<Thumbnail>();
        mReqIdGenerator = reqIdGenerator;
    }

    /**
     * @return Head of reserved range.
     */
    public int getReservedIndex() {
        return mBounds.mHead;
    }

    /**
     * @return Size of reserved range.
     */
    public int getReservedCount() {
        return mBounds.mCount;
    }

    /**
     * Reset.
     */
    public void reset() {
        reserve(0, 0);
    }

    /**
     * @param thumbnailIndex Head of reserved range.
     * @param count Size of reserved range.
     * @return If already reserved, empty. otherwise the updated range.
     */
    public ThumbnailIndexBounds reserve(int thumbnailIndex, int count) {
        // The returned bounds cover only thumbnails created by this call, which still need
        // loading. Shrinking keeps the existing ones and returns empty.
        ThumbnailIndexBounds updateBounds = THUMBNAILINDEXBOUNDS_EMPTY;

        if (mBounds.mHead == thumbnailIndex && mBounds.mCount == count) {
            return THUMBNAILINDEXBOUNDS_EMPTY;
        }
        ThumbnailIndexBounds newRange = new ThumbnailIndexBounds(thumbnailIndex, count);
        int newHead = newRange.mHead;
        int newTail = newHead + newRange.mCount;
        int newCount = newRange.mCount;
        int currentHead = mBounds.mHead;
        int currentTail = currentHead + mBounds.mCount;
        int currentCount = mBounds.mCount;

        ListIndexBounds listShotUpdateBounds = LISTINDEXBOUNDS_EMPTY;
        // A change of count that keeps one end fixed reuses the overlap; any other change of count
        // destroys every cached thumbnail and rebuilds the list.
        if (newCount > currentCount) {
            if (newHead == currentHead) {
                listShotUpdateBounds = expandListRight(newCount - currentCount);
            } else if (newTail == currentTail) {
                listShotUpdateBounds = expandListLeft(newCount - currentCount);
            } else {
                listShotUpdateBounds = resetCache(newCount);
            }
        } else if (newCount < currentCount) {
            if (newHead == currentHead) {
                concatListRight(currentCount - newCount);
            } else if (newTail == currentTail) {
                concatListLeft(currentCount - newCount);
            } else {
                listShotUpdateBounds = resetCache(newCount);
            }
        } else {
            // Same count, shifted window: thumbnails still in range are kept, and only the
            // uncovered end is created. For example, moving from head 10, count 5 to head 12
            // removes list entries 0-1, appends two at list 3-4, and returns thumbnails 15-16.
            if (newRange.mHead > mBounds.mHead) {
                listShotUpdateBounds = removeCache(0, newRange.mHead - mBounds.mHead);
            } else if (newRange.mHead < mBounds.mHead) {
                listShotUpdateBounds = insertCache(0, mBounds.mHead - newRange.mHead);
            }
        }
        // Updated only after the list work, because removeCache and insertCache read the old
        // mCount and toThumbnailIndexBounds below must see the new head.
        mBounds.mHead = newRange.mHead;
        mBounds.mCount = newRange.mCount;

        if (listShotUpdateBounds != LISTINDEXBOUNDS_EMPTY) {
            updateBounds = listShotUpdateBounds.toThumbnailIndexBounds();
        }
        return updateBounds;
    }

    /**
     * Shift one.
     */
    public void shift() {
        // The list is untouched, so every cached thumbnail now stands for the index one higher.
        mBounds.mHead = mBounds.mHead + 1;
    }

    /**
     * @param thumbnailIndex index of thumbnail to delete.
     * @return removed index bounds.
     */
    public ThumbnailIndexBounds deleteAt(int thumbnailIndex) {
        ThumbnailIndexBounds updateBounds = THUMBNAILINDEXBOUNDS_EMPTY;
        // A deletion before the range moves every cached index one down. Inside the range, the
        // thumbnail is dropped and a fresh one is appended at the tail, and its bounds are
        // returned. A deletion after the range changes nothing.
        if (mBounds.lower(thumbnailIndex)) {
            mBounds.mHead = mBounds.mHead - 1;
        } else if (mBounds.inner(thumbnailIndex)) {
            ListIndexBounds bounds = removeCache(thumbnailIndex - mBounds.mHead, 1);
            updateBounds = bounds.toThumbnailIndexBounds();
        }
        return updateBounds;
    }

    /**
     * @param thumbnailIndex index of thumbnail to get.
     * @return thumbnail at the index if in the reserved range. null otherwise.
     */
    public Thumbnail getAt(int thumbnailIndex) {
        // Indexes outside the reserved range give null rather than an exception.
        if (mBounds.inner(thumbnailIndex)) {
            return mThumbnails.get(thumbnailIndex - mBounds.mHead);
        }

        return null;
    }

    /**
     * @param count count to expand.
     * @return expanded index bounds.
     */
    private ListIndexBounds expandListRight(int count) {
        int cashedCount = mThumbnails.size();
        mThumbnails.addAll(createThumbnails(count));
        return new ListIndexBounds(cashedCount, count);
    }

    /**
     * @param count count to expand.
     * @return expanded index bounds.
     */
    private ListIndexBounds expandListLeft(int count) {
        mThumbnails.addAll(0, createThumbnails(count));
        return new ListIndexBounds(0, count);
    }

    /**
     * @param count count to concat.
     */
    private void concatListRight(int count) {
        // subList is a view, so clearing it removes the destroyed thumbnails from mThumbnails.
        List<Thumbnail> delete = mThumbnails.subList(mThumbnails.size() - count, mThumbnails.size());
        for (Thumbnail item : delete) {
            item.cancelLoading();
            item.destroy();
        }
        delete.clear();
    }

    /**
     * @param count count to concat.
     */
    private void concatListLeft(int count) {
        List<Thumbnail> delete = mThumbnails.subList(0, count);
        for (Thumbnail item : delete) {
            item.cancelLoading();
            item.destroy();
        }
        delete.clear();
    }

    /**
     * @param count count to reset.
     * @return reseted index bounds.
     */
    private ListIndexBounds resetCache(int count) {
        for (Thumbnail item : mThumbnails) {
            item.cancelLoading();
            item.destroy();
        }
        mThumbnails.clear();

        mThumbnails.addAll(createThumbnails(count));
        return new ListIndexBounds(0, count);
    }

    /**
     * @param head index head of thumbnails.
     * @param count count of thumbnails.
     * @return updated index bounds.
     */
    private ListIndexBounds removeCache(int head, int count) {
        // Clamped so a count past the list end removes only what exists. The list is then refilled
        // at the tail up to mBounds.mCount.
        int tail = Math.min(mThumbnails.size(), head + count);
        for (int index = head; index < tail; ++index) {
            Thumbnail deleated = mThumbnails.get(index);
            deleated.cancelLoading();
            deleated.destroy();
        }
        mThumbnails.subList(head, tail).clear();

        int cashedCount = mThumbnails.size();
        int shortageCount = mBounds.mCount - cashedCount;
        mThumbnails.addAll(createThumbnails(shortageCount));
        return new ListIndexBounds(cashedCount, shortageCount);
    }

    /**
     * @param head  index head of thumbnails.
     * @param count count of thumbnails.
     * @return updated index bounds.
     */
    private ListIndexBounds insertCache(int head, int count) {
        mThumbnails.addAll(head, createThumbnails(count));
        // Trims the entries pushed past mBounds.mCount, so the list length stays equal to the
        // reserved count.
        for (int index = mBounds.mCount; index < mThumbnails.size(); ++index) {
            Thumbnail deleated = mThumbnails.get(index);
            deleated.cancelLoading();
            deleated.destroy();
        }
        mThumbnails.subList(mBounds.mCount, mThumbnails.size()).clear();
        return new ListIndexBounds(head, Math.min(count, mBounds.mCount - head));
    }

    /**
     * @param thumbId media id of target thumbnail.
     * @return index of target thumbnail. otherwise -1.
     */
    public int indexOfByThumbId(int thumbId) {
        int index = 0;
        for (Thumbnail item : mThumbnails) {
            MediaInfo info = item.getMediaInfo();
            if (info.mId == thumbId) {
                // Returns the thumbnail index, not the list position, and the scan stops after
                // mBounds.mCount entries.
                return mBounds.mHead + index;
            }
            ++index;
            if (index >= mBounds.mCount) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * @param reqId media request id of target thumbnail.
     * @return index of target thumbnail. otherwise -1.
     */
    public int indexOfByRequestId(int reqId) {
        int index = 0;
        for (Thumbnail item : mThumbnails) {
            if (item.mRequestID == reqId) {
                return mBounds.mHead + index;
            }
            ++index;
            if (index >= mBounds.mCount) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * @param count count of thumbnails.
     * @return created thumbnails.
     */
    private List<Thumbnail> createThumbnails(int count) {
        ArrayList<Thumbnail> list = new ArrayList<Thumbnail>(count);
        for (int i = 0; i < count; ++i) {
            // Each new thumbnail takes the next id from the shared generator; a count of 0 yields
            // an empty list.
            int reqid = mReqIdGenerator.getNext();
            Thumbnail newThumb = new Thumbnail(reqid);
            list.add(newThumb);
        }
        return list;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
