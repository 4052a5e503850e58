package com.evmeto.comment.data.http.retrofit;

import com.evmeto.comment.utils.Const;
import com.evmeto.ybnet.BaseRetrofit;
import com.evmeto.ybnet.YbGsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.protobuf.ProtoConverterFactory;

/**
 * 使用统一的BaseRetrofit提供的okhttpClient
 */
public class RetrofitHelper {


    public static Retrofit createDefaultRetrofit() {
        return BaseRetrofit.createRetrofit(
                "https://" + Const.CommentURL.host + "/");
    }

    /**
     * create a new retrofit with proto data format
     */
    public static Retrofit createProtoRetrofit() {
        return new Retrofit.Builder()
                .client(createHttpClient(BaseRetrofit.PROTO_TIMEOUT_SECONDS))
                .addConverterFactory(ProtoConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("https://" + Const.CommentURL.host + "/")
                .build();
    }

    /**
     * create a new retrofit with gson data format
     */
    public static Retrofit createGsonRetrofit() {
        return new Retrofit.Builder()
                .client(createHttpClient(BaseRetrofit.GSON_TIMEOUT_SECONDS))
                .addConverterFactory(YbGsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("https://" + Const.CommentURL.host + "/")
                .build();
    }

    /**
     * Starts from `newBuilder()` on the shared client, so its existing settings carry over while
     * the shared client itself stays untouched. The single `delay` value, in seconds, applies to
     * connect, read and write alike. Because each call adds the logging interceptor to a fresh
     * builder, interceptors never pile up across calls.
     */
    private static OkHttpClient createHttpClient(long delay) {
        OkHttpClient.Builder builder = BaseRetrofit.getOkHttpClient().newBuilder();
        builder.connectTimeout(delay, TimeUnit.SECONDS);
        builder.readTimeout(delay, TimeUnit.SECONDS);
        builder.writeTimeout(delay, TimeUnit.SECONDS);
        //日志拦截器，不输出请求头，避免token写入日志
        builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));
        return builder.build();
    }



}
