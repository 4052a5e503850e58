/*
 * Static helpers for startup: they sort config and app init lists in place and append their order
 * to a caller's StringBuilder, compare character sequences, and time Runnables in wall-clock
 * milliseconds. printAppInitOrder first collects every process name from the items'
 * comma-separated processes strings, then writes one section per name listing the items that run
 * in it.
 */
package com.evmeto.init.common.utils;

import com.evmeto.init.common.InitLogger;
import com.evmeto.init.common.app.AppInitItem;
import com.evmeto.init.common.config.ConfigInitItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：提供一些常见公共函数
 */
public class InitCommonUtils {
    private InitCommonUtils() {
    }

    /**
     * Sorts the caller's list in place by priority and returns that same list; an empty list
     * returns with nothing appended, and a null list throws.
     */
    public static List<ConfigInitItem> printConfigInitOrder(List<ConfigInitItem> itemList, StringBuilder preDebugInfo) {
        if (itemList.isEmpty()) {
            return itemList;
        }
        Collections.sort(itemList);
        preDebugInfo.append("\n\n\n[com.example.app]App启动配置接口初始化顺序为：\n");

        for (ConfigInitItem config : itemList) {
            preDebugInfo.append(config.toString()).append("\n");
        }

        return itemList;
    }

    /**
     * 能获得各个进程初始化的情况
     *
     * @param itemList
     * @param mDebugInfo
     * @return
     */
    public static List<AppInitItem> printAppInitOrder(List<AppInitItem> itemList, StringBuilder mDebugInfo) {
        if (itemList.isEmpty()) {
            return itemList;
        }

        // Sorted in place by AppInitItem's own ordering before sections are written.
        Collections.sort(itemList);
        List<String> processList = collectProcesses(itemList);

        if (processList == null || processList.isEmpty()) {
            return itemList;
        }

        for (String process : processList) {
            mDebugInfo.append("\n" + process + "进程启动项初始化顺序为：\n");
            for (AppInitItem appInit : itemList) {
                // String.contains is a substring match, so process "main" also matches an entry
                // "mainx"; an item whose processes is exactly "[allprocess]" is listed in every
                // section, and that text also becomes a section name of its own.
                if (appInit.processes.contains(process)
                        || TextUtil.contentEquals(appInit.processes, "[allprocess]")) {
                    mDebugInfo.append(appInit.toString()).append("\n");
                }
            }
        }

        return itemList;
    }


    /**
     * 集合各个进程的包含类型
     *
     * @param list
     * @return
     */
    private static List<String> collectProcesses(List<AppInitItem> list) {
        List<String> processList = new ArrayList<>();
        Iterator<AppInitItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Spaces are kept, so "main, push" yields "main" and " push"; empty pieces and repeats
            // are skipped and names keep their first-seen order.
            String[] strings = iterator.next().processes.split(",");
            for (String str : strings) {
                if (TextUtil.isEmpty(str) || processList.contains(str)) {
                    continue;
                }
                processList.add(str);
            }
        }

        return processList;
    }

    public static boolean isEmpty(CharSequence cs) {
        return (cs == null) || (cs.length() == 0);
    }

    public static boolean isContentEqual(CharSequence left, CharSequence right) {
        // Checks identity, then nulls, then length, uses String.equals when both are Strings, and
        // otherwise compares char by char, so a StringBuilder holding "ab" equals the String "ab".
        if (left == right)
            return true;
        if (left == null || right == null)
            return false;
        // If lengths differ, strings can't be the same
        int length = left.length();
        if (length != right.length())
            return false;
        if (left instanceof String && right instanceof String)
            return left.equals(right);
        for (int i = 0; i < length; i++) {
            if (left.charAt(i) != right.charAt(i))
                return false;
        }
        return true;
    }


    public static long measureTime(Runnable runnable) {
        // A null Runnable costs 0 and nothing runs.
        if (runnable == null) {
            return 0L;
        }
        long startTime = System.currentTimeMillis();
        runnable.run();
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Logs "<name>耗时:<n>ms" and returns the elapsed milliseconds; measureAndFormat returns the
     * logged text instead.
     */
    public static long measureAndLog(String methodName, Runnable runnable) {
        long timeCost = measureTime(runnable);
        InitLogger.info(String.format("%s耗时:%sms\n\n", methodName, timeCost));
        return timeCost;
    }

    public static String measureAndFormat(String methodName, Runnable runnable) {
        long timeCost = measureTime(runnable);
        String timeInfo = String.format("%s耗时:%sms\n\n", methodName, timeCost);
        InitLogger.info(timeInfo);
        return timeInfo;
    }
}
