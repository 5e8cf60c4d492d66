package com.sonyericsson.android.camera.util;

/**
 * Parameter for delete content resolver.
 *
 */
public final class CrDeleteParameter {

    /**
     * where of content resolver.
     */
    public String where = null;
    /**
     * selection arguments of content resolver.
     */
    public String[] selectionArgs = null;

    /**
     * The clear for CrDeleteParameter.
     */
    public void clear() {
        where = null;
        // Both fields return to their initial null state, so the object can be reused.
        selectionArgs = null;
    }
}
