package com.sonyericsson.android.camera.photostack;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.android.camera.ExtendedActivity;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.CrQueryParameter;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Cursor-like wrapper which queries rows page by page and caches up to three pages.
 *
 */
public class PagingCursor {

    private final String TAG;
    private final CrQueryParameter mParams;
    private final Uri mUri;
    private final int mPagingSize;
    private final boolean mIsEnable;
    /**
     * Page cache ordered by recent use: mCurrentCur is the page last used, mPrevCur the one
     * before, mPrev2Cur the oldest.
     */
    private CursorContainer mPrev2Cur = null;
    private CursorContainer mPrevCur = null;
    private CursorContainer mCurrentCur = null;
    /**
     * Starts before the first row, as a fresh cursor does.
     */
    private int mPosition = CursorContainer.INVALID_INDEX;
    private int mTotalNum = 0;
    /**
     * Only a weak reference, so this object does not keep the activity alive. Every query checks
     * that it is still there.
     */
    private WeakReference<ExtendedActivity> mExtendedActivity;
    /**
     * Observable object used to monitor data set changes on the cursor.
     */
    private DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * Constructor.
     *
     * @param context a ExtendedActivity object.
     * @param uri content uri
     * @param params parameters storing where, sortOrder, limit, and offset parameter.
     * @param pagingSize Paging cursor uses this value to limit the number of row in one query.
     *                   (up to three pages are cached). Internally
     *                   a paging(OFFSET + LIMIT) query is issued.<br>
     *                   If a value <= 0 is set, it will not issue paging query. And it will query
     *                   all rows which match {@code where} parameter.
     * @param tag string for log.
     * @throws IllegalArgumentException if {@code context} or {@code uri} is null.
     */
    public PagingCursor(final ExtendedActivity context, final Uri uri,
            final CrQueryParameter params, final int pagingSize, final String tag) {
        // The caller's tag is appended to the class name so logs from several instances can be
        // told apart.
        TAG = getClass().getSimpleName() + "(" + tag + ")";
        if (context == null || uri == null) {
            // Both are needed for every query. params is dereferenced later without a check.
            throw new IllegalArgumentException("Invalid Param");
        }
        mUri = uri;
        mPagingSize = pagingSize;
        mParams = params;
        mExtendedActivity = new WeakReference<ExtendedActivity>(context);
        Cursor c;
        int totalNum;
        // With paging, a separate count query gives the total, because one page cannot tell it.
        if (mPagingSize > 0) {
            // get number of list
            totalNum = (int)getTotalCount();

            // A negative count means the count query returned no cursor.
            if (totalNum < 0) {
                mIsEnable = false;
                mTotalNum = 0;
                mCurrentCur = null;
            } else {
                // The total never exceeds the caller's overall limit. For example, 120 matching
                // rows with limit 50 give 50.
                if (mParams.limit > 0 && totalNum > mParams.limit) {
                    totalNum = mParams.limit;
                }
                mTotalNum = totalNum;

                // query the first page
                c = queryWithLimitOffset(getLimit(0), 0);
                // If the first page fails, the object stays disabled even though the count
                // succeeded.
                if (c == null) {
                    mIsEnable = false;
                    mTotalNum = 0;
                    mCurrentCur = null;
                } else {
                    mIsEnable = true;
                    mTotalNum = totalNum;
                    mCurrentCur = new CursorContainer(c, 0);
                }
            }
        } else {
            // query all rows at once
            c = queryWithLimitOffset(getLimit(0), 0);
            if (c == null) {
                mIsEnable = false;
                mTotalNum = 0;
                mCurrentCur = null;
            } else {
                mIsEnable = true;
                // Without paging the single cursor holds every row, so its count is the total.
                mTotalNum = c.getCount();
                mCurrentCur = new CursorContainer(c, 0);
            }
        }
    }

    /**
     * To check if this object is enable to use.<br>
     * It is disabled when the initial query failed.
     *
     * @return enable to use this object
     */
    public boolean isEnable() {
        return mIsEnable;
    }

    /**
     * To close cursor.
     */
    public void close() {
        // Every cached page that holds a cursor is closed and dropped. Afterwards the accessors
        // return their empty defaults and isClosed is true.
        if ((mCurrentCur != null) && (mCurrentCur.mCur != null)) {
            mCurrentCur.mCur.close();
        }
        mCurrentCur = null;
        if ((null != mPrevCur) && (null != mPrevCur.mCur)) {
            mPrevCur.mCur.close();
        }
        if ((null != mPrev2Cur) && (null != mPrev2Cur.mCur)) {
            mPrev2Cur.mCur.close();
        }
        mPrevCur = null;
        mPrev2Cur = null;
    }

