/*
 * Builds Retrofit service proxies on top of the shared OkHttpClient from OkHttpClientProvider,
 * each with the FastJson converter and a CallAdapterFactory given a work scheduler and the Android
 * main-thread scheduler. createHostService uses activeApiHost as its base URL; the default,
 * custom-scheduler and timeout variants use the placeholder dummyBaseUrl. The timeout variant
 * derives a separate client for each timeout triple and caches it weakly by key. Every path calls
 * getClient first, so OkHttpClientProvider.init2 must have run or the call throws
 * IllegalStateException.
 */
package com.evmeto.sdk.net;

import com.evmeto.sdk.net.cache.retrofit.RetrofitProxy;
import com.evmeto.sdk.net.callAdapter.CallAdapterFactory;
import com.evmeto.sdk.net.converter.FastJsonConverterFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ServiceGenerator {

    public static int corePoolSize = 2;
    /**
     * Computed once from the initial corePoolSize, giving 6. executor reads both values only at
     * class initialisation, so changing them later does not resize it.
     */
    public static int maxPoolSize = corePoolSize * 3;

    static HashMap<String, WeakReference<OkHttpClient>> clientCache = new HashMap<>();
    /**
     * With an unbounded LinkedBlockingQueue the pool never grows past corePoolSize, because extra
     * threads start only when the queue refuses a task. Tasks wait in the queue instead, and
     * AbortPolicy is reached only after shutdown.
     */
    static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new DefaultThreadFactory("DY_OkHttpClientProvider_P"), new ThreadPoolExecutor.AbortPolicy());

    /**
     * 创建使用无界队列 LinkedBlockingQueue 的线程池
     */
    public static ThreadPoolExecutor newThreadPool(String poolName, int coreThreadNum, int maxThreadNum) {
        // Same shape as executor: the unbounded queue keeps the thread count at coreThreadNum.
        return new ThreadPoolExecutor(coreThreadNum, maxThreadNum, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new DefaultThreadFactory(poolName), new ThreadPoolExecutor.AbortPolicy());
    }

    public static <T> T createHostService(Class<T> service) {
        OkHttpClient client = OkHttpClientProvider.instance.getClient();

        // activeApiHost is read on each call, so a host switched by DYHostAPI.applyDebugRunMode
        // reaches only services created afterwards.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(DYHostAPI.activeApiHost)
                .addCallAdapterFactory(CallAdapterFactory.create(Schedulers.from(executor), AndroidSchedulers.mainThread()))
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build();
        return RetrofitProxy.wrap(service, retrofit.create(service));
    }

    public static <T> T createDefaultService(Class<T> service) {
        OkHttpClient client = OkHttpClientProvider.instance.getClient();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(NetConstants.dummyBaseUrl)
                .addCallAdapterFactory(
                        CallAdapterFactory.create(Schedulers.from(executor), AndroidSchedulers.mainThread()))
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build();
        return RetrofitProxy.wrap(service, retrofit.create(service));
    }

    public static <T> T createServiceWithSchedulers(Class<T> service, Scheduler subThread, Scheduler resultThread) {
        OkHttpClient client = OkHttpClientProvider.instance.getClient();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(NetConstants.dummyBaseUrl)
                .addCallAdapterFactory(
                        CallAdapterFactory.create(subThread, resultThread))
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build();
        return RetrofitProxy.wrap(service, retrofit.create(service));
    }

    public static <T> T createServiceWithTimeouts(Class<T> service, long connectTimeout, long readTimeout, long sendTimeout) {
        // 按超时配置缓存 client，弱引用持有
        String key = connectTimeout + "_" + readTimeout + "_" + sendTimeout;
        OkHttpClient client = null;
        // For example, timeouts of 5000, 10000 and 10000 give the key "5000_10000_10000", and
        // equal triples share one client.
        WeakReference<OkHttpClient> wrClient = clientCache.get(key);
        if (wrClient != null) {
            // get() returns null once the client has been collected, and that case falls through
            // to building a new one.
            client = wrClient.get();
        }

        if (client == null) {
            // Inherits interceptors, the connection pool and the event listener from the shared
            // client. It gets its own dispatcher, so the limits set below apply to this client only.
            client = OkHttpClientProvider.instance.getClient().newBuilder()
                    .dispatcher(new Dispatcher())
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(sendTimeout, TimeUnit.MILLISECONDS)
                    .build();

            // The new dispatcher limits this client to 2 concurrent calls in total and 2 per host.
            int maxRequests = 2;
            int maxRequestsPerHost = 2;
            client.dispatcher().setMaxRequests(maxRequests);
            client.dispatcher().setMaxRequestsPerHost(maxRequestsPerHost);
            // The weak reference does not keep the client alive. Once no service holds it, it can
            // be collected, and the next call with this key rebuilds it. The map entry is
            // overwritten, never removed.
            clientCache.put(key, new WeakReference<>(client));
        }

        // Unlike the other factories, this one runs work on Schedulers.io() rather than on
        // executor.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(NetConstants.dummyBaseUrl)
                .addCallAdapterFactory(CallAdapterFactory.create(Schedulers.io(), AndroidSchedulers.mainThread()))
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build();
        return RetrofitProxy.wrap(service, retrofit.create(service));
    }

    /**
     * For requests whose "host" query parameter names the target host; RequestInterceptor puts it
     * in place of the placeholder base URL.
     */
    public static <T> T createWithCustomHost(Class<T> service) {
        return createDefaultService(service);
    }

    /**
     * For requests sent to activeApiHost.
     */
    public static <T> T createWithDefaultHost(Class<T> service) {
        return createHostService(service);
    }


    public static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Static, so each new factory takes the next pool number. If it is the first factory
         * created, its threads are named "DY_OkHttpClientProvider_P-pool-1-thread-1", "-thread-2"
         * and so on.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DefaultThreadFactory(String name) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = name + "-pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 lets the JVM use its default.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset to keep pool threads non-daemon at normal priority.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
