/*
 * Forces one process-wide font scale onto Resources. Callers set fontScale, then pass their
 * resources through applyFontScale to get resources whose text scaling matches it.
 */
package com.evmeto.module.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class FontScaleUtil {
    public static final String PREFS_NAME = "m_base_font_scale_mvp";
    public static final String KEY_FONT_SIZE_SCALE = "key_font_size_scale";
    public static float fontScale = 1.0f;

    public static Resources applyFontScale(Context mContext, Resources resources) {
        if (resources == null || mContext == null) {
            return resources;
        }
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only acts when the scale differs, so a repeat call with an unchanged scale returns the
        // given resources. The stored scale is written into the Configuration read from those
        // resources.
        if (configuration != null && configuration.fontScale != FontScaleUtil.fontScale) {
            configuration.fontScale = FontScaleUtil.fontScale;
            Context newContext = mContext.createConfigurationContext(configuration);
            if (newContext != null) {
                resources = newContext.getResources();
            }
            if (dm != null) {
                // Keeps scaledDensity of the old metrics in step; e.g. density 3.0 with scale 1.2
                // gives 3.6.
                dm.scaledDensity = dm.density * configuration.fontScale;
            }
        }
        return resources;
    }

}
