package com.sonyericsson.android.camera;

import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;

import com.sonyericsson.android.camera.util.MeasurePerformance2;

import java.lang.ref.WeakReference;

/**
 * A Listener for location.
 * Geotagging location.
 */
public class LocationListener implements android.location.LocationListener {

    private static final String TAG = "LocationListener";
    /**
     * Only while this is true does current() hand out mLastLocation; otherwise it returns null.
     */
    boolean mValid = false;

    private String mProvider;
    private Location mLastLocation;

    /**
     * Held weakly so this listener does not keep the image manager alive; once it is collected,
     * status notifications are skipped.
     */
    final WeakReference<ImageManager> mImageManager;

    /**
     * Constructor
     * @param imageManager image manager notified about location status changes
     * @param provider location provider name
     */
    public LocationListener(ImageManager imageManager, String provider) {
        mImageManager = new WeakReference<ImageManager>(imageManager);
        mProvider = provider;
        // Fixes are copied into this one object with set(), so callers of current() always get the
        // same instance.
        mLastLocation = new Location(mProvider);
    }

    /**
     * Location changed callback.
     * @param newLocation Location
     */
    @Override
    public void onLocationChanged(Location newLocation) {
        // A fix at exactly 0,0 is taken as no fix and ignored; a fix with only one zero coordinate
        // is accepted.
        if (newLocation.getLatitude() != 0.0 || newLocation.getLongitude() != 0.0) {
            mLastLocation.set(newLocation);
            mValid = true;
            ImageManager imageManager = mImageManager.get();
            if (imageManager != null) {
                imageManager.changeLcsStatus();
            }

            MeasurePerformance2.measureTime(CameraConfig.PerformanceIds.GPS_ACQUIRING_TIME, false);
        }
    }

    /**
     * Provider enable callback
     * @param provider provider id
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Provider disable callback
     * @param provider provider id
     */
    @Override
    public void onProviderDisabled(String provider) {
        mValid = false;
    }

    /**
     * Provider status changed callback
     * @param provider provider id
     * @param status status
     * @param extras Bundle
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // When the provider is out of service, any held fix is dropped and the status is notified.
        if (status == LocationProvider.OUT_OF_SERVICE) {
            mValid = false;
            ImageManager imageManager = mImageManager.get();
            if (imageManager != null) {
                imageManager.changeLcsStatus();
            }
        }
    }

    /**
     * getter method
     * @return current location
     */
    public Location current() {
        return mValid ? mLastLocation : null;
    }
}
