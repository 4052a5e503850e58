/*
 * Fills an SdkNetConfigParam with the app key, client type, a built user agent and the callbacks
 * passed in, then initializes the net SDK with the debug flag. It then reads the manifest channel
 * on an RxJava io thread and stores it in NetInitHelper.channel. If the read fails it stores
 * "market" instead, so the channel is set some time after init returns.
 */
package com.evmeto.module.base.appinit.net;

import android.content.Context;
import android.os.Build;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.encryption.EncryptionConstants;
import com.evmeto.lib.encryption.EncryptionUtil;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.sdk.net.NetInitHelper;
import com.evmeto.sdk.net.RuntimeDataProvider;
import com.evmeto.sdk.net.SdkNetConfigParam;
import com.evmeto.sdk.net.business.DyNetworkBusinessManager;
import com.evmeto.sdk.net.eventlistener.AnalysisListener;
import com.orhanobut.logger.MasterLog;

import java.net.URLEncoder;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NetSdkInitHelper {
    public static void init(Context context, DyNetworkBusinessManager.LogUploadCallback logUploadCallback,
                            AnalysisListener analysisListener,
                            DyNetworkBusinessManager.UpdateTokenCallback updateTokenCallback,
                            RuntimeDataProvider runtimeDataProvider) {

        SdkNetConfigParam param = new SdkNetConfigParam();
        param.encryptionInitialized = EncryptionUtil.initialized;
        param.appKey = EncryptionConstants.APP_KEY;
        param.clientType = 1;
        param.userAgent = buildUserAgent();
        param.logUploadCallback = logUploadCallback;
        param.updateTokenCallback = updateTokenCallback;
        param.analysisListener = analysisListener;
        param.runtimeDataProvider = runtimeDataProvider;
        // Requests sent before the background channel read finishes see whatever
        // NetInitHelper.channel held before it.
        NetInitHelper.init(context, DYEnvConfig.DEBUG, param);
        //在子线程获取一下channel，同时更新sdk里面的channel字段
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                emitChannel((Subscriber<? super String>) o);
            }

            public void emitChannel(Subscriber<? super String> subscriber) {
                subscriber.onNext(DYManifestUtil.getChannel());
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object channel) {
                        setChannel((String) channel);
                    }

                    /**
                     * 设置渠道标识
                     *
                     * @param channel 渠道标识
                     */
                    public void setChannel(String channel) {
                        NetInitHelper.channel = channel;
                    }

                }, new Action1() {
                    @Override
                    public void call(Object throwable) {
                        setFallbackChannel((Throwable) throwable);
                    }

                    /**
                     * 设置默认的channel标识
                     */
                    public void setFallbackChannel(Throwable throwable) {
                        // The throwable is ignored, and any read failure yields this fixed
                        // channel.
                        NetInitHelper.channel = "market";
                    }
                });
    }

    /**
     * 自定义UserAgent
     */
    private static String buildUserAgent() {
        String model = "";
        try {
            // Spaces become '+' and other reserved characters are percent-escaped. If encoding
            // throws, model stays empty.
            model = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (Exception e) {
            MasterLog.a(e);
        }
        String release = "";
        try {
            release = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
        } catch (Exception e) {
            MasterLog.a(e);
        }
        StringBuilder mStringBuilder = new StringBuilder();
        // For version 5.0, release 10 and model AB 12, the result is android/5.0 (android 10; ;
        // AB+12).
        mStringBuilder.append("android").append("/").append(DYAppUtils.getVersionName());
        mStringBuilder.append(" (");
        mStringBuilder.append("android").append(" ").append(release).append(";");
        mStringBuilder.append(" ;");
        mStringBuilder.append(" ").append(model);
        mStringBuilder.append(")");
        return mStringBuilder.toString();
    }
}
