package com.evmeto.sdk.net.cache.retrofit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import rx.Observable;

/**
 * Wraps a Retrofit service. Calls go straight to the Retrofit implementation, except that an
 * error thrown while Retrofit builds the call (e.g. a badly annotated method) is delivered through
 * the returned Observable for methods returning Observable, so subscribers see it in onError
 * rather than the caller getting an exception. Other methods rethrow it unchanged.
 */
public final class RetrofitProxy {

    private RetrofitProxy() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T wrap(Class<T> service, final T target) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            // Service interfaces may be package-private (e.g. DYNetTime.TimeApi).
                            method.setAccessible(true);
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            if (method.getReturnType() == Observable.class) {
                                return Observable.error(cause);
                            }
                            throw cause;
                        }
                    }
                });
    }
}
