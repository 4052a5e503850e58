/*
 * Manages the React Native bundles: it fetches remote package configs, compares them with the
 * config files stored on disk, downloads outdated bundles, and loads the base bundle before any
 * business bundle. All mutable state (updateState, pendingBundles, bundleInfos) is changed on one
 * background message queue named "rn-bundle". Network callbacks hop back onto that queue through
 * runOnThread, and react host notifications are posted to the UI thread. The constructor queues
 * initialize and then processPendingBundles, which first runs requestUpdate. Its response fills
 * bundleInfos in onUpdateConfigsReceived, and each pending bundle then moves through download,
 * Downloaded, tryLoadBundle, and finally onBundleLoaded or onBundleLoadFailed.
 */
package com.evmeto.module.rn.update;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.module.rn.debug.IRnDebugManager;
import com.evmeto.module.rn.debug.RnDebugManagerImpl;
import com.evmeto.module.rn.dot.RnDotUtil;
import com.evmeto.module.rn.helper.DYRnHelper;
import com.evmeto.module.rn.middles.DYReactHost;
import com.evmeto.module.rn.utils.LogUtil;
import com.evmeto.module.rn.utils.RnBuglyUtil;
import com.evmeto.module.rn.utils.VersionUtil;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.cache.CachePolicy;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.net.utils.scheduler.LauncherThreadScheduler;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.QueueThreadExceptionHandler;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

/**
 * Bundle管理器
 */
public class BundleManager {
    // Bundle加载失败原因
    public static final int ERROR_DOWNLOAD_FAILED = 2;
    /**
     * ERROR_LOAD_FATAL is the reason sent to reactHost.notifyBundleLoadFailed when a bundle has no
     * info, its file is missing or it fails the framework compatibility check; the literal 1 is
     * used for other failures.
     */
    public static final int ERROR_LOAD_FATAL = 3;
    public static final int ERROR_INVALID_BUNDLE = 4;

    /**
     * Shared tag for every log call in this class.
     */
    private static final String TAG = "ReactNativeJS";

    // 更新接口状态
    private static final int STATE_IDLE = 1;
    /**
     * updateState moves from IDLE to REQUESTING, then to SUCCESS or FAILED; processPendingBundles
     * starts a new request from either IDLE or FAILED.
     */
    private static final int STATE_REQUESTING = 2;
    private static final int STATE_FAILED = 3;
    private static final int STATE_SUCCESS = 4;

    // 更新接口失败后不再连续请求的间隔
    private static final long RETRY_INTERVAL_MS = 5000;
    // 上次请求更新接口失败时间
    private long lastFailureTime = 0;

    // 更新接口缓存策略, 缓存7天
    private static final CachePolicy CACHE_POLICY = new CachePolicy(1, null, 604800000L);

    /**
     * Single background queue that owns all mutable fields; most methods assert they run on it.
     */
    private MessageQueueThreadImpl queueThread;

    private Context context;
    private DYReactHost reactHost;
    private DYRnUpdateApi updateApi;
    private RouteManager routeManager;

    /**
     * Read and written only on the queue thread, so it needs no synchronization.
     */
    private int updateState = STATE_IDLE; //更新接口请求状态
    /**
     * Normalized version code set in initialize; compared against each config's platform range.
     */
    private int platformVersion;
    /**
     * Ordered list of bundles waiting to load; tryLoadBundle inserts the base bundle at the front
     * so it is handled first.
     */
    private List<DYBundle> pendingBundles = new ArrayList<>(); //待加载Bundle
    /**
     * Set to true only in onUpdateConfigsReceived; volatile so threads other than the queue see
     * it, and until then isBundleLoaded and isBundleDownloaded return false.
     */
    private volatile boolean bundleListReady = false; //bundle列表是否已准备好
    /**
     * One entry per bundle named by the latest config response, plus debug-only local split
     * entries; holds each bundle's state and local and remote configs.
     */
    private Map<DYBundle, DYBundleInfo> bundleInfos = new HashMap<>(); //bundle信息列表


    public BundleManager(Context context, DYReactHost reactHost) {
        this.context = context;
        this.reactHost = reactHost;
        this.routeManager = new RouteManager();
        // Any exception that escapes a queued task is passed to RnBuglyUtil.reportException.
        queueThread = MessageQueueThreadImpl.create(MessageQueueThreadSpec.newBackgroundThreadSpec("rn-bundle"), new QueueThreadExceptionHandler() {
            @Override
            public void handleException(Exception e) {
                RnBuglyUtil.reportException(e.getMessage(), e);
            }
        });
        // Both steps run in one queued task, so initialization always comes before any task posted
        // later to the same queue.
        queueThread.runOnQueue(new Runnable() {
            @Override
            public void run() {
                initialize();
                processPendingBundles();
            }
        });
    }

