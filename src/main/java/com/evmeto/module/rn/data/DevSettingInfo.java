package com.evmeto.module.rn.data;

/**
 * A dev bundle setting: display name, appCode (bundle name) and version. Stored as JSON.
 */
public class DevSettingInfo {
    public String name;
    public String appCode;
    public String version;

    public DevSettingInfo() {
    }

    public DevSettingInfo(String name, String appCode, String version) {
        this.name = name;
        this.appCode = appCode;
        this.version = version;
    }
}
