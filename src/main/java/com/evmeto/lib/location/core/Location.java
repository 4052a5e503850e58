/*
 * Immutable longitude/latitude pair that LocationRequest builds from each system fix before
 * handing it to a LocationListener.
 */
package com.evmeto.lib.location.core;

/**
 * One position fix, in degrees.
 */
public class Location {

    private final double longitude;
    private final double latitude;

    public Location(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
