/*
 * Stamps each outgoing request with a random x-dy-traceid header while the shared static flag
 * allows it, lets the rest of the chain run the request, then passes the call, the context, the
 * listener and the finished response to DYNetworkInfoAnalysis.analyze before returning the
 * response unchanged.
 */
package com.evmeto.sdk.net.interceptor;

import android.content.Context;

import com.evmeto.sdk.net.eventlistener.AnalysisListener;
import com.evmeto.sdk.net.eventlistener.DYNetworkInfoAnalysis;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AnalysisInterceptor implements Interceptor {
    private Context context;
    private AnalysisListener listener;
    private static boolean traceEnabled = true; // traceId是否开启

    private Random random = new Random();

    public AnalysisInterceptor(Context context, AnalysisListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Call call = chain.call();
        Request request = chain.request();
        if (traceEnabled) {
            request = request.newBuilder().addHeader("x-dy-traceid", generateTraceId()).build();
        }
        Response response = chain.proceed(request);

        // Runs only after proceed returns; if proceed throws, the exception propagates and no
        // analysis happens for that call.
        DYNetworkInfoAnalysis.analyze(call, context, listener, response);
        return response;
    }

    /**
     * 生成traceId
     *
     *  格式: {16位十六进制}:{同一16位十六进制}:0:02{4位随机数}
     */
    private String generateTraceId() {
        StringBuilder sb = new StringBuilder();
        // The first digit is kept to 0-7, so the 16 hex digits read as a 64-bit number always have
        // the top bit clear.
        for (int i=0; i<16; ++i) {
            if (i == 0) {
                sb.append(Integer.toHexString(random.nextInt(8))); // 首位小于8
            }
            else {
                sb.append(Integer.toHexString(random.nextInt(16))); // 16进制
            }
        }
        String trace = sb.toString();
        sb.append(":").append(trace).append(":0:02");

        String suffix = String.valueOf(random.nextInt(10000));
        int len = suffix.length();
        // The 0-9999 suffix is left-padded to four digits, e.g. 42 becomes 0042, so six characters
        // always follow the last colon.
        if (len < 4) {
            for (int i=0; i<4-len; ++i) {
                sb.append("0"); //补零
            }
        }
        sb.append(suffix);
        return sb.toString();
    }
}
