/*
 * Describes one configuration init entry built from string attributes, keeps its BaseConfigInit
 * when given one, and sorts in ascending order of priority. toString formats the one-line entry
 * that the debug listing appends.
 */
package com.evmeto.init.common.config;

import java.io.Serializable;

/**
 * 描述：配置信息类
 */
public class ConfigInitItem implements Serializable, Comparable<ConfigInitItem> {
    public BaseConfigInit configInit;
    public String appInitClassName;
    public String key;
    public String description;
    public String coordinate;
    public int processStage;
    public int priority;
    public boolean versionControl;
    public boolean packageConfig;
    public boolean isSingleInstance;
    /**
     * The default true applies only to the no-argument constructor; the other constructors
     * overwrite it with Boolean.valueOf, so null gives false.
     */
    public boolean cacheData = true;

    public ConfigInitItem() {

    }

    public ConfigInitItem(String appInitClassName, String coordinate, int priority, String description,
                          String versionControl, String key, String packageConfig, String isSingleInstance,
                          String cacheData, int processStage) {
        this.appInitClassName = appInitClassName;
        this.coordinate = coordinate;
        this.priority = priority;
        this.description = description;
        this.versionControl = Boolean.valueOf(versionControl);
        this.key = key;
        this.packageConfig = Boolean.valueOf(packageConfig);
        this.isSingleInstance = Boolean.valueOf(isSingleInstance);
        this.cacheData = Boolean.valueOf(cacheData);
        this.processStage = processStage;
    }

    public ConfigInitItem(BaseConfigInit configInit, String coordinate, int priority, String description,
                          String versionControl, String key, String packageConfig, String isSingleInstance,
                          String cacheData, int processStage) {
        // configInit must not be null; getCanonicalName returns null for anonymous and local
        // classes.
        this(configInit.getClass().getCanonicalName(), coordinate, priority, description, versionControl,
                key, packageConfig, isSingleInstance, cacheData, processStage);
        this.configInit = configInit;
    }

    @Override
    public int compareTo(ConfigInitItem o) {
        // Integer.compare avoids subtraction overflow; priority 1 sorts before 5.
        return Integer.compare(priority, o.priority);
    }

    @Override
    public String toString() {
        return String.format("        * [%s][优先级=%s][description=%s]", coordinate, priority, description);
    }


}
