/*
 * Holds React Native developer settings kept in the debug SharedPreferences from DebugUtils: a
 * debug switch, float menu state, a custom branch name and version code, an environment mode, and
 * per-bundle version overrides. settingInfos merges bundle versions keyed by appCode in three
 * layers: built-in defaults (only in debug builds when DYHostAPI.hostEnv is not 0), then the trunk
 * list, then the dev list, so a later layer wins for the same appCode. The merged map is built in
 * the constructor and rebuilt after each setDevVersionList or setTrunkVersionList.
 * getDevVersionMap and getTrunkVersionMap reparse their stored JSON on every call. The debug HTTP
 * host is the only setting kept in the app's default SharedPreferences.
 */
package com.evmeto.module.rn.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.module.rn.data.DevSettingInfo;
import com.evmeto.sdk.net.DYHostAPI;
import com.orhanobut.logger.MasterLog;
import com.dranorex.moduledebug.DebugUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.douyu.misc.helper.SpHelper;

public class RnDevConfigManager {
    public static final String devVersionKey = "rn_devVersion";
    public static final String trunkVersionKey = "rn_trunk_version_key";
    /**
     * Built-in entries of display name, appCode and version, all at 3.0.0; loadSettings adds them
     * only in its debug, non-zero hostEnv case.
     */
    private static final DevSettingInfo baseBundleSetting = new DevSettingInfo("基础包", "dyzb.rn.android.tribebase", "3.0.0");
    private static final DevSettingInfo personalBundleSetting = new DevSettingInfo("个人资料", "dyzb.rn.android.personalcenter", "3.0.0");
    private static final DevSettingInfo mainBundleSetting = new DevSettingInfo("主播设置", "dyzb.rn.android.setting", "3.0.0");
    private static final DevSettingInfo searchBundleSetting = new DevSettingInfo("搜索反馈", "dyzb.rn.android.search", "3.0.0");
    private static final DevSettingInfo activityBundleSetting = new DevSettingInfo("活动", "dyzb.rn.android.activity", "3.0.0");
    private static final DevSettingInfo activityBaseBundleSetting = new DevSettingInfo("活动基础包", "dyzb.rn.android.activitybase", "3.0.0");
    private static final DevSettingInfo competitionBundleSetting = new DevSettingInfo("赛事资讯", "dyzb.rn.android.competitioninformation", "3.0.0");
    private static final DevSettingInfo playlistBundleSetting = new DevSettingInfo("播单", "dyzb.rn.android.platform", "3.0.0");
    private static final DevSettingInfo fishpondBundleSetting = new DevSettingInfo("鱼塘", "dyzb.rn.android.fishpond", "3.0.0");
    /**
     * Merged map rebuilt by loadSettings; getAllSettingInfos and buildVersionSummary read it
     * directly.
     */
    private Map<String, DevSettingInfo> settingInfos = new HashMap<>();
    private SpHelper debugPrefs;

    private static class InstanceHolder {
        private static RnDevConfigManager instance = new RnDevConfigManager();
    }

    public static RnDevConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private RnDevConfigManager() {
        debugPrefs = DebugUtils.getDebugSp();
        loadSettings();
    }

    private void loadSettings() {
        // Cleared first so entries dropped from the stored lists do not survive a reload.
        settingInfos.clear();

        // 调试包且非正式环境时，先放入默认的各业务包版本
        if (DYEnvConfig.debug && DYHostAPI.hostEnv != 0) {
            for (DevSettingInfo settingInfo : new DevSettingInfo[]{baseBundleSetting,
                    personalBundleSetting, mainBundleSetting, searchBundleSetting,
                    activityBundleSetting, activityBaseBundleSetting, competitionBundleSetting,
                    playlistBundleSetting, fishpondBundleSetting}) {
                settingInfos.put(settingInfo.appCode, settingInfo);
            }
        }

        // Malformed trunk JSON is logged and this layer is skipped, which leaves any defaults in
        // place.
        String trunkVersions = debugPrefs.getString(trunkVersionKey);
        if (trunkVersions != null) {
            try {
                for (DevSettingInfo info : JSON.parseArray(trunkVersions, DevSettingInfo.class)) {
                    settingInfos.put(info.appCode, info);
                }
            } catch (Exception e) {
                MasterLog.a("ReactNative-Debug", e);
            }
        }

        // Dev entries are applied last, so for an appCode in both lists the dev entry replaces the
        // trunk one.
        String devVersions = debugPrefs.getString(devVersionKey);
        if (devVersions != null) {
            try {
                for (DevSettingInfo info : JSON.parseArray(devVersions, DevSettingInfo.class)) {
                    settingInfos.put(info.appCode, info);
                }
            } catch (Exception e) {
                MasterLog.a("ReactNative-Debug", e);
            }
        }
    }


    public boolean isRnDebugSwitchOn() {
        return debugPrefs.getBoolean("debug_rn_switch", false);
    }

    public void setRnDebugSwitch(boolean enabled) {
        debugPrefs.putBoolean("debug_rn_switch", enabled);
    }

    public boolean isFloatMenuExpanded() {
        return debugPrefs.getBoolean("rn_dev_float_menu_expanded", true);
    }

    public void setFloatMenuExpanded(boolean expanded) {
        debugPrefs.putBoolean("rn_dev_float_menu_expanded", expanded);
    }

    public String getCustomBranchName() {
        return debugPrefs.getString("rn_dev_ustom_branch_name");
    }

    public void setCustomBranchName(String customBranchName) {
        if (TextUtils.isEmpty(customBranchName)) {
            debugPrefs.putString("rn_dev_ustom_branch_name", null);
        } else {
            debugPrefs.putString("rn_dev_ustom_branch_name", customBranchName);
        }
    }


