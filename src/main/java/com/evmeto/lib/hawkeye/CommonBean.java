package com.evmeto.lib.hawkeye;

import java.io.Serializable;

/**
 * What every report says about the app and device: app version (av), client type (ct), device
 * id (d), OS version (ov) and phone model (pm).
 */
public class CommonBean implements Serializable {
    public String av;
    public String ct;
    public String d;
    public String ov;
    public String pm;
}
