package com.evmeto.module.base.appinit.net;

import com.evmeto.lib.dylog.bean.NetworkLogBean;
import com.evmeto.lib.encryption.EncryptionConstants;
import com.evmeto.sdk.net.eventlistener.DYNetworkInfoAdapter;
import com.evmeto.sdk.net.eventlistener.DYTelephonyManager;
import com.evmeto.sdk.net.eventlistener.NetworkInfo;

import okhttp3.HttpUrl;

public class DYLogNetworkInfoAdapter implements DYNetworkInfoAdapter {

    @Override
    public Object adapt(NetworkInfo networkInfo) {
        return toNetworkLog(networkInfo);
    }

    public NetworkLogBean toNetworkLog(NetworkInfo info) {
        NetworkLogBean logBean = new NetworkLogBean();
        logBean.dnsTime = info.getDnsTime();
        logBean.connectTime = info.getConnectTime();
        logBean.secureConnectTime = info.getSecureConnectTime();
        logBean.connectionAcquiredTime = info.getConnectionAcquiredTime();
        long callTime = info.getRequestHeadersTime() + info.getRequestBodyTime();
        // For example, 120 plus 30 gives 150, while two phases of -1 give -2, which is stored as
        // -1.
        logBean.callTime = callTime < 0 ? -1 : callTime;
        long requestTime = info.getResponseHeadersTime() + info.getResponseBodyTime();
        logBean.requestTime = requestTime < 0 ? -1 : requestTime;
        String netType = (DYTelephonyManager.getNetworkTypeName(info.getNetworkType()));
        logBean.networkType = netType;
        String url = info.getUrl();
        if (url.startsWith("https://tmd")) {
            // HttpUrl.get throws on a malformed URL instead of returning null.
            HttpUrl httpUrl = HttpUrl.get(url);
            String hostValue = httpUrl.queryParameter("host");
            if (hostValue != null) {
                // replaceAll treats the prefix as a regex and swaps every occurrence for the host
                // value. parse returns null if the result is not a valid http or https URL, and in
                // that case the original url is logged.
                HttpUrl httpUrlTemp = HttpUrl.parse(url.replaceAll("https://tmd", hostValue));
                if (httpUrlTemp != null) {
                    HttpUrl.Builder builder = httpUrlTemp.newBuilder();
                    //新增系统标识
                    builder.addQueryParameter("client_sys", EncryptionConstants.SERVER_CLIENT_SYS_VALUE);
                    //清除参数
                    builder.removeAllQueryParameters("host");//标识域名
                    //清除参数
                    builder.removeAllQueryParameters("retryTimes");
                    //清除参数
                    builder.removeAllQueryParameters("name_time");
                    //清除参数
                    builder.removeAllQueryParameters("auth_position");//auth鉴权位置
                    // The rebuilt URL keeps its other query parameters, with client_sys added at
                    // the end.
                    url = builder.build().toString();
                }
            }
        }
        logBean.url = url;
        logBean.method = info.getMethod();
        logBean.responseCode = info.getResponseCode();
        logBean.errorCode = info.getErrorCode();
        logBean.errorMessage = info.getErrorMessage();
        logBean.requestId = info.getRequestId();
        if (info.getRemoteAddress() != null) {
            logBean.remoteAddress = info.getRemoteAddress().toString();
        }

        logBean.exception = info.getException();
        logBean.retry = info.isRetry();
        return logBean;
    }
}
