/*
 * Builds the headers for one request. They are the app name, a protobuf encoding hint, client
 * tags, the raw token, a minute-aligned timestamp and a signature over the path and that
 * timestamp. Callers must pass the same path, with placeholders filled, that the request actually
 * hits.
 */
package com.evmeto.comment.module;

import android.text.TextUtils;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.data.LoginUserManager;
import com.evmeto.comment.utils.EncryptionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description Header 注入
 */
public class HeaderHelper {

    /**
     * 构建Header if needle auth
     */
    public Map<String, String> buildHeaders(String requestPath){
        Map<String, String> headers = new HashMap<>();
        // Integer division floors the time to whole minutes, expressed in seconds. For example,
        // 125999 ms becomes 125 s, then 2 minutes, then 120.
        long timestamp = System.currentTimeMillis()/1000/60 *60;
        String token = LoginUserManager.getInstance().getToken();
        if(TextUtils.isEmpty(token)){
        }
        //请求头注入
        headers.put("AppName", CommentManager.source);
        headers.put("Accept-Encoding","application/protobuf");
        headers.put("client","android");
        headers.put("clientSys","android");
        headers.put("deviceId", "");
        // The token goes in exactly as `UserInfoManger` returns it, so it can be empty or null
        // when the user is logged out.
        headers.put("authorization",  token );
        headers.put("Timestamp",timestamp + "" );
        // The signed path gains a leading "/", so "cmt/ban" is signed as "/cmt/ban". The signature
        // uses the same timestamp string sent in the `Timestamp` header.
        headers.put("Sign", EncryptionUtil.getSign("/" + requestPath,timestamp + ""));
        return headers;
    }
}
