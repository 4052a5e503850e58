/*
 * Checks bundle rules without a running host. A business bundle is framework-compatible only when
 * the base's versionName is at least its minFrameworkDependency. The base bundle's aliases and its
 * file name all resolve to DYBundle.BASE.
 */
package com.evmeto.module.rn.update;

import com.evmeto.module.rn.utils.VersionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BundleRulesTest {

    @Test
    public void aBusinessBundleRunsOnlyOnABaseAtLeastItsMinimumFrameworkVersion() {
        DYBundleInfo base = info(DYBundle.BASE, "1.10.0", null);
        // 1.10.0 passes against 1.9.5 and fails against 1.11, so the parts compare as numbers (10
        // > 9), not as text.
        assertTrue(VersionUtil.isFrameworkCompatible(info(DYBundle.fromAppCode("rn.android.a"), "1.0", "1.9.5"), base));
        assertFalse(VersionUtil.isFrameworkCompatible(info(DYBundle.fromAppCode("rn.android.a"), "1.0", "1.11"), base));
        // the base bundle's other names are the same bundle, and a script's file maps back to it
        assertSame(DYBundle.BASE, DYBundle.MAIN_BUNDLE);
        assertSame(DYBundle.BASE, LoadUtil.getBundleByFileName("/data/files/rn/" + DYBundle.BASE.getBundleFileName()));
    }

    /**
     * Builds an info whose localConfig carries only versionName and minFrameworkDependency;
     * minFramework is null for the base.
     */
    private static DYBundleInfo info(DYBundle bundle, String versionName, String minFramework) {
        DYBundleInfo info = new DYBundleInfo(bundle);
        info.localConfig = new RnPackageConfig();
        info.localConfig.versionName = versionName;
        info.localConfig.minFrameworkDependency = minFramework;
        return info;
    }
}
