package com.evmeto.lib.utils.workmanager;

/**
 * A task with a name. While execute() runs, the worker thread carries that name, so thread dumps
 * show which task it is busy with; the old name is put back afterwards.
 */
public abstract class NamedRunnable implements Runnable {

    final String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            thread.setName(oldName);
        }
    }

    protected abstract void execute();
}
