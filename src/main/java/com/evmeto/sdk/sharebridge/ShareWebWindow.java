/*
 * Routes share requests from web pages onto the share SDK panel. A caller stores the page data
 * with setShareBean, and may also set a preview bitmap, a status and a type. It then either opens
 * the panel with showWithPlatforms, which rebuilds the DYShareApi from string platform codes, or
 * shares at once with setPlatform. Panel clicks first notify the ShareBridge callback and then
 * call share, as setPlatform does. share lets handleSpecialShare intercept the chat room and
 * friend targets when the status is 0; otherwise it builds a DYShareBean from the stored page
 * data.
 */
package com.evmeto.sdk.sharebridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.dalroro.tribe.module.setting.api.IModuleSettingProvider;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.helper.DYRnActivityHelper;
import com.evmeto.module.rn.middles.DYJsCallBackManager;
import com.evmeto.module.rn.middles.DYPageManager;
import com.evmeto.sdk.share.DYShareApi;
import com.evmeto.sdk.share.listener.DYShareClickListener;
import com.evmeto.sdk.share.listener.DYShareStatusCallback;
import com.evmeto.sdk.share.model.DYShareBean;
import com.evmeto.sdk.share.model.DYShareType;
import com.evmeto.sdk.share.util.DYShareUtils;
import com.evmeto.sdk.sharebridge.dialog.CustomShareDialog;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.tribe.api.chatroom.IModuleChatRoomApi;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.facebook.react.bridge.ReadableMap;

import java.io.Serializable;

import tv.douyu.lib.ui.dialog2.ITwoButtonListener;

/**
 * 所有webview分享统一处理类
 */
public class ShareWebWindow implements IShareWebWindow {

    /**
     * Code strings read by parseShareType; "0" maps to null, just as any unknown code does.
     */
    public static final String PLATFORM_CODE_0 = "0";
    public static final String PLATFORM_CODE_1 = "1";//微信好友
    public static final String PLATFORM_CODE_2 = "2";//微信朋友圈
    public static final String PLATFORM_CODE_3 = "3";//QQ空间
    public static final String PLATFORM_CODE_4 = "4";//新浪微博
    public static final String PLATFORM_CODE_5 = "5";//QQ好友
    public static final String PLATFORM_CODE_6 = "6";//鱼吧
    public static final String PLATFORM_CODE_7 = "7";//截屏
    public static final String PLATFORM_CODE_8 = "8";//聊天室
    public static final String PLATFORM_CODE_9 = "9";//好友
    /**
     * Style given to the builder; initShareApi then calls setStyle(1) on the built api, so that
     * later call is applied last.
     */
    public static final int DEFAULT_SHARE_MODE = 0;
    /**
     * Set through setShareStatus; only the value 0 lets handleSpecialShare intercept, and the
     * initial -1 never does.
     */
    private int scene = -1;
    private Activity activity;
    private DYShareApi shareApi;
    /**
     * Bitmap handed to the share bean; getShareBitmap replaces it when the page data has base64
     * image data and no image URL.
     */
    private Bitmap shareImage;//预览图
    /**
     * Written by setShareType and read by getShareType; share uses the type passed to it, not this
     * field.
     */
    private DYShareType shareType;//第三方分享类型
    /**
     * Source of the title, content, link and image; each getter returns null while it is unset.
     */
    private ShareActivityBean shareBean;
    private DYShareStatusCallback statusCallback;

    /**
     * The api is built at once with the builder's own platform list, so shareApi is non-null for
     * share and setPlatform before any showWithPlatforms call.
     */
    public ShareWebWindow(Activity activity, DYShareStatusCallback callback) {
        this.activity = activity;
        this.statusCallback = callback;
        initShareApi(null);
    }

