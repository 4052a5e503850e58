package com.evmeto.sdk.net.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.sdk.net.NetConstants;
import com.evmeto.sdk.net.annotations.Code;
import com.evmeto.sdk.net.exceptions.ServerException;
import com.evmeto.sdk.net.exceptions.TransformException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the server envelope {"error":0,"msg":"","data":...} with fastjson. A zero "error" yields
 * "data" converted to the method's result type; any other value fails with ServerException(error,
 * msg). Methods marked @Code("no_code") get the body itself instead: the raw string for String
 * results, otherwise the whole body parsed into the result type. Bodies that cannot be parsed
 * fail with TransformException.
 */
public class FastJsonConverterFactory extends Converter.Factory {

    private FastJsonConverterFactory() {
    }

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Code && NetConstants.noCodeKey.equals(((Code) annotation).value())) {
                return new RawBodyConverter(type);
            }
        }
        return new EnvelopeConverter(type);
    }

    private static final class EnvelopeConverter implements Converter<ResponseBody, Object> {
        private final Type type;

        EnvelopeConverter(Type type) {
            this.type = type;
        }

        @Override
        public Object convert(ResponseBody value) throws IOException {
            // Reading failures are I/O errors and pass through as such.
            String body = value.string();
            try {
                JSONObject json = JSON.parseObject(body);
                if (json == null) {
                    throw new TransformException("empty response body", null);
                }
                int error = json.getIntValue("error");
                if (error != 0) {
                    throw new ServerException(error, json.getString("msg"));
                }
                return json.getObject("data", type);
            } catch (ServerException | TransformException e) {
                throw e;
            } catch (Exception e) {
                throw new TransformException(e.getMessage(), e);
            }
        }
    }

    private static final class RawBodyConverter implements Converter<ResponseBody, Object> {
        private final Type type;

        RawBodyConverter(Type type) {
            this.type = type;
        }

        @Override
        public Object convert(ResponseBody value) throws IOException {
            String body = value.string();
            if (type == String.class) {
                return body;
            }
            try {
                return JSON.parseObject(body, type);
            } catch (Exception e) {
                throw new TransformException(e.getMessage(), e);
            }
        }
    }
}
