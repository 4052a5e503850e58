package com.evmeto.api.h5.face;

/**
 * Listener of an incentive ad page (IModuleH5Provider.openAdUrl).
 */
public interface IncentiveAdListener {
}
