package com.evmeto.sdk.net.eventlistener;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds a NetworkInfo from a call and the response an interceptor got for it, and hands it to
 * the listener. Only what the response shows is filled in: url, method, status, trace id,
 * network type and, as responseHeadersTime, the time from sending the request to receiving the
 * response headers.
 */
public class DYNetworkInfoAnalysis {

    public static void analyze(Call call, Context context, AnalysisListener listener, Response response) {
        if (listener == null) {
            return;
        }
        Request request = response.request();
        NetworkInfo info = new NetworkInfo();
        info.url = call.request().url().toString();
        info.method = request.method();
        info.responseCode = response.code();
        info.requestId = request.header("x-dy-traceid");
        info.networkType = DYTelephonyManager.getNetworkType(context);
        info.responseHeadersTime = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
        listener.onNetworkInfo(info);
    }
}
