/*
 * Filters network records before they reach the shared DataAnalysis store. Records lacking a
 * request header are kept by random sampling; records with one are sampled from the last four
 * characters of the trace id header, so one request id always gets the same decision, and the id
 * is stored in tid. Whitelisted devices pass on both paths.
 */
package com.evmeto.lib.hawkeye.network;

import android.text.TextUtils;

import com.evmeto.lib.hawkeye.AnalysisRuleManager;
import com.evmeto.lib.hawkeye.DataAnalysis;
import com.evmeto.lib.hawkeye.PerformanceBean;
import com.evmeto.lib.utils.DYListUtils;
import com.evmeto.lib.utils.DYNumberUtils;

import java.util.List;
import java.util.Random;

public class NetworkDataAnalysis extends DataAnalysis<NetworkBean> {

    @Override
    protected DataAnalysis<NetworkBean> createDataManager() {
        return new NetworkDataAnalysis();
    }

    @Override
    public void add(PerformanceBean<NetworkBean> performanceBean) {
        // A null bean also takes this path and is passed to super.add when sampling allows.
        if (null == performanceBean || null == performanceBean.e || null == performanceBean.e.requestHeader) {
            //采样
            if (canUpload()) {
                super.add(performanceBean);
            }
            return;
        }

        // Only the first value of the trace id header is used.
        List<String> header = performanceBean.e.requestHeader.values("x-dy-traceid");
        String lastFour = "";
        if (!DYListUtils.isEmpty(header)) {
            lastFour = header.get(0);
        }
        if (needUpload(lastFour)) {
            performanceBean.e.tid = lastFour;
            super.add(performanceBean);
        }
    }

    private boolean canUpload() {
        //采样率
        int rate = NetworkUploadManager.getRandomRate();
        boolean canUpload = !(rate == 0);
        // Rate 0 blocks, rate 1 keeps everything, and rate N keeps about one in N, e.g. 5 keeps a
        // record when nextInt(5) returns 0.
        if (canUpload && rate != 1 && new Random().nextInt(rate) != 0) {
            canUpload = false;
        }
        //是否为白名单设备
        return canUpload || AnalysisRuleManager.isWhiteDid();
    }

    private boolean needUpload(String lastFour) {
        // Ids not exactly 42 characters long are dropped before the whitelist check, so even
        // whitelisted devices lose them.
        if (TextUtils.isEmpty(lastFour) || lastFour.length() != 42) {
            return false;
        }
        //截取后四位数的真实值，判断是否满足采样条件，或者是否为白名单设备
        int rangeNumber = DYNumberUtils.parseInt(lastFour.substring(lastFour.length() - 4));
        int rate = NetworkUploadManager.getRandomRate();
        // The rate != 0 check runs before the division, avoiding a divide by zero. Rate 100 gives
        // 10000/100 = 100, so endings 0000 to 0099 pass, one in a hundred of 0000 to 9999.
        return (rate != 0 && rangeNumber < 10000 / rate) || AnalysisRuleManager.isWhiteDid();
    }
}
