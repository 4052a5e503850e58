package com.evmeto.lib.encryption;

import android.content.Context;

import com.evmeto.lib.http.MakeUrlClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request signing shared by the net SDK and the init module. The signature itself is computed by
 * MakeUrlClient.
 */
public class EncryptionUtil {

    /**
     * Signing mode handed to MakeUrlClient. 1 is the release mode; DYHostAPI replaces it in debug
     * runs with the mode configured for the chosen environment.
     */
    public static int encryptionMode = 1;

    /**
     * Key used to sign the urls built by DYEncryptionUtil.
     */
    public static String encryptionKey = EncryptionConstants.APP_KEY;

    /**
     * MakeUrlClient needs no set-up step, so signing is available as soon as this class is loaded.
     */
    public static boolean initialized = true;

    /**
     * Signs a request: url is the path part ending in '?', paramsGet the query parameters,
     * paramsPost the form fields (may be null or empty) and time the value sent in the "time"
     * header. aid and time are signed along with the query parameters. The caller's maps are not
     * changed; keys are signed in the maps' iteration order.
     */
    public static String getAuth(Context context, String url, Map<String, String> paramsGet,
                                 Map<String, String> paramsPost, String time) {
        Map<String, String> getParams = new LinkedHashMap<>();
        if (paramsGet != null) {
            getParams.putAll(paramsGet);
        }
        getParams.put("aid", EncryptionConstants.AID);
        getParams.put("time", time);

        String[] getKeys = new String[getParams.size()];
        String[] getValues = new String[getParams.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : getParams.entrySet()) {
            getKeys[i] = entry.getKey();
            getValues[i] = entry.getValue();
            i++;
        }

        String[] postKeys = null;
        String[] postValues = null;
        if (paramsPost != null && !paramsPost.isEmpty()) {
            postKeys = new String[paramsPost.size()];
            postValues = new String[paramsPost.size()];
            i = 0;
            for (Map.Entry<String, String> entry : paramsPost.entrySet()) {
                postKeys[i] = entry.getKey();
                postValues[i] = entry.getValue();
                i++;
            }
        }

        return MakeUrlClient.getInstance().makeAuth(context, url, getKeys, getValues, postKeys, postValues, encryptionMode, 1);
    }

    /**
     * Same signature as getAuth, for callers that build their own path string.
     */
    public static String calculateAuth(Context context, String url, Map<String, String> paramsGet,
                                       Map<String, String> paramsPost, String time) {
        return getAuth(context, url, paramsGet, paramsPost, time);
    }
}
