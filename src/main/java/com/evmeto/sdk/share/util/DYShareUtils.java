/*
 * Static helpers that sit between the app's DYShareType values and the Umeng share SDK. They
 * forward SDK and per-platform key setup, convert between DYShareType and SHARE_MEDIA, and build
 * the display entry for each target. Before a share, callers can check whether the target client
 * is installed; these checks show a toast naming the missing client and return false. truncateText
 * limits share text by a weighted length, and getLastShareType reads a stored value from the DYKV
 * store.
 */
package com.evmeto.sdk.share.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.share.R;
import com.evmeto.sdk.share.model.DYShareType;
import com.evmeto.sdk.share.model.DYShareTypeBean;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享工具类
 */

public class DYShareUtils {

    /**
     * Weighted length limit for truncateText, where spaces and ASCII characters count half and any
     * other character counts one.
     */
    public static final int MAX_TEXT_LENGTH = 140;

    /**
     * UmengSDK 打印日志开关
     *
     * @param enable
     */
    public static void enableLog(boolean enable) {
        UMConfigure.setLogEnabled(enable);
    }

    /**
     * 初始化 UmengSDK 公共配置
     *
     * @param context
     */
    public static void initUmeng(Context context, String appid, String channel) {
        // Registers the Umeng app key and channel with the phone device type.
        UMConfigure.init(context, appid, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * 设置微信开放平台APPID和APPSECRET
     *
     * @param appId
     * @param appSecret
     */
    public static void setWeixinConfig(String appId, String appSecret) {
        PlatformConfig.setWeixin(appId, appSecret);
    }

    public static void setQzoneConfig(String appId, String appSecret) {
        PlatformConfig.setQQZone(appId, appSecret);
    }

    public static void setSinaConfig(String appId, String appSecret, String redirectUrl) {
        PlatformConfig.setSinaWeibo(appId, appSecret, redirectUrl);
    }

    /**
     * Returns a short channel string for the five SDK targets plus DY_SAVE_PIC, and the empty
     * string for any other type. DY_QZONE and DY_SAVE_PIC share one case and so return the same
     * string. A null platform throws NullPointerException at the switch.
     */
    public static String getShareChannelName(DYShareType platform) {
        String channel = "";
        switch (platform) {
            case DY_WEIXIN_CIRCLE:
                channel = "moment";
                break;
            case DY_WEIXIN:
                channel = "weixin";
                break;
            case DY_SINA:
                channel = "sinawb";
                break;
            case DY_QQ:
                channel = "qq";
                break;
            case DY_QZONE:
            case DY_SAVE_PIC:
                channel = "save_pic";
                break;
            default:
                break;
        }
        return channel;
    }

    /**
     * Maps the five targets the Umeng SDK handles to SHARE_MEDIA; every other DYShareType returns
     * null, so check the result before handing it to the SDK.
     */
    public static SHARE_MEDIA toShareMedia(DYShareType platform) {
        SHARE_MEDIA media = null;
        switch (platform) {
            case DY_WEIXIN_CIRCLE:
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case DY_WEIXIN:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case DY_SINA:
                media = SHARE_MEDIA.SINA;
                break;
            case DY_QQ:
                media = SHARE_MEDIA.QQ;
                break;
            case DY_QZONE:
                media = SHARE_MEDIA.QZONE;
                break;
            default:
                break;
        }
        return media;
    }

    /**
     * Inverse of toShareMedia for the same five values; any other SHARE_MEDIA returns null, and a
     * null argument throws NullPointerException at the switch.
     */
    public static DYShareType toShareType(SHARE_MEDIA media) {
        DYShareType type = null;
        switch (media) {
            case WEIXIN_CIRCLE:
                type = DYShareType.DY_WEIXIN_CIRCLE;
                break;
            case WEIXIN:
                type = DYShareType.DY_WEIXIN;
                break;
            case SINA:
                type = DYShareType.DY_SINA;
                break;
            case QQ:
                type = DYShareType.DY_QQ;
                break;
            case QZONE:
                type = DYShareType.DY_QZONE;
                break;
        }

        return type;
    }

    /**
     * 分享之前先检查是否安装了平台客户端,没安装禁止分享
     * @param activity
     * @param share_media
     * @return
     */
    public static boolean checkPlatformInstalled(Activity activity, SHARE_MEDIA share_media) {

        UMShareAPI share = UMShareAPI.get(activity);
        // QZONE has its install state checked through QQ, the same pairing checkMediaInstalled
        // uses, so after this reassignment the switch below sees QQ.
        if (SHARE_MEDIA.QZONE.equals(share_media)) {
            share_media = SHARE_MEDIA.QQ;
        }
        boolean bRet = share.isInstall(activity, share_media);
        // A missing client gets a toast for WeChat, QQ or Sina; any other media returns false
        // silently.
        if (!bRet) {
            switch (share_media) {
                case WEIXIN_CIRCLE:
                case WEIXIN:
                    ToastUtils.showResId(R.string.sharesdk_no_wx);
                    break;
                case QQ:
                case QZONE:
                    ToastUtils.showResId(R.string.sharesdk_no_qq);
                    break;
                case SINA:
                    ToastUtils.showResId(R.string.sharesdk_no_sina);
                    break;
                default:
                    break;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Cuts text so its weighted length stays within MAX_TEXT_LENGTH, and returns empty for null or
     * empty input. Scanning left to right, each space or ASCII character adds half and any other
     * character adds one. At the first index i where the total exceeds 140, the text is cut to its
     * first i characters, dropping the character that crossed the limit. For 300 ASCII letters,
     * index 280 brings the total to 140.5 and leaves 280 letters; for 200 CJK characters, index
     * 140 brings it to 141 and leaves 140.
     */
    public static String truncateText(String originText) {
        if (TextUtils.isEmpty(originText)) {
            return "";
        }
        int end = 0;
        int notSpace = 0;
        int space = 0;
        int other = 0;
        for (int i = 0; i < originText.length(); i++) {
            char tempChar = originText.charAt(i);
            // isSpaceChar also matches non-ASCII Unicode spaces, which therefore weigh half, like
            // ASCII characters.
            if (Character.isSpaceChar(tempChar)) {
                space++;
            }else if (tempChar > 0 && tempChar < 128){
                notSpace++;
            } else {
                other++;
            }
            if ((space + notSpace) * 1f / 2 + other > MAX_TEXT_LENGTH) {
                end = i;
                break;
            }
        }
        // end stays 0 when the limit is never exceeded; a break at index 0 cannot happen because
        // one character weighs at most 1, so 0 can only mean no cut.
        if (end != 0) {
            originText = originText.substring(0, end);
        }
        return originText;
    }
    /**
     * 创建平台信息
     * @param platform
     * @return
     */
    public static DYShareTypeBean createShareTypeBean(Activity context, DYShareType platform) {
        // Every one of the fourteen DYShareType values has a case, so a non-null platform always
        // yields a bean with a title from the activity's string resources and a drawable id. Only
        // DY_FRIENDS and CHAT_ROOM get KIND_EXTRA; a null platform throws NullPointerException at
        // the switch.
        DYShareTypeBean mShareBean = null;
        switch (platform) {
            case DY_WEIXIN_CIRCLE:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.share_to_wx_circle), R.drawable.share_ic_wxcircle_normal_a, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_WEIXIN:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.share_to_wx), R.drawable.share_ic_wechat_normal_a, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_SINA:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.share_to_weibo), R.drawable.share_ic_sina_normal_a, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_QQ:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.share_to_qq), R.drawable.share_ic_qq_normal_a, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_QZONE:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.share_to_qq_zone), R.drawable.share_ic_qzone_normal_a, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_SAVE_PIC:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.save_pic), R.drawable.share_ic_save_pic, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_YUBA:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.share_to_yuba), R.drawable.share_ic_yuba_normal, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_FRIENDS:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.share_to_friend), R.drawable.share_ic_friend_normal, DYShareTypeBean.KIND_EXTRA);
                break;
            case DY_SCREEN_SHOT:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.screen_shot), R.drawable.share_ic_screen_shot_normal, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_COPY_URL:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.share_copy_url), R.drawable.share_ic_copy_normal, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_DOUYU_TV:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.share_douyu_tv), R.drawable.icon_share_douyu, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_VIDEO_PUBLISH:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.sharesdk_publish_video), R.drawable.share_ic_publish_video_normal, DYShareTypeBean.KIND_NORMAL);
                break;
            case DY_EMPEROR_RECOM:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.emperor_recom), R.drawable.share_ic_emperor_recom, DYShareTypeBean.KIND_NORMAL);
                break;
            case CHAT_ROOM:
                mShareBean = new DYShareTypeBean(platform, context.getString(R.string.share_to_chatroom), R.drawable.share_ic_chatroom_normal, DYShareTypeBean.KIND_EXTRA);
                break;
        }
        return mShareBean;
    }

    /**
     * Routes WeChat and moments, QQ and QZone, or Sina to the matching isXInstalled helper, which
     * shows a toast when the client is missing; any other media, null included, returns false with
     * no toast.
     */
    public static boolean checkMediaInstalled(Activity context, SHARE_MEDIA media) {
        boolean isPlatformInstalled = false;

        if (SHARE_MEDIA.WEIXIN.equals(media)
                || SHARE_MEDIA.WEIXIN_CIRCLE.equals(media)) {
            isPlatformInstalled = isWeixinInstalled(context);
        } else if (SHARE_MEDIA.QQ.equals(media)
                || SHARE_MEDIA.QZONE.equals(media)) {
            isPlatformInstalled = isQqInstalled(context);
        } else if (SHARE_MEDIA.SINA.equals(media)) {
            isPlatformInstalled = isSinaInstalled(context);
        }
        return isPlatformInstalled;
    }

    public static boolean isWeixinInstalled(Activity context) {
        // Asks UMShareAPI for WeChat's install state; the QQ and Sina helpers below follow the
        // same pattern with their own toast.
        if (!UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.WEIXIN)) {
            ToastUtils.showResId(R.string.sharesdk_no_wx);
            return false;
        }
        return true;
    }

    public static boolean isQqInstalled(Activity context) {
        if (!UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.QQ)) {
            ToastUtils.showResId(R.string.sharesdk_no_qq);
            return false;
        }
        return true;
    }

    public static boolean isSinaInstalled(Activity context) {
        if (!UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.SINA)) {
            ToastUtils.showResId(R.string.sharesdk_no_sina);
            return false;
        }
        return true;
    }
    /**
     * 获取上次分享到的分享类型
     * @return
     */
    public static int getLastShareType() {
        // Reads the int stored under last_share_type in the kv_share_sdk DYKV store; nothing in
        // this class writes that key.
        return DYKV.getInstance("kv_share_sdk").getInt("last_share_type");
    }

}
