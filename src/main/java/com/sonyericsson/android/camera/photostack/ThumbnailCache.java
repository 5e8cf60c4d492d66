/*
 * Keeps a sliding window of thumbnail slots for a contiguous range of absolute item indices, where
 * list position i holds the slot for index mBounds.mHead + i. Callers move or resize the window
 * with reserve, shift or deleteAt. Reserve reuses slots that stay inside the new range, destroys
 * those that fall out, and creates fresh slots, each with a new request id, for the rest. It then
 * returns the absolute range that still has to be filled. Each Thumbnail guards its bitmap,
 * MediaInfo, loading flag and storing state with its own monitor, so a loader can claim a slot
 * with startLoading and pass its result to completeLoading, which a destroyed slot refuses.
 */
package com.sonyericsson.android.camera.photostack;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sonyericsson.android.camera.util.IncrementalId;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailCache {

    private static final String TAG = "ThumbnailCache";

    /**
     * Returned by reserve and deleteAt when no slot was newly created. Reserve tests its list
     * counterpart by reference, so only these exact instances mean there is nothing to load.
     */
    public final ThumbnailIndexBounds THUMBNAILINDEXBOUNDS_EMPTY = new ThumbnailIndexBounds(0, 0);

    public final ListIndexBounds LISTINDEXBOUNDS_EMPTY = new ListIndexBounds(0, 0);

    /**
     * Absolute range currently held. List index i corresponds to absolute index mHead + i, and the
     * range is half-open, so head 10 with count 5 covers indices 10 to 14.
     */
    private final ThumbnailIndexBounds mBounds;

    /**
     * Slots in absolute order. Every branch of reserve leaves its size equal to mBounds.mCount.
     */
    private final ArrayList<Thumbnail> mThumbnails;

    /**
     * Source of the request id given to every slot made by createThumbnails.
     */
    private final IncrementalId mReqIdGenerator;

    private final String mLabel;

    /**
     * Storing progress of a slot: startStoring sets Doing, completeStoring sets Done, and
     * resetStoringState or a successful copy from the slot set it back to Idle.
     */
    public enum StoringState {
        Doing, Done, Idle
    }

    /**
     * A single slot whose mutable fields are read and written under the slot's own monitor, so
     * loader threads and the owner can use it concurrently. mRequestId is final and is read
     * without locking.
     */
    public static class Thumbnail {

        private MediaInfo mInfo;

        private final int mRequestId;

        private Bitmap mImage;

        private boolean mIsLoading;

        private boolean mAlive;

        private StoringState mStoringState;

        /**
         * A new slot starts alive, idle and not loading, with no bitmap and a MediaInfo whose id
         * is -1. A thumbnail-id lookup for -1 therefore matches the first slot not yet given real
         * info.
         */
        public Thumbnail(int reqId) {
            setMediaInfo(new MediaInfo());
            mInfo.mId = -1;
            mInfo.mType = 1;
            mInfo.mOriginalUri = null;
            mInfo.mOriginalPath = null;
            mInfo.mOrientation = 0;
            mInfo.mWidth = 0;
            mInfo.mHeight = 0;
            mInfo.mExistThumbnail = false;
            mRequestId = reqId;
            setImage(null);
            mIsLoading = false;
            mStoringState = StoringState.Idle;
            mAlive = true;
        }

        /**
         * Copies this slot's bitmap and a snapshot of its info into the target, holding this
         * monitor and then the target's. Nothing happens, and false is returned, unless this slot
         * has an unrecycled bitmap and the target is not loading. On success the target's old
         * bitmap is recycled and it receives an immutable RGB_565 copy, so the two slots never
         * share one Bitmap; this slot's storing state returns to Idle.
         */
        public synchronized boolean copy(Thumbnail thumbnail) {
            boolean ret = false;
            MediaInfo info = mInfo.getSnapShot();

            synchronized (thumbnail) {
                if (mImage != null && !mImage.isRecycled() && !thumbnail.isLoading()) {
                    if (thumbnail.mImage != null && !thumbnail.mImage.isRecycled()) {
                        thumbnail.mImage.recycle();
                    }

                    thumbnail.mInfo = info;
                    thumbnail.mImage = mImage.copy(Bitmap.Config.RGB_565, false);
                    thumbnail.mIsLoading = false;

                    mStoringState = StoringState.Idle;

                    ret = true;
                }
            }

            return ret;
        }

        public int getRequestId() {
            return mRequestId;
        }

        /**
         * Returns a fresh copy so a caller cannot change the slot's info; setMediaInfo, by
         * contrast, keeps the given object itself.
         */
        public synchronized MediaInfo getMediaInfo() {
            return mInfo.getSnapShot();
        }

        public synchronized void setMediaInfo(MediaInfo info) {
            mInfo = info;
        }

        public synchronized Bitmap getImage() {
            return mImage;
        }

        private synchronized void setImage(Bitmap image) {
            mImage = image;
        }

        public synchronized boolean isLoading() {
            return mIsLoading;
        }

        public synchronized StoringState getStoringState() {
            return mStoringState;
        }

        public synchronized boolean isAlive() {
            return mAlive;
        }

        /**
         * Claims the slot for one loader. The first caller gets true and sets the flag; later
         * callers get false until completeLoading or cancelLoading clears it.
         */
        public synchronized boolean startLoading() {
            boolean ret = true;

            if (mIsLoading) {
                ret = false;
            } else {
                mIsLoading = true;
            }

            return ret;
        }

        /**
         * Always recycles the previous bitmap first. If the slot was destroyed meanwhile, it
         * returns false and neither stores the new image nor clears the loading flag. Otherwise
         * the image replaces the old one and true is returned.
         */
        public synchronized boolean completeLoading(Bitmap image) {
            boolean ret = false;

            if (mImage != null && !mImage.isRecycled()) {
                mImage.recycle();
            }

            if (mAlive) {
                mIsLoading = false;
                mImage = image;
                ret = true;
            }

            return ret;
        }

        public synchronized void cancelLoading() {
            mIsLoading = false;
        }

        public synchronized void startStoring() {
            mStoringState = StoringState.Doing;
        }

        public synchronized void completeStoring() {
            mStoringState = StoringState.Done;
        }

        public synchronized void resetStoringState() {
            mStoringState = StoringState.Idle;
        }

        /**
         * Marks the slot dead so later completeLoading calls are refused, then recycles and drops
         * its bitmap.
         */
        public synchronized void destroy() {
            mAlive = false;

            if (mImage != null) {
                mImage.recycle();
                mImage = null;
            }
        }
    }

    /**
     * Half-open index range [mHead, mHead + mCount). inner tests membership, and lower tests
     * whether an index lies before the head.
     */
    private static class Bounds {

        protected int mHead;

        protected int mCount;

        public Bounds(int headIndex, int count) {
            mHead = headIndex;
            mCount = count;
        }

        public boolean inner(int index) {
            return index >= mHead && index < mHead + mCount;
        }

        public boolean lower(int index) {
            return index < mHead;
        }
    }

    public ThumbnailCache(String label, IncrementalId idGenerator) {
        mLabel = label;
        mBounds = new ThumbnailIndexBounds(0, 0);
        mThumbnails = new ArrayList<Thumbnail>();
        mReqIdGenerator = idGenerator;
    }

    public int getReservedIndex() {
        return mBounds.mHead;
    }

    public int getReservedCount() {
        return mBounds.mCount;
    }

    /**
     * Empties the window. When it is already (0, 0), reserve does nothing; otherwise every slot is
     * destroyed.
     */
    public void reset() {
        reserve(0, 0);
    }

    /**
     * Moves the window to [headIndex, headIndex + count) and returns the absolute range of slots
     * created for it. It returns THUMBNAILINDEXBOUNDS_EMPTY when the range is unchanged or only
     * shrank with one edge kept. A reused slot keeps its bitmap and request id, so callers need to
     * load only the returned range.
     */
    public ThumbnailIndexBounds reserve(int headIndex, int count) {
        ThumbnailIndexBounds th = THUMBNAILINDEXBOUNDS_EMPTY;

        // An identical head and count need no work.
        if (mBounds.mHead != headIndex || mBounds.mCount != count) {
            ThumbnailIndexBounds ri = new ThumbnailIndexBounds(headIndex, count);

            int nl = ri.mHead;
            int nr = ri.mHead + ri.mCount;
            int nc = ri.mCount;

            int ol = mBounds.mHead;
            int or = mBounds.mHead + mBounds.mCount;
            int oc = mBounds.mCount;

            ListIndexBounds li = LISTINDEXBOUNDS_EMPTY;

            // When the window grows with one edge kept, the slots stay and the difference is added
            // at the other end; a shrink with one edge kept trims the other end. Any other size
            // change rebuilds every slot, and an equal size with a moved head slides the window.
            // For example, moving from head 10 count 5 to head 12 count 5 drops list entries 0 and
            // 1, appends two slots and yields list bounds (3, 2), which become absolute (15, 2).
            if (nc > oc) {

                // ////////////////////////////////
                // expand (one side only)

                if (nl == ol) {
                    // the left side is same side.
                    //
                    // |------|-----------|
                    // OL OL+OC
                    //
                    // |-----------------|
                    // NL NL+NC
                    //
                    // |xxxxxxxxxxx|

                    li = expandListRight(nc - oc);
                }
                else if (nr == or) {
                    // the right side is same side.
                    //
                    // |------|-----------|
                    // OL OL+OC
                    //
                    // |-----------------|
                    // NL NL+NC
                    //
                    // |xxxxxxxxxxx|

                    li = expandListLeft(nc - oc);
                }
                else {
                    // not same side.

                    li = resetCache(nc);
                }
            }
            else if (nc < oc) {

                // ////////////////////////////////
                // shink (one side only)

                if (nl == ol) {
                    // the left side is same side.
                    //
                    // |-----------------|
                    // OL OL+OC
                    //
                    // |-----------|
                    // NL NL+NC
                    //
                    // |xxxxxxxxxxxxx|

                    concatListRight(oc - nc);
                }
                else if (nr == or) {
                    // the right side is same side.
                    //
                    // |-----------------|
                    // OL OL+OC
                    //
                    // |-----------|
                    // NL NL+NC
                    //
                    // |xxxxxxxxxxxxx|

                    concatListLeft(oc - nc);
                }
                else {

                    // not same side.

                    li = resetCache(nc);
                }
            }
            else {

                // ////////////////////////////////
                // both side same size.

                if (ri.mHead > mBounds.mHead) {
                    // increase head.
                    //
                    // |------------###|
                    // OL OL+OC
                    //
                    // |------------|
                    // NL NL+NC
                    //
                    // |xxxxxxxxxxx|##|

                    li = removeCache(0, ri.mHead - mBounds.mHead);
                }
                else if (ri.mHead < mBounds.mHead) {
                    // decrease head.
                    //
                    // |###------------|
                    // OL OL+OC
                    //
                    // |------------|
                    // NL NL+NC
                    //
                    // |##|xxxxxxxxxxx|

                    li = insertCache(0, mBounds.mHead - ri.mHead);
                }
            }

            // The head must be updated before the conversion below, because ListIndexBounds reads
            // the enclosing mBounds.mHead when converted. removeCache and insertCache, called
            // earlier, read mBounds.mCount while it still holds the old value, which equals the
            // new one in their equal-size branch.
            mBounds.mHead = ri.mHead;
            mBounds.mCount = ri.mCount;

            th = (li == LISTINDEXBOUNDS_EMPTY) ? THUMBNAILINDEXBOUNDS_EMPTY : li
                    .toThumbnailIndexBounds();
        }

        return th;
    }

    /**
     * Advances the head without touching the list, so every slot now stands for the next absolute
     * index, as when an item is inserted before the window.
     */
    public void shift() {
        mBounds.mHead++;
    }

    /**
     * Deleting before the window moves the head back one so the slots keep their items. Deleting
     * inside removes that slot and appends a fresh one at the end: with head 10 and count 5,
     * deleteAt(12) returns (14, 1). Deleting after the window changes nothing and returns the
     * empty bounds.
     */
    public ThumbnailIndexBounds deleteAt(int index) {
        ThumbnailIndexBounds t = THUMBNAILINDEXBOUNDS_EMPTY;
        if (mBounds.lower(index)) {
            mBounds.mHead--;
        }
        else if (mBounds.inner(index)) {
            ListIndexBounds b = removeCache(index - mBounds.mHead, 1);
            t = b.toThumbnailIndexBounds();
        }
        return t;
    }

    /**
     * Maps an absolute index to its slot, or returns null outside the window.
     */
    public Thumbnail getAt(int index) {
        return mBounds.inner(index) ? mThumbnails.get(index - mBounds.mHead) : null;
    }

    /**
     * Appends size slots. The returned bounds start at the old list size, relative to the
     * unchanged head.
     */
    private ListIndexBounds expandListRight(int size) {

        // ////////////////////////////////
        // expand (one side only)
        //
        // |------|
        // ||||||||+
        //
        // |------|++
        //
        // |xxxxxx|

        int ol = mThumbnails.size();
        mThumbnails.addAll(createThumbnails(size));

        return new ListIndexBounds(ol, size);
    }

    /**
     * Prepends size slots, so the new slots are list positions 0 to size - 1, relative to the new,
     * lower head.
     */
    private ListIndexBounds expandListLeft(int size) {

        // ////////////////////////////////
        // expand (one side only)
        //
        // |------|
        // _+||||||||
        //
        // _++|------|
        //
        // |xxxxxx|

        mThumbnails.addAll(0, createThumbnails(size));

        return new ListIndexBounds(0, size);
    }

    /**
     * Destroys and removes the last size slots through a subList view, whose clear also removes
     * them from mThumbnails.
     */
    private void concatListRight(int size) {

        List<Thumbnail> target = mThumbnails.subList(mThumbnails.size() - size, mThumbnails.size());

        for (Thumbnail thumb : target) {
            thumb.cancelLoading();
            thumb.destroy();
        }

        target.clear();
    }

    private void concatListLeft(int size) {
        List<Thumbnail> target = mThumbnails.subList(0, size);

        for (Thumbnail thumb : target) {
            thumb.cancelLoading();
            thumb.destroy();
        }

        target.clear();
    }

    /**
     * Destroys every slot and builds size new ones, so all of the new range needs loading.
     */
    private ListIndexBounds resetCache(int size) {
        for (Thumbnail thumb : mThumbnails) {
            thumb.cancelLoading();
            thumb.destroy();
        }

        mThumbnails.clear();
        mThumbnails.addAll(createThumbnails(size));

        return new ListIndexBounds(0, size);
    }

    /**
     * Removes count slots from list position head, clamped to the list end, then tops the list up
     * to mBounds.mCount at the tail and returns those new positions. With five slots,
     * removeCache(0, 10) removes all five and returns (0, 5).
     */
    private ListIndexBounds removeCache(int head, int count) {

        // ////////////////////////////////
        // update inner data..
        // (alway increase)

        //
        // |------------###|
        // OL OL+OC
        //
        // |------------|
        // NL NL+NC
        //
        // |xxxxxxxxxxx|##|

        int tail = Math.min(mThumbnails.size(), head + count);

        for (int i = head; i < tail; i++) {
            Thumbnail thum = mThumbnails.get(i);
            thum.cancelLoading();
            thum.destroy();
        }

        mThumbnails.subList(head, tail).clear();

        int cashedCount = mThumbnails.size();
        int shortageCount = mBounds.mCount - cashedCount;
        mThumbnails.addAll(createThumbnails(shortageCount));

        return new ListIndexBounds(cashedCount, shortageCount);
    }

    /**
     * Prepends count slots, then cuts the list back to mBounds.mCount from the tail. The returned
     * count is clamped so it never exceeds the window.
     */
    private ListIndexBounds insertCache(int head, int count) {

        // ////////////////////////////////
        // update inner data..
        // (alway increase)

        //
        //
        // |###------------|
        // OL OL+OC
        //
        // |------------|
        // NL NL+NC
        //
        // |##|xxxxxxxxxxx|

        mThumbnails.addAll(head, createThumbnails(count));

        // After the prepend, the list is longer than mBounds.mCount, and the slots pushed past
        // that length are destroyed and removed. With five slots, insertCache(0, 2) drops the last
        // two and returns (0, 2); a shift of 10 returns (0, 5).
        for (int i = mBounds.mCount; i < mThumbnails.size(); i++) {
            Thumbnail thum = mThumbnails.get(i);
            thum.cancelLoading();
            thum.destroy();
        }
        mThumbnails.subList(mBounds.mCount, mThumbnails.size()).clear();

        return new ListIndexBounds(head, Math.min(count, mBounds.mCount - head));
    }

    /**
     * Walks the slots in order and returns the absolute index of the first whose info id matches,
     * checking at most mBounds.mCount slots; it returns -1 when none matches. Each check takes a
     * snapshot under the slot's lock.
     */
    public int indexOfByThumbId(int id) {
        int index = -1;
        int i = 0;

        for (Thumbnail thumb : mThumbnails) {
            MediaInfo info = thumb.getMediaInfo();

            if (info.mId == id) {
                index = mBounds.mHead + i;
                break;
            }

            if (++i >= mBounds.mCount) {
                break;
            }
        }

        return index;
    }

    /**
     * The same search by request id, reading the final field directly.
     */
    public int indexOfByRequestId(int requestId) {
        int index = -1;
        int i = 0;

        for (Thumbnail thumb : mThumbnails) {
            if (thumb.mRequestId == requestId) {
                index = mBounds.mHead + i;
                break;
            }

            if (++i >= mBounds.mCount) {
                break;
            }
        }

        return index;
    }

    /**
     * Builds size fresh slots, each taking the next value from the shared id generator.
     */
    private List<Thumbnail> createThumbnails(int size) {
        ArrayList<Thumbnail> list = new ArrayList<ThumbnailCache.Thumbnail>(size);

        for (int i = 0; i < size; i++) {
            int reqid = mReqIdGenerator.getNext();
            Thumbnail newThumb = new Thumbnail(reqid);
            list.add(newThumb);
        }

        return list;
    }

    /**
     * Positions within mThumbnails. As an inner class, it converts using whatever head the cache
     * holds at conversion time, not at creation.
     */
    private class ListIndexBounds extends Bounds {

        public ListIndexBounds(int headIndex, int count) {
            super(headIndex, count);
        }

        public ThumbnailIndexBounds toThumbnailIndexBounds() {
            // list indices are relative to the reserved head of the enclosing cache
            return new ThumbnailIndexBounds(ThumbnailCache.this.mBounds.mHead + mHead, mCount);
        }
    }

    public static class ThumbnailIndexBounds extends Bounds {

        public ThumbnailIndexBounds(int headIndex, int count) {
            super(headIndex, count);
        }
    }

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
         * A field-by-field copy. The Uri and the strings are shared references, since
         * String.toString returns the same string.
         */
        public MediaInfo getSnapShot() {
            MediaInfo dest = new MediaInfo();
            dest.mId = mId;
            dest.mType = mType;
            dest.mOriginalUri = mOriginalUri;
            dest.mOriginalPath = mOriginalPath;
            dest.mOrientation = mOrientation;
            dest.mWidth = mWidth;
            dest.mHeight = mHeight;
            dest.mMimeType = mMimeType != null ? mMimeType.toString() : null;
            dest.mExistThumbnail = mExistThumbnail;
            return dest;
        }
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