    /**
     * Each call replaces shareApi with a new instance. A null array skips setShareTypes and keeps
     * the builder's default platforms. A panel click notifies the ShareBridge callback before
     * sharing with the clicked type.
     */
    private void initShareApi(DYShareType[] shareTypes) {
        DYShareApi.Builder builder = new DYShareApi.Builder(activity)
                .setStyle(DEFAULT_SHARE_MODE)
                .setClickListener(new DYShareClickListener() {
                    @Override
                    public void onShareClick(DYShareType shareType) {
                        notifyShareListener(shareType);
                        share(shareType);
                    }
                }).setStatusCallback(statusCallback);

        if (shareTypes != null) {
            builder.setShareTypes(shareTypes);
        }

        shareApi = builder.build();

        shareApi.setStyle(1);
    }

    @Override
    public void setPreviewImage(Bitmap bitmap) {
        shareImage = bitmap;
    }

    /**
     * 设置分享类型
     */
    public void setShareType(DYShareType dyShareType) {
        this.shareType = dyShareType;
    }

    /**
     * 设置分享类型
     *
     * @see {@link com.evmeto.sdk.share.model.DYShareType#shareMedia}
     */
    @Override
    public void setShareType(int shareType) {
        // An int that matches no shareMedia is ignored, and the stored type stays as it was.
        DYShareType type = findShareType(shareType);
        if (type != null) {
            setShareType(type);
        }
    }

    /**
     * 分享到指定平台
     */
    @Override
    public void setPlatform(int shareType) {
        // Shares straight away without showing the panel; an int that matches no shareMedia does
        // nothing.
        DYShareType type = findShareType(shareType);
        if (type != null) {
            share(type);
        }
    }

    /**
     * Scans every DYShareType constant in order and returns the first one whose shareMedia
     * matches, or null when none does.
     */
    private DYShareType findShareType(int shareType) {
        DYShareType[] values = DYShareType.values();
        for (DYShareType value : values) {
            if (shareType == value.shareMedia) {
                return value;
            }
        }
        return null;
    }


