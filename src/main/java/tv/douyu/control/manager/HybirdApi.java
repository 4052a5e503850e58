package tv.douyu.control.manager;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Requests of hybrid pages: the page's own path and parameters, the host in the "host" query.
 */
public interface HybirdApi {
    @GET Observable<String> get(@Url String postfix, @QueryMap Map<String, String> params);
    @FormUrlEncoded @POST Observable<String> post(@Url String postfix, @QueryMap Map<String, String> params, @FieldMap Map<String, String> postParams);
}
