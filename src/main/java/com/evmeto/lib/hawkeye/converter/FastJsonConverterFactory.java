package com.evmeto.lib.hawkeye.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads APM config answers in the {"error": 0, "msg", "data"} envelope; anything but error 0
 * gives a null body.
 */
public class FastJsonConverterFactory extends Converter.Factory {
    private static final String STATUS_KEY = "error";

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new FastJsonResponseBodyConverter<>(type, STATUS_KEY);
    }
}