    /**
     * To get count of cursor.
     *
     * @return count of cursor. 0 if the context is already released, -1 if
     * the query failed.
     */
    private long getTotalCount() {
        long ret;
        ExtendedActivity context = mExtendedActivity.get();
        if (context == null) {
            CameraLogger.e(TAG, "Context is already released.");
            ret = 0;
        } else {
            // Limit and offset are 0 here so all matching rows are counted. A fresh parameter
            // object leaves mParams unchanged.
            CrQueryParameter qeuryParams = new CrQueryParameter();
            qeuryParams.projection = mParams.projection;
            qeuryParams.where = mParams.where;
            qeuryParams.selectionArgs = mParams.selectionArgs;
            qeuryParams.sortOrder = mParams.sortOrder;
            qeuryParams.limit = 0;
            qeuryParams.offset = 0;
            final Cursor cursor = PhotoStackQueryHelper.crQuery(
                    context.getContentResolver(), mUri, qeuryParams);
            if (null != cursor) {
                ret = cursor.getCount();
                cursor.close();
            } else {
                // -1 separates a failed query from a released activity, which gives 0.
                ret = -1;
            }
        }
        return ret;
    }


    /**
     * @see android.database.Cursor#copyStringToBuffer(int, CharArrayBuffer)
     */
    public void copyStringToBuffer(final int columnIndex, final CharArrayBuffer buffer) {
        if ((mCurrentCur != null) && (mCurrentCur.mCur != null)) {
            mCurrentCur.mCur.copyStringToBuffer(columnIndex, buffer);
        }
    }

    /**
     * @see android.database.Cursor#deactivate()
     */
    public void deactivate() {
        if ((mPrev2Cur != null) && (mPrev2Cur.mCur != null)) {
            mPrev2Cur.mCur.deactivate();
        }
        if ((mPrevCur != null) && (mPrevCur.mCur != null)) {
            mPrevCur.mCur.deactivate();
        }
        if (mCurrentCur != null) {
            if (mCurrentCur.mCur != null) {
                mCurrentCur.mCur.deactivate();
            }
            // Observers are told only when a current page was there to deactivate.
            mDataSetObservable.notifyInvalidated();
        }
    }

    /**
     * @see android.database.Cursor#getBlob(int)
     */
    public byte[] getBlob(final int columnIndex) {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? new byte[0]
                : mCurrentCur.mCur.getBlob(columnIndex);
    }

    /**
     * @see android.database.Cursor#getColumnCount()
     */
    public int getColumnCount() {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? 0
                : mCurrentCur.mCur.getColumnCount();
    }

    /**
     * @see android.database.Cursor#getColumnIndex(String)
     */
    public int getColumnIndex(final String columnName) {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? 0
                : mCurrentCur.mCur.getColumnIndex(columnName);
    }

    /**
     * @see android.database.Cursor#getColumnIndexOrThrow(String)
     */
    public int getColumnIndexOrThrow(final String columnName) throws IllegalArgumentException {
        // mCurrentCur is dereferenced directly here, so a page must be loaded before this call.
        return mCurrentCur.mCur.getColumnIndexOrThrow(columnName);
    }

    /**
     * @see android.database.Cursor#getColumnName(int)
     */
    public String getColumnName(final int columnIndex) {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? ""
                : mCurrentCur.mCur.getColumnName(columnIndex);
    }

    /**
     * @see android.database.Cursor#getColumnNames()
     */
    public String[] getColumnNames() {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? new String[0]
                : mCurrentCur.mCur.getColumnNames();
    }

    /**
     * @see android.database.Cursor#getCount()
     */
    public int getCount() {
        int ret = 0;
        if ((mCurrentCur != null) && (mCurrentCur.mCur != null)) {
            if (mPagingSize <= 0) {
                mCurrentCur.mCur.getCount();
            }
            // This is the total across all pages, not the size of the loaded page.
            ret = mTotalNum;
        }
        return ret;
    }

    /**
     * @see android.database.Cursor#getDouble(int)
     */
    public double getDouble(final int columnIndex) {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? 0
                : mCurrentCur.mCur.getDouble(columnIndex);
    }

    /**
     * @see android.database.Cursor#getExtras()
     */
    public Bundle getExtras() {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? null
                : mCurrentCur.mCur.getExtras();
    }

