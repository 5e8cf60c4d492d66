/*
 * Merges two OrderedCursor sources into one read-only Cursor without copying rows, walking them in
 * step like a merge so that rows come out in descending order of getOrder() when each source is
 * itself sorted that way. On equal order values, mCursor2's row comes before mCursor1's.
 * mCurrentCursor points at the source holding the current joined row, and column reads go to it.
 * The joined position is derived from both source positions, so every move keeps the other source
 * on the last row it has already contributed, or at -1. moveToPosition reaches a target by
 * stepping with moveToNext and moveToPrevious, sometimes restarting from the nearer end first.
 */
package com.sonyericsson.android.camera.util;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Map;

/**
 * A random access cursor for joining 2 cursors into 1 cursor. The sort order
 * for the joined cursor is determined by the order value of each cursor.
 */
public class RandomAccessCursorJoiner implements Cursor {
    private static final String TAG = "RandomAccessCursorJoiner";

    /**
     * Interface that must be implemented by both joined cursors.
     */
    public interface OrderedCursor extends Cursor {
        /**
         * @return Returns the order value for the current item in the cursor.
         */
        long getOrder();
    }

    private final OrderedCursor mCursor1;

    private final OrderedCursor mCursor2;

    /**
     * Always one of the two sources. Any call to moveToPosition with a negative position resets it
     * to mCursor1, and the constructor relies on that so it is set before any getter runs.
     */
    private Cursor mCurrentCursor;

    /**
     * Positive when c1's current row has the larger order value, e.g. orders 9 and 7 give 2.
     * Callers treat a positive result as c1 going first in forward order, and zero as c2 going
     * first.
     */
    private final static long compare(OrderedCursor c1, OrderedCursor c2) {
        return c1.getOrder() - c2.getOrder();
    }

    /*
     * dataset observers
     */
    private final ArrayList<DataSetObserver> mDataSetObservers = new ArrayList<DataSetObserver>();

    /**
     * Called only after a successful requery, for each observer added through
     * registerDataSetObserver.
     */
    private void dataSetObserversOnChanged() {
        final int size = mDataSetObservers.size();
        for (int i = 0; i < size; i++) {
            mDataSetObservers.get(i).onChanged();
        }
    }

    /**
     * Called from close and deactivate after the sources have been shut down.
     */
    private void dataSetObserversOnInvalidated() {
        final int size = mDataSetObservers.size();
        for (int i = 0; i < size; i++) {
            mDataSetObservers.get(i).onInvalidated();
        }
    }

    /**
     * Constructor
     *
     * @param sortedCursor1 A cursor with an OrderedCursor interface.
     * @param sortedCursor2 A cursor with an OrderedCursor interface.
     */
    public RandomAccessCursorJoiner(
            OrderedCursor sortedCursor1,
            OrderedCursor sortedCursor2) {
        mCursor1 = sortedCursor1;
        mCursor2 = sortedCursor2;
        // Parks both sources before their first row and sets mCurrentCursor, so the joined
        // position starts at -1 + -1 + 1 = -1.
        moveToPosition(-1);
    }

    /**
     * @see Cursor#close()
     */
    @Override
    public void close() {
        // The second source is closed only when non-null, then the first, and only then are local
        // observers told of invalidation.
        if (mCursor2 != null) {
            mCursor2.close();
        }
        mCursor1.close();
        dataSetObserversOnInvalidated();
    }

