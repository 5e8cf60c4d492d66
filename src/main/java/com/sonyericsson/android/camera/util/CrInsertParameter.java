package com.sonyericsson.android.camera.util;

import android.content.ContentValues;

/**
 * Parameter for insert content resolver.
 *
 */
public final class CrInsertParameter {

    /**
     * values of content resolver.
     */
    public ContentValues values = null;

    /**
     * The clear for CrInsertParameter.
     */
    public void clear() {
        // values returns to its initial null state, so the object can be reused.
        values = null;
    }
}
