/*
 * Holds the SDK's base URLs as static strings, several backends with live, dev, trunk, pre or
 * intranet variants beside the production value, together with run-mode and encryption settings.
 * configure stores the encryption mode and the debug flag; in debug mode it reads an int under
 * "run_mode" from the private "DebugSp" preferences and calls applyDebugRunMode. That method maps
 * the run mode onto activeApiHost, choosing the dev or pre host, and copies the stored encryption
 * mode into EncryptionUtil. ServiceGenerator.createHostService reads activeApiHost as its Retrofit
 * base URL, so configure has to run before those services are built for the chosen host to reach
 * them.
 */
package com.evmeto.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.encryption.EncryptionUtil;

public class DYHostAPI {

    /**
     * The run-mode values must stay compile-time constants (static final with literal values)
     * because applyDebugRunMode uses them as switch case labels. runModeNone leaves both
     * activeApiHost and EncryptionUtil.encryptionMode untouched.
     */
    public static final int runModeNone = 0;
    /**
     * Selects devApiHost as activeApiHost and applies the stored encryption mode.
     */
    public static final int runModeDev = 1;
    /**
     * Like runModeFour and runModeFive, this mode only copies the encryption mode into
     * EncryptionUtil; activeApiHost keeps whatever value it already had.
     */
    public static final int runModeTwo = 2;
    /**
     * Selects preApiHost as activeApiHost and applies the stored encryption mode.
     */
    public static final int runModePre = 3;
    public static final int runModeFour = 4;
    public static final int runModeFive = 5;
    /**
     * No case in applyDebugRunMode matches this value, so a stored 6, like any value outside 0 to
     * 5, changes neither the host nor the encryption mode.
     */
    public static final int runModeMax = 6;

    /**
     * Public and mutable. In debug mode it is overwritten from the "run_mode" preference, and its
     * current value is the fallback when that key is absent, so it stays runModeNone unless
     * something assigned it earlier.
     */
    public static int runMode = runModeNone;

    /**
     * Set by every configure call, but it reaches EncryptionUtil.encryptionMode only through
     * applyDebugRunMode, only in debug mode and only for run modes 1 to 5.
     */
    private static int encryptionMode;

    /**
     * https api域名
     */

    public static final String playClientCdnHost = "https://playclient.cdn.example";

    private static final String playClientHost = "https://playclient.intranet.example";
    private static final String playClientDevHost = "https://playclient-dev.intranet.example";
    private static final String playClientLiveHost = "https://playclient-live.intranet.example";
    public static String apiV2Host = "https://apiv2.cdn.example";

    /**
     * mobile dev host
     */
    public static String mobileDevHost = "https://mobiledev.intranet.example";

    /**
     * mobile live host
     */
    public static String mobileLiveHost = "https://mobilelive.intranet.example";

    /**
     * mobile trunk host
     */
    public static String mobileTrunkHost = "https://mobiletrunk.intranet.example";

    /**
     * capi网关接口
     */
    public static String capiApiHost = "https://capi.cdn.example/api/v1";

    private static String liveApiHost = "https://live.intranet.example/api/v1";

    private static String wwwApiHost = "https://www.intranet.example/api/v1";
    private static String wwwTestApiHost = "http://www.test.intranet.example/api/v1";
    private static String wwwDevApiHost = "https://www.dev.intranet.example/api/v1";

    public static String capiHost = "https://capi.cdn.example";

    /**
     * host for yuba
     */
    public static String yubaMapiHost = "https://mapi-yuba.site.example";

    private static String mapiDevelopHost = "https://mapi.develop.intranet.example";

    private static String mapiStagingHost = "https://mapi.staging.intranet.example";

    /**
     * yumall
     */
    public static String gouHost = "https://gou.site.example";
    private static String yumallFrontLiveHost = "https://yumall-front-live.intranet.example";
    private static String gouIntranetHost = "https://gou.intranet.example";

    /**
     * 登录接口
     */
    public static String passportHost = "https://passport.site.example";
    private static String passportLiveHost = "https://passportlive.intranet.example";
    private static String passportDevHost = "https://passportdev.intranet.example";
    private static String passportIntranetHost = "https://passport.intranet.example";

