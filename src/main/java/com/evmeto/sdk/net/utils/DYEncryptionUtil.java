/*
 * Builds signed request urls and a device token for the network layer. Both url builders add the
 * aid, client_sys and time parameters to the caller's list. They then flatten it into parallel key
 * and value arrays and pass those, with any keyless parameters, to MakeUrlClient together with
 * EncryptionUtil.encryptionKey. buildEncodedUrl takes its time from DYNetTime and then url-encodes
 * the values in the result, while buildUrlWithTime takes the time from the caller and returns
 * MakeUrlClient's url unchanged.
 */
package com.evmeto.sdk.net.utils;

import android.util.Base64;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.encryption.EncryptionConstants;
import com.evmeto.lib.encryption.EncryptionUtil;
import com.evmeto.lib.http.MakeUrlClient;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.bean.SdkNetParameterBean;
import com.orhanobut.logger.MasterLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DYEncryptionUtil {
    public static final int ENCRYPT_MODE = 1;
    public static final String AID = "android1";
    public static final String CLIENT_SYS = "android";

    /**
     * Joins the device UUID and the app version as "<uuid>|v<version>" and Base64-encodes the
     * result; flag 2 is Base64.NO_WRAP, so the token contains no line breaks.
     */
    public static String getDeviceToken() {
        String deviceToken = DYUUIDUtils.getUUID() + "|v" + DYAppUtils.getVersionName();
        return new String(Base64.encode(deviceToken.getBytes(), 2));
    }

    /**
     * The plain device id, the same value RequestInterceptor sends as the "deviceId" header.
     */
    public static String getDeviceId() {
        return DYUUIDUtils.getUUID();
    }

    /**
     * Builds an encrypted url from the given parameters, using the current network time.
     */
    public static String buildEncodedUrl(String baseUrl, List<SdkNetParameterBean> params,
                                         List<SdkNetParameterBean> noKeyInUrlParams) {

        // A non-null list is changed in place: the three fixed parameters are appended to the
        // caller's own list, so passing the same list twice adds them twice.
        if (null == params)
            params = new ArrayList<>();

        params.add(new SdkNetParameterBean("aid", EncryptionConstants.AID));
        params.add(new SdkNetParameterBean("client_sys", EncryptionConstants.CLIENT_SYS));
        params.add(new SdkNetParameterBean("time", String.valueOf(DYNetTime.getServerTimeSeconds())));

        // keys[i] and values[i] come from the same bean, in list order, with aid, client_sys and
        // time last.
        String[] keys = new String[params.size()];
        String[] values = new String[params.size()];
        int index = 0;
        for (SdkNetParameterBean info : params) {
            keys[index] = info.key;
            values[index] = info.value;
            index++;
        }

        // Both arrays stay null when noKeyInUrlParams is null or empty, so MakeUrlClient receives
        // null rather than zero-length arrays.
        String[] noKeyInhandle1 = null;
        String[] noKeyInhandle2 = null;
        if (noKeyInUrlParams != null && !noKeyInUrlParams.isEmpty()) {
            noKeyInhandle1 = new String[noKeyInUrlParams.size()];
            noKeyInhandle2 = new String[noKeyInUrlParams.size()];

            int index1 = 0;
            for (SdkNetParameterBean param : noKeyInUrlParams) {
                noKeyInhandle1[index1] = param.key;
                noKeyInhandle2[index1] = param.value;
                index1++;
            }
        }

        String url = MakeUrlClient.getInstance().makeUrl(DYEnvConfig.appContext, baseUrl, keys, values, noKeyInhandle1, noKeyInhandle2, EncryptionUtil.encryptionKey, ENCRYPT_MODE);

        // Every occurrence of a raw value anywhere in the url is swapped. For example, a value "a
        // b" becomes "a+b", while "abc" is skipped because encoding leaves it unchanged. Keyless
        // parameters are not part of this pass.
        for (SdkNetParameterBean info : params) { // replace raw parameter values in the url with their url-encoded form
            String encodeValue = URLEncoder.encode(info.value);
            if (encodeValue != null && !encodeValue.equals(info.value)) {
                url = url.replace(info.value, encodeValue);
            }
        }

        MasterLog.c("ZC_EN", "url2:" + url);
        return url;
    }

    /**
     * Builds a signed url from the given parameters, using the given time.
     */
    public static String buildUrlWithTime(String baseUrl, List<SdkNetParameterBean> params, List<SdkNetParameterBean> noKeyInUrlParams, String time) {

        // Flattens the list the same way as buildEncodedUrl, but uses this class's AID and
        // CLIENT_SYS instead of EncryptionConstants, the caller's time string and makeUrlWithTime,
        // and adds no url-encoding pass. The caller's list is likewise appended to.
        if (null == params)
            params = new ArrayList<>();
        params.add(new SdkNetParameterBean("aid", AID));
        params.add(new SdkNetParameterBean("client_sys", CLIENT_SYS));
        params.add(new SdkNetParameterBean("time", time));

        String[] keys = new String[params.size()];
        String[] values = new String[params.size()];
        int index = 0;
        for (SdkNetParameterBean info : params) {
            keys[index] = info.key;
            values[index] = info.value;
            index++;
        }

        String[] noKeyInhandle1 = null;
        String[] noKeyInhandle2 = null;
        if (noKeyInUrlParams != null && !noKeyInUrlParams.isEmpty()) {
            noKeyInhandle1 = new String[noKeyInUrlParams.size()];
            noKeyInhandle2 = new String[noKeyInUrlParams.size()];

            int index1 = 0;
            for (SdkNetParameterBean param : noKeyInUrlParams) {
                noKeyInhandle1[index1] = param.key;
                noKeyInhandle2[index1] = param.value;
                index1++;
            }
        }

        String url = MakeUrlClient.getInstance().makeUrlWithTime(DYEnvConfig.appContext, baseUrl, keys, values, noKeyInhandle1, noKeyInhandle2, EncryptionUtil.encryptionKey, 1);
        return url;
    }
}
