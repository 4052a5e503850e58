package com.evmeto.module.rn.update;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A JS bundle, known by its app code. There is one instance per app code, so bundles compare by
 * reference and serve as map keys. The base bundle goes by several names.
 */
public class DYBundle {
    private static final Map<String, DYBundle> BUNDLES = new HashMap<>();

    public static final DYBundle BASE = fromAppCode("rn.android.base");
    public static final DYBundle BASE_BUNDLE = BASE;
    public static final DYBundle MAIN_BUNDLE = BASE;
    public static final DYBundle DEFAULT_BUNDLE = BASE;
    public static final DYBundle DEBUG = fromAppCode("rn.android.debug");
    public static final DYBundle PLACEHOLDER = fromAppCode("rn.android.placeholder");

    private final String appCode;

    private DYBundle(String appCode) {
        this.appCode = appCode;
    }

    public static synchronized DYBundle fromAppCode(String appCode) {
        if (TextUtils.isEmpty(appCode)) {
            return null;
        }
        DYBundle bundle = BUNDLES.get(appCode);
        if (bundle == null) {
            bundle = new DYBundle(appCode);
            BUNDLES.put(appCode, bundle);
        }
        return bundle;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getName() {
        return appCode.substring(appCode.lastIndexOf('.') + 1);
    }

    public String getBundleFileName() {
        return appCode + ".bundle";
    }

    public String getConfigFileName() {
        return appCode + ".config.json";
    }

    @Override
    public String toString() {
        return appCode;
    }
}
