package com.evmeto.lib.hawkeye;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects measurements of one kind until their upload manager takes them. Subclasses decide in
 * add which measurements to keep (sampling).
 */
public class DataAnalysis<T> {
    private final List<PerformanceBean<T>> beans = new ArrayList<>();

    /** A fresh, empty collector of the same kind. */
    protected DataAnalysis<T> createDataManager() {
        return new DataAnalysis<>();
    }

    public void add(PerformanceBean<T> performanceBean) {
        synchronized (beans) {
            beans.add(performanceBean);
        }
    }

    /** The measurements collected so far; the collector is empty afterwards. */
    public List<PerformanceBean<T>> takeAll() {
        synchronized (beans) {
            List<PerformanceBean<T>> taken = new ArrayList<>(beans);
            beans.clear();
            return taken;
        }
    }
}
