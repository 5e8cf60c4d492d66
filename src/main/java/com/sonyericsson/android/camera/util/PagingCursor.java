/*
 * Presents a query over a content Uri as one cursor-like row sequence, while loading rows from
 * ImageManager.crQuery in pages of mPagingSize rows. The constructor and requery count the total
 * rows and load the first page. moveToPosition then maps a global row index to a cached page,
 * fetching and caching a new page when none holds it, and places that page's cursor at the local
 * offset. Up to three pages stay open, with the most recently used in mCurrentCur. Most column
 * getters read from that page and return a fixed default when it is absent.
 */
package com.sonyericsson.android.camera.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.ImageManager;

import java.util.Map;

public class PagingCursor {

    /**
     * Log tag built from the class's simple name plus the caller's tag in parentheses.
     */
    private final String TAG;

    private final Context mContext;
    private final Uri mUri;
    /**
     * Rows fetched per page; zero or less turns paging off, so one query, bounded only by
     * mParams.limit when that is positive, loads every row into mCurrentCur.
     */
    private final int mPagingSize;
    /**
     * Base query; every fetch copies its projection, filter, arguments and sort order and sets its
     * own limit and offset.
     */
    private final CrQueryParameter mParams;

    /**
     * False when the first count or first page query returns null; requery never changes it.
     */
    private final boolean mIsEnable;

    /**
     * Three-page cache kept in most-recently-used order: mCurrentCur is the page read by the
     * getters, mPrevCur the one used before it, and mPrev2Cur the oldest, which is closed when a
     * new page is fetched.
     */
    private CursorContainer mPrev2Cur = null;
    private CursorContainer mPrevCur = null;
    private CursorContainer mCurrentCur = null;

    /**
     * Global row index across all pages; -1 means before the first row, and a move may leave it
     * outside 0..mTotalNum-1.
     */
    private int mPosition = -1;

    /**
     * Rows reachable through this object, capped at mParams.limit when that is positive.
     */
    private int mTotalNum = 0;

    /**
     * Holds DataSetObservers; requery notifies them of a change and deactivate of invalidation.
     */
    private DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * One page: an open cursor, the global index of its first row and its row count.
     */
    private static class CursorContainer {
        public Cursor mCur;

        public int mStartIndex;

        public int mSize;

        /**
         * A null cursor yields an empty page of size 0, which contains no position.
         */
        public CursorContainer(Cursor cur, int startIndex) {
            mCur = cur;
            mStartIndex = startIndex;
            if (cur != null) {
                mSize = cur.getCount();
            } else {
                mSize = 0;
            }
        }

        /**
         * Half-open range check: start 100 with size 20 contains 100 through 119 but not 120.
         */
        public boolean isContain(int position) {
            return (mStartIndex <= position && ((mStartIndex + mSize) > position));
        }
    }

