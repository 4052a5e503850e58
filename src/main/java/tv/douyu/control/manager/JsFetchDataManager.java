/*
 * Handles a data request made from a web page. fetchData parses the JSON string into
 * JsFetchDataBean, checks the address resolved from url and action against the domain whitelist,
 * fills in the parameter maps, and sends the request through FrontEndNetWorkUtils on the
 * non-hybrid path. The callback wraps the result in NativeCallJsBean and posts an H5FuncMsgEvent
 * "common"/"clientCallJs" aimed only at webViewHash, which TpLandH5Fragment passes to its WebView.
 * The page matches each reply to its request by bindMethod, which comes back as callBackId.
 */
package tv.douyu.control.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.api.h5.util.WebUtils;
import com.evmeto.module.h5.utils.UserUtil;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.orhanobut.logger.MasterLog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import okhttp3.HttpUrl;

import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.model.bean.JsFetchDataBean;

/**
 * 按 H5 传入的参数请求前端接口，并把结果回调给 JS
 */
public class JsFetchDataManager {
    private static final String MODULE_COMMON = "common";
    public static final String TRUE_STRING = "true";
    private static final String TAG = "JsFetchDataManager";

    /**
     * Any parse, URL-resolve or request exception is logged and swallowed, so in that case the
     * page gets no callback.
     */
    public void fetchData (Activity activity, String params, int webViewHash) {
        try {
            JsFetchDataBean bean = JSONObject.parseObject(params, JsFetchDataBean.class);
            if (bean != null && !TextUtils.isEmpty(bean.url)) {
                // Every request carries the user's credentials, so its target must be a
                // white-listed host
                if (!WebUtils.isInDomainWhiteList(String.valueOf(HttpUrl.get(bean.url).resolve(bean.action)))) {
                    // A rejected request ends here without a callback, so the page's bindMethod
                    // callback never fires.
                    MasterLog.f(TAG, "fetchData failed no permission");
                    return;
                }
                // Null maps become empty mutable maps, because "token" here and "host" in
                // requestFrontEnd are written into them.
                Map<String, String> getParams = bean.getParams == null ?
                        new HashMap<String, String>() : bean.getParams;
                Map<String, String> postParams = bean.postParams == null ?
                        new HashMap<String, String>() : bean.postParams;

                // Only the exact string "true" adds the uid as a "token" query parameter; any
                // other value or null adds nothing.
                if (TRUE_STRING.equals(bean.token)) {
                    getParams.put("token", UserUtil.getUid());
                }

                // The final false picks the FrontEndApi path, where authType "2" also sends the
                // uid as a header.
                FrontEndNetWorkUtils.requestFrontEnd(bean.authType, bean.url, bean.action,
                        getParams, postParams, createCallback(webViewHash, bean.bindMethod), false);
            } else {
                MasterLog.f(TAG, "fetchData params is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MasterLog.e(TAG, "fetchData error", e.getMessage());
        }
    }

    private APISubscriber<String> createCallback (final int webViewHash, final String callBackId) {
        return new APISubscriber<String>() {
            @Override
            public void onNext(String response) {
                handleResponse(response);
            }

            @Override
            protected void onError(int code, String message, Throwable e) {
                // On failure, data is empty, error is the code as text and message is the server's
                // message.
                sendToJs("", String.valueOf(code), message, callBackId, webViewHash);
            }

            public void handleResponse (String response) {
                try {
                    // A JSON response is parsed so it sits in data as a nested object rather than
                    // a quoted string; text that fails to parse is sent as the raw string. Either
                    // way error is "0".
                    sendToJs(JSON.parseObject(response, Object.class), "0",
                            "", callBackId, webViewHash);
                } catch (Exception e) {
                    sendToJs(response, "0", "", callBackId, webViewHash);
                }
            }
        };
    }

    private void sendToJs(Object response, String error,
                          String message, String callBackId, int webViewHash) {
        try {
            // The hash set holds only the requesting WebView, so only the fragment whose WebView
            // has that hashCode delivers the reply.
            ProgressWebView.H5FuncMsgEvent event = new ProgressWebView.H5FuncMsgEvent(MODULE_COMMON, "clientCallJs");

            NativeCallJsBean bean = new NativeCallJsBean();
            bean.setData(response);
            bean.setCallBackId(callBackId);
            bean.setError(error);
            bean.setMessage(message);

            event.setFuncParam(JSONObject.toJSONString(bean));
            HashSet<Integer> set = new HashSet<>();
            set.add(webViewHash);
            event.setWebViewHashes(set);
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            MasterLog.e(TAG, "sendData error:", e.getMessage());
        }
    }

    /**
     * fastjson turns this into a JSON object with the keys data, error, message and callBackId
     * through its getters, and the page receives that string.
     */
    static class NativeCallJsBean implements Serializable {
        private Object data;
        private String error;
        private String message;
        private String callBackId;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getCallBackId() {
            return callBackId;
        }

        public void setCallBackId(String callBackId) {
            this.callBackId = callBackId;
        }
    }
}
