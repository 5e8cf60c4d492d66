package com.sonyericsson.android.camera.util;

/**
 * Parameter for query content resolver.
 *
 */
public final class CrQueryParameter {

    /**
     * projection of content resolver.
     */
    public String[] projection = null;
    /**
     * where of content resolver.
     */
    public String where = null;
    /**
     * selection arguments of content resolver.
     */
    public String[] selectionArgs = null;
    /**
     * sort order of content resolver.
     */
    public String sortOrder = null;
    /**
     * Maximum number of rows; 0 means no limit.
     */
    public int limit = 0;
    /**
     * Number of rows skipped before the first one returned; 0 means none.
     */
    public int offset = 0;
}
