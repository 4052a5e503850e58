package com.evmeto.module.rn.data;

import com.evmeto.module.rn.update.RnPackageConfig;

/**
 * One row of the bundle switch page: the target config, the loaded one, and the custom version
 * found for typed text. state: 0 loaded, 1 target differs from loaded, 2 custom version.
 */
public class SwitchBundleInfo {
    public Config targetConfig;
    public Config currentConfig;
    public int state;
    public String customVersionName;
    public int customVersionCode;

    public static class Config extends RnPackageConfig {
        public String branch;
        public String updated_time;
    }
}
