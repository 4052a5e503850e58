/*
 * A ReactNativeHost subclass that configures the shared ReactInstanceManager, resolves routes to
 * bundles and loads them through BundleManager, and fans out load results to listeners. The
 * constructor builds the BundleManager, registers packages and hooks ReactMarker so that
 * RUN_JS_BUNDLE_END marks a bundle as loaded on BundleManager's thread. createReactInstanceManager
 * picks the JS engine, adds the packages, loads the main bundle from a file or falls back to an
 * asset, and registers this host for onReactContextInitialized. That callback stores a weak
 * context reference, re-registers the event center and notifies context listeners. loadScript then
 * runs further bundle files on the live CatalystInstance.
 */
package com.evmeto.module.rn.middles;

import android.app.Application;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.Log;

import com.BV.LinearGradient.LinearGradientPackage;
import com.bolan9999.SpringScrollViewPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.log.CrashLog;
import com.evmeto.module.rn.dot.RnDotUtil;
import com.evmeto.module.rn.gif.RCTGifImagePackage;
import com.evmeto.module.rn.helper.DYRnHelper;
import com.evmeto.module.rn.helper.JsEventHelper;
import com.evmeto.module.rn.nativeviews.DYNativeViewPackage;
import com.evmeto.module.rn.update.BundleLoadListener;
import com.evmeto.module.rn.update.BundleManager;
import com.evmeto.module.rn.update.DYBundle;
import com.evmeto.module.rn.update.DYBundleInfo;
import com.evmeto.module.rn.update.LoadUtil;
import com.evmeto.module.rn.utils.LogUtil;
import com.evmeto.module.rn.utils.RnBuglyUtil;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.rn.CommonReactPackage;
import com.facebook.hermes.reactexecutor.HermesExecutorFactory;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.jscexecutor.JSCExecutorFactory;
import com.facebook.react.modules.systeminfo.AndroidInfoHelpers;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.imagepicker.ImagePickerPackage;
import com.opensource.svgaplayer.RCTSVGAPlayerPackage;
import com.orhanobut.logger.MasterLog;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.syanpicker.RNSyanImagePickerPackage;
import com.video.DYReactVideoPackage;
import com.wix.interactable.Interactable;
import com.zyu.ReactNativeWheelPickerPackage;

import dk.madslee.imageSequence.RCTImageSequencePackage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.douyu.misc.helper.SpHelper;

public class DYReactHost extends ReactNativeHost implements ReactInstanceManager.ReactInstanceEventListener {
    private BundleManager bundleManager;
    /**
     * Held weakly so that the host does not keep a torn-down React context alive.
     */
    private WeakReference<ReactContext> reactContextRef;
    /**
     * Becomes true in onReactContextInitialized; clear does not reset it.
     */
    private volatile boolean contextReady = false;
    /**
     * Used without the lock; notification iterates over a copy, so listeners may remove themselves
     * during the callback.
     */
    private List<ReactContextInitializedListener> contextListeners = new ArrayList<>();

    private DYRCTEventCenter eventCenter;
    private final Application application;

    /**
     * Guards bundleListeners, which loadBundle, removeBundleListener and the notify methods all
     * touch.
     */
    private final Object lock = new Object();
    private List<BundleLoadListener> bundleListeners = new ArrayList<>();

    /**
     * Only assigned here, so createExecutorFactory as written takes the JavaScriptCore branch.
     */
    private boolean useHermes = false;
    /**
     * Read by createReactInstanceManager, so addPackages must run before the instance manager is
     * first created.
     */
    private List<ReactPackage> packages = new ArrayList<>();

