/*
 * Connects Gson to Retrofit in both directions with one shared Gson instance. For each declared
 * type it looks up the Gson TypeAdapter once, when Retrofit asks for a converter. The returned
 * converter either reads a response body from its character stream or writes a request object as
 * UTF-8 JSON bytes. Neither method returns null, so a converter factory added after this one on
 * the same Retrofit is not consulted for these bodies.
 */
package com.evmeto.ybnet;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads and writes JSON bodies with Gson.
 */
public final class YbGsonConverterFactory extends Converter.Factory {

    /**
     * Content type given to every request body this factory writes.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson;

    private YbGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static YbGsonConverterFactory create() {
        return new YbGsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // The body is closed in finally, so it is released whether parsing succeeds or
                // throws.
                try {
                    return adapter.read(gson.newJsonReader(value.charStream()));
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                Buffer buffer = new Buffer();
                // Gson writes through an OutputStreamWriter into an in-memory okio Buffer, with
                // the encoding fixed to UTF-8 to match the JSON content type.
                JsonWriter writer = gson.newJsonWriter(new OutputStreamWriter(buffer.outputStream(), Charset.forName("UTF-8")));
                adapter.write(writer, value);
                // Closing flushes the writer chain into the buffer; reading the bytes before this
                // could miss the end of the JSON.
                writer.close();
                return RequestBody.create(JSON, buffer.readByteString());
            }
        };
    }
}
