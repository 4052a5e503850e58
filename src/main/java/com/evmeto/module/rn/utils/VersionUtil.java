/*
 * Decides whether a framework bundle's version meets another bundle's minimum framework version by
 * comparing their dot-separated numeric parts from left to right.
 */
package com.evmeto.module.rn.utils;

import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.module.rn.update.DYBundleInfo;
import com.evmeto.sdk.net.DYHostAPI;

public class VersionUtil {

    private static final String TAG = "ReactNativeJS";

    /**
     * 监测业务包与基础包版本是否兼容
     */
    public static boolean isFrameworkCompatible(DYBundleInfo temp, DYBundleInfo newFramework) {
        boolean compatible = true;

        try {
            String minFrameworkDependency = temp.localConfig.minFrameworkDependency;
            String current = newFramework.localConfig.versionName;

            // A missing version on either side, or a debug build with a non-zero runMode, skips
            // the check. Since && binds tighter than ||, the debug test is a single clause.
            if (TextUtils.isEmpty(minFrameworkDependency)
                    || TextUtils.isEmpty(current)
                    || DYEnvConfig.isDebug && DYHostAPI.runMode != 0) {

                return true;
            }

            String[] dependencySplit = minFrameworkDependency.split("\\.");
            String[] currentSplit = current.split("\\.");

            // Only the common length is compared, so "1.2" against "1.2.5" is equal on both parts
            // and ends as compatible. "1.3.0" against "1.2.9" fails at the second part, since 2 <
            // 3.
            int len = Math.min(dependencySplit.length, currentSplit.length);

            for (int i = 0; i < len; i++) {
                int dependencyItem = Integer.parseInt(dependencySplit[i]);
                int current1Item = Integer.parseInt(currentSplit[i]);

                if (current1Item > dependencyItem) {
                    return true;

                } else if (current1Item < dependencyItem) {
                    LogUtil.logWarn(true, TAG, "RN业务包与基础包版本不兼容:" + temp.bundle.getName() + minFrameworkDependency + "," + current);
                    return false;
                }
            }

        } catch (Exception e) {
            LogUtil.logException(true, TAG, e.getMessage(), e);
        }

        return compatible;
    }


}