    public void initialize() {
        // Must be called on the queue thread; the constructor already schedules it there.
        queueThread.assertIsOnThread();

        LogUtil.logDebug(true, TAG, "init BundleManager");
        updateApi = ServiceGenerator.createServiceWithSchedulers(DYRnUpdateApi.class, LauncherThreadScheduler.getInstance(), null);
        int platformVersion = DYAppUtils.getVersionCode();
        int temp = platformVersion;
        String versionStr = String.valueOf(platformVersion);
        // Forces the version to begin with "10": a code such as 20301 becomes "10" + "301" =
        // 10301, while 10301 is kept as is.
        if (!versionStr.startsWith("10")) {
            temp = Integer.valueOf(String.format("%s%s", "10", versionStr.substring(2)));
        }
        this.platformVersion = temp;
        // Must follow the platformVersion assignment, because deleteInvalidConfigs checks
        // compatibility against it.
        deleteInvalidConfigs();
        //先注册基础包的路由表
        registerRoutes(DYBundle.BASE);
    }

    /**
     * 在RN消息队列中执行
     *
     * @param task 任务
     */
    public void runOnThread(@NotNull Runnable task) {
        // Appends the task to the queue; network callbacks use this to bring their results back to
        // the queue thread.
        queueThread.runOnQueue(task);
    }

    /**
     * 删除与当前平台不兼容的配置及其Bundle文件
     */
    private void deleteInvalidConfigs() {
        try {
            // Scans the bundle directory for stored config files and removes the ones the current
            // platform version rejects.
            String rnDir = DYRnFileUtils.getBundleDir(context);
            File rnDirFile = new File(rnDir);
            if (!rnDirFile.exists()) {
                return;
            }
            File[] pkgDirs = rnDirFile.listFiles();
            for (File configFile : pkgDirs) {
                // Only files ending in ".config.json" are checked; subdirectories and bundle files
                // are skipped.
                if (!configFile.isFile() || !configFile.getName().endsWith(".config.json")) {
                    continue;
                }
                RnPackageConfig config = readConfigFile(configFile.getAbsolutePath());
                // A config that cannot be read comes back as null and is left in place; only a
                // readable but incompatible config is deleted, together with its bundle file.
                if (config != null && !isCompatible(config)) {
                    LogUtil.logDebug(true, TAG, "invalid bundle:" + config);
                    DYBundle bundle = DYBundle.fromAppCode(config.appCode);
                    File bundleFile = new File(configFile.getParentFile(), bundle.getBundleFileName());
                    if (bundleFile.exists()) {
                        bundleFile.delete();
                    }
                    configFile.delete();
                }
            }
        } catch (Exception e) {
            // Any exception stops the rest of the scan; it is logged, not rethrown.
            LogUtil.logException(true, TAG, e.getMessage(), e);
        }

    }

    /**
     * 加载Bundle
     */
    public void loadBundles(@NotNull List<DYBundle> bundles) {
        // Must run on the queue thread; callers off that thread go through runOnThread.
        queueThread.assertIsOnThread();

        DYRnHelper.initSoLoader(context);
        for (DYBundle bundle : bundles) {
            // Bundles that are already pending are skipped, so repeated requests do not queue
            // duplicates.
            if (pendingBundles.contains(bundle)) {
                continue;
            }
            // An already loaded bundle is reported to the host at once instead of being queued
            // again.
            if (isBundleLoaded(bundle)) {
                onBundleLoaded(bundle);
            } else {
                LogUtil.logDebug(true, TAG, "按需加载Bundle:" + bundles.toString());
                pendingBundles.add(bundle);
            }
        }
        // Runs even when nothing new was queued; before the first config response this starts the
        // update request.
        processPendingBundles();
    }

    /**
     * 判断Bundle是否已加载
     */
    public boolean isBundleLoaded(DYBundle bundle) {
        // No thread assertion here, so this also reads bundleInfos from other threads; it returns
        // false until the first config response has been handled.
        if (bundle == null || !bundleListReady) return false;
        DYBundleInfo info = bundleInfos.get(bundle);
        return info != null && info.state == DYBundleState.Loaded;
    }

    /**
     * 判断Bundle是否已下载
     */
    public boolean isBundleDownloaded(DYBundle bundle) {
        if (bundle == null || !bundleListReady) return false;
        DYBundleInfo info = bundleInfos.get(bundle);
        // Depends on DYBundleState declaration order: every constant declared at or after
        // Downloaded counts as downloaded.
        return info != null && info.state.ordinal() >= DYBundleState.Downloaded.ordinal();
    }

    /**
     * 根据路由查找Bundle
     */
    public DYBundle getBundleByRoute(String route) {
        // Route lookups are delegated to RouteManager; the base bundle's routes are registered in
        // initialize and again after each base download.
        return routeManager.findBundle(route);
    }

    /**
     * 根据路由获取应该加载的包名
     */
    public String getRouteBundleName(String route) {
        return routeManager.findBundleName(route);
    }

