/*
 * Installs, at app start-up, a listener that turns each page-timing record collected by
 * ProgressWebView into a load-performance probe. The listener copies the error code and URL. On a
 * zero error code it works out durations by subtracting the browser's timing marks. It sends the
 * record to Hawkeye only if none of the durations is negative. removeKeyPrefix strips a "key:"
 * marker from a string.
 */
package com.evmeto.module;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.hawkeye.Hawkeye;
import com.evmeto.lib.hawkeye.PerformanceBean;
import com.evmeto.module.h5.bean.H5AnalysisBean;

import tv.douyu.lib.ui.webview.H5AnalysisListener;
import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.lib.ui.webview.TimingBean;

@AppInit(initKey = "webview_init")
public class WebViewInit implements IAppInit {

    @Override
    public void init(Application application) {
        // analysisListener is a static field, so this assignment replaces any listener set
        // earlier.
        ProgressWebView.analysisListener = new H5AnalysisListener() {
            @Override
            public void onTimingCollected(TimingBean bean) {
                H5AnalysisBean h5AnalysisBean = new H5AnalysisBean();
                h5AnalysisBean.err = bean.errorCode;
                h5AnalysisBean.u = bean.url;

                // Only a zero error code fills the durations; otherwise they keep whatever values
                // H5AnalysisBean starts with, and those values alone decide whether the probe is
                // sent.
                if (bean.errorCode == 0) {
                    // Each duration is measured from navigationStart, or between a pair of marks;
                    // for example, navigationStart 1000 and domContentLoadedEventStart 1350 give
                    // prf_ws 350.
                    h5AnalysisBean.prf_ws = bean.domContentLoadedEventStart - bean.navigationStart;
                    h5AnalysisBean.prf_tp = bean.loadEventEnd - bean.navigationStart;
                    h5AnalysisBean.prf_dmld = bean.domContentLoadedEventEnd - bean.navigationStart;
                    h5AnalysisBean.prf_dns = bean.domainLookupEnd - bean.domainLookupStart;
                    h5AnalysisBean.prf_tcp = bean.connectEnd - bean.connectStart;
                    h5AnalysisBean.prf_get = bean.responseStart - bean.requestStart;
                    h5AnalysisBean.prf_http = bean.responseEnd - bean.responseStart;
                    h5AnalysisBean.prf_rdt = bean.redirectEnd - bean.redirectStart;
                    h5AnalysisBean.prf_cpre = bean.prepareTime;
                }

                // A mark left at 0 makes a gap negative, so the whole record is dropped; for
                // example, loadEventEnd 0 with navigationStart 1000 gives prf_tp -1000.
                if (h5AnalysisBean.prf_ws >= 0 && h5AnalysisBean.prf_tp >= 0 && h5AnalysisBean.prf_dmld >= 0
                        && h5AnalysisBean.prf_dns >= 0 && h5AnalysisBean.prf_tcp >= 0 && h5AnalysisBean.prf_get >= 0
                        && h5AnalysisBean.prf_http >= 0 && h5AnalysisBean.prf_rdt >= 0 && h5AnalysisBean.prf_cpre >= 0) {
                    // A measurement with no negative gap goes to the APM (hawkeye) at once.
                    PerformanceBean<H5AnalysisBean> performanceBean = new PerformanceBean<>();
                    performanceBean.ac = "h5_load_prf";
                    // oct is the time the probe was built, not the time the page finished loading.
                    performanceBean.oct = System.currentTimeMillis();
                    performanceBean.e = h5AnalysisBean;
                    Hawkeye.getInstance().addProbe(performanceBean);
                }
            }
        };
    }

    /**
     * replace removes every occurrence of key + ":", not only a leading one; url "a:b a:" with key
     * "a" gives "b ".
     */
    private static String removeKeyPrefix(String url, String key) {
        return url.replace(key + ":", "");
    }
}
