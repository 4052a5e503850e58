package com.evmeto.module.rn.nativeviews.recyclerview.delegate;

import com.facebook.react.bridge.ReactContext;

/**
 * The React view whose id and context a native list reports its events under.
 */
public interface ReactViewDelegate {

    int getViewTag();

    ReactContext getReactContext();
}
