package com.evmeto.module.rn;

import android.app.Activity;
import android.os.Looper;

import com.evmeto.module.rn.middles.DYReactHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.Event;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What JS would be to native modules and views, without the JS engine (native, not loadable under
 * Robolectric): a ReactApplicationContext whose UI manager records the events views send, a
 * promise that records how a call settled, and maps made in Java where React Native makes native
 * ones.
 */
public final class JsSide {

    /** React Native's maps and arrays for JS are native objects; here they are the Java ones. */
    @Implements(com.facebook.react.bridge.Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() {
            return new JavaOnlyMap();
        }

        @Implementation
        public static WritableArray createArray() {
            return new JavaOnlyArray();
        }
    }

    /** The bridge's native library isn't loaded: its classes may load, their native calls fail. */
    @Implements(com.facebook.react.bridge.ReactBridge.class)
    public static class ShadowReactBridge {
        @Implementation
        public static void staticInit() {
        }
    }

    /** A call's promise as JS holds it. */
    public static class JsPromise implements Promise {
        public volatile boolean settled;
        public volatile Object value;
        public volatile String code;
        public volatile String message;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            reject(code, message, null, null);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            reject(code, throwable.getMessage(), throwable, null);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            reject(code, message, throwable, null);
        }

        @Override
        public void reject(Throwable throwable) {
            reject("EUNSPECIFIED", throwable.getMessage(), throwable, null);
        }

        @Override
        public void reject(Throwable throwable, WritableMap userInfo) {
            reject("EUNSPECIFIED", throwable.getMessage(), throwable, userInfo);
        }

        @Override
        public void reject(String code, WritableMap userInfo) {
            reject(code, null, null, userInfo);
        }

        @Override
        public void reject(String code, Throwable throwable, WritableMap userInfo) {
            reject(code, throwable.getMessage(), throwable, userInfo);
        }

        @Override
        public void reject(String code, String message, WritableMap userInfo) {
            reject(code, message, null, userInfo);
        }

        @Override
        public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            this.code = code;
            this.message = message;
            settled = true;
        }

        @Override
        public void reject(String message) {
            reject("EUNSPECIFIED", message, null, null);
        }

        /** Waits (running the main looper) until the call settled. */
        public JsPromise await() {
            waitFor(() -> settled);
            return this;
        }
    }

    /** Events the views sent to JS. */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    /** Calls of JS modules, as "method:second argument" (for views' events: "receiveEvent:name"). */
    public final List<String> jsCalls = Collections.synchronizedList(new ArrayList<String>());
    public final ReactApplicationContext context;

    /**
     * A context with a UI manager for the given view managers, as the host's instance makes it,
     * and the activity JS runs in.
     */
    public JsSide(Activity activity, ViewManager... viewManagers) throws Exception {
        com.facebook.react.modules.core.ReactChoreographer.initialize();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        final UIManagerModule uiManager = new UIManagerModule(context, java.util.Arrays.asList(viewManagers), 0);
        uiManager.getEventDispatcher().addListener(events::add);
        CatalystInstance instance = (CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CatalystInstance.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getNativeModule") && args[0] == UIManagerModule.class) {
                        return uiManager;
                    }
                    if (method.getName().equals("getJSModule")) {
                        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{(Class<?>) args[0]},
                                (module, call, callArgs) -> {
                                    jsCalls.add(call.getName() + (callArgs != null && callArgs.length > 1 ? ":" + callArgs[1] : ""));
                                    return null;
                                });
                    }
                    if (method.getName().equals("getReactQueueConfiguration")) {
                        return Proxy.newProxyInstance(getClass().getClassLoader(),
                                new Class[]{com.facebook.react.bridge.queue.ReactQueueConfiguration.class},
                                (config, call, callArgs) -> mainQueue());
                    }
                    if (method.getName().equals("hasNativeModule")) {
                        return args[0] == UIManagerModule.class;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        context.initializeWithInstance(instance);
        if (activity != null) {
            Field current = com.facebook.react.bridge.ReactContext.class.getDeclaredField("mCurrentActivity");
            current.setAccessible(true);
            current.set(context, new java.lang.ref.WeakReference<>(activity));
        }
    }

    /** The host the app's start set up (RNApplicationAppInit). */
    public static DYReactHost host() {
        waitFor(() -> {
            Field field = DYReactApplication.class.getDeclaredField("instance");
            field.setAccessible(true);
            return field.get(null) != null;
        });
        return DYReactApplication.getInstance().getReactHost();
    }

    /** The app's own packages the host registers (not the libraries'). */
    @SuppressWarnings("unchecked")
    private static List<ReactPackage> appPackages() throws Exception {
        Field field = DYReactHost.class.getDeclaredField("packages");
        field.setAccessible(true);
        List<ReactPackage> packages = new ArrayList<>();
        for (ReactPackage reactPackage : (List<ReactPackage>) field.get(host())) {
            String name = reactPackage.getClass().getName();
            if (name.startsWith("com.evmeto.") || name.startsWith("com.video.")) {
                packages.add(reactPackage);
            }
        }
        return packages;
    }

    /** The native module of that class, as the host's packages make it for this context. */
    public <T> T module(Class<T> type) throws Exception {
        for (ReactPackage reactPackage : appPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (type.isInstance(module)) {
                    return type.cast(module);
                }
            }
        }
        throw new AssertionError(type + " is not registered");
    }

    /** The view manager of that class, as the host's packages make it. */
    public static <T> T viewManager(Class<T> type) throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        for (ReactPackage reactPackage : appPackages()) {
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                if (type.isInstance(manager)) {
                    return type.cast(manager);
                }
            }
        }
        throw new AssertionError(type + " is not registered");
    }

    /** The queues of UI, native modules and JS all run on the main looper here. */
    private static Object mainQueue() {
        android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        return Proxy.newProxyInstance(JsSide.class.getClassLoader(),
                new Class[]{com.facebook.react.bridge.queue.MessageQueueThread.class}, (queue, call, args) -> {
                    switch (call.getName()) {
                        case "runOnQueue":
                            main.post((Runnable) args[0]);
                            return null;
                        case "isOnThread":
                            return Looper.myLooper() == Looper.getMainLooper();
                        default:
                            return call.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
