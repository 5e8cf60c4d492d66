/*
 * Holds the settings of one captured shot (time, scene, orientation, location, size) and reports
 * the result of storing it through a weakly held callback. Each notify method passes this object
 * to the callback, and does nothing if the callback has been garbage collected.
 */
package com.sonyericsson.android.camera.mediasaving;

import android.location.Location;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class TakenStatus {

    private static final String TAG = "TakenStatus";

    public final long dateTaken;
    public final int scene;
    public final int orientation;
    public final int orientationMode;
    public final int orientationSensorcaptured;
    public final Location location;
    public final int width;
    public final int height;

    /**
     * The only field that can change after construction; it is 0 until a caller assigns it.
     */
    public int requestId = 0;
    /**
     * A weak reference, so pending shots do not keep the callback alive; get() returns null once
     * it is collected.
     */
    private final WeakReference<SavingTaskManager.StoreDataCallback> callback;

    /**
     * orientationMode comes before orientation here, unlike the field order, so callers must pass
     * them in this sequence.
     */
    public TakenStatus(long dateTaken_in, int scene_in, int orientationMode_in,
            int orientation_in, int orientationSensorcaptured_in, Location location_in,
            int width_in, int height_in,
            WeakReference<SavingTaskManager.StoreDataCallback> callback_in) {
        dateTaken = dateTaken_in;
        scene = scene_in;
        orientation = orientation_in;
        orientationMode = orientationMode_in;
        orientationSensorcaptured = orientationSensorcaptured_in;
        location = location_in;
        width = width_in;
        height = height_in;
        callback = callback_in;
    }

    public void notifyFailed(int error) {
        SavingTaskManager.StoreDataCallback cb = callback.get();
        if (cb != null) {
            // A failure passes no path (null) and Uri.EMPTY rather than a null Uri.
            cb.onStoreComplete(this, error, null, Uri.EMPTY);
        }
    }

    public void notifyComplete(int error, String path, Uri uri) {
        SavingTaskManager.StoreDataCallback cb = callback.get();
        if (cb != null) {
            cb.onStoreComplete(this, error, path, uri);
        }
    }
}
