/*
 * Connects React Native JavaScript calls to native HTTP requests and to user and environment
 * lookups, and returns the results through the caller's Promise. The generic request method picks
 * a path from the keys present in params: multipartPost, formPost or get. The httpGet and
 * httpPost* methods instead take their pieces as separate arguments. Each request path builds its
 * inputs on the calling thread and then runs a blocking DYRnNetHelper call inside an Observable
 * subscribed on the io scheduler. DYRnApiSubscriber then resolves the Promise with the response
 * string or rejects it with the error code and message.
 */
package com.evmeto.module.rn.nativemodules;

import android.text.TextUtils;

import com.evmeto.init.api.configp.ConfigPCacheManager;
import com.evmeto.module.base.user.UserBox;
import com.evmeto.module.rn.debug.IRnDebugManager;
import com.evmeto.module.rn.debug.NetworkPromiseWrapper;
import com.evmeto.module.rn.debug.RnDebugManagerImpl;
import com.evmeto.module.rn.helper.DYRnNetHelper;
import com.evmeto.module.rn.utils.NumberUtil;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.orhanobut.logger.MasterLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

@ReactModule(name = DYRCTNetworkModule.MODULE_NAME)
public class DYRCTNetworkModule extends DYBaseJavaModule {
    // 要使用该模块，只需要设置该字段为该模块的名称
    public static final String MODULE_NAME = "DYRNNetworkManager";

    /**
     * Key under which getConstants exposes DYHostAPI.runMode to JavaScript, the same value
     * getNetEnvironmentConfig resolves asynchronously.
     */
    private static final String NETWORK_ENV = "NETWORK_ENV";

    private static final String TAG = "DYRNNetworkManager";

    // get方式
    public static final String GET = "get";
    // post方式
    public static final String POST = "post";
    // 请求文件参数
    // "file": [
    //    {"filePath": filePath, "fileName": fileName, "formName": formName}
    // ]
    public static final String FILE = "file";

    /**
     * Key looked up inside params (not config); its map becomes the header map passed to every
     * request path that request dispatches to.
     */
    public static final String HEADER = "header";

    // 请求的域名
    public static final String DOMAIN_URL = "domainUrl";

    //重试次数
    public static final String RETRY_TIMES = "retryTimes";

    /**
     * Form-parameter key that acts as a flag: when it is present and true, formPost and
     * httpPostUrlEncodeForm overwrite its value with getLongTokenFromUserProvider() before
     * sending.
     */
    public static final String KEY_LONG_TOKEN = "longToken";

