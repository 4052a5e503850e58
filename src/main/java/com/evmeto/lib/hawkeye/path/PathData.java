package com.evmeto.lib.hawkeye.path;

import android.app.Activity;
import android.os.Process;
import android.os.SystemClock;
import android.view.ViewTreeObserver;

import com.evmeto.lib.hawkeye.utils.DYRamUtils;

/**
 * What one page measures: load time (creation to first resume), its memory increase since
 * creation, and frames drawn and CPU while it is shown (between startFPS and stopFPS).
 */
public class PathData implements ViewTreeObserver.OnDrawListener {
    private final Activity activity;
    private final long createTime = SystemClock.elapsedRealtime();
    private final long createMem;
    private long firstResumeTime = -1;
    private long resumeTime;
    private PerformanceView performanceView;

    private boolean counting;
    private long frames;
    private long shownMillis;
    private long shownCpuMillis;
    private long startedAt;
    private long startedCpuAt;

    public PathData(Activity activity) {
        this.activity = activity;
        this.createMem = DYRamUtils.getRunningAppProcessInfo(activity);
    }

    public PerformanceView getPerformanceView() {
        if (performanceView == null) {
            performanceView = new PerformanceView(activity);
        }
        return performanceView;
    }

    public void setResumeTime() {
        resumeTime = System.currentTimeMillis();
        if (firstResumeTime < 0) {
            firstResumeTime = SystemClock.elapsedRealtime();
        }
    }

    public long getResumeTime() {
        return resumeTime;
    }

    /** Milliseconds from creation to the first resume; 0 before it. */
    public long startTime() {
        return firstResumeTime < 0 ? 0 : firstResumeTime - createTime;
    }

    /** KB the process grew by since this page was created. */
    public int getIncreaseMem() {
        return (int) (DYRamUtils.getRunningAppProcessInfo(activity) - createMem);
    }

    public void startFPS() {
        if (!counting) {
            counting = true;
            startedAt = SystemClock.elapsedRealtime();
            startedCpuAt = Process.getElapsedCpuTime();
            activity.getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(this);
        }
    }

    public void stopFPS() {
        if (counting) {
            counting = false;
            shownMillis += SystemClock.elapsedRealtime() - startedAt;
            shownCpuMillis += Process.getElapsedCpuTime() - startedCpuAt;
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
        }
    }

    @Override
    public void onDraw() {
        if (counting) {
            frames++;
        }
    }

    /** Average frames per second while shown. */
    public long getFps() {
        return shownMillis <= 0 ? 0 : frames * 1000 / shownMillis;
    }

    /** Share of one CPU the process used while the page was shown. */
    public double getDrawCPU() {
        return shownMillis <= 0 ? 0 : (double) shownCpuMillis / shownMillis;
    }
}
