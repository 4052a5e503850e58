/*
 * Counts rendered frames through Choreographer callbacks and, about once a second, reports the
 * average frame rate as an "fps" sample to PerformanceToolDataManager. Each callback re-posts
 * itself, so counting continues until a callback throws.
 */
package com.evmeto.lib.hawkeye.performancetool;

import android.view.Choreographer;

import com.evmeto.lib.hawkeye.performancetool.metric.FPS;

public class PerformanceToolFPSManager implements Choreographer.FrameCallback {
    private static final int FPS_TIME = 1000;
    private long lastTime = 0L;
    private int frame = 0;

    @Override
    public void doFrame(long frameTimeNanos) {
        try {
            if (lastTime == 0L) {
                lastTime = System.currentTimeMillis();
            }
            ++frame;
            if (System.currentTimeMillis() - lastTime > FPS_TIME) {
                // Wall-clock time is used rather than frameTimeNanos; for example, 58 frames over
                // 1016 ms gives 58000 / 1016 = 57 after integer division.
                long v = (frame * FPS_TIME) / (System.currentTimeMillis() - lastTime);
                FPS fps = new FPS();
                fps.val = String.valueOf(v);
                PerformanceToolDataManager.getInstance().addPerformanceBean("fps", fps);
                frame = 0;
                lastTime = System.currentTimeMillis();
            }
            Choreographer.getInstance().postFrameCallback(this);
        } catch (Exception ignored) {
        }
    }

    public void start() {
        Choreographer.getInstance().postFrameCallback(this);
    }
}