    /**
     * 加载本地Bundle配置
     */
    private void loadLocalConfigs() {
        // For each known bundle, reads <packageDir>/<configFileName>; a missing or unreadable file
        // gives a new RnPackageConfig with only appCode set, so every entry visited gets a
        // localConfig.
        try {
            for (Map.Entry<DYBundle, DYBundleInfo> entry : bundleInfos.entrySet()) {
                DYBundle bundle = entry.getKey();
                String packageDir = DownloadUtil.getPackageDir(context, bundle);
                String configPath = packageDir + File.separator + bundle.getConfigFileName();
                RnPackageConfig config = readConfigFile(configPath);
                if (config == null) {
                    config = new RnPackageConfig();
                    config.appCode = bundle.getAppCode();
                }
                entry.getValue().localConfig = config;
                LogUtil.logDebug(true, TAG, "local config:" + bundle.getName() + config);
            }
        } catch (Exception e) {
            // One failure stops the remaining entries; those keep whatever localConfig they
            // already had.
            LogUtil.logException(true, TAG, e.getMessage(), e);
        }
    }

    /**
     * 获取Bundle状态摘要
     */
    public String getBundleStatusSummary() {
        StringBuilder result = new StringBuilder();
        for (DYBundleInfo info : bundleInfos.values()) {
            result.append(info.bundle.getName()).append(",");
            // Shows the remote version when it is positive and newer than the local one (or there
            // is no local config), otherwise the local version if positive; for remote 12 and
            // local 10 it prints the remote name and 12.
            if (info.remoteConfig != null && info.remoteConfig.versionCode > 0 && (info.localConfig == null || info.remoteConfig.versionCode > info.localConfig.versionCode)) {
                result.append(info.remoteConfig.versionName).append("  ");
                result.append(info.remoteConfig.versionCode).append("  ");
            } else if (info.localConfig != null && info.localConfig.versionCode > 0) {
                result.append(info.localConfig.versionName).append("  ");
                result.append(info.localConfig.versionCode).append("  ");
            }
            // The loaded label comes from reactHost.prepareBundle, not from info.state.
            result.append(reactHost.prepareBundle(info.bundle) ? "已加载" : "未加载").append("\n");
        }
        return result.toString();
    }

    /**
     * 获取已加载的Bundle摘要
     */
    public String getLoadedBundlesSummary() {
        // Builds "name:version" for each bundle in state Loaded, joined by "-", for example
        // "a:12-b:5", choosing the version as in getBundleStatusSummary.
        StringBuilder result = new StringBuilder();
        int count = 0;
        for (DYBundleInfo info : bundleInfos.values()) {
            if (info.state != DYBundleState.Loaded)
                continue;
            if (count > 0)
                result.append("-");
            result.append(info.bundle.getName()).append(":");
            if (info.remoteConfig != null && info.remoteConfig.versionCode > 0
                    && (info.localConfig == null || info.remoteConfig.versionCode > info.localConfig.versionCode)) {
                result.append(info.remoteConfig.versionCode);
            } else if (info.localConfig != null && info.localConfig.versionCode > 0) {
                result.append(info.localConfig.versionCode);
            }
            count++;
        }
        return result.toString();
    }

    public String getBundlePath(@NotNull DYBundle bundle) {
        // Bundle file path inside the package directory; tryLoadBundle checks that this file
        // exists before loading.
        String packageDir = DownloadUtil.getPackageDir(context, bundle);
        return packageDir + File.separator + bundle.getBundleFileName();
    }

    /**
     * 获取基础Bundle文件名
     */
    public String getBaseBundleFileName() {
        return DYBundle.BASE.getBundleFileName();
    }

    /**
     * 获取所有Bundle信息列表
     */
    public List<DYBundleInfo> getBundleInfoList() {
        // Returns a new list, but the DYBundleInfo objects inside are the same ones this manager
        // keeps changing.
        return new ArrayList<>(bundleInfos.values());
    }

