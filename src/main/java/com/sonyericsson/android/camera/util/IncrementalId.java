package com.sonyericsson.android.camera.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe generator of ids. The ids count up from 1, so 0 is never given out and can mean
 * "no id".
 */
public final class IncrementalId {

    private final AtomicInteger mLastId = new AtomicInteger(0);

    /**
     * Get the next id.
     *
     * @return the next id, 1 for the first call.
     */
    public int getNext() {
        return mLastId.incrementAndGet();
    }
}
