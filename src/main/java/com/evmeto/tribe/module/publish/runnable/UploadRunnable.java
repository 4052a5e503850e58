/*
 * Abstract Runnable base that holds a task priority, starting at 1. setPriority returns the
 * subclass type through self(), so a subclass's setters can be chained.
 */
package com.evmeto.tribe.module.publish.runnable;

/**
 * Runnable的抽象类
 * 作用是设置runnable的priority
 */
public abstract class UploadRunnable<U extends UploadRunnable>
        implements Runnable {

    private int priority = 1;//任务优先级

    public U setPriority(int priority) {
        this.priority = priority;
        return self();
    }

    public int getPriority() {
        return priority;
    }

    /**
     * 返回泛型对象（子类自己，用在方法中）
     * @return
     */
    public U self() {
        return (U) this;
    }


}
