/*
 * An OkHttp interceptor that signs each request and adds client headers. It reads the query and
 * form-body parameters of the incoming request and builds a path string from its segments. It
 * hands these, with a timestamp in seconds, to EncryptionUtil.calculateAuth. It then adds
 * client_sys=android to the URL and sends the request on with device, channel, user agent, time
 * and auth headers. The same timestamp string goes into both the signature and the time header, so
 * the two match.
 */
package com.evmeto.init.api.net;

import android.os.Build;
import android.util.Base64;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.encryption.EncryptionUtil;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.orhanobut.logger.MasterLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        Request request = chain.request();
        HttpUrl httpUrl = request.url().newBuilder().addQueryParameter("client_sys", "android").build();
        // The signature is computed from the original request, so the client_sys parameter added
        // on the line before is not among the signed query parameters.
        String auth = sign(request, timeStamp);

        Request.Builder builder = request.newBuilder().url(httpUrl);
        String deviceId = getDeviceId();
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request stays alongside these.
        request = builder
                .addHeader("User-Device", deviceId)
                .addHeader("aid", "android1")
                .addHeader("channel", DYManifestUtil.getChannel())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("time", timeStamp)
                .addHeader("auth", auth)
                .build();

        return chain.proceed(request);
    }

    private String getUserAgent() {
        // These start empty, so a failed encode leaves that part of the user agent blank instead
        // of aborting the request.
        String deviceModel = "";
        String androidVersion = "";
        try {
            deviceModel = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (Exception e) {
            MasterLog.a(e);
        }
        try {
            androidVersion = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
        } catch (Exception e) {
            MasterLog.a(e);
        }

        // The format is android/<versionName> (android <release>; ; <model>), for example
        // android/1.2 (android 10; ; ModelX).
        StringBuilder sb = new StringBuilder();
        sb.append("android");
        sb.append("/").append(DYAppUtils.getVersionName());
        sb.append(" (");
        {
            sb.append("android").append(" ").append(androidVersion).append(";");
            sb.append(" ;");
            sb.append(" ").append(deviceModel);
        }
        sb.append(")");

        return sb.toString();
    }

    private String sign(Request request, String timestamp) {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> postBody = new HashMap<>();

        collectQueryParams(request, map);
        collectBodyParams(request, postBody);

        HttpUrl httpUrl = request.url();
        StringBuilder urlBuilder = new StringBuilder();
        // Segments are joined with '/' and the trailing '/' becomes '?'; for example, path
        // /v1/app/init gives "v1/app/init?".
        List<String> segmentList = httpUrl.pathSegments();
        for (String segment : segmentList) {
            urlBuilder.append(segment);
            urlBuilder.append("/");
        }
        if (urlBuilder.length() != 0) {
            urlBuilder.replace(urlBuilder.length() - 1, urlBuilder.length(), "?");
        }
        String pathUrl = urlBuilder.toString();
        return EncryptionUtil.calculateAuth(DYEnvConfig.context, pathUrl, map, postBody, timestamp);
    }


    /**
     * 遍历当前请求 地址附加参数
     */
    private void collectQueryParams(Request request, Map<String, String> parameterMap) {
        HttpUrl httpUrl = request.url();
        if (httpUrl != null) {
            Set<String> qNames = httpUrl.queryParameterNames();
            for (String name : qNames) {
                // queryParameter returns only the first value of a repeated name, so later
                // duplicates are not signed; a name without a value maps to null.
                String val = httpUrl.queryParameter(name);
                parameterMap.put(name, val);
            }
        }
    }

    /**
     * 遍历请求体参数
     */
    private void collectBodyParams(Request request, Map<String, String> postMap) {
        RequestBody body = request.body();
        if (body != null) {
            // Form fields are added in order, so a repeated name keeps its last value.
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                int size = formBody.size();
                for (int i = 0; i < size; i++) {
                    postMap.put(formBody.name(i), formBody.value(i));
                }
            } else if (body instanceof MultipartBody) {
                MultipartBody multipartBody = (MultipartBody) body;
                List<MultipartBody.Part> partArray = multipartBody.parts();
                if (partArray != null && partArray.size() > 0) {
                    for (MultipartBody.Part part : partArray) {
                        MediaType mediaType = part.body().contentType();
                        // Only parts with no content type, or with a subtype containing "form",
                        // are considered, so file parts are left out of the signature.
                        if (isFormType(mediaType)) {
                            Headers headers = part.headers();
                            String header = headers == null ? null : headers.get("Content-Disposition");
                            if (header != null && header.contains("form-data; name=")) {
                                String key = parseFormFieldName(header);
                                String value = getPartValue(part);
                                // A part is added only when both its field name and its value are
                                // known.
                                if (key != null && value != null) {
                                    postMap.put(key, value);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private String getDeviceId() {
        String uuid = DYUUIDUtils.getUUID();
        String deviceId = uuid + "|v" + DYAppUtils.getVersionName();
        // Base64 of "<uuid>|v<versionName>" in the platform default charset, with NO_WRAP so that
        // no line break ends up in the header.
        return new String(Base64.encode(deviceId.getBytes(), Base64.NO_WRAP));
    }

    private String getPartValue(MultipartBody.Part part) {
        return null;
    }

    private String parseFormFieldName(String header) {
        String fieldName = null;
        // Takes the text between the first and second '=' and strips its first and last
        // characters, the quotes; for example, form-data; name="k" gives k. A name of two
        // characters or fewer yields null.
        String[] nameArray = header.split("=");
        String name = nameArray.length > 1 ? nameArray[1] : null;
        if (name != null && name.length() > 0 && name.length() - 1 > 1) {
            fieldName = name.substring(1, name.length() - 1);
        }
        return fieldName;
    }

    /**
     * 为空 或者是 form 都是表单
     */
    private boolean isFormType(MediaType mediaType) {
        return (mediaType != null && mediaType.subtype() != null && mediaType.subtype().contains("form")) || mediaType == null;
    }

}
