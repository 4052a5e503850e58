package com.evmeto.module.rn.api;

/**
 * Retrofit service of the RN dev server screen; the screen makes it but calls no request yet.
 */
public interface RnDevApi {
}
