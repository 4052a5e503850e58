/*
 * Maps each fixed H5 page to a display title and a host-relative path, and builds that page's
 * absolute address. The instance getUrl copies any parameters into a list and hands the path and
 * list to DYEncryptionUtil.buildEncodedUrl. It then prefixes the result with DYHostAPI.h5Domain
 * and a slash. The static getUrl is the parameter-free form for a given type. The constants hold
 * no mutable state, so every call rebuilds the url from the current h5Domain.
 */
package tv.douyu.misc.util;

import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.bean.SdkNetParameterBean;
import com.evmeto.sdk.net.utils.DYEncryptionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's fixed H5 pages: a title and a path on the H5 host. Passed to H5WebActivity as the
 * "type" extra, which is why it is Serializable (every enum is).
 */
public enum WebPageType {

    /**
     * Every path has no leading slash and ends with "?"; getUrl supplies the slash between host
     * and path, so a new constant should follow the same shape.
     */
    LOTTERY_HISTORY("抽奖记录", "h5/lottery/history?"),
    DNS_HELPER("网络诊断", "h5/help/dns?"),
    SUBSCRIBE("订阅", "h5/subscribe/index?"),
    QUIZ_GUESS_HISTORY("竞猜记录", "h5/quiz/history?"),
    MY_LEVEL("我的等级", "h5/level/mine?"),
    MY_ANCHOR_LEVEL("主播等级", "h5/level/anchor?"),
    LOTTERY_USER_ADDRESS("收货地址", "h5/lottery/address?"),
    LOOKBACK("回看", "h5/lookback/index?"),
    JOIN_UNION("加入公会", "h5/union/join?"),
    HELP_CENTER("帮助中心", "h5/help/center?"),
    GIFT_RANK("礼物榜", "h5/rank/gift?"),
    FANS_SYMBOL("粉丝徽章", "h5/fansbadge/index?"),
    ENERGY_VIP_CHARGE("会员充值", "h5/vip/charge?"),
    CHECK_IN("签到", "h5/checkin/index?"),
    BADGE_DETAIL("徽章详情", "h5/badge/detail?"),
    AUTHOR_DETAIL("作者详情", "h5/author/detail?"),
    AUDIO_SPY_GAME_RULE("游戏规则", "h5/audio/spy/rule?"),
    WONDFUL_MOMENTS("精彩时刻", "h5/moments/index?"),
    WANGKA_ACTIVATE("王卡激活", "h5/wangka/activate?"),
    VIDEO_INCOME("视频收益", "h5/video/income?"),
    UP_CER("UP主认证", "h5/up/certify?"),
    TICKET("我的票券", "h5/ticket/index?"),
    SUNNY("阳光", "h5/sunny/index?"),
    SHUT_UP_SETTING("禁言设置", "h5/shutup/setting?"),
    SCORE_MANAGE("积分管理", "h5/score/manage?"),
    REGISTRATION_AGREEMENT("注册协议", "h5/protocol/register?"),
    PRIVACY_AGREEMENT("隐私政策", "h5/protocol/privacy?"),
    OUT_ACTIVE("站外活动", "h5/active/out?"),
    NOBLE_RECORD("贵族记录", "h5/noble/record?"),
    NOBLE_RECOMMEND_RECORDS("推荐记录", "h5/noble/recommend?"),
    NOBLE_PRIVILEGE("贵族特权", "h5/noble/privilege?"),
    NEW_GIFT("新手礼包", "h5/gift/new?"),
    MY_UNION("我的公会", "h5/union/mine?"),
    MY_TP_HERO("我的英雄", "h5/tp/hero?"),
    MY_TASK("我的任务", "h5/task/mine?"),
    MY_MEDAL("我的勋章", "h5/medal/mine?"),
    MY_LOTTERY_RECORD("我的中奖记录", "h5/lottery/record?"),
    MY_FIREPOWER("我的火力", "h5/firepower/mine?"),
    MY_EXPLORE_CARD("我的探索卡", "h5/explore/card?"),
    MY_ADDRESS("我的地址", "h5/address/mine?"),
    LOVE_TOPIC("话题", "h5/topic/love?"),
    LOL_ACTIVE("赛事活动", "h5/active/lol?"),
    LIVE_RECORD_PAGE("直播记录", "h5/live/record?"),
    LINK_PK_SYMBOL("PK徽章", "h5/pk/badge?"),
    IDENT("实名认证", "h5/ident/index?"),
    HOME_ACTIVE("活动", "h5/active/home?"),
    GIRL_VIP_CENTER("会员中心", "h5/vip/center?"),
    GET_PROPS("领取道具", "h5/props/get?"),
    FRIEND_CUT("好友助力", "h5/friend/cut?"),
    FOOLS_DAY("愚人节", "h5/active/foolsday?"),
    FIRE_POWER_WEB("火力全开", "h5/firepower/index?"),
    FIRE_AUTO("自动火力", "h5/firepower/auto?"),
    COVER_REVIEW_CRITERIA("封面审核标准", "h5/cover/criteria?"),
    CDKEY_EXCHANGE_CENTER("兑换中心", "h5/cdkey/exchange?"),
    APPLY_UP("申请UP主", "h5/up/apply?"),
    ANCHOR_VIDEO_HELP("视频帮助", "h5/anchor/video/help?"),
    ANCHOR_LIVE_SETTING("直播设置", "h5/anchor/live/setting?"),
    ANCHOR_ACTIVITIES("主播活动", "h5/anchor/activities?"),
    ANCHOR_ACHIEVEMENT("主播成就", "h5/anchor/achievement?"),
    ACTIVITY_CONFIG("活动配置", "h5/active/config?");

    /**
     * The title is only handed back by getTitle; the path is never exposed and is only used inside
     * getUrl.
     */
    private final String title;
    private final String path;

    WebPageType(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The page on the H5 host, signed with DYEncryptionUtil.buildEncodedUrl, with the given
     * parameters (none, or a null array) in its query.
     */
    public String getUrl(SdkNetParameterBean... params) {
        // A fresh list decouples the call from the varargs array. A call with no arguments gives
        // an empty array and so an empty list; only an explicit null array takes the skipped
        // branch.
        List<SdkNetParameterBean> list = new ArrayList<>();
        if (params != null) {
            list.addAll(Arrays.asList(params));
        }
        // For example, HELP_CENTER with no parameters yields h5Domain + "/" +
        // buildEncodedUrl("h5/help/center?", empty list, null). Because h5Domain is read on each
        // call, a change to it shows up in the next url.
        return DYHostAPI.h5Domain + "/" + DYEncryptionUtil.buildEncodedUrl(path, list, null);
    }

    /**
     * Delegates to the varargs form with no parameters; a null type throws NullPointerException
     * here.
     */
    public static String getUrl(WebPageType type) {
        return type.getUrl();
    }
}
