package com.evmeto.lib.location.core;

/**
 * Location state shared across the app.
 */
public class LocationConstants {

    /**
     * Whether the location permission explanation has been shown (and accepted) before. Kept in
     * memory only; LocationPermissionManager copies the persisted flag in.
     */
    public static volatile boolean locationPermissionShown = false;

    private LocationConstants() {
    }
}
