/*
 * startLocation picks an enabled provider, wraps the caller's listener in a system listener and
 * keeps the pair in a map keyed by the caller's listener; removeLocationListener uses that map to
 * unregister it. Start failures reach the listener through onLocateFail with one of the three
 * error codes below.
 */
package com.evmeto.lib.location.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Position updates from the system's location service (network provider first, then GPS),
 * delivered on the main thread. A listener gets the last known fix at once when there is one,
 * then each new fix until it is removed.
 */
public class LocationRequest {

    public static final int ERROR_NO_SERVICE = 1;
    public static final int ERROR_NO_PROVIDER = 2;
    public static final int ERROR_NO_PERMISSION = 3;

    private final LocationManager locationManager;
    private final long intervalMillis;
    /**
     * Caller listener to the system listener made for it, which is the handle removeUpdates needs.
     */
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    LocationRequest(Context context, int intervalSeconds) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Long multiplication, so 30 seconds becomes 30000 ms with no int overflow for large
        // values.
        intervalMillis = intervalSeconds * 1000L;
    }

    @SuppressLint("MissingPermission")
    public void startLocation(final LocationListener listener) {
        if (locationManager == null) {
            listener.onLocateFail(ERROR_NO_SERVICE, "no location service");
            return;
        }
        String provider = null;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            listener.onLocateFail(ERROR_NO_PROVIDER, "location is off");
            return;
        }
        android.location.LocationListener systemListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                listener.onLocateSuccess(new Location(location.getLongitude(), location.getLatitude()));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Starting the same listener again replaces its entry, and the old system listener is
            // unregistered so only one stream of fixes reaches it.
            android.location.LocationListener previous = listeners.put(listener, systemListener);
            if (previous != null) {
                locationManager.removeUpdates(previous);
            }
            // A minimum distance of 0 means updates are limited by time only; callbacks run on the
            // main looper.
            locationManager.requestLocationUpdates(provider, intervalMillis, 0, systemListener, Looper.getMainLooper());
            android.location.Location last = locationManager.getLastKnownLocation(provider);
            // The cached fix is delivered only while the listener is still registered.
            if (last != null && listeners.containsKey(listener)) {
                systemListener.onLocationChanged(last);
            }
        } catch (SecurityException e) {
            // A missing location permission throws SecurityException; the entry is dropped so
            // nothing is left registered.
            listeners.remove(listener);
            listener.onLocateFail(ERROR_NO_PERMISSION, e.getMessage());
        }
    }

    public void removeLocationListener(LocationListener listener) {
        android.location.LocationListener systemListener = listeners.remove(listener);
        // Removing a listener that was never started, or was already removed, does nothing.
        if (systemListener != null) {
            locationManager.removeUpdates(systemListener);
        }
    }
}
