/*
 * Task contract: id accessors, two ways to start, stop, and running/paused queries.
 */
package com.evmeto.api.h5.face;

/**
 * 和当前Web做的各种交互任务的接口
 */
public interface IRoomTask {

    void setTaskId(String taskId);

    String getTaskId();

    boolean isRunning();

    void startTask();

    void startTaskFor(String of);

    void stopTask();

    boolean isPaused();
}