    /**
     * Without a stored value, falls back to characters 2 to 5 of the app version code; for
     * example, 70123400 gives "1234". A version code shorter than six digits leaves the stored
     * value, null or empty, as the result.
     */
    public String getCustomVersionCode() {
        String versionCode = debugPrefs.getString("rn_dev_custom_version_code");
        if (TextUtils.isEmpty(versionCode)) {
            String packageVersion = String.valueOf(DYAppUtils.getVersionCode());
            if (packageVersion.length() >= 6) {
                versionCode = packageVersion.substring(2, 6);
            }
        }
        return versionCode;
    }

    public void setCustomVersionCode(String customVersionCode) {
        // Empty input clears the stored value rather than saving an empty string.
        if (TextUtils.isEmpty(customVersionCode)) {
            debugPrefs.putString("rn_dev_custom_version_code", null);
        } else {
            debugPrefs.putString("rn_dev_custom_version_code", customVersionCode);
        }
    }

    public int getEnvMode() {
        return debugPrefs.getInt("rn_dev_env_mode", 0);
    }

    public void setEnvMode(int envMode) {
        // Mode 0 is getEnvMode's default, so for 0 the stored entry is written as null instead of
        // as an int.
        if (envMode == 0) {
            debugPrefs.putString("rn_dev_env_mode", null);
        } else {
            debugPrefs.putInt("rn_dev_env_mode", envMode);
        }
    }

    /**
     * Mode 1 forces production, and mode 0 follows the host, so it is production only when
     * DYHostAPI.hostEnv is 0. Any other mode counts as non-production.
     */
    public boolean isProductionEnv() {
        int envMode = getEnvMode();
        if (envMode == 1) return true;
        else if (envMode == 0) {
            return DYHostAPI.hostEnv == 0;
        }
        return false;
    }

    /**
     * Reads only the stored dev list, without defaults or trunk entries; empty or malformed JSON
     * gives an empty map.
     */
    public Map<String, DevSettingInfo> getDevVersionMap() {
        Map<String, DevSettingInfo> devVersionMap = new HashMap<>();
        String devVersions = debugPrefs.getString(devVersionKey);
        if (!TextUtils.isEmpty(devVersions)) {
            try {
                for (DevSettingInfo info : JSON.parseArray(devVersions, DevSettingInfo.class)) {
                    devVersionMap.put(info.appCode, info);
                }
            } catch (Exception e) {
                MasterLog.a("ReactNative-Debug", e);
            }
        }
        return devVersionMap;
    }

    /**
     * Null clears the stored list. In both cases loadSettings rebuilds the merged map, so
     * getAllSettingInfos reflects the change at once.
     */
    public void setDevVersionList(List<DevSettingInfo> devVersonList) {
        if (devVersonList != null) {
            String devVersions = JSON.toJSONString(devVersonList);
            debugPrefs.putString(devVersionKey, devVersions);
        } else {
            debugPrefs.putString(devVersionKey, null);
        }
        loadSettings();
    }

    /**
     * Trunk counterpart of getDevVersionMap: it reparses only the stored trunk JSON, and empty or
     * malformed JSON gives an empty map.
     */
    public Map<String, DevSettingInfo> getTrunkVersionMap() {
        Map<String, DevSettingInfo> trunkVersionMap = new HashMap<>();
        String trunkVersions = debugPrefs.getString(trunkVersionKey);
        if (!TextUtils.isEmpty(trunkVersions)) {
            try {
                for (DevSettingInfo info : JSON.parseArray(trunkVersions, DevSettingInfo.class)) {
                    trunkVersionMap.put(info.appCode, info);
                }
            } catch (Exception e) {
                MasterLog.a("ReactNative-Debug", e);
            }
        }
        return trunkVersionMap;
    }

    public void setTrunkVersionList(List<DevSettingInfo> trunkVersionList) {
        if (trunkVersionList != null) {
            String trunkVersions = JSON.toJSONString(trunkVersionList);
            debugPrefs.putString(trunkVersionKey, trunkVersions);
        } else {
            debugPrefs.putString(trunkVersionKey, null);
        }
        loadSettings();
    }

    public Collection<DevSettingInfo> getAllSettingInfos() {
        // Returns the HashMap's live values view, so a later loadSettings changes what the caller
        // sees.
        return settingInfos.values();
    }

    /**
     * Joins entries as appCode:version separated by commas, for example
     * "dyzb.rn.android.search:3.0.0,dyzb.rn.android.fishpond:3.0.0". The order follows HashMap
     * iteration, and an empty map gives an empty string.
     */
    public String buildVersionSummary() {
        StringBuilder versionSummaryBuilder = new StringBuilder();
        int index = 0;
        for (DevSettingInfo settingInfo : settingInfos.values()) {
            if (index > 0) versionSummaryBuilder.append(",");
            versionSummaryBuilder.append(settingInfo.appCode);
            versionSummaryBuilder.append(":");
            versionSummaryBuilder.append(settingInfo.version);
            index++;
        }

        return versionSummaryBuilder.toString();
    }

    /**
     * Read from the default SharedPreferences under "debug_http_host" rather than the debug prefs;
     * returns null when the key is unset.
     */
    public String getDebugHttpHost() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DYEnvConfig.application);
        return preferences.getString("debug_http_host", null);
    }

    public void setDebugHttpHost(String httpHost) {
        PreferenceManager.getDefaultSharedPreferences(DYEnvConfig.application).edit().putString("debug_http_host", httpHost).apply();
    }



}
