/*
 * Serves a list of thumbnails to an Android adapter view from two ThumbnailCache instances that
 * share one IncrementalId generator: a recent cache covering the leading indices, and a past cache
 * whose reserved window follows the visible range. Callers report the visible range through
 * updateVisibleBounds. That recomputes both reserved windows, and requestLoading then batches the
 * thumbnails whose startLoading() succeeds into one ThumbnailLoader.request call. insertThumbnail
 * shifts both caches and re-reserves them, and the remove methods delete entries and re-request
 * the affected ranges. The item count comes from the loader's getMediaCount on reload and by id
 * removal, and is kept by hand on insert and on removal by request id.
 */
package com.sonyericsson.android.camera.recentshot;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.recentshot.ThumbnailCache.ThumbnailIndexBounds;
import com.sonyericsson.android.camera.util.IncrementalId;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {
    private static final String TAG = "ThumbnailImageAdapter";
    /**
     * Used only by getView: create() runs when no view can be reused, update() fills a view for a
     * live thumbnail, and destroy() runs when the thumbnail is missing or not alive.
     */
    public interface ThumbnailViewFactory {
        View create();

        void destroy(View view);

        void update(View view, ThumbnailCache.Thumbnail thumbnail);

    }

    /**
     * Total media count; requestLoading and resumeLoading clip every index range to it, so it must
     * be set before loads are requested.
     */
    private int mThumbnailCount = 0;
    public int getThumbnailCount() {
        return mThumbnailCount;
    }

    private final ThumbnailCache mPastThumbnailCache;
    private final ThumbnailCache mRecentThumbnailCache;
    private final IncrementalId mIdGenerator;
    /**
     * Number of leading indices kept in the recent cache; also caps getCount while recent shots
     * are shown.
     */
    private final int mRecentThumbnailCount;
    private final ThumbnailViewFactory mThumbnailViewFactory;
    /**
     * Minimum size of the past cache's reserved window, and the window size used on reload.
     */
    private final int mReserveCount;
    /**
     * Extra indices reserved past the visible range: all on the side of movement, or half on each
     * side when no direction is known.
     */
    private final int mPreloadCount;
    private final ThumbnailLoader mThumbnailLoader;

    public static class ThumbnailLoadRequest {
        public int mIndex;
        public ThumbnailCache.Thumbnail mThumbnail;

        public ThumbnailLoadRequest(int index, ThumbnailCache.Thumbnail thumbnail) {
            mIndex = index;
            mThumbnail = thumbnail;
        }
    }

    /**
     * getMediaCount supplies mThumbnailCount; request receives only non-empty batches.
     */
    public static interface ThumbnailLoader {
        int getMediaCount();

        void request(List<ThumbnailLoadRequest> requests);
    }

    /**
     * Last visible range plus a scroll direction inferred from how each new range differs from the
     * previous one.
     */
    private static class VisibleBounds {
        public int mHead;

        public int mTail;

        private boolean mNowMovingLeft;

        private boolean mNowMovingRight;

        VisibleBounds() {
            this.mHead = 0;
            this.mTail = 0;
            this.mNowMovingLeft = false;
            this.mNowMovingRight = false;
        }

        /**
         * Direction changes only when the head moves back (left) or the tail grows (right);
         * otherwise the previous flags are kept. Example: from head 5 and tail 10, update(3, 8)
         * sets left, and update(6, 12) sets right. The return value reports whether either end
         * changed.
         */
        public boolean update(final int start, final int recentCount) {
            boolean updated = mHead != start || mTail != recentCount;
            if (start < mHead) {
                mNowMovingLeft = true;
                mNowMovingRight = false;
            } else if (recentCount > mTail) {
                mNowMovingLeft = false;
                mNowMovingRight = true;
            }
            mHead = start;
            mTail = recentCount;
            return updated;
        }

        public void reset() {
            this.mHead = 0;
            this.mTail = 0;
            this.mNowMovingLeft = false;
            this.mNowMovingRight = false;
        }

        public boolean nowMovingLeft() {
            return mNowMovingLeft;
        }

        public boolean nowMovingRight() {
            return mNowMovingRight;
        }
    }

    private final VisibleBounds mVisibleBounds;
    private Context mContext;

    /**
     * The bounds already start at 0 and 0, so the final updateVisibleBounds(0, 0) returns false
     * and no loading is requested here. getThumbnailAt casts the context to CameraActivity, so
     * that is the context type it needs.
     */
    public ThumbnailAdapter(final int recentCount,
            final int reserveCount,
            final int preloadCount,
            final ThumbnailLoader thumbnailLoader,
            final ThumbnailViewFactory thumbnailViewFactory,
            final Context context) {
        this.mRecentThumbnailCount = recentCount;
        this.mThumbnailViewFactory = thumbnailViewFactory;
        this.mThumbnailLoader = thumbnailLoader;
        this.mVisibleBounds = new VisibleBounds();
        this.mIdGenerator = new IncrementalId();
        this.mPastThumbnailCache = new ThumbnailCache("PAST_THUMBNAILS", mIdGenerator);
        this.mRecentThumbnailCache = new ThumbnailCache("RECENT_THUMBNAILS", mIdGenerator);
        this.mReserveCount = reserveCount;
        this.mPreloadCount = preloadCount;
        // The inline assignments zero mThumbnailCount. Recent reserves from index 0 for
        // mRecentThumbnailCount entries, and past from index mRecentThumbnailCount with count 0.
        mRecentThumbnailCache.reserve(mThumbnailCount = 0, mRecentThumbnailCount);
        mPastThumbnailCache.reserve(mRecentThumbnailCount, mThumbnailCount = 0);
        updateVisibleBounds(0, 0);
        mContext = context;
    }

    private boolean mShowRecentShot = false;
    public void showRecentShot(boolean recentshot) {
        mShowRecentShot = recentshot;
    }

    @Override
    public int getCount() {
        // With recent shots shown and 10 recent slots: 50 media gives 10, and 4 media gives 4.
        return mShowRecentShot ? Math.min(mThumbnailCount, mRecentThumbnailCount) : mThumbnailCount;
    }

    @Override
    public Object getItem(int index) {
        final ThumbnailCache.Thumbnail thumb = getThumbnailAt(index);
        if (thumb == null) {
            Log.e(TAG, "thumbnail can not be found");
            return null;
        }
        return thumb;
    }

    @Override
    public long getItemId(int index) {
        final ThumbnailCache.Thumbnail thumb = getThumbnailAt(index);
        if (thumb == null) {
            Log.e(TAG, "thumbnail can not be found");
            return 0;
        }
        return thumb.getRequestID();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = mThumbnailViewFactory.create();
        } else {
            view = convertView;
        }

        // getItem logs and returns null when neither cache holds the index.
        final ThumbnailCache.Thumbnail thumb = (ThumbnailCache.Thumbnail)getItem(index);
        if (thumb == null) {
            mThumbnailViewFactory.destroy(view);
        } else if (!thumb.isAlive()) {
            mThumbnailViewFactory.destroy(view);
        } else {
            mThumbnailViewFactory.update(view, thumb);
        }
        return view;
    }

    /**
     * Both getters return the visible range, not a cache's reserved window.
     */
    public int getFirstCachedIndex() {
        return mVisibleBounds.mHead;
    }

    public int getLastCachedIndex() {
        return mVisibleBounds.mTail;
    }

    /**
     * Clears state without asking the loader for anything, unlike reloadThumbnails.
     */
    public void resetThumbnails() {
        mThumbnailCount = 0;
        mVisibleBounds.reset();
        mRecentThumbnailCache.reset();
        mPastThumbnailCache.reset();
    }

    public void reloadThumbnails() {
        mVisibleBounds.reset();
        // Set before requestLoading runs, because requestLoading caps its range with this count.
        mThumbnailCount = mThumbnailLoader.getMediaCount();
        mRecentThumbnailCache.reset();
        requestLoading(mRecentThumbnailCache,
                mRecentThumbnailCache.reserve(0, mRecentThumbnailCount));

        mPastThumbnailCache.reset();
        requestLoading(mPastThumbnailCache, mPastThumbnailCache.reserve(0, mReserveCount));
    }

    /**
     * Rebuilds only the past cache; the count and the recent cache are left as they are.
     */
    public void reloadPastThumbnails() {
        mPastThumbnailCache.reset();
        requestLoading(mPastThumbnailCache, mPastThumbnailCache.reserve(0, mReserveCount));
    }

    /**
     * The recent cache is read only in recent mode and only for indices inside its reserved
     * window; every other index falls through to the past cache.
     */
    public ThumbnailCache.Thumbnail getThumbnailAt(int index) {
        if (mShowRecentShot) {
            int indexStart = mRecentThumbnailCache.getReservedIndex();
            int indexEnd = indexStart + mRecentThumbnailCache.getReservedCount();
            if (index >= indexStart && index < indexEnd) {
                int UIOrientation = ((CameraActivity)mContext).getOrientation();
                // Recent shots are listed in reverse order when the sensor and UI orientations differ.
                if (mSensorOrientation == 1
                        && UIOrientation != 1) {
                    // Example with getCount() at 4: index 0 maps to 3 and index 3 maps to 0. Both
                    // branches then read the recent cache.
                    if (getCount() > mRecentThumbnailCount)
                        index = mRecentThumbnailCount - 1 - index;
                    else
                        index = getCount() - 1 - index;
                    return mRecentThumbnailCache.getAt(index);
                }
                else {
                    return mRecentThumbnailCache.getAt(index);
                }
            }
        }
        return mPastThumbnailCache.getAt(index);
    }

    /**
     * Reads the recent cache directly, without checking mode or orientation.
     */
    public ThumbnailCache.Thumbnail getRecentThumbnailAt(int index) {
        return mRecentThumbnailCache.getAt(index);
    }

    /**
     * Searches the recent cache first, then the past cache; returns null when neither has the id.
     */
    public ThumbnailCache.Thumbnail findByRequestId(int thumbID) {
        int index = mRecentThumbnailCache.indexOfByRequestId(thumbID);
        ThumbnailCache.Thumbnail thumb = null;
        if (index >= 0) {
            thumb = mRecentThumbnailCache.getAt(index);
        } else {
            index = mPastThumbnailCache.indexOfByRequestId(thumbID);
            if (index >= 0) {
                thumb = mPastThumbnailCache.getAt(index);
            }
        }
        return thumb;
    }

    public int indexOfRecentThumbnail(int thumID) {
        return mRecentThumbnailCache.indexOfByRequestId(thumID);
    }

    /**
     * The past window is read before shift() and reserved again at the same start and count. The
     * recent window is read after its shift() and re-reserved from 0, with its end capped at
     * mRecentThumbnailCount: an end of 12 with 10 recent slots becomes 10. The first recent
     * thumbnail is taken before loading is requested for its range.
     */
    public ThumbnailCache.Thumbnail insertThumbnail() {
        ++mThumbnailCount;

        final int indexStart = mPastThumbnailCache.getReservedIndex();
        final int requestCount = mPastThumbnailCache.getReservedCount();

        mPastThumbnailCache.shift();
        mRecentThumbnailCache.shift();
        final ThumbnailIndexBounds downRequestRange = mPastThumbnailCache.reserve(indexStart,
                requestCount);
        requestLoading(mPastThumbnailCache, downRequestRange);

        final int upRequestCount = mRecentThumbnailCache.getReservedCount();
        final int upRequestStart = mRecentThumbnailCache.getReservedIndex();
        final int upRequestEnd = upRequestStart + upRequestCount;
        final ThumbnailIndexBounds upRequestRange = mRecentThumbnailCache.reserve(0,
                Math.min(mRecentThumbnailCount, upRequestEnd));
        final ThumbnailCache.Thumbnail firstThumb = mRecentThumbnailCache.getAt(0);
        requestLoading(mRecentThumbnailCache, upRequestRange);
        return firstThumb;
    }

    /**
     * Synchronized on the adapter, so it cannot run alongside removeThumbnailByRequestId. The
     * count is re-read from the loader. The recent window shrinks by the deleted count without a
     * load request, while the range returned by the past deletion is requested.
     */
    public void removeThumbnailById(int thumbId) {
        synchronized (this) {
            mThumbnailCount = mThumbnailLoader.getMediaCount();
            int removeAt = mRecentThumbnailCache.indexOfByThumbId(thumbId);
            if (removeAt >= 0) {
                ThumbnailIndexBounds deleted = mRecentThumbnailCache.deleteAt(removeAt);
                if (deleted.mCount > 0) {
                    mRecentThumbnailCache.reserve(mRecentThumbnailCache.getReservedIndex(),
                            mRecentThumbnailCache.getReservedCount() - deleted.mCount);
                }
            }

            removeAt = mPastThumbnailCache.indexOfByThumbId(thumbId);
            if (removeAt >= 0) {
                ThumbnailIndexBounds deleted = mPastThumbnailCache.deleteAt(removeAt);
                requestLoading(mPastThumbnailCache, deleted);
            }
        }
    }

    /**
     * An index found in the recent cache is reused as-is for the past-cache deletion.
     */
    public void removeThumbnailByRequestId(int requestId) {
        synchronized (this) {
            int removeAt = mRecentThumbnailCache.indexOfByRequestId(requestId);
            if (removeAt >= 0) {
                // Undoes the count that insertThumbnail raised for this thumbnail.
                --mThumbnailCount;
                ThumbnailIndexBounds deleted = mRecentThumbnailCache.deleteAt(removeAt);
                if (deleted.mCount > 0) {
                    mRecentThumbnailCache.reserve(mRecentThumbnailCache.getReservedIndex(),
                            mRecentThumbnailCache.getReservedCount() - deleted.mCount);
                }
            } else {
                removeAt = mPastThumbnailCache.indexOfByRequestId(requestId);
            }

            // insertThumbnail also put a thumbnail, with a request id of its own, at the same
            // index of the past cache.
            if (removeAt >= 0) {
                ThumbnailIndexBounds deleted = mPastThumbnailCache.deleteAt(removeAt);
                requestLoading(mPastThumbnailCache, deleted);
            }
        }
    }

    /**
     * Reservations and loads are recomputed only when the range actually changed; the return value
     * tells the caller whether that happened.
     */
    public boolean updateVisibleBounds(final int start, final int recentCount) {
        if (mVisibleBounds.update(start, recentCount)) {
            updateReservedBounds();
            return true;
        }
        return false;
    }

    /**
     * Moves the range to start at 0 while keeping its width (head 20 and tail 30 become 0 and 10).
     * The direction flags are cleared after update() so updateReservedBounds takes the centred
     * branch.
     */
    public void resetVisibleBounds() {
        if (mVisibleBounds.update(0, mVisibleBounds.mTail - mVisibleBounds.mHead)) {
            mVisibleBounds.mNowMovingLeft = false;
            mVisibleBounds.mNowMovingRight = false;
            updateReservedBounds();
        }
    }

    /**
     * Example with preload 6 and reserve 20, head 10 and tail 15, no direction: start 7 and end 18
     * give 11 entries. That is under 20, so start becomes (25 - 20) / 2 = 2 and the count becomes
     * 20. Moving left gives start 4 and end 15, and (19 - 20) / 2 truncates to 0.
     */
    private void updateReservedBounds() {
        int indexStart;
        int indexEnd;
        if (mVisibleBounds.nowMovingLeft()) {
            indexStart = mVisibleBounds.mHead - mPreloadCount;
            indexEnd = mVisibleBounds.mTail;
        } else if (mVisibleBounds.nowMovingRight()) {
            indexStart = mVisibleBounds.mHead;
            indexEnd = mVisibleBounds.mTail + mPreloadCount;
        } else {
            indexStart = mVisibleBounds.mHead - mPreloadCount / 2;
            indexEnd = mVisibleBounds.mTail + mPreloadCount / 2;
        }
        indexStart = Math.max(0, indexStart);
        // Keeps the count non-negative when the head lies past the tail.
        indexEnd = Math.max(indexStart, indexEnd);
        int newReservedCount = indexEnd - indexStart;
        if (newReservedCount < mReserveCount) {
            indexStart = Math.max(0, ((indexStart + indexEnd) - mReserveCount) / 2);
            newReservedCount = mReserveCount;
        }
        requestLoading(mPastThumbnailCache, mPastThumbnailCache.reserve(indexStart,
                newReservedCount));

        // Re-reserves the recent cache with its current window so any entries not yet loading get
        // requested.
        requestLoading(mRecentThumbnailCache, mRecentThumbnailCache.reserve(0,
                mRecentThumbnailCache.getReservedCount()));
    }

    public void resumeLoading() {
        resumeLoading(mRecentThumbnailCache);
        resumeLoading(mPastThumbnailCache);
    }

    /**
     * The end is clipped to the thumbnail count. When moving left the range is walked from its end
     * downward, so the loader gets the requests in the order of movement. Only thumbnails whose
     * startLoading() returns true are queued.
     */
    private void requestLoading(ThumbnailCache thumbnailMng,
            final ThumbnailIndexBounds downRequestRange) {
        int indexStart = downRequestRange.mHead;
        int indexEnd = downRequestRange.mHead + downRequestRange.mCount;
        indexEnd = Math.min(indexEnd, getThumbnailCount());
        ArrayList<ThumbnailLoadRequest> reqs = new ArrayList<ThumbnailAdapter.ThumbnailLoadRequest>();
        if (mVisibleBounds.nowMovingLeft()) {

            for (int i = indexEnd - 1; i >= indexStart; --i) {

                final ThumbnailCache.Thumbnail thumb = thumbnailMng.getAt(i);
                if (thumb != null) {
                    if (thumb.startLoading()) {
                        reqs.add(new ThumbnailLoadRequest(i, thumb));
                    }
                }
            }
        } else {
            for (int i = indexStart; i < indexEnd; ++i) {

                final ThumbnailCache.Thumbnail thumb = thumbnailMng.getAt(i);
                if (thumb != null) {
                    if (thumb.startLoading()) {
                        reqs.add(new ThumbnailLoadRequest(i, thumb));
                    }
                }
            }
        }
        if (reqs.size() > 0) {
            mThumbnailLoader.request(reqs);
        }
    }

    /**
     * Re-sends every thumbnail in the reserved window, clipped to the count, that still reports
     * isLoading(), in ascending order.
     */
    private void resumeLoading(ThumbnailCache thumbnailMng) {
        int indexStart = thumbnailMng.getReservedIndex();
        int indexEnd = indexStart + thumbnailMng.getReservedCount();
        indexEnd = Math.min(indexEnd, getThumbnailCount());
        ArrayList<ThumbnailLoadRequest> reqs = new ArrayList<ThumbnailAdapter.ThumbnailLoadRequest>();
        for (int i = indexStart; i < indexEnd; ++i) {

            final ThumbnailCache.Thumbnail thumb = thumbnailMng.getAt(i);
            if (thumb != null && thumb.isLoading()) {
                reqs.add(new ThumbnailLoadRequest(i, thumb));
            }
        }
        if (reqs.size() > 0) {
            mThumbnailLoader.request(reqs);
        }
    }

    /**
     * Compared with 1 in getThumbnailAt to pick the reversed recent order; the setter notifies so
     * visible rows are rebuilt in the new order.
     */
    private int mSensorOrientation;
    public void setSensorOrientation(int orient) {
        mSensorOrientation = orient;
        notifyDataSetChanged();
    }
}
