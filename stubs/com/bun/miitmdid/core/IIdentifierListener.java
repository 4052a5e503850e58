// Stands in for the MSA device-identifier SDK (com.bun.miitmdid), which no package registry serves:
// the callback that receives the identifiers.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
