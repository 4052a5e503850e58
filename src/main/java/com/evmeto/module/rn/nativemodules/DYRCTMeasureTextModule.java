package com.evmeto.module.rn.nativemodules;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;

/**
 * Measures text for JS before it is laid out: the width and height (dp) that a text takes at a
 * font size (sp) within a maximum width (dp; 0 or less for one unbounded line).
 */
public class DYRCTMeasureTextModule extends DYBaseJavaModule {

    public DYRCTMeasureTextModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DYRCTMeasureText";
    }

    @ReactMethod
    public void measure(String text, double fontSize, double maxWidth, Promise promise) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(PixelUtil.toPixelFromSP(fontSize));
        String value = text == null ? "" : text;
        int width = maxWidth > 0 ? (int) PixelUtil.toPixelFromDIP(maxWidth) : (int) Math.ceil(paint.measureText(value));
        StaticLayout layout = new StaticLayout(value, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float used = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            used = Math.max(used, layout.getLineWidth(i));
        }
        WritableMap result = Arguments.createMap();
        result.putDouble("width", PixelUtil.toDIPFromPixel(used));
        result.putDouble("height", PixelUtil.toDIPFromPixel(layout.getHeight()));
        result.putInt("lineCount", layout.getLineCount());
        promise.resolve(result);
    }
}
