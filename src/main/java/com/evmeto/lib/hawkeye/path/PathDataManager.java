/*
 * Follows activity lifecycles to record page-path events and per-page metrics. Each activity gets
 * a PathData in a concurrent map from creation to destruction; it starts FPS sampling on start,
 * hosts a transparent PerformanceView while resumed, and on pause supplies load, stay, memory, FPS
 * and CPU figures for a type 4 record. Counts of created and started activities mark launch (type
 * 0), going to background (type 1, which also triggers an upload) and return to foreground (type
 * 2). Every callback also sends a "path" entry to the performance tool.
 */
package com.evmeto.lib.hawkeye.path;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.evmeto.lib.hawkeye.AnalysisRuleManager;
import com.evmeto.lib.hawkeye.Hawkeye;
import com.evmeto.lib.hawkeye.PerformanceBean;
import com.evmeto.lib.hawkeye.block.BlockCanary;
import com.evmeto.lib.hawkeye.performancetool.PerformanceToolDataManager;
import com.evmeto.lib.hawkeye.performancetool.metric.Path;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PathDataManager implements Application.ActivityLifecycleCallbacks {
    /**
     * activityCount counts created but not destroyed activities; foregroundActivityCount counts
     * started but not stopped ones.
     */
    private int activityCount = 0;
    private int foregroundActivityCount = 0;
    private boolean isBackground = false;
    private Map<Activity, PathData> map = new ConcurrentHashMap();
    private boolean isCheckedUpload;
    private boolean upload;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        PathData pathData = new PathData(activity);
        map.put(activity, pathData);
        // Also fires when a new activity is created after all earlier ones were destroyed in the
        // same process.
        if (activityCount == 0) {//首次启动，上报
            generateBean(activity.getClass().getName(), 0, 0, 0, 0, 0, 0);
        }
        activityCount++;

        addPerformanceToolBean("onCreate", activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities created before these callbacks were registered have no PathData and get no
        // FPS sampling.
        PathData pathData = map.get(activity);
        if (pathData != null) {
            pathData.startFPS();
        }

        foregroundActivityCount++;

        // isBackground is set only when the started count drops to zero, so the first start after
        // launch is not reported as a return.
        if (isBackground) { //从后台切换到前台，上报
            isBackground = false;
            generateBean(activity.getClass().getName(), 2, 0, 0, 0, 0, 0);
        }

        addPerformanceToolBean("onStart", activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        PathData pathData = map.get(activity);
        if (pathData != null) {
            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
            PerformanceView performanceView = pathData.getPerformanceView();
            performanceView.setTag(activity);
            // The view is added only when detached, since adding a view that already has a parent
            // throws.
            if (performanceView.getParent() == null) {
                viewGroup.addView(performanceView);
                // Alpha 0 keeps the overlay fully transparent.
                performanceView.setBackgroundColor(0x00000000);
            }
            // Pause subtracts this from the current time, e.g. resumed at 1000 and paused at 4500
            // gives a stay of 3500 ms.
            pathData.setResumeTime();
        }

        CurrentActivityManager.getInstance().setCurrentActivity(activity.getClass().getName());

        addPerformanceToolBean("onResume", activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Any failure while collecting is swallowed, so the lifecycle entry below is still sent.
        try {
            PathData pathData = map.get(activity);
            if (pathData == null) {
                return;
            }
            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
            PerformanceView performanceView = pathData.getPerformanceView();
            // Detaching here lets the next resume attach the view again.
            if(performanceView.getParent() != null){
                viewGroup.removeView(performanceView);
            }

            //页面暂停，关闭帧率采集
            map.get(activity).stopFPS();

            //collect data
            generateBean(activity.getClass().getName(), 4,
                    Hawkeye.getInstance().getPathDataManager().getMap().get(activity).startTime(),
                    (System.currentTimeMillis() - pathData.getResumeTime()),
                    Hawkeye.getInstance().getPathDataManager().getMap().get(activity).getIncreaseMem(),
                    Hawkeye.getInstance().getPathDataManager().getMap().get(activity).getFps(),
                    Hawkeye.getInstance().getPathDataManager().getMap().get(activity).getDrawCPU());
        } catch (Exception e) {
        }

        addPerformanceToolBean("onPause", activity.getLocalClassName());
    }


    @Override
    public void onActivityStopped(Activity activity) {

        foregroundActivityCount--;
        // When the last started activity stops, a type 1 record is made and Hawkeye.upload(2) is
        // requested.
        if (foregroundActivityCount == 0) {
            isBackground = true;
            generateBean(activity.getClass().getName(), 1, 0, 0, 0, 0, 0);
            Hawkeye.getInstance().upload(2);
        }
        addPerformanceToolBean("onStop", activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropping the entry stops the map from holding a destroyed activity.
        map.remove(activity);
        activityCount--;

        addPerformanceToolBean("onDestroy", activity.getLocalClassName());
    }

    public Map<Activity, PathData> getMap() {
        return map;
    }

    /**
     * Type codes used here: 0 launch, 1 background, 2 foreground, 4 page pause. stucot takes and
     * resets BlockCanary's stall count, so each record holds the stalls since the previous one.
     */
    public void generateBean(String root,
                             int type,
                             long load,
                             long stay,
                             int memIncrease,
                             long trdfps,
                             double trdcpu) {
        PerformanceBean<PathBean> beanPerformanceBean = new PerformanceBean();
        beanPerformanceBean.ac = "apm_path";

        beanPerformanceBean.oct = System.currentTimeMillis();
        PathBean bean = new PathBean();

        bean.type = type;
        bean.page_root = root;
        bean.prf_load = load;
        bean.prf_stay = stay;
        bean.appcpu = trdcpu;
        bean.avfps = trdfps;
        bean.icmem = memIncrease;
        bean.stucot = BlockCanary.getInstance().getAndCleanBlockCount();//获取卡顿数
        beanPerformanceBean.e = bean;
        Hawkeye.getInstance().add(beanPerformanceBean);

    }

    public boolean upload() {
        // Decided once per instance: behavior_sample_rate N gives a 1-in-N chance, e.g. 4 passes
        // when nextInt(4) is 0, and 0 disables; the first answer is kept for all later calls.
        if (!isCheckedUpload) {//只校验一次
            int rate = AnalysisRuleManager.getVersion(Hawkeye.getInstance().getContext()).behavior_sample_rate;//配置的采样率
            if (rate == 0) {
                upload = false;
            } else {
                upload = new Random().nextInt(rate) == 0;
            }
            isCheckedUpload = true;
        }
        return upload;
    }

    private void addPerformanceToolBean(String motion,String controller){
        // motion is the callback name and controller the activity's local class name.
        Path path = new Path();
        path.controller = controller;
        path.motion = motion;
        PerformanceToolDataManager.getInstance().addPerformanceBean("path", path);
    }

}
