/*
 * Wraps a React Native promise for one network request and passes every call through to it
 * unchanged. Only resolve and the four-argument reject also report the outcome, with the request's
 * URL, params and headers. Reporting happens only when RnDebugManagerImpl holds a manager whose
 * debug mode is on. The other reject overloads only forward.
 */
package com.evmeto.module.rn.debug;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NetworkPromiseWrapper implements Promise {

    private Promise promise;
    private String requestUrl;
    private ReadableMap params;
    private ReadableMap headers;
    private static final String SUCCESS_CODE = "200";

    public NetworkPromiseWrapper(String requestUrl, ReadableMap params, ReadableMap headers, Promise promise) {
        this.requestUrl = requestUrl;
        this.params = params;
        this.headers = headers;
        this.promise = promise;
    }

    @Override
    public void resolve(@Nullable Object value) {
        promise.resolve(value);
        // Runs after the promise is settled, so JS gets the value first; in debug mode the value
        // must be a String or null for the cast in reportSuccess.
        reportSuccess(value);
    }

    @Override
    public void reject(String code, String message) {
        promise.reject(code, message);
    }

    @Override
    public void reject(String code, Throwable e) {
        promise.reject(code, e);
    }

    @Override
    public void reject(String code, String message, Throwable e) {
        promise.reject(code, message, e);
    }

    @Override
    public void reject(Throwable reason) {
        promise.reject(reason);
    }

    @Override
    public void reject(Throwable reason, WritableMap userInfo) {
        promise.reject(reason, userInfo);
    }

    @Override
    public void reject(String code, @Nonnull WritableMap userInfo) {
        promise.reject(code, userInfo);
    }

    @Override
    public void reject(String code, Throwable reason, WritableMap userInfo) {
        promise.reject(code, reason, userInfo);
    }

    @Override
    public void reject(String code, String message, @Nonnull WritableMap userInfo) {
        promise.reject(code, message, userInfo);
    }

    @Override
    public void reject(String message) {
        promise.reject(message);
    }

    @Override
    public void reject(String code, String message, Throwable reason, WritableMap userInfo) {
        promise.reject(code, message, reason, userInfo);
        // A null message falls back to the throwable's message; if both are null, the failure is
        // reported with a null description.
        if (message == null && reason != null) {
            message = reason.getMessage();
        }
        reportFailure(code, message);
    }

    private void reportSuccess(Object result) {
        // Reads the static field on every report, so setting or clearing the manager takes effect
        // for requests already in flight.
        IRnDebugManager debugManager = RnDebugManagerImpl.debugManager;
        if (debugManager != null && debugManager.isDebugEnabled()) {
            debugManager.reportNetworkResult(requestUrl, params, headers, true, SUCCESS_CODE, (String) result);
        }
    }

    private void reportFailure(String code, String desc) {
        IRnDebugManager debugManager = RnDebugManagerImpl.debugManager;
        if (debugManager != null && debugManager.isDebugEnabled()) {
            debugManager.reportNetworkResult(requestUrl, params, headers, false, code, desc);
        }
    }
}