    /**
     * @see Cursor#copyStringToBuffer(int, CharArrayBuffer)
     */
    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        mCurrentCursor.copyStringToBuffer(columnIndex, buffer);
    }

    /**
     * @see Cursor#deactivate()
     */
    @Override
    public void deactivate() {
        if (mCursor2 != null) {
            mCursor2.deactivate();
        }
        mCursor1.deactivate();
        dataSetObserversOnInvalidated();
    }

    /**
     * @see Cursor#getBlob(int)
     */
    @Override
    public byte[] getBlob(int columnIndex) {
        return mCurrentCursor.getBlob(columnIndex);
    }

    /**
     * @see Cursor#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return mCurrentCursor.getColumnCount();
    }

    /**
     * @see Cursor#getColumnIndex(String)
     */
    @Override
    public int getColumnIndex(String columnName) {
        // Column indexes resolve against the source of the current row, so an index fetched while
        // one source is current applies to that source's column layout.
        return mCurrentCursor.getColumnIndex(columnName);
    }

    /**
     * @see Cursor#getColumnIndexOrThrow(String)
     */
    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        return mCurrentCursor.getColumnIndexOrThrow(columnName);
    }

    /**
     * @see Cursor#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex) {
        return mCurrentCursor.getColumnName(columnIndex);
    }

    /**
     * @see Cursor#getColumnNames()
     */
    @Override
    public String[] getColumnNames() {
        return mCurrentCursor.getColumnNames();
    }

    /**
     * @see Cursor#getCount()
     */
    @Override
    public int getCount() {
        // Equal order values in both sources still yield two joined rows, one from each.
        return mCursor1.getCount() + mCursor2.getCount();
    }

    /**
     * @see Cursor#getDouble(int)
     */
    @Override
    public double getDouble(int columnIndex) {
        return mCurrentCursor.getDouble(columnIndex);
    }

    /**
     * @see Cursor#getType(int)
     */
    @Override
    public int getType(int columnIndex) {
        return mCurrentCursor.getType(columnIndex);
    }

    /**
     * @see Cursor#getNotificationUri()
     */
    @Override
    public Uri getNotificationUri() {
        return mCurrentCursor.getNotificationUri();
    }

    /**
     * @see Cursor#getExtras()
     */
    @Override
    public Bundle getExtras() {
        return mCurrentCursor.getExtras();
    }

    /**
     * @see Cursor#getFloat(int)
     */
    @Override
    public float getFloat(int columnIndex) {
        return mCurrentCursor.getFloat(columnIndex);
    }

    /**
     * @see Cursor#getInt(int)
     */
    @Override
    public int getInt(int columnIndex) {
        return mCurrentCursor.getInt(columnIndex);
    }

    /**
     * @see Cursor#getLong(int)
     */
    @Override
    public long getLong(int columnIndex) {
        return mCurrentCursor.getLong(columnIndex);
    }

    /**
     * @see Cursor#getPosition()
     */
    @Override
    public int getPosition() {
        // Works because the non-current source sits on its last consumed row. E.g. c1 on its row 2
        // and c2 on its row 0 means 3 + 1 rows consumed, giving 2 + 0 + 1 = 3.
        return mCursor1.getPosition() + mCursor2.getPosition() + 1;
    }

    /**
     * @see Cursor#getShort(int)
     */
    @Override
    public short getShort(int columnIndex) {
        return mCurrentCursor.getShort(columnIndex);
    }

    /**
     * @see Cursor#getString(int)
     */
    @Override
    public String getString(int columnIndex) {
        return mCurrentCursor.getString(columnIndex);
    }

    /**
     * @see Cursor#getWantsAllOnMoveCalls()
     */
    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    /**
     * @see Cursor#isAfterLast()
     */
    @Override
    public boolean isAfterLast() {
        // After moveToNext runs past the end, the current source is past its last row and the
        // other is on its last. For counts 2 and 1 that gives 2 + 0 + 1 = 3, equal to getCount().
        return getPosition() == getCount();
    }

    /**
     * @see Cursor#isBeforeFirst()
     */
    @Override
    public boolean isBeforeFirst() {
        // True only while both sources are parked at -1, the state left by moveToPosition with a
        // negative argument.
        return mCursor1.isBeforeFirst() && mCursor2.isBeforeFirst();
    }

    /**
     * @see Cursor#isClosed()
     */
    @Override
    public boolean isClosed() {
        return mCursor1.isClosed() || mCursor2.isClosed();
    }

    /**
     * @see Cursor#isFirst()
     */
    @Override
    public boolean isFirst() {
        return getPosition() == 0;
    }

    /**
     * @see Cursor#isLast()
     */
    @Override
    public boolean isLast() {
        return getPosition() == getCount() - 1;
    }

    /**
     * @see Cursor#isNull(int)
     */
    @Override
    public boolean isNull(int columnIndex) {
        return mCurrentCursor.isNull(columnIndex);
    }

    /**
     * @see Cursor#move(int)
     */
    @Override
    public boolean move(int offset) {
        // The relative offset becomes an absolute joined position, so an offset landing below zero
        // resets to before-first.
        final int position = getPosition() + offset;
        return moveToPosition(position);
    }

    /**
     * @see Cursor#moveToFirst()
     */
    @Override
    public boolean moveToFirst() {
        final OrderedCursor c1 = mCursor1;
        final OrderedCursor c2 = mCursor2;
        // Both sources jump to their first rows so their heads can be compared, and the one that
        // loses is parked back at -1 because it has contributed no row yet. E.g. heads 9 and 7:
        // compare gives 2, c2 goes to -1, c1 becomes current and the position is 0 + -1 + 1 = 0.
        final boolean c1Avarable = c1.moveToFirst();
        final boolean c2Avarable = c2.moveToFirst();
        boolean ret;

        if (c1Avarable) {
            if (c2Avarable) {
                if (compare(c1, c2) > 0) {
                    c2.moveToPosition(-1);
                    mCurrentCursor = c1;
                } else {
                    c1.moveToPosition(-1);
                    mCurrentCursor = c2;
                }
            } else {
                c2.moveToPosition(-1);
                mCurrentCursor = c1;
            }
            ret = true;
        } else if (c2Avarable) {
            c1.moveToPosition(-1);
            mCurrentCursor = c2;
            ret = true;
        } else {
            // Both sources are empty, so it returns false and leaves mCurrentCursor as it was.
            ret = false;
        }

        return ret;
    }

    /**
     * @see Cursor#moveToLast()
     */
    @Override
    public boolean moveToLast() {
        final OrderedCursor c1 = mCursor1;
        final OrderedCursor c2 = mCursor2;
        // Both sources stay on their last rows because every row of each is then consumed, giving
        // (n1 - 1) + (n2 - 1) + 1 = getCount() - 1. The smaller tail is the last joined row, e.g.
        // tails 5 and 7 make c1 current, and equal tails also make c1 current, matching the tie
        // rule of moveToFirst.
        final boolean c1Avarable = c1.moveToLast();
        final boolean c2Avarable = c2.moveToLast();
        boolean ret;

        if (c1Avarable) {
            if (c2Avarable) {
                if (compare(c1, c2) > 0) {
                    mCurrentCursor = c2;
                } else {
                    mCurrentCursor = c1;
                }
            } else {
                mCurrentCursor = c1;
            }
            ret = true;
        } else if (c2Avarable) {
            mCurrentCursor = c2;
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * @see Cursor#moveToPosition(int)
     */
    @Override
    public boolean moveToPosition(int position) {
        final long currentPosition = getPosition();
        boolean ret;

        SystemClock.currentThreadTimeMillis();
        // A negative target parks both sources and reports true.
        if (position < 0) {
            mCursor1.moveToPosition(-1);
            mCursor2.moveToPosition(-1);
            mCurrentCursor = mCursor1;
            SystemClock.currentThreadTimeMillis();
            ret = true;
        } else if (currentPosition == position) {
            ret = true;
        } else {
            // The third distance uses the current source's own position, not the joined position.
            final long toldistence = Math.abs(position);
            final long tailDistence = Math.abs(getCount() - position);
            final long currentDistence = Math.abs(mCurrentCursor.getPosition() - position);
            // Restart from the nearer end when the current position is farther away
            if (currentDistence > toldistence || currentDistence > tailDistence) {
                // Ties go to the head. E.g. with 10 rows and target 8 from before-first, the head
                // distance 8 exceeds the tail distance 2, so moveToLast lands on 9 and one
                // moveToPrevious follows.
                if (toldistence <= tailDistence) {
                    if (!moveToFirst()) {
                        SystemClock.currentThreadTimeMillis();
                        return false;
                    }
                } else {
                    if (!moveToLast()) {
                        SystemClock.currentThreadTimeMillis();
                        return false;
                    }
                }
            }

            // Moves one joined row per step. A failed step returns false and leaves the cursor
            // wherever that step stopped.
            if (position < getPosition()) {
                for (; position < getPosition();) {
                    if (!moveToPrevious()) {
                        SystemClock.currentThreadTimeMillis();
                        return false;
                    }
                }
            }

            if (position > getPosition()) {
                for (; position > getPosition();) {
                    if (!moveToNext()) {
                        SystemClock.currentThreadTimeMillis();
                        return false;
                    }
                }
            }

            SystemClock.currentThreadTimeMillis();
            ret = true;
        }

        return ret;

    }

    /**
     * @see Cursor#moveToNext()
     */
    @Override
    public boolean moveToNext() {
        final OrderedCursor c1 = mCursor1;
        final OrderedCursor c2 = mCursor2;
        // A source advances only if it has a row after its current one, so neither is pushed past
        // its end here. E.g. c1 orders [9, 5] and c2 [7] at position 0: c1 moves to 5, c2 to 7,
        // compare gives -2, so c1 steps back to 9 and c2 becomes current at 0 + 0 + 1 = 1.
        final boolean c1Avarable = (!(c1.isAfterLast() || c1.isLast())) && c1.moveToNext();
        final boolean c2Avarable = (!(c2.isAfterLast() || c2.isLast())) && c2.moveToNext();
        boolean ret;

        if (c1Avarable) {
            if (c2Avarable) {
                if (compare(c1, c2) > 0) {
                    c2.moveToPrevious();
                    mCurrentCursor = c1;
                } else {
                    c1.moveToPrevious();
                    mCurrentCursor = c2;
                }
            } else {
                mCurrentCursor = c1;
            }
            ret = true;
        } else if (c2Avarable) {
            mCurrentCursor = c2;
            ret = true;
        } else {
            // Both sides are exhausted, so the current cursor steps past its last row. The joined
            // position then reaches getCount() and isAfterLast reports true.
            mCurrentCursor.moveToNext();
            ret = false;
        }

        return ret;
    }

    /**
     * @see Cursor#moveToPrevious()
     */
    @Override
    public boolean moveToPrevious() {
        final Cursor currentCursor = mCurrentCursor;
        // The non-current source sits on its last consumed row, which makes it a candidate for the
        // previous joined row.
        final Cursor backupCursor = (currentCursor == mCursor1) ? mCursor2 : mCursor1;
        final boolean currentAvarable =
                (!(currentCursor.isBeforeFirst() || currentCursor.isFirst()))
                        && currentCursor.moveToPrevious();
        final boolean backupAvarable =
                (!(backupCursor.isBeforeFirst() || backupCursor.isAfterLast()));
        boolean ret;

        // If both hold rows after the step back, the previous row has the smaller order, ties
        // going to c1 as in moveToNext. If the current source could not step back from its first
        // row, it is parked at -1 and the other becomes current. E.g. c2 on its first row with c1
        // on 9 gives c1 current and 0 + -1 + 1 = 0.
        if (currentAvarable) {
            if (backupAvarable) {
                if (compare(mCursor1, mCursor2) > 0) {
                    mCurrentCursor = mCursor2;
                } else {
                    mCurrentCursor = mCursor1;
                }
            } else {
                mCurrentCursor = currentCursor;
            }
            ret = true;
        } else if (backupAvarable) {
            currentCursor.moveToPosition(-1);
            mCurrentCursor = backupCursor;
            ret = true;
        } else {
            // Neither source can step back, as at joined position 0, where the current source is
            // on its first row and the other is at -1.
            ret = false;
        }

        return ret;
    }

    /**
     * @see Cursor#registerContentObserver(ContentObserver)
     */
    @Override
    public void registerContentObserver(ContentObserver observer) {
        // The same observer goes to both sources, so a change in either one reaches it.
        mCursor1.registerContentObserver(observer);
        mCursor2.registerContentObserver(observer);
    }

    /**
     * @see Cursor#registerDataSetObserver(DataSetObserver)
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Kept locally rather than passed to the sources. Only requery, close and deactivate
        // notify these observers.
        mDataSetObservers.add(observer);
    }

    /**
     * @see Cursor#requery()
     */
    @Override
    public boolean requery() {
        // The second source is requeried only if the first succeeds. On success, both are parked
        // and moveToPosition(0) seeks the first joined row before observers hear onChanged; if
        // both sources are empty, that move fails and its result is ignored.
        boolean ret = mCursor1.requery() && mCursor2.requery();
        if (ret) {
            mCursor1.moveToPosition(-1);
            mCursor2.moveToPosition(-1);
            moveToPosition(0);
            dataSetObserversOnChanged();
        }
        return ret;
    }

    /**
     * @see Cursor#respond(Bundle)
     */
    @Override
    public Bundle respond(Bundle extras) {
        // Only the source of the current row handles the bundle, so the result depends on the
        // position at call time.
        return mCurrentCursor.respond(extras);
    }

    /**
     * @see Cursor#setExtras(Bundle)
     */
    @Override
    public void setExtras(Bundle extras) {
        // Extras reach only the current row's source.
        mCurrentCursor.setExtras(extras);
    }

    /**
     * @see Cursor#setNotificationUri(ContentResolver, Uri)
     */
    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        // Only the current row's source receives the URI, so which source watches it depends on
        // the position at call time.
        mCurrentCursor.setNotificationUri(cr, uri);
    }

    /**
     * @see Cursor#unregisterContentObserver(ContentObserver)
     */
    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        mCursor1.unregisterContentObserver(observer);
        // Both sources must drop the observer, matching registerContentObserver.
        if (mCursor2 != null) {
            mCursor2.unregisterContentObserver(observer);
        }
    }

    /**
     * @see Cursor#unregisterDataSetObserver(DataSetObserver)
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // ArrayList.remove removes the first equal entry only, so an observer registered twice
        // needs two calls.
        mDataSetObservers.remove(observer);
    }

    /**
     * @see Cursor#deleteRow()
     */
    public boolean deleteRow() {
        // Joined rows can't be edited. This method and the update, commit and hasUpdates methods
        // below all return false, and abortUpdates does nothing.
        return false;
    }

    /**
     * @see Cursor#updateBlob(int, byte[])
     */
    public boolean updateBlob(int columnIndex, byte[] value) {
        return false;
    }

    /**
     * @see Cursor#updateDouble(int, double)
     */
    public boolean updateDouble(int columnIndex, double value) {
        return false;
    }

    /**
     * @see Cursor#updateFloat(int, float)
     */
    public boolean updateFloat(int columnIndex, float value) {
        return false;
    }

    /**
     * @see Cursor#updateInt(int, int)
     */
    public boolean updateInt(int columnIndex, int value) {
        return false;
    }

    /**
     * @see Cursor#updateLong(int, long)
     */
    public boolean updateLong(int columnIndex, long value) {
        return false;
    }

    /**
     * @see Cursor#updateShort(int, short)
     */
    public boolean updateShort(int columnIndex, short value) {
        return false;
    }

    /**
     * @see Cursor#updateString(int, String)
     */
    public boolean updateString(int columnIndex, String value) {
        return false;
    }

    /**
     * @see Cursor#updateToNull(int)
     */
    public boolean updateToNull(int columnIndex) {
        return false;
    }

    /**
     * @see Cursor#abortUpdates()
     */
    public void abortUpdates() {
    }

    /**
     * @see Cursor#commitUpdates(Map)
     */
    public boolean commitUpdates(Map<? extends Long, ? extends Map<String, Object>> updates) {
        return false;
    }

    /**
     * @see Cursor#commitUpdates()
     */
    public boolean commitUpdates() {
        return false;
    }

    /**
     * @see Cursor#hasUpdates()
     */
    public boolean hasUpdates() {
        return false;
    }

    /**
     * @see Cursor#supportsUpdates()
     */
    public boolean supportsUpdates() {
        // Reports editing as unsupported, consistent with the false results of the update methods
        // above.
        return false;
    }
}
