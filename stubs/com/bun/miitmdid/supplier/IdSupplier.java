// Stands in for the MSA device-identifier SDK (com.bun.miitmdid), which no package registry serves:
// the identifiers of a device that has none.
package com.bun.miitmdid.supplier;

public class IdSupplier {
    public String getOAID() {
        return "";
    }

    public void shutDown() {
    }
}
