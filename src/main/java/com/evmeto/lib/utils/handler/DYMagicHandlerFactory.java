package com.evmeto.lib.utils.handler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes DYMagicHandlers bound to an activity's lifecycle: when the activity is destroyed, every
 * handler made for it drops its pending messages and callbacks, and the factory forgets them.
 */
public class DYMagicHandlerFactory {

    /**
     * Handlers by activity, then by owner. Weak keys, so neither is kept alive by the factory.
     */
    private static final Map<Activity, Map<DYIMagicHandler, DYMagicHandler>> HANDLERS = new WeakHashMap<>();

    /**
     * Applications that already have the lifecycle callback registered.
     */
    private static final Map<Application, Boolean> REGISTERED = new WeakHashMap<>();

    private DYMagicHandlerFactory() {
    }

    /**
     * The handler of owner within activity, made on the first call and returned again afterwards.
     * A null activity (for example a fragment that is not attached yet) gives a new handler that
     * is bound to no lifecycle.
     */
    public static DYMagicHandler create(Activity activity, DYIMagicHandler owner) {
        if (activity == null) {
            return new DYMagicHandler();
        }
        synchronized (HANDLERS) {
            registerLifecycle(activity.getApplication());
            Map<DYIMagicHandler, DYMagicHandler> owned = HANDLERS.get(activity);
            if (owned == null) {
                owned = new WeakHashMap<>();
                HANDLERS.put(activity, owned);
            }
            DYMagicHandler handler = owned.get(owner);
            if (handler == null) {
                handler = new DYMagicHandler();
                owned.put(owner, handler);
            }
            return handler;
        }
    }

    private static void registerLifecycle(Application application) {
        if (application == null || REGISTERED.containsKey(application)) {
            return;
        }
        REGISTERED.put(application, Boolean.TRUE);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                release(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private static void release(Activity activity) {
        Map<DYIMagicHandler, DYMagicHandler> owned;
        synchronized (HANDLERS) {
            owned = HANDLERS.remove(activity);
        }
        if (owned != null) {
            for (DYMagicHandler handler : owned.values()) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }
    }
}
