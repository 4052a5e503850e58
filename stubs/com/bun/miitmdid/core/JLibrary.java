// Stands in for the MSA device-identifier SDK (com.bun.miitmdid), which no package registry serves:
// its library entry, which loads the vendor's native part; there is none here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
