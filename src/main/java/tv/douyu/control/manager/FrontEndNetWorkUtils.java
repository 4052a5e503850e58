/*
 * Turns a front-end request into a Retrofit call and subscribes the caller's subscriber to it.
 * requestFrontEnd picks GET when postParams is null or empty and POST otherwise, and uses
 * HybirdApi or FrontEndApi according to isHybird. Every path builds its URL with buildAuthUrl,
 * which adds an auth_position query parameter; only the FrontEndApi path with AUTH_HEADER also
 * sends the user's uid as the token header. The calls return nothing, and results arrive only
 * through the subscriber.
 */
package tv.douyu.control.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evmeto.module.h5.utils.UserUtil;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.Map;

import rx.Subscriber;

public class FrontEndNetWorkUtils {
    //没有auth验证
    public static final String AUTH_NO_AUTH = "0";
    //将验证信息放在get参数中
    public static final String AUTH_URL = "1";
    //将验证放在头信息中
    public static final String AUTH_HEADER = "2";

    // 调用接口
    public static void requestFrontEnd(String authType, String url, String action, Map<String, String> getParams, Map<String, String> postParams, APISubscriber<String> subscriber, boolean isHybird) {
        // url 作为 host 参数传给接口
        if (!TextUtils.isEmpty(url)) {
            // Writes into the caller's map, so getParams must be non-null and mutable whenever url
            // is non-empty.
            getParams.put("host", url);
        }

        // A null or empty post map makes the request a GET, so a POST with no fields cannot be
        // sent through this method.
        if (postParams == null || postParams.size() == 0)
        {
            if (isHybird) {
                getHybird(authType, action, getParams, subscriber);
            } else {
                getFrontEnd(authType, action, getParams, subscriber);
            }
        } else {
            if (isHybird) {
                postHybird(authType, action, getParams, postParams, subscriber);
            } else {
                postFrontEnd(authType, action, getParams, postParams, subscriber);
            }
        }
    }

    /**
     * Hybrid requests carry authType only in the auth_position query parameter and never add a
     * token header.
     */
    private static void postHybird(String authType, String action, Map<String, String> getParams, Map<String, String> postParams, Subscriber<String> subscriber) {
        ServiceGenerator.createDefaultService(HybirdApi.class)
                 .post(buildAuthUrl(action, authType), getParams, postParams)
                 .subscribe(subscriber);
    }

    private static void getHybird(String authType, String action, Map<String, String> getParams, APISubscriber<String> subscriber) {
        ServiceGenerator.createDefaultService(HybirdApi.class)
                 .get(buildAuthUrl(action, authType), getParams)
                 .subscribe(subscriber);
    }

    private static void postFrontEnd(String authType, String action, Map<String, String> getParams, Map<String, String> postParams, Subscriber<String> subscriber) {
        if (TextUtils.equals(authType, AUTH_HEADER)) {
            // With AUTH_HEADER the uid is sent as the "token" header; any other auth type sends no
            // header.
            String uid = UserUtil.getUid();
            ServiceGenerator.createDefaultService(FrontEndApi.class)
                     .postFormWithToken(buildAuthUrl(action, authType), uid, getParams, postParams)
                     .subscribe(subscriber);
        } else {
            ServiceGenerator.createDefaultService(FrontEndApi.class)
                     .postFormWithQuery(buildAuthUrl(action, authType), getParams, postParams)
                     .subscribe(subscriber);
        }
    }

    private static void getFrontEnd(String authType, String action, Map<String, String> getParams, APISubscriber<String> subscriber) {
        if (TextUtils.equals(authType, AUTH_HEADER)) {
            String uid = UserUtil.getUid();
            ServiceGenerator.createDefaultService(FrontEndApi.class)
                    .getWithToken(buildAuthUrl(action, authType), uid, getParams)
                    .subscribe(subscriber);
        } else {
            ServiceGenerator.createDefaultService(FrontEndApi.class)
                    .getWithQuery(buildAuthUrl(action, authType), getParams)
                    .subscribe(subscriber);
        }
    }

    @NonNull
    private static String buildAuthUrl(String action, String authType) {
        // Example: action "/api/x" with authType "1" gives
        // "/api/x?auth_position=auth_position_url". Any value other than "0" or "1", including
        // null, gives auth_position_header.
        String v = "auth_position_header";
        if (TextUtils.equals(authType, AUTH_NO_AUTH)) {
            v = "auth_position_no_auth";
        } else if (TextUtils.equals(authType, AUTH_URL)) {
            v = "auth_position_url";
        }
        return new StringBuilder(action).append("?")
                                        .append("auth_position").append("=").append(v).toString();
    }
}