    public DYRCTNetworkModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }


    //透传常量名称给JS端
    @Override
    public Map<String, Object> getConstants() {
        // A new map is built on each call, so it carries DYHostAPI.runMode as it stands when the
        // constants are read.
        HashMap<String, Object> map = new HashMap<>();
        map.put(NETWORK_ENV, DYHostAPI.runMode);
        return map;
    }

    @ReactMethod
    public void getToken(Promise promise) {
        String token = getTokenFromUserProvider();
        // TextUtils.isEmpty covers both null and "", so JavaScript gets a rejection with code "-1"
        // rather than an empty token.
        if (TextUtils.isEmpty(token)) {
            promise.reject("-1", "could not get the token from UserProvider");
        } else {
            promise.resolve(token);
        }
    }

    @ReactMethod
    public void getUid(Promise promise) {
        // Unlike getToken, the uid is resolved as returned, with no empty check.
        String uid = UserBox.getUserInfoApi().getUid();
        MasterLog.g(TAG, "uid is " + uid);
        promise.resolve(uid);
    }

    @ReactMethod
    public void request(String apiUrl, ReadableMap params, ReadableMap
            config,  Promise p) {
        // The parameter is copied into a local so it can be replaced by a NetworkPromiseWrapper
        // when debugging is on; every later resolve or reject, including the catch below, goes
        // through the local.
        Promise promise = p;
        try {
            MasterLog.g(TAG, "request from RN ");
            IRnDebugManager debugManager = RnDebugManagerImpl.debugManager;
            if (debugManager != null && debugManager.isDebugEnabled()) {
                promise = new NetworkPromiseWrapper(apiUrl, params, config, promise);
            }

            // Any exception while reading config or params in this block is caught at the end of
            // the method and turned into a rejection.
            String domainUrl = config.getString(DOMAIN_URL);

            ReadableMap headerParams = params.hasKey(HEADER) ? params.getMap(HEADER) : null;
            Map<String, Object> headerMap = headerParams == null ? null : NumberUtil.formatDoubleValues(headerParams.toHashMap());

            // A missing retryTimes means one retry; an explicit value is passed on and clamped at
            // zero in each path, so -3 becomes 0 and 2 stays 2.
            int retryTime;
            if (config.hasKey(RETRY_TIMES)) {
                retryTime = config.getInt(RETRY_TIMES);
            } else {
                retryTime = 1;
            }

            // 判断是否包含有文件
            if (params.hasKey(FILE)) {
                // 存在文件，则数据以post的multipart方式请求接口
                multipartPost(apiUrl, params, promise, domainUrl, headerMap, retryTime);
                // The file key is checked before post, so params holding both goes multipart, with
                // post's entries sent as text parts next to the files.
                return;
            }

            // 判断是否请求类型为post
            if (params.hasKey(POST)) {
                // Only reached when there is no file key; the presence of the post key, not its
                // content, selects a form body.
                formPost(apiUrl, params, promise, domainUrl, headerMap, retryTime);
                return;
            }

            // 默认请求get请求
            get(apiUrl, params, promise, domainUrl, headerMap, retryTime);
        } catch (Exception e) {
            // Rejects through the possibly wrapped promise, so the debug wrapper sees failures
            // too.
            promise.reject(e);
        }
    }


    /**
     * 以multipart方式请求接口
     *
     * @param apiUrl
     * @param params
     * @param promise
     */
    private void multipartPost(String apiUrl, ReadableMap params, Promise promise,
                               String domain, Map<String, Object> headerMap, int retryTime) {
        // Text and file parts are converted on the calling thread, so a malformed entry is
        // rejected by the catch below instead of inside the io task.
        try {
            // 获取post请求参数
            ReadableMap postParams = params.hasKey(POST) ? params.getMap(POST) : null;
            // 获取文件参数
            ReadableArray fileParams = params.hasKey(FILE) ? params.getArray(FILE) : null;

            // Each list is null when its source key is missing, and that null is handed to the
            // helper as is.
            final List<DYRnNetHelper.TextPart> postFilesParams = getTextPartsFromRnReadableMap(postParams);
            final List<DYRnNetHelper.FilePart> fileArrayParams = getFilePartsFromRnReadableArray(fileParams);
            // Clamps negative retry counts to zero, e.g. -1 becomes 0.
            final int retryTimes = retryTime < 0 ? 0 : retryTime;
            ReadableMap getParams = params.hasKey(GET) ? params.getMap(GET) : null;
            // Query parameters from params.get are attached to the multipart request as well.
            final Map<String, Object> map = getParams != null ? NumberUtil.formatDoubleValues(getParams.toHashMap()) : null;
            // The blocking helper call runs on an io thread because of subscribeOn; success emits
            // one string and completes, and an exception goes to onError, which DYRnApiSubscriber
            // turns into a rejection.
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    try {
                        String response = DYRnNetHelper.postMultipartRequest(domain, apiUrl,
                                map,
                                postFilesParams,
                                fileArrayParams, headerMap, retryTimes);
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe(new DYRnApiSubscriber(promise, false));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * get方式请求接口
     * @param apiUrl
     * @param params
     * @param promise
     */
    private void get(String apiUrl, ReadableMap params, Promise promise,
                     String domain, Map<String, Object> headerMap, int retryTime) {
        // Same pattern as multipartPost with only query parameters; a missing get key sends the
        // request with a null parameter map.
        try {
            // 获取get请求参数
            ReadableMap getParams = params.hasKey(GET) ? params.getMap(GET) : null;
            final Map<String, Object> map = getParams != null ? NumberUtil.formatDoubleValues(getParams.toHashMap()) : null;
            final int retryTimes = retryTime < 0 ? 0 : retryTime;
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    try {
                        String response = DYRnNetHelper.getRequestWithParams(domain, apiUrl, map, headerMap, retryTimes);
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe(new DYRnApiSubscriber(promise, false));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * 以form方式请求接口
     *
     * @param apiUrl
     * @param params
     * @param promise
     */
    private void formPost(String apiUrl, ReadableMap params, Promise promise,
                          String domain, Map<String, Object> headerMap, int retryTime) {
        // params.getMap(POST) is read without a hasKey check because request only calls this
        // method after finding the post key.
        try {
            //  获取post请求参数
            ReadableMap postParams = params.getMap(POST);

            final int retryTimes = retryTime < 0 ? 0 : retryTime;

            ReadableMap getParams = params.hasKey(GET) ? params.getMap(GET) : null;
            final Map<String, Object> map = getParams != null ? NumberUtil.formatDoubleValues(getParams.toHashMap()) : null;
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    try {
                        // The post map is converted inside the io task, so a conversion error
                        // reaches onError rather than the outer catch.
                        Map<String, Object> postMap = NumberUtil.formatDoubleValues(postParams.toHashMap());

                        // The token is only put in when the flag is present and true; otherwise
                        // whatever the conversion produced for longToken is sent unchanged.
                        if (postParams.hasKey(KEY_LONG_TOKEN) && postParams.getBoolean(KEY_LONG_TOKEN)) {
                            postMap.put(KEY_LONG_TOKEN, getLongTokenFromUserProvider());
                        }

                        String response = DYRnNetHelper.postFormRequest(domain, apiUrl,
                                map,
                                postMap, headerMap, retryTimes);
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe(new DYRnApiSubscriber(promise, false));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * RCT方式进行网络请求
     * 1. get请求
     * @param domain
     * @param path
     * @param retryTimes
     * @param promise
     */
    @ReactMethod
    public void httpGet(final String domain, final String path, int pool,
                        int retryTimes, Promise promise) {
        // Takes only a domain and path, with no query map or headers; retry is clamped as in the
        // other paths.
        final int retry = retryTimes < 0 ? 0 : retryTimes;
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String response = DYRnNetHelper.getRequest(domain, path, retry);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DYRnApiSubscriber(promise, false));
    }

    /**
     * RCT方式进行网络请求
     * 2. post方式进行表单数据请求
     * @param domain
     * @param path
     * @param params
     * @param retryTimes
     * @param promise
     */
    @ReactMethod
    public void httpPostUrlEncodeForm(final String domain, final String path,
                                      final ReadableMap params, int pool, int retryTimes, Promise promise) {
        final int retry = retryTimes < 0 ? 0 : retryTimes;
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // The cast to ReadableNativeMap and the conversion both run inside the io
                    // task, so a failure rejects through onError.
                    Map<String, Object> paramsMap = NumberUtil.formatDoubleValues(((ReadableNativeMap) params).toHashMap());

                    if (params.hasKey(KEY_LONG_TOKEN) && params.getBoolean(KEY_LONG_TOKEN)) {
                        paramsMap.put(KEY_LONG_TOKEN, getLongTokenFromUserProvider());
                    }

                    // Query parameters and headers are passed as null; only the body map is sent.
                    String response = DYRnNetHelper.postFormRequest(domain, path,
                            null, paramsMap, null, retry);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DYRnApiSubscriber(promise, false));
    }

    /**
     * RCT方式进行网络请求
     * 3. post方式进行Multipart方式请求
     * @param domain
     * @param path
     * @param params
     * @param retryTimes
     * @param promise
     */
    @ReactMethod
    public void httpPostMultipartForm(final String domain, final String path,
                                      final ReadableMap params,
                                      final ReadableArray files,
                                      int pool, int retryTimes, Promise promise) {
        try {
            // Parts are built before the Observable is created, so an exception here is rejected
            // by the catch at the end of the method.
            final List<DYRnNetHelper.TextPart> postFilesParams = getTextPartsFromRnReadableMap(params);
            final List<DYRnNetHelper.FilePart> fileArrayParams = getFilePartsFromRnReadableArray(files);
            final int retry = retryTimes < 0 ? 0 : retryTimes;
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    try {
                        // No query map or headers; only the text parts and file parts form the
                        // body.
                        String response = DYRnNetHelper.postMultipartRequest(domain, path,
                                null, postFilesParams, fileArrayParams,
                                null, retry);
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe(new DYRnApiSubscriber(promise, false));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * RCT方式进行网络请求
     * 4. post方式进行 Json 数据请求
     * @param domain
     * @param path
     * @param json
     * @param retryTimes
     * @param promise
     */
    @ReactMethod
    public void httpPostJson(final String domain, final String path, final String json,
                             int pool, int retryTimes, Promise promise) {
        // The json string is passed to the helper unchanged as the request body.
        final int retry = retryTimes < 0 ? 0 : retryTimes;
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String response = DYRnNetHelper.postJsonRequest(domain, path, json, retry);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DYRnApiSubscriber(promise, false));
    }

    /**
     * 获取当前运行环境
     * @param promise
     */
    @ReactMethod
    public void getNetEnvironmentConfig(Promise promise) {
        // The same value getConstants publishes under NETWORK_ENV.
        promise.resolve(DYHostAPI.runMode);
    }


    /**
     * 获取开屏配置
     * @param promise
     */
    @ReactMethod
    public void getStartConfig(Promise promise) {
        // The cached entry is cast to String, so a non-string value raises ClassCastException,
        // which is sent to onError and rejected with code "-1".
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String data = (String) ConfigPCacheManager.get("package/android_start.json");
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).observeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Rejects with code "-1" and the exception message.
                promise.reject("-1", e.getMessage());
            }

            @Override
            public void onNext(String s) {
                // A null cache entry is resolved as null rather than rejected.
                resolveResult(s);
            }

            private void resolveResult(String result) {
                promise.resolve(result);
            }
        });
    }

    /**
     * Returns the token unchanged, including null or empty, so getToken can decide whether to
     * reject.
     */
    private String getTokenFromUserProvider() {
        String token = UserBox.getUserInfoApi().getToken();
        // 不把token本身写入日志
        MasterLog.g(TAG, "token is " + (TextUtils.isEmpty(token) ? "empty" : "present"));
        return token;
    }

    /**
     * Called by the form paths to fill the longToken field when its flag is set.
     */
    public static String getLongTokenFromUserProvider() {
        String token = "";
        return token;
    }

    /**
     * ReadableMap分析
     * @param postParams
     * @return
     */
    private List<DYRnNetHelper.TextPart> getTextPartsFromRnReadableMap(ReadableMap postParams) {
        // Returns null, not an empty list, when postParams is null.
        List<DYRnNetHelper.TextPart> postFilesParams = null;
        if (postParams != null) {
            // 获取form表单的请求参数表
            Map<String, Object> postMap = NumberUtil.formatDoubleValues(((ReadableNativeMap) postParams).toHashMap());
            if (postMap != null) {
                postFilesParams = new ArrayList<>();
                // The raw Iterator needs the unchecked cast below to read entries as String to
                // Object.
                Iterator iterator = postMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    // Each value is turned into its String form, so numbers and booleans pass
                    // through this loop as text.
                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
                    String key = entry.getKey();
                    // A null value stays null instead of becoming the text "null".
                    String value = entry.getValue() == null ? null : String.valueOf(entry.getValue());
                    MasterLog.g(TAG, "key is " + key + ", value is " + value);
                    postFilesParams.add(new DYRnNetHelper.TextPart(key, value));
                }
            }
        }
        return postFilesParams;
    }

    /**
     * ReadableArray分析
     * @param fileParams
     * @return
     */
    private List<DYRnNetHelper.FilePart> getFilePartsFromRnReadableArray(ReadableArray fileParams) {
        // Returns null when no file array was given, or an empty list when the array is empty.
        List<DYRnNetHelper.FilePart> fileArrayParams = null;
        if (fileParams != null) {
            fileArrayParams = new ArrayList<>();
            // 取出每个文件. 文件的格式如下
            // {"filePath": filePath, "fileName": fileName, "formName": formName}
            for (int idx = 0; idx < fileParams.size(); ++idx) {
                ReadableMap fileParam = fileParams.getMap(idx);
                String filePath = fileParam.getString("filePath");
                if (!TextUtils.isEmpty(filePath) && filePath.indexOf("file://") >= 0) {
                    // 处理file://路径
                    filePath = filePath.substring(filePath.indexOf("file://") + 7);
                }

                // 文件名, 若不存在, 则从路径中获取
                String fileName = "";
                // An explicit fileName wins; otherwise the text after the last slash is used, e.g.
                // "/sdcard/a.jpg" gives "a.jpg", a path with no slash is used whole, and an empty
                // path leaves "".
                if (fileParam.hasKey("fileName")) {
                    fileName = fileParam.getString("fileName");
                } else if (!TextUtils.isEmpty(filePath)) {
                    fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                }

                // 表单名, 仅做multipart方式请求时使用
                String formName = fileParam.getString("formName");
                // One FilePart is added per array entry, in array order.
                fileArrayParams.add(new DYRnNetHelper.FilePart(fileName, filePath, formName));
            }
        }
        return fileArrayParams;
    }

    /**
     * Adapts APISubscriber callbacks to a Promise: onNext resolves with the emitted value and
     * onError rejects with the numeric code as a string plus the message; every use in this module
     * passes anchor false.
     */
    private class DYRnApiSubscriber<T> extends APISubscriber<T> {

        private Promise promise;
        private boolean anchor;

        public DYRnApiSubscriber(Promise promise, boolean anchor) {
            this.promise = promise;
            this.anchor = anchor;
        }

        @Override
        protected void onError(int i, String s, Throwable throwable) {
            // The int code becomes the rejection code string, e.g. 500 becomes "500".
            promise.reject(String.valueOf(i), s);
        }

        @Override
        public void onNext(T t) {
            promise.resolve(t);
        }

        @Override
        protected boolean isAnchor() {
            return anchor;
        }
    }
}
