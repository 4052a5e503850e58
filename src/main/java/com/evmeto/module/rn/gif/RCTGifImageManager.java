/*
 * Bridges a React Native view named "GifImage" to a native image view. The framework calls
 * createViewInstance for each element, then calls setSource whenever the JS "source" prop changes,
 * and setSource passes the image URL to DYImageLoader to load as a GIF.
 */
package com.evmeto.module.rn.gif;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.tribe.lib.util.OssImageUtils;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.orhanobut.logger.MasterLog;

public class RCTGifImageManager extends SimpleViewManager<RCTGifImageView> {

    public static final String TAG = "GifImage";

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected RCTGifImageView createViewInstance(ThemedReactContext reactContext) {
        return new RCTGifImageView(reactContext);
    }

    /**
     * A source with no "uri", or an empty one, loads nothing and leaves the view unchanged, as
     * does a context that is not a ReactContext. The URL is first rewritten by
     * OssImageUtils.addOssWebp360, and an exception from either call is logged, not thrown.
     */
    @ReactProp(name = "source")
    public void setSource(RCTGifImageView gifImageView, ReadableMap source) {
        Context context = gifImageView.getContext();
        String url = source.hasKey("uri") ? source.getString("uri") : "";
        if (context instanceof ReactContext) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    url = OssImageUtils.addOssWebp360(url);
                    DYImageLoader.getInstance().loadGif(context, gifImageView, url);
                } catch (Exception e) {
                    MasterLog.a(TAG, e);
                }
            }
        }
    }
}
