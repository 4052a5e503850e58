/*
 * Routes a bridge call, named by a simple class name and a method name, to a static method on a
 * module class found by reflection. dispatch wraps findAndInvoke, which searches the built-in
 * class array first and then the classes added through registerClass. invokeMethod then calls the
 * method with (Context, Map, DYBridgeCallback). Failure paths report through the callback with an
 * error code and yield null. The two class lists are static and shared by all bridges.
 */
package com.evmeto.sdk.bridge;

import android.content.Context;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;
import com.orhanobut.logger.MasterLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 初始化Bridge 支持的module class，并按类名分发调用
 */

public class DYBridgeMsgHandler {

    private static final String BRIDGE_TAG = "bridge";

    /**
     * Stays null if any one Class.forName fails, since the array is assigned only after all
     * lookups succeed; findAndInvoke then throws on .length and dispatch reports ERROR_UNKNOWN.
     */
    private static Class[] bridgeClasses;
    /**
     * Lookup follows registration order, and the first class with a matching simple name wins.
     */
    private static List<Class> registeredClasses = new ArrayList<>();

    static {
        try {
            bridgeClasses = new Class[]{
                    Class.forName("com.evmeto.module.bridge.User"),
                    Class.forName("com.evmeto.module.bridge.Tracker"),
                    Class.forName("com.evmeto.module.bridge.App"),
                    Class.forName("com.evmeto.module.bridge.File"),
                    Class.forName("com.evmeto.module.bridge.Push"),
                    Class.forName("com.evmeto.module.bridge.Request"),
                    Class.forName("com.evmeto.module.bridge.Router"),
                    Class.forName("com.evmeto.module.bridge.Share"),
                    Class.forName("com.evmeto.module.bridge.Storage"),
                    Class.forName("com.evmeto.module.bridge.System"),
                    Class.forName("com.evmeto.module.bridge.Toast"),
                    Class.forName("com.evmeto.module.bridge.User"),
                    Class.forName("com.evmeto.module.bridge.WebView"),
                    Class.forName("com.evmeto.module.bridge.Moments"),
            };
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void registerClass(Class bridgeClass) {
        // A duplicate is rejected with a log, so each class appears at most once.
        if (registeredClasses.contains(bridgeClass)) {
            MasterLog.e(bridgeClass.getName(), "is registered already");
        } else {
            registeredClasses.add(bridgeClass);
        }
    }

    public static void unregisterClass(Class bridgeClass) {
        registeredClasses.remove(bridgeClass);
    }

    public static Object dispatch(String bridgeType, String clazz, String method, Context context, Map params, DYBridgeCallback callback) {
        // Timing is logged for every call, failed ones included.
        long time = System.currentTimeMillis();
        Object resultObj = null;
        try {
            resultObj = findAndInvoke(bridgeType, clazz, method, context, params, callback);
        } catch (Exception e) {
            if (DYEnvConfig.isDebug) {
                e.printStackTrace();
            }
            // Exceptions not caught inside invokeMethod, such as unchecked ones from reflection,
            // end up here as ERROR_UNKNOWN with the exception message.
            if (callback != null) {
                callback.onError(DYBridgeCallback.ERROR_UNKNOWN, e.getMessage());
            }
        }
        MasterLog.e("Bridge", clazz, "method", method, "time", System.currentTimeMillis() - time);
        return resultObj;
    }

    /**
     * 通过 clazz 找到对应的 Bridge Module 并调用 method
     *
     * @return 调用结果，失败时为 null
     */
    private static Object findAndInvoke(String bridgeType, String clazz, String method, Context context, Map<String, Object> params, DYBridgeCallback callback) {
        RefResult refResult;
        // Null params and callback are replaced, so module methods and the error paths below
        // always get non-null arguments.
        if (params == null) {
            params = new HashMap<>();
        }
        if (callback == null) {
            callback = new DefaultBridgeCallback();
        }
        // Matches on simple name only, ignoring the package, and built-in classes are checked
        // before registered ones, so a registered class sharing a built-in's simple name is never
        // reached.
        for (int i = 0; i < bridgeClasses.length; i++) {
            Class bridgeClass = bridgeClasses[i];
            String name = bridgeClass.getSimpleName();
            if (name.equals(clazz)) {
                refResult = invokeMethod(bridgeClass, method, context, params, callback);
                // A failed invoke returns null, since the error has already gone to the callback.
                return refResult.success ? refResult.value : null;
            }
        }
        for (int i = 0; i < registeredClasses.size(); i++) {
            Class bridgeClass = registeredClasses.get(i);
            if (bridgeClass.getSimpleName().equals(clazz)) {
                refResult = invokeMethod(bridgeClass, method, context, params, callback);
                return refResult.success ? refResult.value : null;
            }
        }
        // Reached only when no class in either list matched.
        callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "");
        MasterLog.d("bridge error:", bridgeType, clazz, method, params);
        return null;
    }

    /**
     * 反射调用 module class 中的方法，参数类型为 (Context, Map, DYBridgeCallback)
     *
     * @param classZ Class
     * @param params 调用参数
     */
    private static RefResult invokeMethod(Class classZ, String method, Context context, Map<String, Object> params, DYBridgeCallback callback) {
        RefResult result = new RefResult();
        try {
            // getMethod finds public methods only, and with exactly these three parameter types;
            // any other signature gives ERROR_NO_METHOD.
            Method getInstanceMethod = classZ.getMethod(method, Context.class, Map.class, DYBridgeCallback.class);
            // Passing the Class object as the receiver works for static methods, where reflection
            // ignores the receiver.
            Object invokeResult = getInstanceMethod.invoke(classZ, context, params, callback);
            result.success = true;
            result.value = invokeResult;
            return result;
        } catch (IllegalAccessException e) {
            logFailure(classZ, method, params, e);
            callback.onError(DYBridgeCallback.ERROR_INVOKE, "");
        } catch (InvocationTargetException e) {
            logFailure(classZ, method, params, e);
            // A throw inside the module method arrives wrapped as InvocationTargetException and is
            // reported like an access failure, with an empty message.
            callback.onError(DYBridgeCallback.ERROR_INVOKE, "");
        } catch (NoSuchMethodException e) {
            logFailure(classZ, method, params, e);
            callback.onError(DYBridgeCallback.ERROR_NO_METHOD, "");
        }
        result.success = false;
        return result;
    }

    private static void logFailure(Class classZ, String method, Map<String, Object> params, Exception e) {
        // Debug builds print the stack trace, while other builds log the class, method, params and
        // message to StepLog instead.
        if (DYEnvConfig.isDebug) {
            e.printStackTrace();
        } else {
            StepLog.log(DYBridgeMsgHandler.BRIDGE_TAG, classZ + " " + method + " " + (params == null ? "null" : params.toString()));
            StepLog.log(DYBridgeMsgHandler.BRIDGE_TAG, e.getMessage());
        }
    }

}
