/*
 * Keeps the development version list of the React Native sub-packages, keyed by appCode. The
 * single instance from getInstance loads it once in its constructor: the built-in entries go in
 * first, then any list saved in preferences as a JSON array replaces entries with the same
 * appCode. getSettings and toVersionString read that map. saveSettings only writes a list back to
 * preferences under the same key, so the map takes it in only when a new instance loads.
 */
package com.evmeto.module.rn.debug;

import com.alibaba.fastjson.JSON;
import com.evmeto.module.rn.data.DevSettingInfo;
import com.orhanobut.logger.MasterLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.douyu.misc.helper.SpHelper;

/**
 * 开发配置管理
 */

public class DevSettingManager {
    private static final String TAG = DevSettingManager.class.getSimpleName();
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built instance.
     */
    private static volatile DevSettingManager instance;

    /**
     * Set inside loadSettings, which the constructor always runs, so saveSettings can rely on it
     * being non-null.
     */
    private SpHelper spHelper;

    private static final String spConfigName = "rn_dev_setting_config";
    private static final String devVersionKey = "devVersion";

    /**
     * Keyed by each entry's appCode, so a later put with the same appCode replaces the earlier
     * entry. Being a HashMap, iteration order is unspecified and not the insertion order.
     */
    private Map<String, DevSettingInfo> settingsMap = new HashMap<>();

    // 内置的分包配置
    private static final DevSettingInfo baseInfo = new DevSettingInfo("基础包","dyzb.rn.android.tribebase","3.0.0");
    private static final DevSettingInfo personalInfo = new DevSettingInfo("个人资料","dyzb.rn.android.personalcenter", "3.0.0");
    private static final DevSettingInfo settingInfo = new DevSettingInfo("主播设置","dyzb.rn.android.setting","3.0.0");
    private static final DevSettingInfo searchInfo = new DevSettingInfo("搜索反馈","dyzb.rn.android.search","3.0.0");

    private static final DevSettingInfo activityInfo = new DevSettingInfo("活动","dyzb.rn.android.activity", "3.0.0");
    private static final DevSettingInfo activityBaseInfo = new DevSettingInfo("活动基础包", "dyzb.rn.android.activitybase", "3.0.0");

    private static final DevSettingInfo competitionInfo = new DevSettingInfo("赛事资讯", "dyzb.rn.android.competitioninformation", "3.0.0");

    private static final DevSettingInfo platformInfo = new DevSettingInfo("播单","dyzb.rn.android.platform", "3.0.0");
    private static final DevSettingInfo fishpondInfo = new DevSettingInfo("鱼塘","dyzb.rn.android.fishpond", "3.0.0");

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from both constructing one.
     */
    public static DevSettingManager getInstance(){
        if(instance==null){
            synchronized (DevSettingManager.class){
                if(instance==null){
                    instance = new DevSettingManager();
                }
            }
        }
        return instance;
    }

    private DevSettingManager(){
        loadSettings();
    }

    private void loadSettings(){

        // 1、加载代码中内置的版本
        for (DevSettingInfo s : new DevSettingInfo[]{baseInfo, personalInfo,settingInfo,searchInfo,activityInfo,activityBaseInfo, competitionInfo, platformInfo, fishpondInfo}){
            // Built-ins go in first so that saved entries with the same appCode override them in step 2.
            settingsMap.put(s.appCode, s);
        }

        // 2、用本地保存的配置覆盖同appCode的内置版本
        spHelper = new SpHelper(spConfigName);
        // With nothing saved, content is null and the map keeps only the built-in entries.
        String content = spHelper.getString(devVersionKey);
        if (content != null){
            try {
                // A parse error is caught below and logged, which leaves the map as the built-in
                // entries.
                List<DevSettingInfo> tmpSettings = JSON.parseArray(content,DevSettingInfo.class);
                for (DevSettingInfo s : tmpSettings){
                    settingsMap.put(s.appCode, s);
                }
            }catch (Exception e){
                MasterLog.a(TAG, e);
            }
        }
    }

    /**
     * Returns the HashMap's live values view, not a copy, so it follows later changes to the map.
     */
    public Collection<DevSettingInfo> getSettings(){
        return settingsMap.values();
    }

    /**
     * 工程中每个RN分包的版本信息，格式为 appCode:version，以逗号分隔
     */
    public String toVersionString(){
        // Counts the entries written so far, so a comma goes before every entry but the first; for
        // entries a at 1.0 and b at 2.0 the result is "a:1.0,b:2.0", and an empty map gives "".
        // The order follows the HashMap's iteration.
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();
        for (DevSettingInfo s : settingsMap.values()){
            if (i > 0){
                stringBuilder.append(",");
            }
            stringBuilder.append(s.appCode).append(":").append(s.version);
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Replaces the whole stored list with this one, so any entry left out of the list is no longer
     * saved.
     */
    public void saveSettings(List<DevSettingInfo> list){
        String json = JSON.toJSONString(list);
        spHelper.putString(devVersionKey, json);
    }


}