    /**
     * 依次处理待加载的Bundle
     */
    private void processPendingBundles() {
        // Pending bundles are processed only once the config request has succeeded; until then
        // this method only starts or waits for a request.
        queueThread.assertIsOnThread();

        // The first call starts the request and returns; onUpdateConfigsReceived calls this method
        // again when the response arrives.
        if (updateState == STATE_IDLE) {
            LogUtil.logDebug(true, TAG, "检查RN更新");
            requestUpdate();
            return;
        }
        // A failed request is retried the next time this runs, subject to the RETRY_INTERVAL_MS
        // check in requestUpdate.
        if (updateState == STATE_FAILED) {
            LogUtil.logDebug(true, TAG, "检查RN更新失败,再次检查更新");
            requestUpdate();
            return;
        }
        if (updateState == STATE_REQUESTING) {
            return;
        }

        // Iterates over a copy because onBundleLoaded, onBundleLoadFailed and tryLoadBundle remove
        // from or insert into pendingBundles, sometimes by calling this method again.
        List<DYBundle> tempList = new ArrayList<>(pendingBundles);
        for (DYBundle bundle : tempList) {
            DYBundleInfo info = bundleInfos.get(bundle);
            if (info == null) {
                LogUtil.logWarn(true, TAG, "bundle信息不存在:" + bundle);
                onBundleLoadFailed(bundle, ERROR_LOAD_FATAL);
                // Skips a bundle without info and goes on with the remaining bundles.
                continue;
            }
            DYBundleState state = info.state;
            // Bundles that need a download or whose earlier download failed are downloaded;
            // Downloading and Loading fall through to the log branch and wait for their callbacks.
            if (state == DYBundleState.NeedUpdate
                    || state == DYBundleState.DownloadFailed) {
                downloadBundle(bundle);
            } else if (state == DYBundleState.Downloaded) {
                //下载完成的bundle尝试加载
                tryLoadBundle(bundle);
            } else if (state == DYBundleState.Loaded) {
                onBundleLoaded(bundle);
            } else if (state == DYBundleState.None) {
                LogUtil.logWarn(true, TAG, "bundle状态异常:" + bundle);
                // A bundle whose state is still None after the response gets reason 1.
                onBundleLoadFailed(bundle, 1);
            } else {
                LogUtil.logDebug(true, TAG, "tryLoadBundleList bundle状态:" + bundle.getName() + "," + state);
            }
        }
    }

    /**
     * 获取Bundle列表请求接口
     */
    private void requestUpdate() {
        queueThread.assertIsOnThread();

        // The state is set before the throttle check, so a throttled call still leaves REQUESTING
        // until handleUpdateFailure sets FAILED.
        updateState = STATE_REQUESTING;
        // Within 5000 ms of the last failure no network call is made; the request fails at once
        // and pending bundles are failed through handleUpdateFailure.
        if (SystemClock.uptimeMillis() - lastFailureTime <= RETRY_INTERVAL_MS) {
            LogUtil.logDebug(true, TAG, "rn更新接口调用失败,不连续请求");
            onUpdateRequestFailed();
            return;
        }
        // Debug configs are only used in DEBUG builds when a debug manager exists and reports
        // debug enabled.
        boolean useDebug = false;
        Map<String, String> params = new HashMap<>();
        if (DYEnvConfig.DEBUG) {
            IRnDebugManager debugManager = RnDebugManagerImpl.debugManager;
            if (debugManager != null) {
                useDebug = debugManager.isDebugEnabled();
            }
        }
        Observable<List<RnPackageConfig>> observable;
        String path = UpdateConstants.HOST + UpdateConstants.PACKAGE_CONFIG_PATH;
        // In debug mode two requests with the fixed version "100000000" are zipped; the first is
        // only made when hot reload is enabled, otherwise it is an empty list.
        if (useDebug) {
            Observable<List<RnPackageConfig>> localObservable = Observable.just(Collections.<RnPackageConfig>emptyList());
            Observable<List<RnPackageConfig>> remoteObservable = Observable.just(Collections.<RnPackageConfig>emptyList());
            IRnDebugManager debugManager = RnDebugManagerImpl.debugManager;
            if (debugManager != null) {
                if (debugManager.isHotReloadEnabled()) {
                    localObservable = updateApi.getPackageConfigs(path, Collections.<String, String>emptyMap(), UpdateConstants.CLIENT_TYPE, "100000000", CACHE_POLICY.toString());
                }
                remoteObservable = updateApi.getPackageConfigs(path, params, UpdateConstants.CLIENT_TYPE, "100000000", CACHE_POLICY.toString());
            }
            // Merges the two lists by appCode; a remote entry replaces a local one with the same
            // appCode, and the result follows HashMap order.
            observable = Observable.zip(localObservable, remoteObservable, new Func2<List<RnPackageConfig>, List<RnPackageConfig>, List<RnPackageConfig>>() {
                @Override
                public List<RnPackageConfig> call(List<RnPackageConfig> localConfigs, List<RnPackageConfig> remoteConfigs) {
                    Map<String, RnPackageConfig> configMap = new HashMap<String, RnPackageConfig>();
                    if (localConfigs != null) {
                        for (RnPackageConfig config : localConfigs) {
                            configMap.put(config.appCode, config);
                        }
                    }
                    if (remoteConfigs != null) {
                        for (RnPackageConfig config : remoteConfigs) {
                            configMap.put(config.appCode, config);
                        }
                    }
                    return new ArrayList<>(configMap.values());
                }
            });
        } else {
            // Normal path: one request carrying the normalized platformVersion and the seven-day
            // cache policy string.
            observable = updateApi.getPackageConfigs(path, params, UpdateConstants.CLIENT_TYPE, String.valueOf(platformVersion), CACHE_POLICY.toString());
        }
        // The subscriber may run on the scheduler's thread, so both success and failure are handed
        // back to the queue thread before any state is touched.
        observable.subscribe(new APISubscriber<List<RnPackageConfig>>() {
            @Override
            public void onNext(List<RnPackageConfig> configs) {
                handleConfigs(configs);
            }

            void handleConfigs(final List<RnPackageConfig> configs) {
                // Clears the failure time so the next request is not throttled.
                lastFailureTime = 0;
                runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateConfigsReceived(configs);
                    }
                });
            }

