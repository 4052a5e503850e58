package com.evmeto.module.rn.update;

/**
 * State of one bundle; BundleManager relies on the order (from Downloaded on a file is present).
 */
public enum DYBundleState {
    None, NeedUpdate, Downloading, DownloadFailed, Downloaded, Loading, Loaded
}
