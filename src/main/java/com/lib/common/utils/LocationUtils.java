/*
 * Wraps the system location manager so that one caller at a time gets location fixes. register
 * fetches the manager, picks the best enabled fine-accuracy provider, hands over the last known
 * fix, then starts updates through an inner listener that forwards to the caller; unregister
 * removes that listener. The manager and listener are static, so a new register replaces the
 * previous caller's updates.
 */
package com.lib.common.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lib.common.util.log.KLog;

/**
 * Location updates of the system's location service, handed to one listener at a time.
 */
public class LocationUtils {

    /** Takes the fixes. */
    public interface OnLocationChangeListener {
        /** The last fix the system knew, once at register. */
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    private static LocationManager mLocationManager;
    private static LocationListener mLocationListener;

    /**
     * Starts updates at most every minTime ms and minDistance m on the best enabled provider;
     * false without a provider or without the location permission.
     */
    public static boolean register(Context context, long minTime, long minDistance, final OnLocationChangeListener listener) {
        if (listener == null) {
            return false;
        }
        // Stops any earlier registration first, so an earlier caller stops getting updates.
        unregister();
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return false;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // The true flag limits the choice to enabled providers; null means none fits.
        String provider = mLocationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return false;
        }
        try {
            // Both this call and requestLocationUpdates throw SecurityException without the
            // location permission, which is caught below.
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                listener.getLastKnownLocation(location);
            }
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    listener.onStatusChanged(provider, status, extras);
                }

                // Provider on and off events are not passed on to the caller.
                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // minDistance is widened from long to the float the manager takes.
            mLocationManager.requestLocationUpdates(provider, minTime, minDistance, mLocationListener);
            return true;
        } catch (SecurityException e) {
            KLog.e("LocationUtils", e);
            // Cleared so that a later unregister does not try to remove a listener whose updates
            // were never requested.
            mLocationListener = null;
            return false;
        }
    }

    /** Stops the updates. */
    public static void unregister() {
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        // The manager is kept and only the listener is dropped, which makes a second call do
        // nothing.
        mLocationListener = null;
    }
}