            @Override
            protected void onError(int errorCode, String errorMessage, Throwable th) {
                LogUtil.logDebug(true, TAG, "rn更新接口调用失败:" + errorCode + "," + Log.getStackTraceString(th));
                // Records the failure time that the throttle check in requestUpdate compares
                // against.
                lastFailureTime = SystemClock.uptimeMillis();
                onUpdateRequestFailed();
            }
        });
    }

    /**
     * 更新接口请求失败
     */
    private void onUpdateRequestFailed() {
        // Always posts, even from the queue thread (the throttle path), so handleUpdateFailure
        // runs after the current task finishes.
        runOnThread(new Runnable() {
            @Override
            public void run() {
                handleUpdateFailure();
            }
        });
    }

    /**
     * RN更新配置请求成功
     */
    private void onUpdateConfigsReceived(List<RnPackageConfig> configs) {
        queueThread.assertIsOnThread();
        // Marked SUCCESS even for a null list, in which case bundleInfos gets no new entries.
        updateState = STATE_SUCCESS;

        List<DYBundle> needDownloadList = new ArrayList<>();
        if (configs != null) {
            LogUtil.logDebug(true, TAG, "rn更新接口调用成功:" + configs.toString());
            //保存分包信息
            for (RnPackageConfig config : configs) {
                // 排除无效配置、和小程序
                if (TextUtils.isEmpty(config.appCode) || config.appCode.startsWith("miniapp.android.")) continue;
                // Configs whose appCode does not map to a DYBundle (fromAppCode returns null) are
                // ignored.
                DYBundle bundle = DYBundle.fromAppCode(config.appCode);
                if (bundle != null) {
                    // A new info replaces any earlier entry for the same bundle, discarding its
                    // previous state and configs.
                    DYBundleInfo bundleInfo = new DYBundleInfo(bundle);
                    bundleInfo.remoteConfig = config;
                    bundleInfos.put(bundle, bundleInfo);
                }
            }
        }
        // From here on isBundleLoaded and isBundleDownloaded consult bundleInfos.
        bundleListReady = true;

        boolean forceUpdate = false;
        if (DYEnvConfig.DEBUG) {
            IRnDebugManager debugManager = RnDebugManagerImpl.debugManager;
            if (debugManager != null) {
                // In debug builds live reload turns off the debug flag and forces every bundle
                // that needs an update to download now.
                if (debugManager.isDebugEnabled() && debugManager.isLiveReloadEnabled()) {
                    debugManager.setDebugEnabled(false);
                    forceUpdate = true;
                }
            }
        }

        // Must come after bundleInfos is filled, since it only reads configs for existing entries.
        loadLocalConfigs();
        for (Map.Entry<DYBundle, DYBundleInfo> entry : bundleInfos.entrySet()) {
            DYBundleInfo info = entry.getValue();
            // The placeholder bundle never downloads; other bundles whose remote config is newer
            // and compatible, or that lack a local config, need an update.
            if (needsUpdate(info.bundle, info.localConfig, info.remoteConfig) && !isPlaceholderBundle(info.bundle)) {
                // 需要下载的Bundle
                if (info.state == DYBundleState.None) {
                    // Only bundles still in state None are changed, so a download or load already
                    // in progress is left alone.
                    info.state = DYBundleState.NeedUpdate;
                    // 根据优先级自动下载
                    if (info.remoteConfig.priority >= 3 || forceUpdate) {
                        // Remote priority 3 or more downloads now; lower priorities wait until
                        // loadBundles queues the bundle and processPendingBundles downloads it.
                        needDownloadList.add(info.bundle);
                    }
                }
            } else if (matchesConfig(info.bundle, info.localConfig) && info.state == DYBundleState.None) {
                // 已是最新版本,检查本地文件
                if (DYRnFileUtils.isBundleFileExists(context, info.bundle)) {
                    // The local config is current and compatible, and the file is present, so no
                    // download is needed.
                    info.state = DYBundleState.Downloaded;
                } else {
                    // The config says current but the bundle file is gone, so it must be
                    // downloaded again.
                    info.state = DYBundleState.NeedUpdate;
                }
            }
        }
        if (DYEnvConfig.DEBUG) {
            // Runs after the state pass, so the local split entries it adds enter directly as
            // Downloaded without being checked against remote versions.
            syncLocalSplitConfigs();
        }
        downloadBundles(needDownloadList);
        processPendingBundles();
    }

    /**
     * 同步本地Split分包信息
     */
    private void syncLocalSplitConfigs() {
        try {
            LogUtil.logDebug(true, TAG, "同步本地分包信息");
            // Debug-only directory of split configs under the root directory, named "dyrnsplit".
            String rnDir = DYRnFileUtils.getRootDir(context) + File.separator + "dyrnsplit";
            File rnDirFile = new File(rnDir);
            if (!rnDirFile.exists()) {
                return;
            }
            File[] pkgDirs = rnDirFile.listFiles();
            for (File configFile : pkgDirs) {
                if (!configFile.isFile() || !configFile.getName().endsWith(".config.json")) {
                    continue;
                }
                RnPackageConfig config = readConfigFile(configFile.getAbsolutePath());
                if (config == null) {
                    continue;
                }
                DYBundle bundle = DYBundle.fromAppCode(config.appCode);
                // Only bundles absent from the response are added; the local config serves as both
                // local and remote config.
                if (bundleInfos.get(bundle) == null) {
                    LogUtil.logDebug(true, TAG, "本地分包信息在分包接口中不存在，添加本地分包信息:" + config);
                    DYBundleInfo info = new DYBundleInfo(bundle);
                    info.localConfig = config;
                    info.remoteConfig = config;
                    info.state = DYBundleState.Downloaded;
                    bundleInfos.put(bundle, info);
                }
            }
        } catch (Exception e) {
            LogUtil.logException(true, TAG, e.getMessage(), e);
        }
    }

    /**
     * 判断是否为占位Bundle
     */
    private boolean isPlaceholderBundle(DYBundle bundle) {
        // Identity comparison against the single PLACEHOLDER constant.
        return bundle == DYBundle.PLACEHOLDER;
    }


    /**
     * 更新接口请求失败
     */
    private void handleUpdateFailure() {
        queueThread.assertIsOnThread();

        // FAILED makes the next processPendingBundles call retry the request.
        updateState = STATE_FAILED;
        LogUtil.logWarn(true, TAG, "rn更新接口调用失败");
        if (pendingBundles.size() > 0) {
            // 通知所有等待的Bundle加载失败
            List<DYBundle> tempList = new ArrayList<>(pendingBundles);
            for (DYBundle bundle : tempList) {
                // Every waiting bundle fails with reason 1; onBundleLoadFailed removes each one
                // from pendingBundles, which is why a copy is iterated.
                onBundleLoadFailed(bundle, 1);
            }
        }
    }

    /**
     * 下载Bundle
     */
    private void downloadBundles(List<DYBundle> bundles) {
        // Starts each download in turn; the downloads complete asynchronously and report back
        // through the queue.
        queueThread.assertIsOnThread();

        for (DYBundle bundle : bundles) {
            downloadBundle(bundle);
        }
    }

    private void downloadBundle(final DYBundle bundle) {
        queueThread.assertIsOnThread();

        // Requires an existing entry with a remoteConfig; it is looked up before the async work
        // starts and captured by the callbacks.
        final DYBundleInfo info = bundleInfos.get(bundle);
        // Set before subscribing so processPendingBundles sees Downloading and does not start a
        // second download.
        info.state = DYBundleState.Downloading;
        DownloadUtil.download(context, info, info.remoteConfig.dotID).subscribe(new Subscriber<DYBundle>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Only UnknownHost, SocketTimeout and Connect failures send the 3001 report; every
                // error still goes to onDownloadFailed.
                if (e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    RnDotUtil.reportDot(0, 3001, getDotId(bundle));
                }
                runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logDebug(true, TAG, "bundle下载失败:" + info.remoteConfig + "," + Log.getStackTraceString(e));
                        onDownloadFailed(bundle, e);
                    }
                });
            }

            @Override
            public void onNext(final DYBundle bundle) {
                // The emitted bundle is passed on; the hop to the queue thread happens in
                // handleDownloaded.
                handleDownloaded(bundle);
            }

            void handleDownloaded(final DYBundle downloadedBundle) {
                runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logDebug(true, TAG, "bundle下载成功:" + info.remoteConfig);
                        // Success is reported before the state changes in onDownloadSucceeded.
                        RnDotUtil.reportDot(1, 0, getDotId(downloadedBundle));
                        onDownloadSucceeded(downloadedBundle);
                    }
                });
            }
        });
    }

    /**
     * Bundle下载失败
     */
    private void onDownloadFailed(final DYBundle bundle, Throwable th) {
        queueThread.assertIsOnThread();
        DYBundleInfo info = bundleInfos.get(bundle);
        // If the existing local config still matches and is compatible, the failure is treated as
        // a success and the bundle on disk is used.
        if (matchesConfig(bundle, info.localConfig)) {
            LogUtil.logDebug(true, TAG, "bundle下载失败但是本地分包可用:" + info.localConfig);
            onDownloadSucceeded(bundle);
        } else {
            // The bundle stays in pendingBundles in state DownloadFailed, so the next
            // processPendingBundles call starts the download again.
            info.state = DYBundleState.DownloadFailed;
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reactHost.notifyBundleLoadFailed(bundle, ERROR_DOWNLOAD_FAILED);
                }
            });
        }
    }

    /**
     * Bundle下载成功
     */
    private void onDownloadSucceeded(DYBundle bundle) {
        queueThread.assertIsOnThread();

        DYBundleInfo info = bundleInfos.get(bundle);
        // Refreshing the config right after marking Downloaded makes localConfig describe the
        // newly written files.
        info.state = DYBundleState.Downloaded;
        refreshLocalConfig(bundle);
        // A new base bundle can change the route table, so its routes are registered again.
        if (bundle == DYBundle.BASE) {
            registerRoutes(DYBundle.BASE);
        }
        // Continues with the pending bundles, which may now be loadable.
        processPendingBundles();
    }

    /**
     * 重新读取本地配置
     */
    private void refreshLocalConfig(DYBundle bundle) {
        queueThread.assertIsOnThread();
        try {
            String packageDir = DownloadUtil.getPackageDir(context, bundle);
            String configPath = packageDir + File.separator + bundle.getConfigFileName();
            RnPackageConfig config = readConfigFile(configPath);
            // An unreadable new config leaves the previous localConfig in place.
            if (config != null) {
                DYBundleInfo info = bundleInfos.get(bundle);
                info.localConfig = config;
            }
        } catch (Exception e) {
            LogUtil.logException(true, TAG, e.getMessage(), e);
        }
    }

    /**
     * 尝试加载Bundle
     * 1. 如果基础包未加载,则先加载基础包
     * 2. 如果需要加载的Bundle不是基础包,则判断兼容性
     * 3. 加载Bundle
     */
    private void tryLoadBundle(final DYBundle bundle) {
        queueThread.assertIsOnThread();

        // Returns when earlier steps in the same processPendingBundles pass have already emptied
        // the pending list.
        if (pendingBundles.size() == 0)
            return;
        //没有加载基础包
        if (bundle != DYBundle.BASE && !isBundleLoaded(DYBundle.BASE)) {
            // Queues the base bundle first and reprocesses; the business bundle stays pending in
            // state Downloaded and is tried again after the base bundle loads, through
            // onBundleLoaded. If the base bundle is already pending, nothing is done.
            if (!pendingBundles.contains(DYBundle.BASE)) {
                LogUtil.logDebug(true, TAG, "基础包未加载，加载基础包");
                pendingBundles.add(0, DYBundle.BASE);
                processPendingBundles();
            }
        } else if (bundle == DYBundle.BASE) {
            LogUtil.logDebug(true, TAG, "正在加载基础包");
            DYBundleInfo baseInfo = bundleInfos.get(DYBundle.BASE);
            if (baseInfo == null) {
                LogUtil.logWarn(true, TAG, "基础包信息不存在");
                return;
            }
            // Loading is set before the file check; if the file is missing, onBundleLoadFailed
            // puts the state back to Downloaded.
            baseInfo.state = DYBundleState.Loading;
            String apkPath = getBundlePath(bundle);
            File f = new File(apkPath);
            if (!f.exists()) {
                LogUtil.logWarn(true, TAG, "bundle文件不存在" + apkPath);
                RnDotUtil.reportDotWithCode(0, 2002, getDotId(bundle));
                onBundleLoadFailed(bundle, ERROR_LOAD_FATAL);
                return;
            }

            //在UI线程中执行
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This does not mark the base bundle Loaded; that happens only when
                    // onBundleLoaded is called for it.
                    reactHost.ensureReactContext();
                }
            });
        } else {
            LogUtil.logDebug(true, TAG, "正在加载业务包:" + bundle);
            DYBundleInfo info = bundleInfos.get(bundle);
            DYBundleInfo baseInfo = bundleInfos.get(DYBundle.BASE);
            if (info == null || baseInfo == null) {
                LogUtil.logWarn(true, TAG, "包信息不存在:" + bundle + "," + (info == null));
                return;
            }
            //业务包与基础包兼容性检测
            if (!VersionUtil.isFrameworkCompatible(info, baseInfo)) {
                // A business bundle outside the base bundle's framework range fails with
                // ERROR_LOAD_FATAL and is never loaded.
                RnDotUtil.reportDotWithCode(0, 3001, getDotId(bundle));
                onBundleLoadFailed(bundle, ERROR_LOAD_FATAL);
                return;
            }
            String apkPath = getBundlePath(bundle);
            File f = new File(apkPath);
            if (!f.exists()) {
                LogUtil.logWarn(true, TAG, "bundle文件不存在" + apkPath);
                RnDotUtil.reportDotWithCode(0, 2002, getDotId(bundle));
                onBundleLoadFailed(bundle, ERROR_LOAD_FATAL);
                return;
            }

            // Unlike the base path, Loading is set only after both checks pass.
            info.state = DYBundleState.Loading;
            //在UI线程中执行
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The script is loaded on the UI thread; the state becomes Loaded only when
                    // onBundleLoaded is called.
                    reactHost.loadScript(bundle);
                }
            });
        }
    }

    /**
     * 注册Bundle路由
     */
    private void registerRoutes(DYBundle bundle) {
        queueThread.assertIsOnThread();
        // Delegates to RouteManager; kept on the queue thread with the other state changes.
        routeManager.registerRoutes(bundle);
    }

    /**
     * 通知Bundle加载成功
     */
    public void onBundleLoaded(final DYBundle bundle) {
        queueThread.assertIsOnThread();

        LogUtil.logDebug(true, TAG, "bundle加载成功:" + bundle.getName());
        // Requires an entry in bundleInfos for this bundle.
        bundleInfos.get(bundle).state = DYBundleState.Loaded;
        pendingBundles.remove(bundle);
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reactHost.notifyBundleLoaded(bundle);
            }
        });
        //加载其他bundle
        if (pendingBundles.size() > 0) {
            // Loading one bundle, the base bundle for example, lets the others that waited on it
            // continue.
            processPendingBundles();
        }
    }

    /**
     * 通知Bundle加载失败
     */
    public void onBundleLoadFailed(@NotNull final DYBundle bundle, final int reason) {
        queueThread.assertIsOnThread();

        LogUtil.logDebug(true, TAG, "bundle加载失败:" + bundle.getName() + "," + reason);
        DYBundleInfo info = bundleInfos.get(bundle);
        if (info != null) {
            // Rolls the state back one step so the bundle can be retried: Loading returns to
            // Downloaded, Downloading to NeedUpdate, and other states stay unchanged.
            if (info.state == DYBundleState.Loading) {
                info.state = DYBundleState.Downloaded;
            } else if (info.state == DYBundleState.Downloading) {
                info.state = DYBundleState.NeedUpdate;
            }
        }
        // Removed from pending whatever the reason; the host is told on the UI thread.
        pendingBundles.remove(bundle);
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reactHost.notifyBundleLoadFailed(bundle, reason);
            }
        });
    }

    /**
     * Bundle是否需要更新
     */
    private boolean needsUpdate(DYBundle bundle, RnPackageConfig localConfig, RnPackageConfig remoteConfig) {
        // The && binds before ||: remote 12 against local 10 needs an update only if the remote
        // config also matches and is compatible; a null local config always needs one.
        return localConfig == null
                || remoteConfig.versionCode > localConfig.versionCode && matchesConfig(bundle, remoteConfig);
    }

    /**
     * 判断配置是否属于该Bundle且与当前平台兼容
     */
    public boolean matchesConfig(DYBundle bundle, RnPackageConfig config) {
        // The appCode comparison ignores case, and the config must also pass isCompatible.
        return config != null && bundle.getAppCode().equalsIgnoreCase(config.appCode) && isCompatible(config);
    }

    /**
     * 判断当前所处平台是否与Bundle兼容
     */
    private boolean isCompatible(final RnPackageConfig config) {
        // Requires min ≤ platformVersion ≤ max, where max 0 means no upper bound, and versionCode
        // at least 1; for example platform 10301 with min 10200, max 0 and versionCode 3 passes.
        return config != null && (config.minPlatformVersion <= platformVersion &&
                (config.maxPlatformVersion >= platformVersion || config.maxPlatformVersion == 0)
                && config.versionCode >= 1);
    }

    /**
     * 读取Bundle配置文件
     */
    private RnPackageConfig readConfigFile(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return null;
            }
            String jsonStr = DYRnFileUtils.readFile(path);
            // fastjson getIntValue gives 0 for a missing key, so absent numeric fields read as 0.
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            RnPackageConfig result = new RnPackageConfig(
                    jsonObject.getIntValue("versionCode"),
                    jsonObject.getString("versionName"),
                    jsonObject.getString("platformOs"),
                    jsonObject.getIntValue("minPlatformVersion"),
                    jsonObject.getIntValue("maxPlatformVersion"),
                    jsonObject.getIntValue("priority"),
                    jsonObject.getString("appCode"),
                    jsonObject.getString("updateDesc"),
                    jsonObject.getString("minFrameworkDependency"),
                    jsonObject.getString("maxFrameworkDependency"),
                    jsonObject.getString("aid"),
                    jsonObject.getString("dotID")
            );
            return result;
        } catch (Exception e) {
            // Any read or parse error is logged and the method returns null, like a missing file.
            LogUtil.logException(true, TAG, e.getMessage(), e);
        }
        return null;
    }

    public String getDotId(DYBundle bundle) {
        DYBundleInfo bundleInfo = bundleInfos.get(bundle);
        // Returns "" when the bundle has no info or no remote config; the value is only used to
        // tag reports.
        if (bundleInfo != null) {
            if (bundleInfo.remoteConfig != null) {
                return bundleInfo.remoteConfig.dotID;
            }
        }
        return "";
    }
}