    /**
     * www域名下的接口
     */
    public static String wwwHost = "https://www.site.example";
    public static String wwwApiBaseHost = "https://www.site.example/api/v1";


    /**
     * venus 域名
     */
    public static String venusHost = "https://venus.cdn.example";
    public static String venusLiveHost = "https://venuslive.intranet.example";
    public static String venusIntranetHost = "https://venus.intranet.example";
    public static String venusDevHost = "https://venusdev.intranet.example";

    /**
     * dot
     */
    public static String dotServerHost = "https://dotserver.cdn.example/fish3/app";
    public static String dotCollectLiveHost = "http://dotcollect.intranet.example:6689/fish3/app";
    public static String pointBlackHost = "https://pointblack.cdn.example/black/list";
    public static String dotCollectDevHost = "http://dotcollect.intranet.example:6990/black/list";
    public static String dotCounterHost = "https://dotcounter.cdn.example/deliver/";
    public static String dotHost = "https://dot.intranet.example/deliver/";
    /**
     * ucp
     */
    public static String ucpHost = "https://ucp.cdn.example/ucp.do";
    public static String ucpTestHost = "http://10.1.100.16:8086/ucp.do";
    /**
     * vod
     */
    public static String vdotVodStreamHost = "https://vdot.cdn.example/vodStream.do";
    public static String vodStreamTestHost = "http://10.1.100.13:7580/vodStream.do";

    /**
     * dot baseHost
     */
    public static String dotBaseHost = "https://dot.cdn.example";

    /**
     * 测试环境服务器
     */
    public static String testServerHost = "http://10.1.100.15:8860";

    /**
     * tower
     */
    public static String towerHost = "https://tower.cdn.example";
    public static String towerLiveHost = "https://tower-live.intranet.example";
    public static String towerIntranetHost = "https://tower.intranet.example";
    public static String towerDevHost = "https://tower-dev.intranet.example";
    /**
     * apm
     */
    public static String apmPerformHost = "https://apm.cdn.example/deliver/perform";
    public static String apmAmpTestHost = "http://10.1.100.16:6890/deliver/amp";

    /**
     * mconf
     */
    public static String mconfHost = "https://mconf.cdn.example";
    public static String webconfLiveHost = "https://webconflive.intranet.example";
    public static String webconfHost = "https://webconf.intranet.example";
    public static String webconfTrunkHost = "https://webconftrunk.intranet.example";

    public static String platformId = "12";
    public static String vmobileHost = "https://vmobile.site.example";

    /**
     * html5 vod
     */
    public static String html5VodDevHost = "https://html5voddev.intranet.example";
    public static String html5VodLiveHost = "https://html5vodlive.intranet.example";
    public static String html5VodTrunkHost = "https://html5vodtrunk.intranet.example";

    /**
     * The mirror and alt fields hold the same strings as their counterparts (passportHost and its
     * variants, mconfHost, the webconf hosts, playClientCdnHost, apiV2Host), but they are separate
     * fields, so reassigning one at runtime leaves the other unchanged.
     */
    public static String passportMirrorHost = "https://passport.site.example";
    public static String passportLiveMirrorHost = "https://passportlive.intranet.example";
    public static String passportDevMirrorHost = "https://passportdev.intranet.example";
    public static String passportIntranetMirrorHost = "https://passport.intranet.example";
    /**
     * Copies wwwHost's value once, when the class initialises; a later assignment to wwwHost does
     * not update this field.
     */
    public static String wwwAliasHost = wwwHost;
    public static String mconfMirrorHost = "https://mconf.cdn.example";
    private static String webconfLiveAltHost = "https://webconflive.intranet.example";
    private static String webconfAltHost = "https://webconf.intranet.example";
    private static String webconfTrunkAltHost = "https://webconftrunk.intranet.example";

    public static String playClientCdnAltHost = "https://playclient.cdn.example";

