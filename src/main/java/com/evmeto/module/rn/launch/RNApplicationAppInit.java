/*
 * Starts React Native during app initialization, registered under the "rn_init" AppInit key. init
 * posts its work to the main looper, so the update constants and then React Native are set up on
 * the main thread after the current message ends. The order inside the posted task puts
 * UpdateConstants.initConstants ahead of DYReactApplication.init. Setup builds an RnInitConfig
 * with one DYReactPackage, initializes SoLoader and hands the config to the DYReactApplication
 * singleton; five seconds later a second post calls onDebugModeChanged.
 */
package com.evmeto.module.rn.launch;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.middles.DYReactPackage;
import com.evmeto.module.rn.update.UpdateConstants;
import com.evmeto.sdk.rn.RnInitConfig;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * RN 的启动类
 */
@AppInit(initKey = "rn_init")
public class RNApplicationAppInit implements IAppInit {


    @Override
    public void init(final Application application) {
        // Posting instead of running inline lets init return at once, and the setup runs on the
        // main thread whichever thread called init.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                initUpdateConstants();
                initReactNative(application);
            }
        });
    }

    /**
     * RN 更新检查所用的正式、预发布、开发地址，检查更新路径与平台标识，
     * 在 {@link #initReactNative(Application)} 之前传给
     * {@link UpdateConstants#initConstants(String, String, String, String, String)}
     */
    public static String apiHost = "https://api.release.example";
    public static String preApiHost = "https://api.pre.example";
    public static String devApiHost = "http://api.dev.example";
    public static String checkPackagePath = "/v1/venus/release/rn/checkPackage?";
    public static String appPlatform = "android-x";

    private void initUpdateConstants() {
        UpdateConstants.initConstants(apiHost, preApiHost, devApiHost, checkPackagePath, appPlatform);
    }

    /**
     * 初始化RN
     */
    private void initReactNative(Application application) {

        List<ReactPackage> reactPackages = new ArrayList<>();
        reactPackages.add(new DYReactPackage());
        RnInitConfig rnInitConfig = new RnInitConfig.Builder()
                .setReactPackages(reactPackages)
                .build();
        // SoLoader is initialized before DYReactApplication.init so that React Native's native
        // libraries can be loaded when it starts.
        SoLoader.init(application, false);
        DYReactApplication.getInstance().init(application, rnInitConfig);

        Handler handler = new Handler(Looper.getMainLooper());
        // The 5000 ms delay is counted from the end of initReactNative, not from app start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DYReactApplication.getInstance().onDebugModeChanged();
            }
        }, 5000);
    }

}
