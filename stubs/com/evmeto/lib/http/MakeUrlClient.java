/*
 * Stand-in for the app's native URL signer (com.evmeto.lib.http.MakeUrlClient, backed by a JNI
 * library that is not available). It signs with an MD5 digest computed in Java from its inputs,
 * so signatures are stable and input-dependent but will not match the real server's check.
 */
package com.evmeto.lib.http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MakeUrlClient {

    private static final MakeUrlClient INSTANCE = new MakeUrlClient();

    private MakeUrlClient() {
    }

    public static MakeUrlClient getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the auth value for a request: a hex MD5 over url, the query pairs, the form pairs,
     * mode and version. Pairs are signed in the order given, which is why callers can ask for a
     * fixed parameter order. postKeys/postValues may be null.
     */
    public String makeAuth(Context context, String url, String[] getKeys, String[] getValues,
                           String[] postKeys, String[] postValues, int mode, int version) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        appendPairs(sb, getKeys, getValues);
        appendPairs(sb, postKeys, postValues);
        sb.append('|').append(mode).append('|').append(version);
        return md5Hex(sb.toString());
    }

    /**
     * Returns baseUrl with the given parameters appended as raw key=value pairs and an "auth"
     * pair signing them. The noKey pairs are signed but left out of the url. The signature is a hex
     * MD5 over baseUrl, all pairs in order, key and mode.
     */
    public String makeUrl(Context context, String baseUrl, String[] keys, String[] values,
                          String[] noKeyKeys, String[] noKeyValues, String key, int mode) {
        String base = baseUrl == null ? "" : baseUrl;

        StringBuilder query = new StringBuilder();
        appendPairs(query, keys, values);

        StringBuilder signed = new StringBuilder(base);
        signed.append(query);
        appendPairs(signed, noKeyKeys, noKeyValues);
        signed.append('|').append(key == null ? "" : key).append('|').append(mode);
        String auth = md5Hex(signed.toString());

        StringBuilder url = new StringBuilder(base);
        if (query.length() > 0) {
            appendSeparator(url);
            // query starts with '&', which the separator already provides.
            url.append(query, 1, query.length());
        }
        appendSeparator(url);
        url.append("auth=").append(auth);
        return url.toString();
    }

    /**
     * Same as makeUrl; the caller has already put its own "time" among the parameters.
     */
    public String makeUrlWithTime(Context context, String baseUrl, String[] keys, String[] values,
                                  String[] noKeyKeys, String[] noKeyValues, String key, int mode) {
        return makeUrl(context, baseUrl, keys, values, noKeyKeys, noKeyValues, key, mode);
    }

    /**
     * Appends "&k=v" for each pair; a null value is written as empty.
     */
    private static void appendPairs(StringBuilder sb, String[] keys, String[] values) {
        if (keys == null) {
            return;
        }
        for (int i = 0; i < keys.length; i++) {
            String value = values != null && i < values.length ? values[i] : null;
            sb.append('&').append(keys[i]).append('=').append(value == null ? "" : value);
        }
    }

    /**
     * Adds '?' when the url has no query yet, '&' when it has one, nothing after a trailing '?' or
     * '&'.
     */
    private static void appendSeparator(StringBuilder url) {
        int length = url.length();
        if (length == 0) {
            return;
        }
        char last = url.charAt(length - 1);
        if (last == '?' || last == '&') {
            return;
        }
        url.append(url.indexOf("?") >= 0 ? '&' : '?');
    }

    private static String md5Hex(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both are guaranteed on every Java platform.
            throw new IllegalStateException(e);
        }
    }
}
