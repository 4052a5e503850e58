/*
 * Fetches the WebSocket configuration from the server and passes it to WsConnectManager to open
 * the connection; request errors are only logged, with no retry.
 */
package com.evmeto.sdk.ws;

import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.net.utils.scheduler.LauncherServiceGenerator;
import com.evmeto.sdk.ws.api.WsInitApi;
import com.evmeto.sdk.ws.bean.WsBean;
import com.orhanobut.logger.MasterLog;

/**
 * ws连接管理器
 */
public class WsInitManager {

    private static volatile WsInitManager instance;
    private WsInitManager (){}

    public static WsInitManager getInstance(){
        if(instance == null){
            synchronized (WsInitManager.class){
                if(instance == null){
                    instance = new WsInitManager();
                }
            }
        }
        return instance;
    }

    public void fetchWsConfig(){
        LauncherServiceGenerator.create(WsInitApi.class)
            .getWsInit()
            .subscribe(new APISubscriber() {
                @Override
                public void onNext(Object o) {
                    // connect ignores a null bean or one without nodes and does nothing while
                    // connected or connecting, so repeated fetches do not open a second socket.
                    WsBean value = (WsBean)o;
                    handleWsBean(value);
                }

                public void handleWsBean(WsBean value) {
                    WsConnectManager.getInstance().connect(value);
                }

                @Override
                protected void onError(int i, String s, Throwable throwable) {
                    MasterLog.d("WsInitManager", "code = " + i + ",message = " + s);
                }
            });
    }
}
