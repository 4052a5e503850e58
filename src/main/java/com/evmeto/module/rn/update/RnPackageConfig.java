/*
 * Plain holder with public mutable fields, filled by JSON parsing from the update service or from
 * a saved config file, and read and changed in place by the updater, as DownloadUtil does with
 * fileSize; the empty constructor is what JSON libraries use to create it.
 */
package com.evmeto.module.rn.update;

/**
 * One bundle's entry of the update service (checkPackage), also stored beside the bundle file as
 * its .config.json. url is where the bundle file is downloaded from.
 */
public class RnPackageConfig {
    public int versionCode;
    public String versionName;
    public String platformOs;
    public int minPlatformVersion;
    public int maxPlatformVersion;
    public int priority;
    public String appCode;
    public String updateDesc;
    public String minFrameworkDependency;
    public String maxFrameworkDependency;
    public String aid;
    public String dotID;
    public String url;
    /**
     * Expected bundle size in bytes; 0 means unknown, in which case DownloadUtil skips the size
     * check and stores the count it received.
     */
    public long fileSize;

    public RnPackageConfig() {
    }

    /**
     * Fills every field except url and fileSize, which stay null and 0.
     */
    public RnPackageConfig(int versionCode, String versionName, String platformOs, int minPlatformVersion,
                           int maxPlatformVersion, int priority, String appCode, String updateDesc,
                           String minFrameworkDependency, String maxFrameworkDependency, String aid, String dotID) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.platformOs = platformOs;
        this.minPlatformVersion = minPlatformVersion;
        this.maxPlatformVersion = maxPlatformVersion;
        this.priority = priority;
        this.appCode = appCode;
        this.updateDesc = updateDesc;
        this.minFrameworkDependency = minFrameworkDependency;
        this.maxFrameworkDependency = maxFrameworkDependency;
        this.aid = aid;
        this.dotID = dotID;
    }

    @Override
    public String toString() {
        return appCode + "@" + versionName + "(" + versionCode + ")";
    }
}
