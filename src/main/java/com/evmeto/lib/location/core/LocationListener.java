package com.evmeto.lib.location.core;

/**
 * Results of a LocationRequest: each fix, or why none can come.
 */
public interface LocationListener {

    void onLocateSuccess(Location location);

    void onLocateFail(int code, String msg);
}
