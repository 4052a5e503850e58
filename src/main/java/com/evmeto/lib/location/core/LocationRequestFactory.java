package com.evmeto.lib.location.core;

import android.app.Application;

/**
 * Makes location requests on the system's location service.
 */
public class LocationRequestFactory {

    /**
     * @param intervalSeconds least time between two fixes
     */
    public LocationRequest create(Application application, int intervalSeconds) {
        return new LocationRequest(application, intervalSeconds);
    }
}
