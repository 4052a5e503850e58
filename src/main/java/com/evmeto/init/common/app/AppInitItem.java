/*
 * Describes one startup init step: its source coordinate, priority, threading and process options,
 * the IAppInit to run and its measured time. Boolean options arrive as strings and are parsed.
 * Items sort by ascending priority.
 */
package com.evmeto.init.common.app;

import java.io.Serializable;

public class AppInitItem implements Serializable, Comparable<AppInitItem> {
    public String appInitClassName;

    public String coordinate;
    public int priority;
    public String description;
    public boolean asyncInit;
    public String processes;
    public boolean onlyForDebug;
    public int processStage;
    public boolean isSingleInstance;
    public boolean independentThread;

    public IAppInit appInit;
    /**
     * timeInfo compares this against 100 and prints it labelled ms.
     */
    public long time;

    public String key;

    public AppInitItem() {

    }

    public AppInitItem(String appInitClassName, String coordinate, int priority, String description, String asyncInit, String processes,
                       String onlyForDebug, int processStage, String isSingleInstance, String independentThread) {
        this.coordinate = coordinate;
        this.priority = priority;
        this.description = description;
        // Boolean.valueOf is true only for "true" in any letter case; null or any other text gives
        // false.
        this.asyncInit = Boolean.valueOf(asyncInit);
        this.processes = processes;
        this.onlyForDebug = Boolean.valueOf(onlyForDebug);
        this.processStage = processStage;
        this.appInitClassName = appInitClassName;
        this.isSingleInstance = Boolean.valueOf(isSingleInstance);
        this.independentThread = Boolean.valueOf(independentThread);
    }

    public AppInitItem(IAppInit appInit, String coordinate, int priority, String description, String asyncInit, String processes,
                       String onlyForDebug, String isSingleInstance, String independentThread, int processStage) {
        // Takes the class name from the instance. Unlike the first constructor, this one takes
        // processStage as its last argument.
        this(appInit.getClass().getCanonicalName(), coordinate, priority, description, asyncInit, processes,
                onlyForDebug, processStage, isSingleInstance, independentThread);
        this.appInit = appInit;
    }

    @Override
    public int compareTo(AppInitItem that) {
        // Lower priority sorts first and equal priorities compare as 0; for example, 1 comes
        // before 5.
        return Integer.compare(this.priority, that.priority);
    }

    @Override
    public String toString() {
        return String.format(
                "        * [%s][%s][是否异步=%s][description=%s]",
                coordinate, priority, String.valueOf(asyncInit), description
        );
    }

    public String timeInfo(long dur) {
        // A time of 100 or more gets a warning prefix and anything lower gets a blank pad; for
        // example, a time of 250 prints the warning.
        return (time < 100 ? "          " : "[耗时警告]") + String.format(
                "* [%s][%s][是否异步=%s][description=%s][App启动%sms后开始执行][耗时=%sms]",
                coordinate, priority, String.valueOf(asyncInit), description, dur, time
        );
    }
}
