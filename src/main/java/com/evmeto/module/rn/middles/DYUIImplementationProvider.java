package com.evmeto.module.rn.middles;

import com.facebook.react.uimanager.UIImplementationProvider;

/**
 * The app's UI implementation provider for the React host: React Native's own UIImplementation.
 */
public class DYUIImplementationProvider extends UIImplementationProvider {
}
