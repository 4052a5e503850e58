/*
 * Handles bridge calls whose functag is common: storing and reading values in a preferences file,
 * remembering a close callback, reporting device details and forwarding tracking events.
 * handleJsCall answers true for every common call, recognized or not, so the bridge stops there,
 * and false otherwise. Replies are built as H5FuncMsgEvent objects carrying a callBackId and
 * posted to the WebView's message queue by dispatchEvent. The close callback is only stored by
 * bindCloseEvent and is sent later when the host calls fireCloseEvent.
 */
package tv.douyu.base;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.dot2.DotExt;

import java.util.HashMap;

import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.misc.helper.SpHelper;

public class JavaScriptCommonFuncManager{

    /**
     * Keyed by one constant, so it holds at most one binding and a later bindCloseEvent replaces
     * the earlier one.
     */
    private HashMap<String,ProgressWebView.H5FuncMsgEvent> closeEventMap = new HashMap<>();
    private static final String SP_FILE = "webview_sp_file";
    private static final String MODULE_COMMON = "common";
    private static final String METHOD_SET_LOCAL_ITEM = "setLocalItem";
    private static final String METHOD_GET_LOCAL_ITEM = "getLocalItem";
    private static final String METHOD_BIND_CLOSE_EVENT = "bindCloseEvent";
    private static final String METHOD_GET_DEVICE_INFO = "getDeviceInfo";
    private static final String KEY_CALLBACK_ID = "callBackId";
    private static final String METHOD_EVENT_TRACK = "eventTrack";

    private Activity activity;

    public JavaScriptCommonFuncManager(Activity activity){
        this.activity = activity;
    }

    /**
     * functag and func must be non-null since equals is called on them; json is parsed separately
     * in each branch.
     */
    public boolean handleJsCall(ProgressWebView webView, String json, String functag, String func){
        //通用事件处理
        if(functag.equals(MODULE_COMMON)){
            if(func.equals(METHOD_SET_LOCAL_ITEM)) {
                //op1: 保存数据
                JSONObject jsb = JSONObject.parseObject(json);
                String key = jsb.getString("key");
                String data = jsb.getString("value");

                new SpHelper(SP_FILE).putString(key,data);
            }else if(func.equals(METHOD_GET_LOCAL_ITEM)){
                //op2: 读取数据
                SpHelper sp = new SpHelper(SP_FILE);
                JSONObject jsb = JSONObject.parseObject(json);
                String key = jsb.getString("key");
                String callbackId = jsb.getString("callback");
                String data = sp.getString(key);

                ProgressWebView.H5FuncMsgEvent p = new ProgressWebView.H5FuncMsgEvent(MODULE_COMMON, METHOD_GET_LOCAL_ITEM);

                JSONObject rspJsonObj = new JSONObject();
                // The value is returned under the requested key itself: key theme stored as dark
                // with callback cb1 yields {"theme":"dark","callBackId":"cb1"}.
                rspJsonObj.put(key,data);
                rspJsonObj.put(KEY_CALLBACK_ID,callbackId);

                p.setFuncParam(rspJsonObj.toJSONString());

                dispatchEvent(webView,p);
            }else if(func.equals(METHOD_BIND_CLOSE_EVENT)){
                //op3: 关闭事件
                JSONObject jsb = JSONObject.parseObject(json);
                ProgressWebView.H5FuncMsgEvent p = new ProgressWebView.H5FuncMsgEvent(MODULE_COMMON, METHOD_BIND_CLOSE_EVENT);
                JSONObject rspJsonObj = new JSONObject();
                // The page's bindMethod name becomes the callBackId; nothing is sent until
                // fireCloseEvent.
                rspJsonObj.put(KEY_CALLBACK_ID,jsb.getString("bindMethod"));
                p.setFuncParam(rspJsonObj.toJSONString());
                closeEventMap.put(METHOD_BIND_CLOSE_EVENT,p);
            }
            else if(func.equals(METHOD_GET_DEVICE_INFO)){
                //op4: 获取设备信息
                JSONObject jsb = JSONObject.parseObject(json);
                String callbackId = jsb.getString("callback");
                ProgressWebView.H5FuncMsgEvent p = new ProgressWebView.H5FuncMsgEvent(MODULE_COMMON, METHOD_GET_DEVICE_INFO);
                JSONObject rspJsonObj = new JSONObject();
                rspJsonObj.put(KEY_CALLBACK_ID,callbackId);
                // The idfa field is filled with the app's uuid.
                rspJsonObj.put("idfa", DYUUIDUtils.getUuid());
                rspJsonObj.put("deviceType", DYDeviceUtils.getManufacturer());
                rspJsonObj.put("deviceVersion", DYDeviceUtils.getDeviceModel());
                rspJsonObj.put("systemName", DYDeviceUtils.getSystemName());
                rspJsonObj.put("systemVersion", DYDeviceUtils.getOsVersion());

                p.setFuncParam(rspJsonObj.toJSONString());
                dispatchEvent(webView,p);
            }
            else if(func.equals(METHOD_EVENT_TRACK)){
                //op5: 统计
                JSONObject jsb = JSONObject.parseObject(json);
                String key = jsb.getString("key");
                String ext = jsb.getString("ext");
                // An empty or absent ext tracks the key alone; otherwise ext must parse as DotExt,
                // and a parse failure is printed and the event dropped.
                if (TextUtils.isEmpty(ext)){
                    DYPointManager.getInstance().track(key);
                }else{
                    try {
                        DotExt m = JSONObject.parseObject(ext,DotExt.class);
                        DYPointManager.getInstance().track(key,m);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    public boolean fireCloseEvent(ProgressWebView webView){
        // The stored event is not removed, so each later call sends it again.
        ProgressWebView.H5FuncMsgEvent target = closeEventMap.get(METHOD_BIND_CLOSE_EVENT);
        if(target != null) {
            dispatchEvent(webView,target);
            return true;
        }
        return false;
    }

    private void dispatchEvent(final ProgressWebView webView,final ProgressWebView.H5FuncMsgEvent event){
        // Posting runs the send on the view's UI thread, which is needed because bridge calls
        // arrive on a WebView background thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.sendFuncMsgEvent(event);
            }
        });
    }
}
