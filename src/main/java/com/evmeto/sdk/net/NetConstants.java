/*
 * Collects the string keys shared across the network layer: request option names such as host,
 * token, retry count, paging and per-request timeouts, the auth placement choices, and the
 * SharedPreferences keys for mocked HTTP. Interface fields are implicitly public static final, so
 * each one is a compile-time constant.
 */
package com.evmeto.sdk.net;

public interface NetConstants {
    /**
     * Placeholder base URL that ServiceGenerator gives Retrofit for services whose real host is
     * supplied per request.
     */
    String dummyBaseUrl = "https://tmd";


    //host
    String hostKey = "host";

    String replaceParameterKey = "replaceParameter";
    String noClientSysKey = "noClientSys";
    String retryTimesKey = "retryTimes";
    String nameTimeKey = "name_time";
    String spMockHttpKey = "sp_mock_http";
    String mockHttpEnableKey = "sp_key_mock_http_enable";
    String mockHttpUrlKey = "sp_key_mock_http_url";
    String mockHttpVideoServiceKey = "sp_key_mock_http_video_service";
    String mockHttpLiveServiceKey = "sp_key_mock_http_live_service";
    String noCodeKey = "no_code";
    /**
     * auth参数 添加位置
     */
    String authPositionKey = "auth_position";
    String authPositionUrlKey = "auth_position_url";
    String authPositionHeaderKey = "auth_position_header";
    String authPositionFormKey = "auth_position_form";
    String authPositionNoAuthKey = "auth_position_no_auth";

    //分页获取数据
    String offsetKey = "offset";
    String limitKey = "limit";

    String encryptUrlKey = "encrypt_url";

    /**
     * 需要对get请求参数定制顺序时使用
     */
    String getParamsOrderKey = "get_params_order";

    String tokenKey = "token";


    String customConnectTimeoutKey = "custom_connect_timeout";
    String customReadTimeoutKey = "custom_read_timeout";
    String customWriteTimeoutKey = "custom_write_timeout";


}
