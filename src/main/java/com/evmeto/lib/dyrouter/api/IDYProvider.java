package com.evmeto.lib.dyrouter.api;

/**
 * Marker for interfaces that DYRouter resolves to an @Route provider.
 */
public interface IDYProvider {
}
