/*
 * Retrofit interface whose methods take the full relative URL through @Url and return the raw
 * response body as an rx Observable of String; the token variants send the "token" header, and the
 * POST variants send form fields plus query parameters.
 */
package tv.douyu.control.manager;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface FrontEndApi {
    @GET Observable<String> getWithToken(@Url String postfix, @Header("token") String k, @QueryMap Map<String, String> params);
    @FormUrlEncoded @POST Observable<String> postFormWithToken(@Url String postfix, @Header("token") String k, @QueryMap Map<String, String> params, @FieldMap Map<String, String> postParams);
    @GET Observable<String> getWithQuery(@Url String postfix, @QueryMap Map<String, String> params);
    @FormUrlEncoded @POST Observable<String> postFormWithQuery(@Url String postfix, @QueryMap Map<String, String> params, @FieldMap Map<String, String> postParams);
}