    /**
     * @see android.database.Cursor#getFloat(int)
     */
    public float getFloat(final int columnIndex) {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? 0
                : mCurrentCur.mCur.getFloat(columnIndex);
    }

    /**
     * @see android.database.Cursor#getInt(int)
     */
    public int getInt(final int columnIndex) {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? 0
                : mCurrentCur.mCur.getInt(columnIndex);
    }

    /**
     * @see android.database.Cursor#getLong(int)
     */
    public long getLong(final int columnIndex) {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? 0
                : mCurrentCur.mCur.getLong(columnIndex);
    }

    /**
     * @see android.database.Cursor#getPosition()
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * @see android.database.Cursor#getShort(int)
     */
    public short getShort(final int columnIndex) {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? 0
                : mCurrentCur.mCur.getShort(columnIndex);
    }

    /**
     * @see android.database.Cursor#getString(int)
     */
    public String getString(final int columnIndex) {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? ""
                : mCurrentCur.mCur.getString(columnIndex);
    }

    /**
     * Column types are not supported; always returns {@link Cursor#FIELD_TYPE_NULL}.
     *
     * @see android.database.Cursor#getType(int)
     */
    public int getType(final int columnIndex) {
        return Cursor.FIELD_TYPE_NULL;
    }

    /**
     * @see android.database.Cursor#getWantsAllOnMoveCalls()
     */
    public boolean getWantsAllOnMoveCalls() {
        // As above, this needs a loaded page.
        return mCurrentCur.mCur.getWantsAllOnMoveCalls();
    }

    /**
     * @see android.database.Cursor#isAfterLast()
     */
    public boolean isAfterLast() {
        // Both ends are judged against the total row count, not against the loaded page.
        return mPosition >= mTotalNum;
    }

    /**
     * @see android.database.Cursor#isBeforeFirst()
     */
    public boolean isBeforeFirst() {
        return mPosition < 0;
    }

    /**
     * @see android.database.Cursor#isClosed()
     */
    public boolean isClosed() {
        return ((mCurrentCur == null) || (mCurrentCur.mCur == null)) ? true
                : mCurrentCur.mCur.isClosed();
    }

    /**
     * @see android.database.Cursor#isFirst()
     */
    public boolean isFirst() {
        return mPosition == 0;
    }

    /**
     * @see android.database.Cursor#isLast()
     */
    public boolean isLast() {
        return mPosition == mTotalNum - 1;
    }

    /**
     * @see android.database.Cursor#isNull(int)
     */
    public boolean isNull(final int columnIndex) {
        // As above, this needs a loaded page.
        return mCurrentCur.mCur.isNull(columnIndex);
    }

    /**
     * @see android.database.Cursor#move(int)
     */
    public boolean move(final int offset) {
        final int newpos = mPosition + offset;
        return moveToPosition(newpos);
    }

    /**
     * @see android.database.Cursor#moveToFirst()
     */
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    /**
     * @see android.database.Cursor#moveToLast()
     */
    public boolean moveToLast() {
        return moveToPosition(mTotalNum - 1);
    }

    /**
     * @see android.database.Cursor#moveToNext()
     */
    public boolean moveToNext() {
        return moveToPosition(mPosition + 1);
    }

    /**
     * @see android.database.Cursor#moveToPosition(int)
     */
    public boolean moveToPosition(final int position) {
        CursorContainer cc = null;

        if (mTotalNum > 0) {
            // The page is chosen from a clamped position so a move outside 0..mTotalNum-1 never
            // queries past the ends. For example, with 45 rows, position 45 loads the page at 40
            // and its relative index 5 then fails on a 5-row page.
            final int tmpPosition = Math.max(0, Math.min(mTotalNum - 1, position));
            cc = getContainer(tmpPosition);
            if (cc == null) {
                cc = shiftCache(tmpPosition);
            }
        }

        // The unclamped position is kept so isBeforeFirst and isAfterLast can report moves past
        // either end.
        mPosition = position;
        // The index inside the page is relative to its start. For example, position 47 in the page
        // starting at 40 becomes 7. A page with no cursor makes the move return false.
        return ((cc == null) || (cc.mCur == null)) ? false : cc.mCur.moveToPosition(mPosition
                - cc.mStartIndex);
    }

    /**
     * @see android.database.Cursor#moveToPrevious()
     */
    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    /**
     * @see android.database.Cursor#registerContentObserver(ContentObserver)
     */
    public void registerContentObserver(final ContentObserver observer) {
        ExtendedActivity context = mExtendedActivity.get();
        if (context == null) {
            CameraLogger.e(TAG, "Context is already released.");
        } else {
            // true also reports changes to URIs below mUri.
            context.getContentResolver().registerContentObserver(mUri, true, observer);
        }
    }

