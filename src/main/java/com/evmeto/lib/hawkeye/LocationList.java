package com.evmeto.lib.hawkeye;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * The area code that probe configs are asked for: the one the APM rules name for this device, 0
 * while none is known.
 */
public class LocationList {
    public static int getLocation() {
        return AnalysisRuleManager.getVersion(DYEnvConfig.context).area;
    }
}
