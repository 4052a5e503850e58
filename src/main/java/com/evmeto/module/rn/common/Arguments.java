/*
 * Forwards three calls unchanged to com.facebook.react.bridge.Arguments. The full name is written
 * out because this class has the same simple name.
 */
package com.evmeto.module.rn.common;

import android.os.Bundle;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/**
 * The app's name for React Native's bridge.Arguments conversions.
 */
public class Arguments {

    public static WritableMap createMap() {
        return com.facebook.react.bridge.Arguments.createMap();
    }

    public static WritableMap fromBundle(Bundle bundle) {
        return com.facebook.react.bridge.Arguments.fromBundle(bundle);
    }

    public static Bundle toBundle(ReadableMap map) {
        return com.facebook.react.bridge.Arguments.toBundle(map);
    }
}