    /**
     * @see android.database.Cursor#registerDataSetObserver(DataSetObserver)
     */
    public void registerDataSetObserver(final DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    /**
     * @see android.database.Cursor#requery()
     */
    public boolean requery() {
        // Every cached page is closed before the first page is fetched again. mPosition is left as
        // it was.
        close();
        Cursor c;
        if (mPagingSize > 0) {
            int totalNum = (int)getTotalCount();
            if (totalNum < 0) {
                totalNum = 0;
            }
            // The same clamp to the caller's limit as in the constructor.
            if (mParams.limit > 0 && totalNum > mParams.limit) {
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
        // The container is created even when the query returned null. Then its size is 0 and the
        // accessors return defaults, while requery still reports true.
        mCurrentCur = new CursorContainer(c, 0);
        // Observers are told after the new first page and total are in place.
        mDataSetObservable.notifyChanged();

        return true;
    }

    /**
     * @see android.database.Cursor#respond(Bundle)
     */
    public Bundle respond(final Bundle extras) {
        // The argument is not used.
        return null;
    }

    /**
     * @see android.database.Cursor#setNotificationUri(ContentResolver, Uri)
     */
    public void setNotificationUri(final ContentResolver cr, final Uri uri) {
        // The arguments are not used.
    }

    /**
     * @see android.database.Cursor#unregisterContentObserver(ContentObserver)
     */
    public void unregisterContentObserver(final ContentObserver observer) {
        ExtendedActivity context = mExtendedActivity.get();
        if (context == null) {
            CameraLogger.e(TAG, "Context is already released.");
        } else {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * @see android.database.Cursor#unregisterDataSetObserver(DataSetObserver)
     */
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }


    /**
     * @see Cursor#supportsUpdates()
     */
    @Deprecated
    public boolean supportsUpdates() {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#hasUpdates()
     */
    @Deprecated
    public boolean hasUpdates() {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#updateBlob(int, byte[])
     */
    @Deprecated
    public boolean updateBlob(final int columnIndex, final byte[] value) {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#updateString(int, String)
     */
    @Deprecated
    public boolean updateString(final int columnIndex, final String value) {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#updateShort(int, short)
     */
    @Deprecated
    public boolean updateShort(final int columnIndex, final short value) {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#updateInt(int, int)
     */
    @Deprecated
    public boolean updateInt(final int columnIndex, final int value) {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#updateLong(int, long)
     */
    @Deprecated
    public boolean updateLong(final int columnIndex, final long value) {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#updateFloat(int, float)
     */
    @Deprecated
    public boolean updateFloat(final int columnIndex, final float value) {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#updateDouble(int, double)
     */
    @Deprecated
    public boolean updateDouble(final int columnIndex, final double value) {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#updateToNull(int)
     */
    @Deprecated
    public boolean updateToNull(final int columnIndex) {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#commitUpdates()
     */
    @Deprecated
    public boolean commitUpdates() {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#commitUpdates(Map)
     */
    @Deprecated
    public boolean commitUpdates(
            final Map<? extends Long, ? extends Map<String, Object>> values) {
        // Unused.
        return false;
    }

    /**
     * @see Cursor#abortUpdates()
     */
    @Deprecated
    public void abortUpdates() {
        // Unused.
    }

    /**
     * @see Cursor#deleteRow()
     */
    @Deprecated
    public boolean deleteRow() {
        // Unused.
        return false;
    }


    /**
     * if exist a cursor which include the specified position, get its container,<p>
     * or get null.
     *
     * @param pos specified position object
     * @return reference of CursorContainer(maybe null).
     */
    private CursorContainer getContainer(final int pos) {
        CursorContainer ret = null;
        if (mCurrentCur != null) {
            if (mCurrentCur.isContain(pos)) {
                ret = mCurrentCur;
            } else if (mPrevCur != null) {
                if (mPrevCur.isContain(pos)) {
                    // Swapping contents rather than references keeps the three container objects
                    // in place and makes the page that was hit the current one.
                    swapCursorContainer(mCurrentCur, mPrevCur);
                    ret = mCurrentCur;
                } else if ((mPrev2Cur != null) && (mPrev2Cur.isContain(pos))) {
                    // The order of the two swaps matters. Afterwards the current slot holds the
                    // hit page, the previous slot the old current page and the oldest slot the old
                    // previous page, so the order stays most recent first.
                    swapCursorContainer(mPrevCur, mPrev2Cur);
                    swapCursorContainer(mCurrentCur, mPrevCur);
                    ret = mCurrentCur;
                }
            }
        }
        return ret;
    }

    /**
     * swap two CursorContainer.
     *
     * @param c1 reference of CursorContainer.
     * @param c2 reference of CursorContainer.
     */
    private void swapCursorContainer(final CursorContainer c1, final CursorContainer c2) {
        final Cursor c = c1.mCur;
        final int start = c1.mStartIndex;
        final int size = c1.mSize;

        c1.mCur = c2.mCur;
        c1.mStartIndex = c2.mStartIndex;
        c1.mSize = c2.mSize;

        c2.mCur = c;
        c2.mStartIndex = start;
        c2.mSize = size;
    }

    /**
     * Cache cursors based on the specified position.
     *
     * @param pos number of cursor
     * @return CursorContainer which a new cursor is put.
     */
    private CursorContainer shiftCache(final int pos) {
        // The rotation and the new query run under this object's lock.
        synchronized (this) {
            // The oldest page is dropped and its cursor closed before the others shift down, so at
            // most three cursors stay open.
            if ((mPrev2Cur != null) && (mPrev2Cur.mCur != null)) {
                mPrev2Cur.mCur.close();
            }
            mPrev2Cur = mPrevCur;
            mPrevCur = mCurrentCur;
            // Pages start on multiples of the paging size. For example, with mPagingSize 20 and
            // pos 47 the offset is 40, so the page holds rows 40 to 59.
            final int offset = pos / mPagingSize * mPagingSize;
            final Cursor cur = queryWithLimitOffset(getLimit(offset), offset);
            // A failed query still yields a container, with size 0, which never contains any
            // position.
            mCurrentCur = new CursorContainer(cur, offset);
        }

        return mCurrentCur;
    }

    /**
     * Get cursor with offset and limit.
     *
     * @param limit limit count
     * @param offset the start offset
     * @return Cursor object
     */
    private Cursor queryWithLimitOffset(final int limit, final int offset) {
        Cursor c;
        ExtendedActivity context = mExtendedActivity.get();
        if (context == null) {
            CameraLogger.e(TAG, "Context is already released.");
            c = null;
        } else {
            CrQueryParameter qeuryParams = new CrQueryParameter();
            qeuryParams.projection = mParams.projection;
            qeuryParams.where = mParams.where;
            qeuryParams.selectionArgs = mParams.selectionArgs;
            qeuryParams.sortOrder = mParams.sortOrder;
            qeuryParams.limit = limit;
            qeuryParams.offset = offset;
            c = PhotoStackQueryHelper.crQuery(context.getContentResolver(), mUri, qeuryParams);
        }
        return c;
    }

    /**
     * Get limit suitable to start position.
     *
     * @param startPosition start position.
     *
     * @return limit
     */
    private int getLimit(final int startPosition) {
        int limit = 0;
        if (mPagingSize <= 0) {
            // Without paging, the overall limit is used, or 0, the same value getTotalCount passes
            // to count every matching row.
            limit = (mParams.limit > 0) ? mParams.limit : 0;
        } else if (mParams.limit <= 0) {
            limit = mPagingSize;
        } else if (mParams.limit >= mPagingSize + startPosition) {
            limit = mPagingSize;
        } else {
            // The last page is shortened so the overall limit is never exceeded. For example, with
            // limit 50, paging size 20 and start 40 this yields 10.
            limit = mParams.limit - startPosition;
        }
        return limit;
    }

    /**
     * container class for cursor object.
     */
    private static class CursorContainer {
        // Invalid index to initialize.
        public static final int INVALID_INDEX = -1;
        // Cursor container.
        public Cursor mCur;
        // Offset position of mCur.
        public int mStartIndex;
        // Count of data in mCur.
        public int mSize;

        /**
         * Constructor for CursorContainer.
         *
         * @param cur container
         * @param startIndex start position
         */
        public CursorContainer(final Cursor cur, final int startIndex) {
            mCur = cur;
            mStartIndex = startIndex;
            if (cur != null) {
                mSize = cur.getCount();
            } else {
                mSize = 0;
            }
        }

        /**
         * check if pos is within my offset.
         *
         * @param pos ckecked position
         * @return boolean true if align the condition
         */
        public boolean isContain(final int pos) {
            // Half-open range. For example, start 40 and size 20 covers 40 to 59. An empty
            // container contains nothing.
            return (mStartIndex <= pos) && (mStartIndex + mSize > pos);
        }
    };
};
