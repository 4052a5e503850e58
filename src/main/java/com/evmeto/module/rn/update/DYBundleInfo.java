package com.evmeto.module.rn.update;

/**
 * What BundleManager knows of one bundle: its state, the config of the installed files and the
 * config the update service lists.
 */
public class DYBundleInfo {
    public final DYBundle bundle;
    public DYBundleState state = DYBundleState.None;
    public RnPackageConfig localConfig;
    public RnPackageConfig remoteConfig;

    public DYBundleInfo(DYBundle bundle) {
        this.bundle = bundle;
    }
}