    public DYReactHost(Application application) {
        super(application);

        this.application = application;

        bundleManager = new BundleManager(this.application, this);

        registerPackages();

        // The marker tag is the bundle file name; files LoadUtil does not know are ignored, and
        // known ones get a success dot before BundleManager is told on its own thread.
        ReactMarker.addListener(new ReactMarker.MarkerListener() {
            @Override
            public void logMarker(ReactMarkerConstants name, @Nullable String tag, int instanceKey) {
                if (name == ReactMarkerConstants.RUN_JS_BUNDLE_END) {
                    MasterLog.g("ReactNativeJS", "RUN_JS_BUNDLE_END:" + tag);
                    final DYBundle bundle = LoadUtil.getBundleByFileName(tag);
                    if (bundle != null) {
                        RnDotUtil.reportDotWithCode(1, 0, bundleManager.getDotId(bundle));

                        bundleManager.runOnThread(new Runnable() {
                            @Override
                            public void run() {
                                bundleManager.onBundleLoaded(bundle);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // True only in debug builds with debug_rn_switch set in the DebugSp preferences; it is
        // read again on every call.
        return DYEnvConfig.DEBUG ? new SpHelper("DebugSp").getBoolean("debug_rn_switch", false) : false;
    }

    public String getBundlePath() {
        // Returns BundleManager's status summary text rather than a file path.
        return bundleManager.getBundleStatusSummary();
    }

    public String getBundleCachePath() {
        return bundleManager.getLoadedBundlesSummary();
    }

    public void addPackages(List<ReactPackage> packages) {
        this.packages.addAll(packages);
    }

    private void registerPackages() {
        // The base package list built in the constructor; addPackages can append more afterwards.
        packages.addAll(Arrays.<ReactPackage>asList(
                new CommonReactPackage(),
                new MainReactPackage(),
                new DYNativeViewPackage(),
                new ImagePickerPackage(),
                new RNSyanImagePickerPackage(),
                new ReactNativeWheelPickerPackage(),
                new LinearGradientPackage(),
                new RCTSVGAPlayerPackage(),
                new SpringScrollViewPackage(),
                new RCTImageSequencePackage(),
                new NetInfoPackage(),
                new AsyncStoragePackage(),
                new RNCWebViewPackage(),
                new RCTGifImagePackage(),
                new ReactVideoPackage(),
                new DYReactVideoPackage(),
                new Interactable()
        ));
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return packages;
    }

    @Override
    public boolean hasInstance() {
        return super.hasInstance();
    }

    public boolean isContextReady() {
        return contextReady;
    }

    @Override
    public void clear() {
        // Also unregisters the event center; the field keeps its old value until the next context
        // initialises.
        super.clear();
        if (eventCenter != null) {
            eventCenter.unregister();
        }
    }

    @Override
    protected String getJSBundleFile() {
        // Path of the main bundle, which may not exist yet; createReactInstanceManager checks for
        // the file before using it.
        return bundleManager.getBundlePath(DYBundle.MAIN_BUNDLE);
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    protected String getBundleAssetName() {
        return bundleManager.getBaseBundleFileName();
    }

    /**
     * JavaScriptCore needs the jscexecutor native library loaded first and is profiled under the
     * app's package name and the device's friendly name.
     */
    private JavaScriptExecutorFactory createExecutorFactory() {
        if (useHermes) {
            DYLog.d("ReactNativeJS", "use Hermes");
            return new HermesExecutorFactory();
        } else {
            DYLog.d("ReactNativeJS", "use JavaScriptCore");
            String jscProfileTitle = application.getPackageName();

            String deviceName = AndroidInfoHelpers.getFriendlyDeviceName();
            SoLoader.loadLibrary("jscexecutor");
            return new JSCExecutorFactory(jscProfileTitle, deviceName);
        }
    }

    @Override
    protected ReactInstanceManager createReactInstanceManager() {
        // Starts in the BEFORE_CREATE lifecycle state; activities move it forward through the
        // delegate's onResume calls.
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(application)
                .setJSMainModulePath(getJSMainModuleName())
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .setRedBoxHandler(getRedBoxHandler())
                .setUIImplementationProvider(getUIImplementationProvider())
                .setJavaScriptExecutorFactory(createExecutorFactory())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

        for (ReactPackage reactPackage : getPackages()) {
            builder.addPackage(reactPackage);
        }

        String jsBundleFile = getJSBundleFile();
        File bundleFile = new File(jsBundleFile);
        // If the main bundle file exists it is loaded from disk; otherwise a 2002 dot is reported
        // for the matching bundle and the asset name is used, which must be non-null.
        if (bundleFile.exists()) {
            builder.setJSBundleLoader(JSBundleLoader.createFileLoader(jsBundleFile));
        } else {
            LogUtil.logWarn(true, "ReactNativeJS", "分包文件不存在:" + jsBundleFile);
            DYBundle bundle = LoadUtil.getBundleByFileName(bundleFile.getName());
            if (bundle != null) {
                RnDotUtil.reportDotWithCode(0, 2002, bundleManager.getDotId(bundle));
            }
            builder.setBundleAssetName(Assertions.assertNotNull(getBundleAssetName()));
        }

        // Native module exceptions are sent to RnBuglyUtil until the context exists;
        // onReactContextInitialized then installs a handler that logs to CrashLog.
        builder.setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
            @Override
            public void handleException(Exception e) {
                RnBuglyUtil.reportException(e.getMessage(), e);
            }
        });

        ReactInstanceManager manager = builder.build();
        // Registers this host so that onReactContextInitialized runs for contexts this manager
        // creates.
        manager.addReactInstanceEventListener(this);
        return manager;
    }

    public boolean isBundleReady(final DYBundle bundle) {
        // Developer support counts every bundle as ready; otherwise it only has to be downloaded,
        // unlike prepareBundle, which needs it loaded.
        if (getUseDeveloperSupport()) {
            return true;
        }

        return bundleManager.isBundleDownloaded(bundle);
    }

    public boolean prepareBundle(final DYBundle bundle) {
        boolean result = false;
        // In developer support mode SoLoader is initialised on every call and the bundle counts as
        // prepared.
        if (getUseDeveloperSupport()) {
            DYRnHelper.initSoLoader(application);
            result = true;
        } else {
            result = bundleManager.isBundleLoaded(bundle);
        }

        return result;
    }

    public DYBundle findBundle(String route) {
        return bundleManager.getBundleByRoute(route);
    }

    public String getBundleFilePath(String routeName) {
        return bundleManager.getRouteBundleName(routeName);
    }

    public List<DYBundleInfo> getBundleInfos() {
        return bundleManager.getBundleInfoList();
    }

    //加载bundle
    public void loadBundle(final DYBundle bundle, BundleLoadListener listener) {

        // A null bundle makes the listener get onResult(1) at once and logs a stack trace, but an
        // empty load is still queued; a listener already registered is not added again.
        final List<DYBundle> bundles = new ArrayList<>();
        if (bundle != null) {
            bundles.add(bundle);

            synchronized (lock) {
                if (listener != null && !bundleListeners.contains(listener)) {
                    bundleListeners.add(listener);
                }
            }
        } else {
            if (listener != null) {
                listener.onResult(1);
            }

            DYLog.d("ReactNativeJS", "bundle is null:" + Log.getStackTraceString(new RuntimeException()));
        }

        //加载bundle
        bundleManager.runOnThread(new Runnable() {
            @Override
            public void run() {
                // Loading runs on BundleManager's thread, so this method returns before the bundle
                // is ready.
                bundleManager.loadBundles(bundles);
            }
        });
    }

    public void removeBundleListener(@NotNull BundleLoadListener listener) {
        synchronized (lock) {
            bundleListeners.remove(listener);
        }
    }

    //通知bundle加载完成
    @UiThread
    public void notifyBundleLoaded(@NotNull DYBundle bundle) {
        // Listeners get a snapshot, so one can remove itself during the callback; the lock is
        // reentrant, so that removal on the same thread does not block.
        synchronized (lock) {
            ArrayList<BundleLoadListener> list = new ArrayList<>(bundleListeners);
            for (BundleLoadListener listener : list) {
                listener.onBundleLoaded(bundle);
            }
        }
    }

    @UiThread
    public void notifyBundleLoadFailed(@NotNull DYBundle bundle, int errorCode) {
        synchronized (lock) {
            // Failed loads reach each listener through onBundleResult with the error code, under
            // the same snapshot rule.
            ArrayList<BundleLoadListener> list = new ArrayList<>(bundleListeners);
            for (BundleLoadListener listener : list) {
                listener.onBundleResult(bundle, errorCode);
            }
        }
    }

    //加载JavaScript脚本
    public void loadScript(DYBundle bundle) {
        // Needs an initialised context; without one it only logs and returns. The last argument
        // false asks the CatalystInstance to load the file asynchronously.
        final String filePath = bundleManager.getBundlePath(bundle);
        if (getReactContext() == null) {
            LogUtil.logDebug(true, "ReactNativeJS", "ReactContext is null");
            return;
        }

        ((CatalystInstanceImpl) getReactContext().getCatalystInstance())
                .loadScriptFromFile(filePath, filePath, false);
    }

    @UiThread
    public void ensureReactContext() {
        // Creates the context when no instance manager exists yet or it has not started its first
        // context.
        if (!super.hasInstance() || !getReactInstanceManager().hasStartedCreatingInitialContext()) {
            createReactContext();
        }
    }

    @UiThread
    public void createReactContext() {
        // The started check keeps a second background creation from being kicked off.
        if (!getReactInstanceManager().hasStartedCreatingInitialContext()) {
            getReactInstanceManager().createReactContextInBackground();
        }
    }

    public ReactContext getReactContext() {
        // Returns null before the first context or after it has been collected.
        return reactContextRef != null ? reactContextRef.get() : null;
    }

    @Override
    public void onReactContextInitialized(ReactContext reactContext) {
        MasterLog.d("ReactNativeJS", "onReactContextInitialized");

        reactContext.setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
            @Override
            public void handleException(Exception e) {
                MasterLog.a("ReactNativeJS", e);
                CrashLog.log(e.getMessage());
            }
        });

        contextReady = true;
        reactContextRef = new WeakReference<ReactContext>(reactContext);

        // The previous event center is unregistered first, so a recreated context does not leave
        // an old registration behind.
        if (eventCenter != null) {
            eventCenter.unregister();
        }

        eventCenter = new DYRCTEventCenter(reactContext);
        eventCenter.register();

        JsEventHelper.setRnAppConfig(String.valueOf(DYHostAPI.runMode));

        // Callbacks run on a copy, so a listener can remove itself while being notified.
        for (ReactContextInitializedListener initializedListener : new ArrayList<>(contextListeners)) {
            initializedListener.onContextInitialized();
        }
    }

    public void addContextListener(ReactContextInitializedListener listener) {
        contextListeners.add(listener);
    }

    public void removeContextListener(ReactContextInitializedListener listener) {
        contextListeners.remove(listener);
    }

    public interface ReactContextInitializedListener {
        void onContextInitialized();
    }
}
