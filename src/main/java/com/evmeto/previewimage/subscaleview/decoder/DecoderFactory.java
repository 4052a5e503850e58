package com.evmeto.previewimage.subscaleview.decoder;

/**
 * Creates decoder instances.
 */
public interface DecoderFactory<T> {
    /**
     * Instantiates and returns a new decoder.
     *
     * @throws IllegalAccessException if the decoder cannot be accessed.
     * @throws InstantiationException if the decoder cannot be instantiated.
     */
    T make() throws IllegalAccessException, InstantiationException;
}
