package com.evmeto.comment.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionUtil {

    /**
     * The request signature: MD5 in lower-case hex over the signed path followed by the timestamp.
     */
    public static String getSign(String path, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((path + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
