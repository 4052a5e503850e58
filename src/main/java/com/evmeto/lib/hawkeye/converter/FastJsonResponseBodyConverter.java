/*
 * Retrofit converter that unwraps a status envelope. The body is read as a string and parsed with
 * org.json; a nonzero integer under the configured status key yields null. With status 0 the
 * "data" field is returned as is for a String target, otherwise parsed by fastjson into the target
 * type with the shared parse config and any given features.
 */
package com.evmeto.lib.hawkeye.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String msgKey = "msg";
    private static final String dataKey = "data";
    private Type type;
    private Feature[] features;
    private String statusKey;
    private static final Feature[] emptyFeatures = new Feature[0];

    @Override
    public T convert(ResponseBody value) throws IOException {
        return parseBody(value);
    }

    FastJsonResponseBodyConverter(Type type, String keys, Feature... features) {
        this.type = type;
        this.features = features;
        this.statusKey = keys;
    }

    public T parseBody(ResponseBody body) throws IOException {
        T ex = null;

        if (body != null) {
            // An IOException while reading reaches the caller, since this read is outside the try.
            String resp = body.string();
            try {
                JSONObject jsonObject = new JSONObject(resp);
                // A missing or non-integer status field throws, is caught below, and the result is
                // null.
                if (jsonObject.getInt(this.statusKey) != 0) {
                    if (jsonObject.has(msgKey)) {
                        jsonObject.getString(msgKey);
                    } else {
                        jsonObject.getString(dataKey);
                    }
                    return ex;
                }

                String dataJson = jsonObject.getString(dataKey);
                // A String target gets the raw data text without a second parse.
                if (this.type == String.class) {
                    ex = (T) dataJson;
                    return ex;
                }
                // Null features are swapped for the empty array before the call.
                ex = JSON.parseObject(dataJson, this.type, FastJsonConfigProvider.getParseConfig(), JSON.DEFAULT_PARSER_FEATURE, this.features != null ? this.features : emptyFeatures);
                return ex;
            } catch (Throwable e) {
            } finally {
                // Runs on every exit from the try, including the early returns, so a non-null body
                // is closed once read.
                body.close();
            }
        }

        return ex;
    }
}