    /**
     * @param type
     * @return 是否拦截处理
     */
    private boolean handleSpecialShare(final DYShareType type) {
        // Only setShareStatus(0) enables interception; any other status falls through to the
        // normal share.
        if (scene != 0) {
            return false;
        }
        // Without detail info from ShareInfoManager, CHAT_ROOM and DY_FRIENDS also take the normal
        // share path.
        DetailInfoBean shareInfo = ShareInfoManager.getInstance().getDetailInfo();
        if (shareInfo != null) {
            final ChatMsgShareBean chatMsgShare = ShareDataAdapterUtils.toChatMsgShare(shareInfo);

            if (DYShareType.CHAT_ROOM == type) {
                // Returns true even when no chat room module is routed, so the generic share is
                // skipped in both cases.
                IModuleChatRoomApi provider = DYRouter.getInstance().navigation(IModuleChatRoomApi.class);
                if (provider != null) {
                    // The chat message is sent as a JSON string, which fastjson builds from the
                    // adapted detail info.
                    provider.shareToChatRoom(activity, shareInfo.groupInfo.chatId, JSON.toJSONString(chatMsgShare));
                }
                return true;
            }

            if (DYShareType.DY_FRIENDS == type) {

                // When no user is logged in, a toast is shown and the share still counts as
                // handled.
                if (!UserInfoManger.getInstance().isLoggedIn()) {
                    ToastUtils.show("请先登录");
                    return true;
                }

                // The key "DYRNTribeShare.Choose" links the React screen opened next to the
                // callback registered below; the screen receives it under "_callbackKey".
                final String callbackKey = "DYRNTribeShare" + "." + "Choose";
                Bundle bundle = new Bundle();
                bundle.putString("_callbackKey", callbackKey);
                DYRnActivityHelper.openReactScreenWithBundle(activity, "DYRNTribeShare", "Choose", bundle);
                // When the picker screen calls back, nickname, uid, relation and avatar are read
                // from the ReadableMap, each defaulting to "" when the key is absent. A confirm
                // dialog is then built from them and the chat message's cover, description and
                // type.
                DYReactApplication.getInstance().getJsCallBackManager().register(callbackKey, new DYJsCallBackManager.JsCallBack() {
                    @Override
                    public void invoke(String key, ReadableMap data) {
                        String nickname = "";
                        String uid = "";
                        String relation = "";
                        if (data.hasKey("nickname")) {
                            nickname = data.getString("nickname");
                        }

                        if (data.hasKey("uid")) {
                            uid = data.getString("uid");
                        }

                        if (data.hasKey("relation")) {
                            relation = data.getString("relation");
                        }


                        String avatar = "";
                        if (data.hasKey("avatar")) {
                            avatar = data.getString("avatar");
                        }
                        final CustomShareDialog dialog = CustomShareDialog.newInstance(avatar, nickname,
                                chatMsgShare.getCover(),
                                chatMsgShare.getDesc(),
                                chatMsgShare.type);

                        // Copied into final locals so the anonymous listener can capture them.
                        final String finalNickname = nickname;
                        final String finalUid = uid;
                        final String finalRelation = relation;
                        // The topmost activity at callback time both hosts the dialog and is
                        // finished after a confirmed send.
                        final Activity topActivity = DYPageManager.getInstance().getTopActivity();
                        dialog.showDialog(topActivity, CustomShareDialog.class.getSimpleName());
                        dialog.setListener(new ITwoButtonListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                String hint = dialog.getInputText();
                                // A null text, or one of 80 characters or fewer, is sent; 81
                                // characters only shows a toast and sends nothing.
                                if (hint != null && hint.length() > 80) {
                                    ToastUtils.show("不允许超过80字符");
                                } else {
                                    IModuleSettingProvider provider = DYRouter.getInstance().navigation(IModuleSettingProvider.class);
                                    if (provider != null) {
                                        // Passes the picked user, the typed message and the
                                        // serialized chat payload to the setting module.
                                        provider.openSettingPageWithParams(topActivity, finalUid, finalNickname, finalRelation, dialog.getInputText(), JSON.toJSONString(chatMsgShare));
                                    }
                                    // After a confirmed send, the callback key is released and the
                                    // top activity is finished.
                                    DYReactApplication.getInstance().getJsCallBackManager().unregister(callbackKey);
                                    topActivity.finish();
                                }
                            }
                        });
                    }
                });
                return true;

            }

        }
        return false;
    }

    public void share(DYShareType type) {
        // When handleSpecialShare has handled the type, no DYShareBean is built.
        if (handleSpecialShare(type)) {
            return;
        }
        // Every field comes from the stored page data through the getters; the content is adjusted
        // per type and the bitmap comes from getShareBitmap.
        DYShareBean shareBean = new DYShareBean.Builder()
                .setShareType(type)
                .setTitle(getTitle())
                .setThumbUrl(getImgUrl())
                .setContent(buildShareContent(type))
                .setBitmap(getShareBitmap())
                .setTargetUrl(getLinkUrl())
                .build();

        // For DY_WEIXIN with a gif image, the image URL is also set as the emoji URL.
        if (type == DYShareType.DY_WEIXIN && isGifImage()) {
            shareBean.wxEmojiUrl = getImgUrl();
        }
        shareApi.share(shareBean);
    }


    protected DYShareType getShareType() {
        return shareType;
    }

    /**
     * Only DY_SINA changes the content. It appends a space, the link plus a space if a link is
     * set, and fixed text, then truncates the result with DYShareUtils.truncateText. Example:
     * content "Hi" and link "L" give "Hi L " followed by the fixed text.
     */
    protected String buildShareContent(DYShareType type) {
        String content = getContent();
        if (type == DYShareType.DY_SINA) {
            String appendStr = "来自#示例直播#全球领先的综合直播平台！";
            String linkUrl = getLinkUrl();
            String link = TextUtils.isEmpty(getLinkUrl()) ? "" : linkUrl + " ";
            content = DYShareUtils.truncateText(content + " " + link + appendStr);
        }

        return content;
    }

    protected String getTitle() {
        return shareBean != null ? shareBean.getTitle() : null;
    }

    protected String getContent() {
        return shareBean != null ? shareBean.getContent() : null;
    }

    protected String getLinkUrl() {
        return shareBean != null ? shareBean.getLink_url() : null;
    }

    protected String getImgUrl() {
        return shareBean != null ? shareBean.getImg_url() : null;
    }

    /**
     * 是否为gif图
     */
    public boolean isGifImage() {
        // True only when the bean type is 2 and the image URL ends with the lower-case ".gif"
        // suffix.
        return shareBean != null
                && shareBean.type == 2
                && getImgUrl() != null
                && getImgUrl().endsWith(".gif");
    }

    private Bitmap getShareBitmap() {
        // The base64 data is used only when the image URL is empty. BitmapFactory returns null for
        // undecodable bytes, which then replaces shareImage. A thrown exception keeps the previous
        // bitmap, with its stack trace printed only in DEBUG.
        if (shareBean != null && TextUtils.isEmpty(getImgUrl()) && !TextUtils.isEmpty(shareBean.imgBase64)) {
            try {
                byte[] bitmapArray;
                bitmapArray = Base64.decode(shareBean.imgBase64, Base64.DEFAULT);
                shareImage = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            } catch (Exception e) {
                if (DYEnvConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return shareImage;
    }

    public void notifyShareListener(DYShareType code) {
        // Does nothing when no callback is registered on ShareBridge.
        if (ShareBridge.getCallback() != null) {
            ShareBridge.getCallback().onShare(code);
        }
    }

    @Override
    public void close() {
        // Dismisses the panel of the most recently built api.
        if (shareApi != null) {
            shareApi.dismiss();
        }
    }

    @Override
    public void setShareStatus(int status) {
        scene = status;
    }

    /**
     * @param codes 平台编码
     */
    public void showWithPlatforms(String[] codes) {

        // One slot per code, in the same order; "0" and unknown codes leave null entries, which go
        // to the builder as they are.
        DYShareType[] shareTypes = new DYShareType[codes.length];

        for (int i = 0; i < codes.length; i++) {

            String code = codes[i];
            DYShareType shareType = parseShareType(code);

            shareTypes[i] = shareType;
        }

        // Replaces the api built in the constructor so the panel shows only these platforms.
        initShareApi(shareTypes);
        shareApi.show();

    }


    public void setShareBean(ShareActivityBean shareBean) {
        this.shareBean = shareBean;
    }

    /**
     * Example: "4" gives DY_SINA, while "0" or "x" give null. A null code throws
     * NullPointerException in the String switch.
     */
    public static DYShareType parseShareType(String code) {

        DYShareType shareType = null;
        switch (code) {
            case PLATFORM_CODE_0:
                break;
            case PLATFORM_CODE_1:
                shareType = DYShareType.DY_WEIXIN;
                break;
            case PLATFORM_CODE_2:
                shareType = DYShareType.DY_WEIXIN_CIRCLE;
                break;
            case PLATFORM_CODE_3:
                shareType = DYShareType.DY_QZONE;
                break;
            case PLATFORM_CODE_4:
                shareType = DYShareType.DY_SINA;
                break;
            case PLATFORM_CODE_5:
                shareType = DYShareType.DY_QQ;
                break;
            case PLATFORM_CODE_6:
                shareType = DYShareType.DY_YUBA;
                break;
            case PLATFORM_CODE_7:
                shareType = DYShareType.DY_SCREEN_SHOT;
                break;
            case PLATFORM_CODE_8:
                shareType = DYShareType.CHAT_ROOM;
                break;
            case PLATFORM_CODE_9:
                shareType = DYShareType.DY_FRIENDS;
                break;
            default:
                break;
        }

        return shareType;
    }

    /**
     * Serializable holder for a single platform value.
     */
    public static class ShareResultBean implements Serializable {

        public int platform;
    }
}
