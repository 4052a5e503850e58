/*
 * Rewrites image URLs into OSS image-service URLs and memoizes the results in a singleton's
 * HashMap. convert skips empty URIs and images whose parsed size is 10000 or more on either side.
 * toOssUrl rewrites only the two known image hosts and returns all other URLs unchanged.
 */
package com.evmeto.previewimage.module_image_preview.module;

import android.net.Uri;
import android.text.TextUtils;

import com.evmeto.previewimage.PreviewImageUtil;
import com.evmeto.previewimage.oss.ImageConfig;
import com.evmeto.previewimage.oss.YbOssImageUri;

import java.util.HashMap;
import java.util.Map;

/**
 * 采用OSS图片服务
 */
public class UriConvertModule {

    private static final String imageCdnHost = "img.example";
    private static final String imageServerHost = "img1.example";

    private static volatile UriConvertModule instance;
    private Map<String, String> uriCache;

    private UriConvertModule() {
        uriCache = new HashMap<>();
    }

    public static UriConvertModule getInstance() {
        if (instance == null) {
            synchronized (UriConvertModule.class) {
                if (instance == null) {
                    instance = new UriConvertModule();
                }
            }
        }
        return instance;
    }

    /**
     * @param uri 原始url
     * @param width 目标宽度
     * @param height 目标高度
     * @param needConvertUri 是否需要转换uri
     */
    public String convert(String uri, int width, int height, boolean needConvertUri) {
        // Null or empty input yields an empty string, not null.
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        int[] size = PreviewImageUtil.parseImageSize(uri);
        //  跳过转换
        if (size[1] >= 10000 || size[0] >= 10000) {
            return uri;
        }
        String convertImageUrl;
        // The key is a plain concatenation, so uri "a" with 12 and 3 and uri "a" with 1 and 23
        // both give "a123" and share one entry. Width and height affect only the key, not
        // toOssUrl's output.
        String matchKey = uri + width + height;
        // HashMap with no locking and no eviction; it grows with every distinct key.
        if (uriCache.containsKey(matchKey)) {
            convertImageUrl = uriCache.get(matchKey);
        } else {
            convertImageUrl = toOssUrl(uri);
            uriCache.put(matchKey, convertImageUrl);
        }
        return convertImageUrl;
    }

    private String toOssUrl(String uri) {
        // 仅对指定域名的图片进行oss转换
        if (!TextUtils.isEmpty(uri)) {
            Uri parse = Uri.parse(uri);
            String host = parse.getHost();
            // Exact host match, so subdomains and other hosts pass through unchanged.
            if (imageCdnHost.equals(host)|| imageServerHost.equals(host)) {
                ImageConfig imageConfig = YbOssImageUri.create(uri);
                uri = new YbOssImageUri(imageConfig).toString();
            }
        }
        return uri;
    }



}
