/*
 * Collects timing points for one React Native screen load per load tag, then reports them as
 * durations measured from the start time. startLoad creates and caches the record, and must run
 * first because every record* method and markException only update a record that is already
 * cached. finishLoad sets the end time, removes the record from the cache and sends the report off
 * the calling thread. The map is read and written under one lock, but the timing fields of a
 * record are written outside it.
 */
package com.evmeto.module.rn.performance;

import android.text.TextUtils;

import com.evmeto.lib.hawkeye.Hawkeye;
import com.evmeto.lib.hawkeye.PerformanceBean;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.middles.DYReactHost;
import com.evmeto.module.rn.update.DYBundle;
import com.evmeto.module.rn.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PerformanceMonitor {

    private static final String logTag = "ReactNativeJS";
    private static final String loadPerfEventName = "rn_load_prf";

    private static final int layoutGapThresholdMs = 500;
    private static final int loadTimeoutMs = 3000;
    private static final int layoutExceptionThresholdMs = 2000;
    /**
     * Limit on unfinished records left in the cache; it is only checked in finishLoad.
     */
    private static final int maxCachedLoads = 100;  //最大缓存加载数据数量

    /**
     * Keyed by load tag, so a second startLoad with the same tag replaces the earlier record and
     * its timings.
     */
    private Map<String, LoadTimeInfo> loadTimeInfos = new HashMap<>();
    private final Object lock = new Object();

    private PerformanceMonitor() {
    }

    /**
     * Holder idiom: the instance is created when this class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static PerformanceMonitor instance = new PerformanceMonitor();
    }

    public static PerformanceMonitor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 开始RN界面加载，保存本次加载性能数据到缓存中，后面的函数调用，
     * 本次加载性能数据，都会更新到这个loadTimeInfo中
     *
     * @param loadTag       此次rn在启动时传递过来
     * @param startLoadTime 开始rn界面加载时间
     * @return 返回本次 loadTimeInfo
     */
    public LoadTimeInfo startLoad(String loadTag, long startLoadTime) {
        // An empty tag gives null and caches nothing, so every later call for that load finds no
        // record and does nothing.
        if (TextUtils.isEmpty(loadTag)) return null;
        DYBundle bundle = null;
        LoadTimeInfo loadTimeInfo = null;
        try {
            DYReactHost host = DYReactApplication.getInstance().getReactHost();
            //查找到当前bundle
            bundle = host.findBundle(loadTag);
            //查找不到就用默认bundle
            if (bundle == null && !loadTag.contains(".")) {
                bundle = DYBundle.DEFAULT_BUNDLE;
            }
            loadTimeInfo = new LoadTimeInfo(loadTag, startLoadTime);
            // The checks below set loadType: 2 means the bundle is read from assets, 1 means it is
            // already present, 0 means neither.
            boolean isFromAssets = host.prepareBundle(bundle) ; // 当前bundle是否从asset中读取
            boolean bundleIsExist = host.isBundleReady(bundle);//当前bundle是否存在
            boolean mainBundleIsReady = host.prepareBundle(DYBundle.BASE_BUNDLE);//主bundle是否存在

            if (isFromAssets) {
                //当前bundle从本地asset中读取
                loadTimeInfo.loadType = 2;
            } else if (bundleIsExist) {
                //当前bundle存在RNBundles文件夹中
                loadTimeInfo.loadType = 1;
            } else {
                //当前bundle在RNBundles文件夹中不存在
                loadTimeInfo.loadType = 0;
            }
            if (mainBundleIsReady) {
                //主bundle存在
                loadTimeInfo.baseBundleMissing = false;
            } else {
                //主bundle不存在
                loadTimeInfo.baseBundleMissing = true;
            }
            // The record is cached only if every step above succeeds; if one throws, the exception
            // is logged and the caller may still get an uncached record or null.
            synchronized (lock) {
                loadTimeInfos.put(loadTag, loadTimeInfo);
            }
        } catch (Exception e) {
            LogUtil.logException(true, logTag, e.getMessage(), e);
        }
        return loadTimeInfo;
    }

    /**
     * 动态add jsx 进入RN时间记录
     */
    public void recordRoIn(String loadTag, long recordRoInTime) {
        LoadTimeInfo loadTimeInfo;
        synchronized (lock) {
            loadTimeInfo = loadTimeInfos.get(loadTag);
        }
        if (loadTimeInfo != null) {
            // The first positive time wins; later calls and zero or negative times are ignored.
            // The other record* methods follow the same rule, except recordLayout.
            if (loadTimeInfo.roInTime == 0 && recordRoInTime > 0) {
                loadTimeInfo.roInTime = recordRoInTime;
            }
        }
    }

    /**
     * 记录创建JS
     */
    public void recordJsConstruct(String loadTag, long recordJsConstructTime) {
        LoadTimeInfo loadTimeInfo;
        synchronized (lock) {
            loadTimeInfo = loadTimeInfos.get(loadTag);
        }
        if (loadTimeInfo != null) {
            if (loadTimeInfo.jsConstructTime == 0 && recordJsConstructTime > 0) {
                loadTimeInfo.jsConstructTime = recordJsConstructTime;
            }
        }
    }

    /**
     * 记录JS模块加载
     */
    public void recordJsMount(String loadTag, long recordJsMountTime) {
        LoadTimeInfo loadTimeInfo;
        synchronized (lock) {
            loadTimeInfo = loadTimeInfos.get(loadTag);
        }
        if (loadTimeInfo != null) {
            if (loadTimeInfo.jsMountTime == 0 && recordJsMountTime > 0) {
                loadTimeInfo.jsMountTime = recordJsMountTime;
            }
        }
    }

    /**
     * 记录布局时间
     */
    public void recordLayout(String loadTag, long recordLayoutTime) {
        LoadTimeInfo loadTimeInfo;
        synchronized (lock) {
            loadTimeInfo = loadTimeInfos.get(loadTag);
        }
        if (loadTimeInfo != null) {
            if (recordLayoutTime > 0) {
                // Keeps moving forward while layouts arrive less than 500 ms apart. Example:
                // stored 1000, then 1300 is kept (gap 300), then 2000 is dropped (gap 700).
                if (loadTimeInfo.layoutTime == 0 ||
                        recordLayoutTime - loadTimeInfo.layoutTime < layoutGapThresholdMs) {
                    loadTimeInfo.layoutTime = recordLayoutTime;
                }
            }
        }
    }

    /**
     * 记录RN JS更新时间
     */
    public void recordJsUpdate(String loadTag, long recordJsUpdateTime) {
        LoadTimeInfo loadTimeInfo;
        synchronized (lock) {
            loadTimeInfo = loadTimeInfos.get(loadTag);
        }
        if (loadTimeInfo != null) {
            if (loadTimeInfo.jsUpdateTime == 0 && recordJsUpdateTime > 0) {
                loadTimeInfo.jsUpdateTime = recordJsUpdateTime;
            }
        }
    }

    /**
     * 设置加载RN完成时间，开启异步线程统计此次RN性能监控数据
     */
    public void finishLoad(final String loadTag, long finishLoadTime) {
        final LoadTimeInfo loadTimeInfo;
        synchronized (lock) {
            loadTimeInfo = loadTimeInfos.get(loadTag);
        }
        if (loadTimeInfo != null) {
            //设置加载RN完成时间
            if (loadTimeInfo.finishTime == 0 && finishLoadTime > 0) {
                loadTimeInfo.finishTime = finishLoadTime;
                //开启线程统计数据
                Observable.create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        // Uses the captured record, so removing it from the map right after this
                        // is scheduled does not affect the report.
                        reportLoadTime(loadTimeInfo);
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe();
            }
            // The record is removed even when no report was started. If more than 100 unfinished
            // records remain, all of them are dropped at once.
            synchronized (lock) {
                loadTimeInfos.remove(loadTag);
                if (loadTimeInfos.size() > maxCachedLoads) {
                    loadTimeInfos.clear();
                }
            }
        }
    }

    /**
     * 异常标记
     */
    public void markException(String loadTag, boolean isFullLoading) {
        LoadTimeInfo loadTimeInfo;
        synchronized (lock) {
            loadTimeInfo = loadTimeInfos.get(loadTag);
        }
        if (loadTimeInfo != null) {
            if (isFullLoading) {
                // A full loading call also sets isFullLoading; a later call with false does not
                // clear an earlier mark.
                loadTimeInfo.isFullLoading = true;
            }
            // Marks the load for the exception check in reportLoadTime; it has no effect once
            // finishLoad has removed the record.
            loadTimeInfo.exceptionMarked = true;
        }
    }

    /**
     * 统计本次RN加载各节点耗时
     */
    private void reportLoadTime(LoadTimeInfo loadTimeInfo) {
        try {
            // With no start time every duration would be meaningless, so nothing is reported.
            if (loadTimeInfo.startTime == 0) return;
            RnLoadTimeBean statPoint = new RnLoadTimeBean();
            List<Integer> lacPoint = new ArrayList<>();

            long layoutCost = 0;

            if (loadTimeInfo.roInTime > 0) {
                //ro_in - 进入RN界面
                statPoint.prf_ro_in = loadTimeInfo.roInTime - loadTimeInfo.startTime;
            } else {
                //丢失节点2 - ro_in
                lacPoint.add(2);
            }
            if (loadTimeInfo.jsConstructTime > 0) {
                //js_cons - 创建js完成
                statPoint.prf_js_cons = loadTimeInfo.jsConstructTime - loadTimeInfo.startTime;
            } else {
                //丢失节点3 - js_cons
                lacPoint.add(3);
            }
            if (loadTimeInfo.jsMountTime > 0) {
                //js_moun - 加载JS模块完成
                statPoint.prf_js_moun = loadTimeInfo.jsMountTime - loadTimeInfo.startTime;
            } else {
                //丢失节点4 - js_moun
                lacPoint.add(4);
            }
            if (loadTimeInfo.layoutTime > 0) {
                //vi_layo - 布局完成时间
                statPoint.prf_vi_layo = layoutCost = loadTimeInfo.layoutTime - loadTimeInfo.startTime;
            } else {
                //丢失节点5 - vi_layo
                lacPoint.add(5);
            }
            if (loadTimeInfo.jsUpdateTime > 0) {
                //js_upd - RN JS更新完成时间
                statPoint.prf_js_upd = loadTimeInfo.jsUpdateTime - loadTimeInfo.startTime;
            }
            if (loadTimeInfo.finishTime > 0) {
                //lo_end - RN 加载完成时间
                statPoint.prf_lo_end = loadTimeInfo.finishTime - loadTimeInfo.startTime;
            }

            //加载类型
            statPoint.lo_typ = loadTimeInfo.loadType;
            //布局完成晚于JS更新
            statPoint.is_lo_da = loadTimeInfo.layoutTime > loadTimeInfo.jsUpdateTime
                    && loadTimeInfo.jsUpdateTime != 0;
            //是否主bundle缺失，缺失1，正常0
            statPoint.lo_bas = loadTimeInfo.baseBundleMissing;

            //有异常标记或全屏加载时：有丢失节点或布局超过2秒视为加载异常
            if (loadTimeInfo.exceptionMarked || loadTimeInfo.isFullLoading) {
                // Any missing point makes the load exceptional; otherwise only a layout over 2000
                // ms does. With no exception mark and no full loading, the result stays null.
                if (lacPoint.size() > 0) {
                    statPoint.is_lo_exc = true;
                    //丢失节点集合
                    statPoint.lac_poi = lacPoint;
                } else {
                    if (layoutCost > layoutExceptionThresholdMs) {
                        statPoint.is_lo_exc = true;
                    } else {
                        statPoint.is_lo_exc = false;
                    }
                }
            } else {
                statPoint.is_lo_exc = null;
            }
            //是否进入到全屏加载，正常0，使用兜底1
            statPoint.is_full = loadTimeInfo.isFullLoading;
            statPoint.lo_tag = loadTimeInfo.loadTag;
            PerformanceBean<RnLoadTimeBean> performanceBean = new PerformanceBean<>();
            performanceBean.ac = loadPerfEventName;
            performanceBean.oct = System.currentTimeMillis();
            performanceBean.e = statPoint;
            Hawkeye.getInstance().addProbe(performanceBean);
        } catch (Exception e) {
            LogUtil.logException(true, logTag, e.getMessage(), e);
        }
    }

}
