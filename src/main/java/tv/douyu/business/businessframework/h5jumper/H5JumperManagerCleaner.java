/*
 * Keeps, for each activity, a weak set of H5 jumper managers that opened pages in it, so they can
 * all be shut down when the activity is released. The managers call registerManager from their
 * open paths. releaseActivity calls onResume on each recorded manager, which for H5JumperManager
 * unregisters it from EventBus, and then drops the activity's entry. Both methods synchronize on
 * the singleton.
 */
package tv.douyu.business.businessframework.h5jumper;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.evmeto.api.h5.face.IH5JumperManager;
import com.evmeto.module.h5.utils.H5Utils;

import java.util.Map;
import java.util.WeakHashMap;

public class H5JumperManagerCleaner {

    public static H5JumperManagerCleaner getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private H5JumperManagerCleaner() {}

    /**
     * The holder idiom creates the instance on the first getInstance call, and JVM class
     * initialization runs that creation once.
     */
    private static class SingletonHolder {
        private static H5JumperManagerCleaner INSTANCE = new H5JumperManagerCleaner();
    }

    /**
     * Keyed by activity hashCode so the activity itself is not held; manager keys are weak, so
     * managers that are garbage collected drop out of their set.
     */
    private SparseArray<WeakHashMap<IH5JumperManager, Boolean>> managersByActivity = new SparseArray<>();

    public void registerManager(Context context, IH5JumperManager manager) {
        if (context == null || manager == null) {
            return;
        }

        // Contexts that do not resolve to an activity are ignored.
        Activity activity = H5Utils.getActivity(context);
        if (activity != null) {
            synchronized (this) {
                WeakHashMap<IH5JumperManager, Boolean> managers;

                // Two activities with equal hashCode would share one set.
                int key = activity.hashCode();

                managers = managersByActivity.get(key);
                if (managers == null) {
                    managers = new WeakHashMap<>();
                    managersByActivity.put(key, managers);
                }
                // Registering the same manager again only overwrites its entry.
                managers.put(manager, true);
            }
        }

    }

    public void releaseActivity(Activity activity) {
        WeakHashMap<IH5JumperManager, Boolean> managers;

        // A null activity throws NullPointerException here.
        int key = activity.hashCode();

        synchronized (this) {
            managers = managersByActivity.get(key);
            if (managers != null) {
                for (Map.Entry<IH5JumperManager, Boolean> entry : managers.entrySet()) {
                    // onResume runs while the lock is held.
                    entry.getKey().onResume();
                }
                // Removing the entry means a repeat release for the same key does nothing until a
                // manager registers again.
                managersByActivity.remove(key);
            }
        }

    }

}