    /**
     * The query helpers cast context to CameraActivity, so it must be one; a null context or uri
     * is rejected.
     */
    public PagingCursor(Context context, Uri uri, CrQueryParameter params,
            int pagingSize, String tag) {
        TAG = getClass().getSimpleName() + "(" + tag + ")";
        if ((context == null) || (uri == null)) {
            throw new IllegalArgumentException("Invalid Param");
        }

        mUri = uri;
        mPagingSize = pagingSize;
        mParams = params;
        mContext = context;

        if (mPagingSize > 0) {
            // Counting runs a separate query; -1 means that query returned null, which leaves the
            // object disabled.
            int totalNum = (int) getTotalCount();
            if (totalNum < 0) {
                mIsEnable = false;
                mTotalNum = 0;
                mCurrentCur = null;
            } else {
                // Example: 500 matching rows with limit 120 give mTotalNum 120, while limit 0
                // keeps all 500.
                if (mParams.limit > 0 && (totalNum > mParams.limit)) {
                    mTotalNum = mParams.limit;
                } else {
                    mTotalNum = totalNum;
                }

                // First page: getLimit(0) asks for mPagingSize rows, or fewer when mParams.limit
                // ends sooner.
                Cursor c = queryWithLimitOffset(getLimit(0), 0);
                if (c == null) {
                    mIsEnable = false;
                    mTotalNum = 0;
                    mCurrentCur = null;
                } else {
                    mIsEnable = true;
                    mCurrentCur = new CursorContainer(c, 0);
                }
            }
        } else {
            // Without paging the loaded cursor is the whole result, so its own count is the total.
            Cursor c = queryWithLimitOffset(getLimit(0), 0);
            if (c == null) {
                mIsEnable = false;
                mTotalNum = 0;
                mCurrentCur = null;
            } else {
                mIsEnable = true;
                mTotalNum = c.getCount();
                mCurrentCur = new CursorContainer(c, 0);
            }
        }
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void close() {
        // Every page that holds a cursor is closed. Afterwards all three references are null,
        // which the guards in the getters treat as closed.
        if ((mCurrentCur != null) && mCurrentCur.mCur != null) {
            mCurrentCur.mCur.close();
        }

        mCurrentCur = null;
        if ((mPrevCur != null) && mPrevCur.mCur != null) {
            mPrevCur.mCur.close();
        }
        if ((mPrev2Cur != null) && mPrev2Cur.mCur != null) {
            mPrev2Cur.mCur.close();
        }
        mPrevCur = null;
        mPrev2Cur = null;
    }

    /**
     * Runs the base query with limit and offset set to 0 and returns its row count, closing that
     * cursor at once; returns -1 when crQuery returns null.
     */
    private long getTotalCount() {
        ImageManager im = ((CameraActivity) mContext).getImageManager();

        CrQueryParameter params = new CrQueryParameter();
        params.projection = mParams.projection;
        params.where = mParams.where;
        params.selectionArgs = mParams.selectionArgs;
        params.sortOrder = mParams.sortOrder;
        params.limit = 0;
        params.offset = 0;

        Cursor cursor = im.crQuery(mUri, params);
        long num = -1;
        if (cursor != null) {
            num = cursor.getCount();
            cursor.close();
        }
        return num;
    }

    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return;
        }
        mCurrentCur.mCur.copyStringToBuffer(columnIndex, buffer);
    }

    /**
     * Deactivates every cached page, but notifies invalidation only when a current page container
     * exists.
     */
    public void deactivate() {
        if ((mPrev2Cur != null) && mPrev2Cur.mCur != null) {
            mPrev2Cur.mCur.deactivate();
        }
        if ((mPrevCur != null) && mPrevCur.mCur != null) {
            mPrevCur.mCur.deactivate();
        }
        if (mCurrentCur != null) {
            if (mCurrentCur.mCur != null) {
                mCurrentCur.mCur.deactivate();
            }
            mDataSetObservable.notifyInvalidated();
        }
    }

    /**
     * deleteRow, hasUpdates and supportsUpdates each just return false.
     */
    @Deprecated
    public boolean deleteRow() {

        return false;
    }

    /**
     * With no current page this returns an empty array rather than null.
     */
    public byte[] getBlob(int columnIndex) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return new byte[0];
        }

        return mCurrentCur.mCur.getBlob(columnIndex);
    }

    public int getColumnCount() {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return 0;
        }
        return mCurrentCur.mCur.getColumnCount();
    }

    public int getColumnIndex(String columnName) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return 0;
        }
        return mCurrentCur.mCur.getColumnIndex(columnName);
    }

    public int getColumnIndexOrThrow(String columnName)
            throws IllegalArgumentException {
        return mCurrentCur.mCur.getColumnIndexOrThrow(columnName);
    }

    public String getColumnName(int columnIndex) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return "";
        }
        return mCurrentCur.mCur.getColumnName(columnIndex);
    }

    public String[] getColumnNames() {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return new String[0];
        }
        return mCurrentCur.mCur.getColumnNames();
    }

    /**
     * Returns mTotalNum, the count across all pages, not the current page's size; the result is 0
     * when no current page is loaded.
     */
    public int getCount() {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return 0;
        }

        if (mPagingSize <= 0) {
            mCurrentCur.mCur.getCount();
        }
        return mTotalNum;
    }

    public double getDouble(int columnIndex) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return 0;
        }
        return mCurrentCur.mCur.getDouble(columnIndex);
    }

    public Bundle getExtras() {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return null;
        }
        return mCurrentCur.mCur.getExtras();
    }

    public int getType(int columnIndex) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return Cursor.FIELD_TYPE_NULL;
        }
        return mCurrentCur.mCur.getType(columnIndex);
    }

    public float getFloat(int columnIndex) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return 0;
        }
        return mCurrentCur.mCur.getFloat(columnIndex);
    }

    public int getInt(int columnIndex) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return 0;
        }
        return mCurrentCur.mCur.getInt(columnIndex);
    }

    public long getLong(int columnIndex) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return 0;
        }
        return mCurrentCur.mCur.getLong(columnIndex);
    }

    public int getPosition() {
        return mPosition;
    }

    public short getShort(int columnIndex) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return 0;
        }
        return mCurrentCur.mCur.getShort(columnIndex);
    }

    public String getString(int columnIndex) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return "";
        }
        return mCurrentCur.mCur.getString(columnIndex);
    }

    public boolean getWantsAllOnMoveCalls() {
        return mCurrentCur.mCur.getWantsAllOnMoveCalls();
    }

    @Deprecated
    public boolean hasUpdates() {

        return false;
    }

    /**
     * The position checks compare mPosition with mTotalNum only, so with zero rows and mPosition
     * -1, isBeforeFirst is true and isAfterLast is false.
     */
    public boolean isAfterLast() {
        return (mPosition >= mTotalNum);
    }

    public boolean isBeforeFirst() {
        return (mPosition < 0);
    }

    public boolean isClosed() {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return true;
        }
        return mCurrentCur.mCur.isClosed();
    }

    public boolean isFirst() {
        return (mPosition == 0);
    }

    public boolean isLast() {
        return (mPosition == (mTotalNum - 1));
    }

    public boolean isNull(int columnIndex) {
        return mCurrentCur.mCur.isNull(columnIndex);
    }

    /**
     * Relative and named moves all go through moveToPosition, so they share its clamping and
     * caching.
     */
    public boolean move(int offset) {
        int newpos = mPosition + offset;
        return moveToPosition(newpos);
    }

    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    public boolean moveToLast() {
        return moveToPosition(mTotalNum - 1);
    }

    public boolean moveToNext() {
        return moveToPosition(mPosition + 1);
    }

    /**
     * When rows exist, the target is clamped into 0..mTotalNum-1 only to choose a page. The
     * unclamped position is stored and passed to the page cursor, whose moveToPosition returns
     * false outside the page. Example: 120 rows, page size 50 and position 130 select the page
     * starting at 100 with 20 rows; local offset 30 fails and isAfterLast becomes true.
     */
    public boolean moveToPosition(int position) {
        CursorContainer cc = null;

        if (mTotalNum > 0) {
            int tmpPosition = Math.max(0, Math.min(mTotalNum - 1, position));
            cc = getContainer(tmpPosition);
            // Cache miss: fetch the aligned page, which also rotates the cache.
            if (cc == null) {
                cc = shiftCache(tmpPosition);
            }
        }
        // Stored even when no page was found, so the position queries reflect the requested index.
        mPosition = position;

        return ((cc != null) && (cc.mCur != null)) ? cc.mCur
                .moveToPosition(mPosition - cc.mStartIndex) : false;
    }

    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    /**
     * Registers directly with the ContentResolver on mUri, including descendant Uris, not through
     * mDataSetObservable.
     */
    public void registerContentObserver(ContentObserver observer) {
        mContext.getContentResolver().registerContentObserver(mUri, true,
                observer);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    /**
     * Closes every cached page, recounts, reloads only the first page and notifies observers of a
     * change. It returns true even if the new query returned null, which leaves an empty current
     * page; mPosition is not reset.
     */
    public boolean requery() {
        close();
        Cursor c;
        if (mPagingSize > 0) {
            // A failed count becomes 0 here instead of disabling the object, because mIsEnable is
            // final.
            int totalNum = (int) getTotalCount();
            if (totalNum < 0) {
                totalNum = 0;
            }
            if (mParams.limit > 0 && (totalNum > mParams.limit)) {
                totalNum = mParams.limit;
            }
            c = queryWithLimitOffset(getLimit(0), 0);
            mTotalNum = totalNum;
        } else {
            c = queryWithLimitOffset(getLimit(0), 0);
            if (c == null) {
                mTotalNum = 0;
            } else {
                mTotalNum = c.getCount();
            }
        }
        mCurrentCur = new CursorContainer(c, 0);
        mDataSetObservable.notifyChanged();
        return true;
    }

    /**
     * Ignores the extras and returns null.
     */
    public Bundle respond(Bundle extras) {
        return null;
    }

    public void setExtras(Bundle extras) {
        if ((mCurrentCur == null) || mCurrentCur.mCur == null) {
            return;
        }
        mCurrentCur.mCur.setExtras(extras);
    }

    public void setNotificationUri(ContentResolver cr, Uri uri) {
        // NOP
    }

    public Uri getNotificationUri() {
        return null;
    }

    public void unregisterContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Finds a cached page holding position and moves it into mCurrentCur by swapping container
     * contents, which keeps the most-recently-used order; returns null on a miss. For a hit in
     * mPrev2Cur with the cache (C, P, P2), the first swap gives (C, P2, P) and the second gives
     * (P2, C, P).
     */
    private CursorContainer getContainer(int position) {
        if (mCurrentCur == null) {
            return null;
        } else if (mCurrentCur.isContain(position)) {
            return mCurrentCur;
        } else {
            if (mPrevCur != null) {
                if (mPrevCur.isContain(position)) {
                    swapCursorContainer(mCurrentCur, mPrevCur);
                    return mCurrentCur;
                }

                if ((mPrev2Cur != null) && mPrev2Cur.isContain(position)) {
                    swapCursorContainer(mPrevCur, mPrev2Cur);
                    swapCursorContainer(mCurrentCur, mPrevCur);
                    return mCurrentCur;
                }
            }
        }
        return null;
    }

    /**
     * Exchanges the fields rather than the references, so each cache field keeps its own container
     * object.
     */
    private void swapCursorContainer(CursorContainer c1, CursorContainer c2) {
        Cursor c = c1.mCur;
        int start = c1.mStartIndex;
        int size = c1.mSize;

        c1.mCur = c2.mCur;
        c1.mStartIndex = c2.mStartIndex;
        c1.mSize = c2.mSize;

        c2.mCur = c;
        c2.mStartIndex = start;
        c2.mSize = size;
    }

    @Deprecated
    public boolean supportsUpdates() {

        return false;
    }

    /**
     * Closes the oldest page, shifts current to prev and prev to prev2, then loads the page that
     * starts at position rounded down to a multiple of mPagingSize. Example: page size 50 and
     * position 137 give offset 100.
     */
    private CursorContainer shiftCache(int position) {
        // Holds this object's monitor while the three cache fields rotate and the new page loads.
        synchronized (this) {
            if ((mPrev2Cur != null) && mPrev2Cur.mCur != null) {
                mPrev2Cur.mCur.close();
            }
            mPrev2Cur = mPrevCur;
            mPrevCur = mCurrentCur;
            int offset = (position / mPagingSize * mPagingSize);
            Cursor cur = queryWithLimitOffset(getLimit(offset), offset);
            mCurrentCur = new CursorContainer(cur, offset);
        }
        return mCurrentCur;
    }

    /**
     * Copies the base query's projection, filter, arguments and sort order and applies the given
     * limit and offset; the returned cursor may be null.
     */
    private Cursor queryWithLimitOffset(int limit, int offset) {
        ImageManager im = ((CameraActivity) mContext).getImageManager();

        CrQueryParameter params = new CrQueryParameter();
        params.projection = mParams.projection;
        params.where = mParams.where;
        params.selectionArgs = mParams.selectionArgs;
        params.sortOrder = mParams.sortOrder;
        params.limit = limit;
        params.offset = offset;

        Cursor c = im.crQuery(mUri, params);
        return c;
    }

    /**
     * Rows to request for a page starting at startPosition. With paging off this is mParams.limit
     * if positive, else 0. With paging on it is a full page unless mParams.limit ends inside this
     * page. Example with page size 50 and limit 120: start 50 gives 50, and start 100 gives 20.
     */
    private int getLimit(int startPosition) {
        return mPagingSize <= 0 ? (mParams.limit > 0 ? mParams.limit : 0)
                : (mParams.limit <= 0 ? mPagingSize
                        : (mParams.limit >= (mPagingSize + startPosition) ? mPagingSize
                                : (mParams.limit - startPosition)));
    }

    /**
     * The update methods and both commitUpdates overloads return false and change nothing;
     * abortUpdates is empty.
     */
    @Deprecated
    public boolean updateBlob(int columnIndex, byte[] value) {

        return false;
    }

    @Deprecated
    public boolean updateString(int columnIndex, String value) {

        return false;
    }

    @Deprecated
    public boolean updateShort(int columnIndex, short value) {
        return false;
    }

    @Deprecated
    public boolean updateInt(int columnIndex, int value) {

        return false;
    }

    @Deprecated
    public boolean updateLong(int columnIndex, long value) {

        return false;
    }

    @Deprecated
    public boolean updateFloat(int columnIndex, float value) {

        return false;
    }

    @Deprecated
    public boolean updateDouble(int columnIndex, double value) {

        return false;
    }

    @Deprecated
    public boolean updateToNull(int columnIndex) {

        return false;
    }

    @Deprecated
    public boolean commitUpdates() {

        return false;
    }

    @Deprecated
    public boolean commitUpdates(Map<? extends Long, ? extends Map<String, Object>> values) {

        return false;
    }

    @Deprecated
    public void abortUpdates() {

    }

}
