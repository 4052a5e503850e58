package com.evmeto.module.rn.update;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.base.DYEnvConfig;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Which bundle holds a route ("Module.Component"). A bundle brings its routes as
 * <appCode>.routes.json, {"Module": "appCode", ...}, beside its bundle file, or in the APK assets
 * before it was ever downloaded. A route no bundle claims is in the base bundle.
 */
public class RouteManager {
    private final Map<String, DYBundle> routes = new HashMap<>();

    public synchronized void registerRoutes(DYBundle bundle) {
        String json = readRoutes(DYEnvConfig.application, bundle.getAppCode() + ".routes.json");
        if (json == null) {
            return;
        }
        JSONObject object = JSONObject.parseObject(json);
        for (String module : object.keySet()) {
            DYBundle target = DYBundle.fromAppCode(object.getString(module));
            if (target != null) {
                routes.put(module, target);
            }
        }
    }

    public synchronized DYBundle findBundle(String route) {
        DYBundle bundle = route == null ? null : routes.get(moduleOf(route));
        return bundle != null ? bundle : DYBundle.BASE;
    }

    /**
     * The screen a route opens, as JS registers it: the route itself.
     */
    public String findBundleName(String route) {
        return route;
    }

    private static String moduleOf(String route) {
        int dot = route.indexOf('.');
        return dot < 0 ? route : route.substring(0, dot);
    }

    private static String readRoutes(Context context, String fileName) {
        try {
            File file = new File(DYRnFileUtils.getBundleDir(context), fileName);
            if (file.isFile()) {
                return DYRnFileUtils.readFile(file.getAbsolutePath());
            }
            InputStream in = context.getAssets().open(fileName);
            try {
                java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
