/*
 * Holds the static host and business type that user requests read; resetDefaults, called from
 * UserProxy.init, points apiHost at DYHostAPI's active host.
 */
package com.evmeto.sdk.user;

import com.evmeto.sdk.net.DYHostAPI;

public class Constants {

    public static String apiHost = "http://api-dev.example";                  //业务服务器地址

    public static String devApiHost = "http://api-dev.example";               //开发服务器地址

    public static String preApiHost = "http://api-pre.example";               //预发服务器地址

    public static String bizType = "12";                                    //当前业务的业务类型，现在安卓是12

    public static void resetDefaults() {
        // Any earlier apiHost value is lost here.
        apiHost = DYHostAPI.activeApiHost;
        bizType = "12";
    }
}
