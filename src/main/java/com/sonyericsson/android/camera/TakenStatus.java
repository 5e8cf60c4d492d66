/*
 * Carries the metadata of one captured shot (time, scene, orientations, location) with a weakly
 * held store callback, and relays store results to that callback. Every field except requestID is
 * fixed at construction; requestID starts at 0 and can be reassigned. Each notify method resolves
 * the weak reference first, so results are dropped silently once the callback has been collected.
 */
package com.sonyericsson.android.camera;

import android.location.Location;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class TakenStatus {
    private static final String TAG = TakenStatus.class.getSimpleName();
    public final long dateTaken;
    public final int scene;
    public final int orientation;
    public final int orientationMode;
    public final int orientationSensorcaptured;
    public final Location location;
    private final WeakReference<ImageManager.StoreDataCallback> callback;
    public int requestID;

    /**
     * The argument order puts orientationMode before orientation, unlike the field order, so
     * swapped ints compile unnoticed.
     */
    public TakenStatus(long dateTaken_in,
                int scene_in,
                int orientationMode_in,
                int orientation_in,
                int orientationSensorcaptured_in,
                Location location_in,
            WeakReference<ImageManager.StoreDataCallback> callback_in) {
        requestID = 0;
        dateTaken = dateTaken_in;
        scene = scene_in;
        orientation = orientation_in;
        orientationMode = orientationMode_in;
        orientationSensorcaptured = orientationSensorcaptured_in;
        location = location_in;
        callback = callback_in;
    }



    public void notifyAddContent(int result) {
        ImageManager.StoreDataCallback cb = callback.get();
        if (null != cb) {
            cb.onAddContent(result);
        }
    }

    public void notifyFailed(int result) {
        ImageManager.StoreDataCallback cb = callback.get();
        if (null != cb) {
            // Failure reuses the completion callback, passing a null path and Uri.EMPTY.
            cb.onStoreComplete(this, result, null, Uri.EMPTY);
        }
    }

    public void notifyComplete(int result, String path, Uri uri) {
        ImageManager.StoreDataCallback cb = callback.get();
        if (null != cb) {
            cb.onStoreComplete(this, result, path, uri);
        }
    }
}
