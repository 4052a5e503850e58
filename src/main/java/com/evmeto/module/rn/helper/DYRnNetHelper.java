package com.evmeto.module.rn.helper;

import android.text.TextUtils;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.module.rn.nativemodules.DYRCTNetworkModule;
import com.evmeto.sdk.net.OkHttpClientProvider;
import com.evmeto.sdk.net.exceptions.ServerException;
import com.evmeto.sdk.net.exceptions.TransformException;
import com.orhanobut.logger.MasterLog;

import java.io.File;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DYRnNetHelper {

    private static final String TAG = "ReactNativeJS";

    /**
     * Fetched on each call, not cached here, so every request uses the client the provider returns
     * at that moment.
     */
    private static OkHttpClient getHttpClient() {
        return OkHttpClientProvider.instance.getClient();
    }

    /**
     * A GET with no extra query parameters or headers.
     */
    public static String getRequest(String host, String url, int retryTimes) throws Exception {
        return DYRnNetHelper.getRequestWithParams(host, url, null, null, retryTimes);
    }

    public static String getRequestWithParams(String host, String path, Map<String, Object> queryParams, Map<String, Object> headers, int retryTimes) throws Exception {
        String fullUrl = "https://tmd" + (path.startsWith("/") ? "" : "/") + path;
        HttpUrl httpUrl = HttpUrl.parse(fullUrl);
        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        httpBuilder.addQueryParameter("host", host); //添加host参数
        httpBuilder.addQueryParameter("retryTimes", String.valueOf(retryTimes));

        // 添加query参数
        if (queryParams != null) {
            // setQueryParameter replaces every existing value of the name, so a caller entry named
            // "host" or "retryTimes" overrides the values added above; a null map value is sent as
            // the text "null".
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                String name = entry.getKey();
                String value = String.valueOf(entry.getValue());
                httpBuilder.setQueryParameter(name, value);
            }
        }

        HttpUrl realUrl = httpBuilder.build();

        // Only a non-empty "longToken" supplied by the caller triggers the swap: its value is
        // replaced with the token from DYRCTNetworkModule, and rebuilding from the same builder
        // keeps every other parameter.
        String longToken = realUrl.queryParameter("longToken");
        if(!TextUtils.isEmpty(longToken)) {
            httpBuilder.setQueryParameter("longToken", DYRCTNetworkModule.getLongTokenFromUserProvider());

            realUrl = httpBuilder.build();
        }

        Request.Builder requestBuilder = new Request.Builder();
        // 添加header参数
        if (headers != null) {
            // Header values also go through String.valueOf; because map keys are unique, addHeader
            // adds one header per key.
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                String key = header.getKey();
                String value = String.valueOf(header.getValue());
                requestBuilder.addHeader(key, value);
            }
        }

        Request request = requestBuilder
                          .url(realUrl)
                          .get()
                          .build();

        // execute blocks the calling thread until the response arrives, so these methods must not
        // run on Android's main thread.
        Response response = getHttpClient().newCall(request).execute();
        return processResponse(response);
    }

    /**
     * 普通表单提交
     */
    /**
     * @param urlPath     url的path部分,  以/开头.
     * @param queryParams query参数
     * @param formParams  form参数
     * @param headers     header参数
     */
    public static String postFormRequest(String host, String urlPath, Map<String, Object> queryParams, Map<String, Object> formParams, Map<String, Object> headers, int retryTimes) throws Exception {
        String fullUrl = "https://tmd" + (urlPath.startsWith("/") ? "" : "/") + urlPath;
        HttpUrl httpUrl = HttpUrl.parse(fullUrl);
        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        httpBuilder.addQueryParameter("host", host); //添加host参数
        httpBuilder.addQueryParameter("retryTimes", String.valueOf(retryTimes));

        // 添加query参数
        if (queryParams != null) {
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                String name = entry.getKey();
                String value = String.valueOf(entry.getValue());
                httpBuilder.setQueryParameter(name, value);
            }
        }
        HttpUrl realUrl = httpBuilder.build();

        // FormBody sends application/x-www-form-urlencoded pairs; with no form parameters the POST
        // body is empty.
        FormBody.Builder multipartBuilder = new FormBody.Builder();
        // 添加form参数
        if (formParams != null) {
            for (Map.Entry<String, Object> param : formParams.entrySet()) {
                String key = param.getKey();
                String value = String.valueOf(param.getValue());
                multipartBuilder.add(key, value);
            }
        }

        // 创建请求
        Request.Builder requestBuilder = new Request.Builder();
        // 添加header参数
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                String key = header.getKey();
                String value = String.valueOf(header.getValue());
                requestBuilder.addHeader(key, value);
            }
        }
        Request request = requestBuilder
                          .url(realUrl)
                          .post(multipartBuilder.build())
                          .build();
        Response response = getHttpClient().newCall(request).execute();
        return processResponse(response);
    }

    /**
     * Sends json unchanged with a UTF-8 JSON content type; unlike the other senders it takes no
     * caller query parameters or headers.
     */
    public static String postJsonRequest(String host, String urlPath, String json, int retryTimes) throws Exception {
        String fullUrl = "https://tmd" + (urlPath.startsWith("/") ? "" : "/") + urlPath;
        HttpUrl httpUrl = HttpUrl.parse(fullUrl);
        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        httpBuilder.addQueryParameter("host", host); //添加host参数
        httpBuilder.addQueryParameter("retryTimes", String.valueOf(retryTimes));
        HttpUrl realUrl = httpBuilder.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(realUrl).post(body).build();
        Response response = getHttpClient().newCall(request).execute();
        return processResponse(response);
    }

    /**
     * 文件上传，支持表单参数
     */
    /**
     * @param urlPath     url的path部分,  以/开头.
     * @param queryParams query参数
     * @param textParts   文本字段
     * @param fileParts   文件字段
     * @param headers     header参数
     */
    public static String postMultipartRequest(String host, String urlPath, Map<String, Object> queryParams, List<TextPart> textParts, List<FilePart> fileParts, Map<String, Object> headers, int retryTimes) throws Exception {
        String fullUrl = "https://tmd" + (urlPath.startsWith("/") ? "" : "/") + urlPath;
        HttpUrl httpUrl = HttpUrl.parse(fullUrl);
        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        httpBuilder.addQueryParameter("host", host); //添加host参数
        httpBuilder.addQueryParameter("retryTimes", String.valueOf(retryTimes));
        // 添加query参数
        if (queryParams != null) {
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                String name = entry.getKey();
                String value = String.valueOf(entry.getValue());
                httpBuilder.setQueryParameter(name, value);
            }
        }
        HttpUrl realUrl = httpBuilder.build();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM); //multipart/form-data
        //添加文本段
        if (textParts != null) {
            for (TextPart part : textParts) {
                multipartBuilder.addFormDataPart(part.getName(), part.getValue());
            }
        }
        //添加文件段
        if (fileParts != null) {
            for (FilePart part : fileParts) {
                // A path that does not exist as given is tried again URL-decoded; for example,
                // "my%20photo.jpg" becomes "my photo.jpg".
                File targetFile = new File(part.getFilePath());
                if (!targetFile.exists()) {
                    DYLog.info(TAG, "file not exits, try decode:" + part.getFilePath());
                    targetFile = new File(URLDecoder.decode(part.getFilePath(), "UTF-8"));
                }
                // A file that is still missing is only logged and its part is added anyway, so the
                // failure shows up when execute writes the body.
                if (!targetFile.exists()) {
                    DYLog.error(TAG, "file not exits:" + part.getFilePath());
                }
                // The MIME type comes from the original, undecoded path.
                RequestBody fileBody = RequestBody.create(MediaType.parse(getMimeType(part.getFilePath())),
                        targetFile);
                multipartBuilder.addFormDataPart(part.getFieldName(), part.getFileName(), fileBody);
            }
        }
        // 创建请求
        Request.Builder requestBuilder = new Request.Builder();
        // 添加header参数
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                String key = header.getKey();
                String value = String.valueOf(header.getValue());
                requestBuilder.addHeader(key, value);
            }
        }
        Request request = requestBuilder
                          .url(realUrl)
                          .post(multipartBuilder.build())
                          .build();
        Response response = getHttpClient().newCall(request).execute();
        return processResponse(response);
    }

    /**
     * Looks up the type by file extension in the JDK file-name map; for example, "a.png" gives
     * "image/png", and an unknown or missing extension gives "application/octet-stream".
     */
    private static String getMimeType(String filePath) {
        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(filePath);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * Reads the whole body into a string first, because the body can be read only once and is
     * returned unchanged on success.
     */
    private static String processResponse(Response response) throws Exception {
        String body = response.body().string();
        MasterLog.c(TAG, "processReponse body=>" + body);
        try {
            JSONObject json = new JSONObject(body);
            int code;
            // The first key found among "error", "result" and "code" wins, so {"error":0,"code":5}
            // counts as success; a body with none of these keys gets -10000 and is treated as a
            // failure.
            if (json.has("error")) {
                code = json.getInt("error");
            } else if (json.has("result")) {
                code = json.getInt("result");
            } else if (json.has("code")) {
                code = json.getInt("code");
            } else {
                code = -10000;
            }

            if (code != 0) {
                String msg;
                // Falls back to "data" for the message; if neither key exists, getString throws,
                // and that exception ends up as a TransformException, not a ServerException.
                if (json.has("msg")) {
                    msg = json.getString("msg");
                } else {
                    msg = json.getString("data");
                }
                throw new ServerException(code, msg);
            }
        } catch (Throwable e) {
            // A ServerException passes through unchanged; any other throwable, such as a body that
            // is not a JSON object, is rewrapped with its message and its cause.
            if (e instanceof ServerException) {
                throw (ServerException) e;
            } else {
                throw new TransformException(e.getMessage(), e.getCause());
            }
        } finally {
            // Runs on every path, including thrown exceptions, so the response is always closed.
            response.close();
        }
        return body;
    }


    /**
     * One file field: fieldName names the form field, fileName is the name sent in the part
     * header, and filePath is the local path read for the content.
     */
    public static class FilePart {
        private String fileName;
        private String filePath;
        private String fieldName;

        public FilePart(String fileName, String filePath, String fieldName) {
            this.fileName = fileName;
            this.filePath = filePath;
            this.fieldName = fieldName;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    /**
     * One plain-text form field, sent as a name and value part in the multipart body.
     */
    public static class TextPart {
        private String name;
        private String value;

        public TextPart(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