    /**
     * 电台
     */
    public static String fmFrontHost = "https://fmfront.cdn.example";
    public static String fmFrontTrunkHost = "https://fm-front-trunk.intranet.example";
    public static String fmFrontLiveHost = "https://fm-front-live.intranet.example";
    public static String fmFrontDevHost = "https://fm-front-dev.intranet.example";
    public static String fmRadioShowUrl = "https://fm.site.example/radio/show/";
    private static String fmFrontLiveShowUrl = "https://fm-front-live.intranet.example/radio/show/";
    private static String fmFrontTrunkShowUrl = "https://fm-front-trunk.intranet.example/radio/show/";
    private static String fmFrontDevShowUrl = "https://fm-front-dev.intranet.example/radio/show/";
    public static String fmRadioUrl = "https://fm.site.example/radio/";
    private static String fmFrontLiveRadioUrl = "https://fm-front-live.intranet.example/radio/";
    private static String fmFrontTrunkRadioUrl = "https://fm-front-trunk.intranet.example/radio/";
    private static String fmFrontDevRadioUrl = "https://fm-front-dev.intranet.example/radio/";
    /**
     * APM日志上传接口
     */
    public static String mapmCollectUrl = "https://mapm.cdn.example/mapm/collect";
    private static String mapmOceanCollectUrl = "http://mapm.ocean.intranet.example/apmcollect.do";

    public static String openApiHost = "https://openapi.site.example";

    private static String mpApiHost = "http://mpapi.intranet.example";
    private static String mpApiLiveHost = "http://mpapi-live.intranet.example";
    private static String mpApiDevHost = "http://mpapi-dev.intranet.example";


    public static String rtbApiHost = "https://rtbapi.cdn.example";
    private static String adxGatewayLiveHost = "http://adx-gateway-live.intranet.example";
    private static String adxGatewayDevHost = "http://adx-gateway-dev.intranet.example";
    private static String adxGatewayPreHost = "https://adx-gateway-pre.intranet.example";

    /**
     * url埋点地址
     */
    public static String uactUrl = "https://uact.cdn.example/uact.do";
    private static String uactTestUrl = "http://uact.test.ocean.intranet.example/uact.do";

    public static String mobileWebHost = "https://m.site.example";
    public static String mliveHost = "http://mlive.intranet.example";
    public static String mHost = "http://m.intranet.example";

    public static String wsGatewayHost = "https://wsgateway.cdn.example";
    private static String wsGatewayDebugHost = "http://10.1.41.114:50275";
    private static String wsGatewayDebugAltHost = "http://10.1.51.133:50275";

    /**
     * goldenplay
     */
    public static String goldenPlayMHost = "https://goldenplaym.site.example";
    private static String goldenPlayMDevHost = "http://goldenplaymdev.intranet.example";
    private static String goldenPlayMLiveHost = "http://goldenplaym.intranet.example";

    public static String kefuHost = "https://kefu.site.example";
    // ICS
    private static String icsLiveHost = "http://icslive.intranet.example";
    private static String icsHost = "http://ics.intranet.example";

    public static String apiV3Host = "https://apiv3.cdn.example";

    public static String mobileLive3Host = "https://mobilelive3.intranet.example";
    public static String mobileTrunk3Host = "https://mobiletrunk3.intranet.example";
    public static String mobileDev3Host = "https://mobiledev3.intranet.example";

    /**
     * apm 配置接口
     */
    public static String apmConfigHost = "https://apmconfig.cdn.example";
    public static String apmConfigLiveHost = "http://apmconfig.live.intranet.example";

    // 排行榜server
    public static String rankHost = "https://rank.cdn.example";
    public static String rankServerLiveHost = "https://rank-server-live.intranet.example";
    public static String rankServerDevHost = "https://rank-server-dev.intranet.example";
    public static String rankServerPreHost = "https://rank-server-pre.intranet.example";

    public static String apiV2AltHost = "https://apiv2.cdn.example";
    /**
     * Same hosts as mobileLiveHost, mobileDevHost and mobileTrunkHost, but over plain http instead
     * of https.
     */
    private static String mobileLiveHttpHost = "http://mobilelive.intranet.example";
    private static String mobileDevHttpHost = "http://mobiledev.intranet.example";
    private static String mobileTrunkHttpHost = "http://mobiletrunk.intranet.example";

