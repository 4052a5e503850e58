/*
 * Routes bridge navigation calls to app pages: login, H5, React Native screens, chat rooms, post
 * details, image viewer, settings, group pages and private chat. Most handlers validate a required
 * parameter, look up the target module through DYRouter, open the page and reply with a null
 * result. Otherwise they report ERROR_PARAMS_NOT_FOUND or ERROR_NO_CLASS. onRouteEvent works
 * differently: it hooks a React activity's show event and can answer many times.
 */
package com.evmeto.module.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalroro.tribe.module.setting.api.IModuleSettingProvider;
import com.evmeto.api.h5.IModuleH5Provider;
import com.evmeto.commentbridge.router.ICommentProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.module.rn.DYReactActivity;
import com.evmeto.module.rn.helper.DYRnActivityHelper;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.evmeto.tribe.api.chatroom.IModuleChatRoomApi;
import com.evmeto.tribe.module.details.api.DetailInfo;
import com.evmeto.tribe.module.details.api.IDetailProvider;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.home.IModuleHomeApi;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Router extends BridgeHandler {
    //打开登录
    public static void showLogin(Context context, Map params, DYBridgeCallback callback) {
        // Only an Activity context is accepted; any other context gets "context error" before the
        // module lookup.
        if (context instanceof Activity) {
            IModuleHomeApi homeApi = DYRouter.getInstance().navigation(IModuleHomeApi.class);
            if (homeApi == null) {
                callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "IModuleHomeApi");
                return;
            }
            // Login is reached by opening the home activity.
            homeApi.openHomeActivity(context);//登录页
            callback.onResult(null);
        } else {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "context error");
        }
    }

    //打开H5页面
    public static void h5(Context context, Map params, DYBridgeCallback callback) {
        // Only the presence of url is checked. The whole params map, url included, is then handed
        // to the H5 module.
        if (params.get("url") == null) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "url");
            return;
        }
        IModuleH5Provider provider = DYRouter.getInstance().navigation(IModuleH5Provider.class);
        provider.openWithMap(context, params);
        callback.onResult(null);
    }

    //按welcomeId拼出H5地址并打开
    public static void welcomeTo(Context context, Map params, DYBridgeCallback callback) {
        // welcomeId must be a String. It is passed to buildUrlWithMap together with true and the
        // optional extra map.
        String comicId = (String) params.get("welcomeId");
        if (TextUtils.isEmpty(comicId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "welcomeId");
            return;
        }

        Map extra = (Map) params.get("extra");
        String url = DYRouter.getInstance().navigation(IModuleH5Provider.class).buildUrlWithMap(comicId, true, extra);
        // This changes the caller's map: the built url replaces any url already there and extra is
        // removed, so the H5 module gets the url plus the remaining keys.
        params.put("url", url);
        params.remove("extra");
        IModuleH5Provider provider = DYRouter.getInstance().navigation(IModuleH5Provider.class);
        provider.openWithMap(context, params);
        callback.onResult(null);
    }

    //打开RN
    public static void rn(Context context, Map params, DYBridgeCallback callback) {
        String screen = (String) params.get("screen");//moduleName.pageName
        if (TextUtils.isEmpty(screen)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "screen");
        } else {
            Map extra = (Map) params.get("extra");//传递的数据
            // Each extra value is stored as text: the number 5 becomes "5", and a null value
            // becomes "null".
            Bundle bundle = new Bundle();
            if (extra != null) {
                Set<String> keys = extra.keySet();
                for (Object key : keys) {
                    bundle.putString(String.valueOf(key), String.valueOf(extra.get(key)));
                }
            }
            // screen is split on dots. "mod.page" opens module mod at page page, "mod" alone gives
            // an empty page name, and "a.b.c" uses only a and b.
            String[] firstPageName = screen.split("\\.");//解析moduleName.pageName
            DYRnActivityHelper.openReactScreenWithBundle(context, firstPageName[0], firstPageName.length > 1 ? firstPageName[1] : "", bundle);
            callback.onResult(null);
        }
    }

    //进入聊天室（普通群）
    public static void chatRoom(Context context, Map params, DYBridgeCallback callback) {
        String roomId = (String) params.get("roomId");//聊天室ID
        String roomName = (String) params.get("roomName");//聊天室名称
        if (TextUtils.isEmpty(roomId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "roomId");
        } else {
            IModuleChatRoomApi chatRoomApi = DYRouter.getInstance().navigation(IModuleChatRoomApi.class);
            if (chatRoomApi == null) {
                callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "IModuleChatRoomApi");
                return;
            }
            // roomName may be null; only roomId is required.
            chatRoomApi.openChatRoom(context, roomId, roomName);//聊天室ID，聊天室名称
            callback.onResult(null);
        }
    }

    //打开贴子详情
    public static void momentsContent(Context context, Map params, DYBridgeCallback callback) {
        String contentType = (String) params.get("contentType");//类型（0:图文，1:图集，2:短视频）
        String contentId = (String) params.get("contentId");//内容id
        String ownerUid = (String) params.get("ownerUid");//content的作者uid
        Map ext = (Map) params.get("ext");//{"videoID": "视频id","videoURL": "视频url", "videoCover" : "视频封面" }
        // Without ext, all three video fields are empty strings. With ext, any missing key reads
        // as null.
        String videoId = ext == null ? "" : (String) ext.get("videoID");
        String videoUrl = ext == null ? "" : (String) ext.get("videoURL");
        String videoCover = ext == null ? "" : (String) ext.get("videoCover");

        IDetailProvider provider = DYRouter.getInstance().navigation(IDetailProvider.class);

        if (provider != null) {
            // The video detail page is used only for type "2" with both a video id and url. Any
            // other case, including a video missing either field, opens by contentId and
            // contentType.
            if (TextUtils.equals(contentType, "2") && !TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(videoUrl)) {//发布了视频
                DetailInfo detailInfo = new DetailInfo();
                detailInfo.contentId = contentId;
                detailInfo.contentType = contentType;
                detailInfo.streamUrl = videoUrl;
                detailInfo.vid = videoId;
                detailInfo.cover = videoCover;
                provider.openDetailPageByInfo(context, detailInfo);
            } else {
                provider.openDetailPageById(context, contentId, contentType);
            }
            callback.onResult(null);
        } else {
            callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "IDetailProvider");
        }
    }

    //打开大图
    public static void imageBrowser(Context context, Map params, DYBridgeCallback callback) {
        // Any List is accepted, which covers the H5 JSONArray and the RN ArrayList noted below.
        Object urlObj = params.get("urlArray");
        if (!(urlObj instanceof List)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "urlArray");
            return;
        }
        List urlArray = (List) urlObj;//图片路径集合(H5: JSONArray, RN: ArrayList)
        Object indexObj = params.get("currentIndex");//当前选中的index
        int currentIndex;
        try {
            // A Number is truncated to int, so 2.0 gives 2. Text such as "3" is parsed, while a
            // missing index becomes "null" and fails parsing.
            currentIndex = indexObj instanceof Number ? ((Number) indexObj).intValue() : Integer.parseInt(String.valueOf(indexObj));
        } catch (NumberFormatException e) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "currentIndex");
            return;
        }
        // Each element is converted with String.valueOf, so non-string entries pass on as their
        // text form.
        String[] split = new String[urlArray.size()];
        for (int i = 0; i < urlArray.size(); i++) {
            split[i] = String.valueOf(urlArray.get(i));
        }
        ICommentProvider iCommentProvider = DYRouter.getInstance().navigation(ICommentProvider.class);
        if (iCommentProvider != null) {
            // The URL array and selected index go to the comment provider's requestPermissions to
            // show the images.
            iCommentProvider.requestPermissions(context, split, currentIndex);
            callback.onResult(null);
        } else {
            callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "ICommentProvider");
        }
    }

    //设置页面
    public static void userSetting(Context context, Map params, DYBridgeCallback callback) {
        IModuleSettingProvider iModuleSettingProvider = DYRouter.getInstance().navigation(IModuleSettingProvider.class);
        if (iModuleSettingProvider != null) {
            iModuleSettingProvider.openSettings(context);
            callback.onResult(null);
        } else {
            callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "IModuleSettingProvider");
        }
    }

    //打开圈主主页
    public static void authorHome(Context context, Map params, DYBridgeCallback callback) {
        // uid goes through valueOf, so a missing uid is passed on as "null" rather than rejected.
        String uid = String.valueOf(params.get("uid"));
        IModuleGroup iModuleGroup = DYRouter.getInstance().navigation(IModuleGroup.class);
        if (iModuleGroup != null) {
            iModuleGroup.openGroupDetail(context, uid);
            callback.onResult(null);
        } else {
            callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "IModuleGroup");
        }
    }

    //打开私信聊天
    public static void conversation(Context context, Map params, DYBridgeCallback callback) {
        // All three values become text, "null" when missing, and relation is passed on as the
        // follow flag.
        String uid = String.valueOf(params.get("uid"));//私信对象用户ID
        String nickname = String.valueOf(params.get("nickname"));//私信对象用户昵称
        String isSub = String.valueOf(params.get("relation"));//是否关注私信对象
        IModuleSettingProvider settingProvider = DYRouter.getInstance().navigation(IModuleSettingProvider.class);
        if (settingProvider != null) {
            // The private chat is opened through the settings provider's openSettingPage.
            settingProvider.openSettingPage(context, uid, nickname, isSub);//用户ID，用户昵称，是否关注
            callback.onResult(null);
        } else {
            callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "settingProvider");
        }
    }

    //RN页面回退时通知原生（可多次触发），拿到tag信息{"tag":"页面唯一标识"}
    public static void onRouteEvent(final Context context, Map params, final DYBridgeCallback callback) {
        // eventId is required but is not stored or used after this check.
        String eventId = (String) params.get("eventId");
        if (TextUtils.isEmpty(eventId)) {
            MasterLog.f("event id is null...");
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "id");
            return;
        }
        // A context that is not a DYReactActivity gets no callback at all. Otherwise a new state
        // listener is installed through the activity's setter.
        if (context instanceof DYReactActivity) {
            ((DYReactActivity) context).setOnActivityStateChange(new DYReactActivity.OnActivityStateChange() {
                @Override
                public void onShow() {
                    // Each time the activity shows, the screen name is read from the REACT_BUNDLE
                    // extra and sent as tag with event "onBack". Without that bundle nothing is
                    // sent.
                    Bundle bundle = ((DYReactActivity) context).getIntent().getBundleExtra("REACT_BUNDLE");
                    if (bundle != null) {
                        String pageName = bundle.getString("screen");
                        JSONObject resParams = new JSONObject();
                        resParams.put("tag", pageName);
                        resParams.put("event", "onBack");
                        callback.onResult(resParams);
                    }
                }

            });
        }
    }

    //取消页面回退监听，当前为空操作
    public static void offRouteEvent(Context context, Map params, DYBridgeCallback callback) {
        // Replies with a null result without touching any listener installed by onRouteEvent.
        callback.onResult(null);
    }
}
