/*
 * A process-wide, eagerly created flag that marks recommend data as changed. Writes are
 * synchronized, and reads rely on the volatile field for visibility.
 */
package com.dranorex.module.home.base;

public class RecDataChangeManager {
    private static final RecDataChangeManager instance = new RecDataChangeManager();
    private volatile boolean dataChanged = false;

    public static RecDataChangeManager getInstance() {
        return instance;
    }

    private RecDataChangeManager() {
    }

    public synchronized void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }
}