    // gift
    public static String giftHost = "https://gift.cdn.example";
    private static String giftLiveHost = "http://wsd-gift-core-front-java.live.intranet.example";
    private static String giftDevHost = "http://wsd-gift-core-front-java.dev.intranet.example";
    private static String giftPreHost = "http://wsd-gift-core-front-java.pre.intranet.example";

    /**
     * H5 domains, passed by the H5 module as the "host" query parameter or used as page bases.
     */
    public static String mainDomain = "https://www.site.example";
    public static String appH5Domain = "https://apph5.site.example";
    public static String h5Domain = "https://h5.site.example";
    public static String tokenDomain = "https://token.site.example";
    public static String protocolDomain = "https://protocol.site.example";
    public static String resourceDomain = "https://resource.cdn.example";

    /**
     * Host environment; 0 means production, and nothing in this class changes it.
     */
    public static int hostEnv = 0;

    /**
     * Set only by configure. While it is false, applyDebugRunMode returns without doing anything,
     * so calling it before configure(…, true) has no effect.
     */
    private static boolean debugEnabled = false;

    /**
     * Base URL that ServiceGenerator.createHostService hands to Retrofit. applyDebugRunMode may
     * replace it with devApiHost or preApiHost, and nothing in this class sets it back to the
     * production value.
     */
    public static String activeApiHost = "https://api.global.example";
    public static String preApiHost = "https://api.pre.global-staging.example";
    public static String devApiHost = "https://api.dev.global-staging.example";

    /**
     * 配置加密方式与调试模式；调试模式下从 DebugSp 读取运行环境
     * @param encryption_action   加密方式
     * @param isDebugMode   是否是 debug 模式
     */
    public static void configure(int encryption_action, boolean isDebugMode) {
        // Stored even outside debug mode, although only applyDebugRunMode passes it on to
        // EncryptionUtil.
        encryptionMode = encryption_action;
        // Must be assigned before the applyDebugRunMode call below, which returns at once while
        // this flag is false.
        debugEnabled = isDebugMode;
        if (isDebugMode) {
            // DYEnvConfig.appContext is dereferenced here, so it has to be assigned before
            // configure is called with isDebugMode true. The "DebugSp" name must match the one
            // applyDebugRunMode reads.
            SharedPreferences sp = DYEnvConfig.appContext.getSharedPreferences("DebugSp", Context.MODE_PRIVATE);
            // The current runMode is the default, so with no saved value and the initial runMode
            // the result stays 0 (runModeNone).
            runMode = sp.getInt("run_mode", runMode);
            applyDebugRunMode();
        }
    }

    /**
     * 根据不同的环境，配置不同的host信息
     */
    public static void applyDebugRunMode() {
        if (debugEnabled) {
            SharedPreferences sp = DYEnvConfig.appContext.getSharedPreferences("DebugSp", Context.MODE_PRIVATE);
            // Reads the preference again instead of relying on configure's read, so a later direct
            // call picks up a run mode saved since then.
            runMode = sp.getInt("run_mode", runMode);
            // Example: a stored 3 sets activeApiHost to preApiHost and
            // EncryptionUtil.encryptionMode to the value given to configure. A stored 2 only sets
            // the encryption mode, and a stored 0 or 6 changes nothing.
            switch (runMode) {
                case DYHostAPI.runModeNone:
                    // EncryptionUtil.encryptionMode is not assigned in this case, so it keeps
                    // whatever value it held before.
                    break;
                case DYHostAPI.runModeDev: // 开发环境
                    // Only services built after this point use the new host, because each Retrofit
                    // instance fixes its base URL when it is built.
                    activeApiHost = devApiHost;
                    EncryptionUtil.encryptionMode = encryptionMode;
                    break;
                case DYHostAPI.runModeTwo:
                    EncryptionUtil.encryptionMode = encryptionMode;
                    break;
                case DYHostAPI.runModePre: // 预上线环境
                    activeApiHost = preApiHost;
                    EncryptionUtil.encryptionMode = encryptionMode;
                    break;
                case DYHostAPI.runModeFour:
                    EncryptionUtil.encryptionMode = encryptionMode;
                    break;
                case DYHostAPI.runModeFive:
                    EncryptionUtil.encryptionMode = encryptionMode;
                    break;
            }
        }
    }
}
