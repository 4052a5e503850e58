// Stands in for the MSA device-identifier SDK (com.bun.miitmdid), which no package registry serves:
// no device vendor's identifier service exists here, so every device answers as not supported.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSdkHelper {

    /** The SDK's code for a device it doesn't support. */
    static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * Answers the listener at once with isSupport false and a supplier that holds no identifiers,
     * and returns the not-supported code.
     */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, new IdSupplier());
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
