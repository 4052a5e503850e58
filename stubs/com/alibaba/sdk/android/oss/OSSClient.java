// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, not served by Maven Central here):
// the client, which puts a file with one signed HTTP PUT as OSS's API sets it out.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An endpoint without a scheme gets "http://". Objects are addressed virtual-host style
 * (bucket.host/object), or path style (host/bucket/object, after any path of the endpoint) when
 * the host is an IP address. Requests carry Content-MD5, the STS token and the OSS signature
 * (HMAC-SHA1 of the verb, MD5, type, date, x-oss headers and /bucket/object); the answer's ETag
 * header (else the MD5 the service checked) is the result's ETag.
 */
public class OSSClient implements OSS {

    private final URI endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        String url = endpoint.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        this.endpoint = URI.create(url);
        this.credentialProvider = credentialProvider;
        this.conf = conf == null ? new ClientConfiguration() : conf;
        this.executor = Executors.newFixedThreadPool(this.conf.getMaxConcurrentRequest());
    }

    @Override
    public void asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                put(request, completedCallback);
            }
        });
    }

    private void put(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        ServiceException lastServiceError = null;
        ClientException lastClientError = null;
        for (int attempt = 0; attempt <= conf.getMaxErrorRetry(); attempt++) {
            try {
                callback.onSuccess(request, putOnce(request));
                return;
            } catch (ServiceException e) {
                lastServiceError = e;
                lastClientError = null;
                if (e.getStatusCode() < 500) {
                    break;
                }
            } catch (Exception e) {
                lastClientError = new ClientException(e.getMessage(), e);
                lastServiceError = null;
            }
        }
        callback.onFailure(request, lastClientError, lastServiceError);
    }

    private PutObjectResult putOnce(PutObjectRequest request) throws Exception {
        File file = new File(request.getUploadFilePath());
        byte[] bytes = Files.readAllBytes(file.toPath());
        String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(bytes), Base64.NO_WRAP);
        // Every object is sent as application/octet-stream in this stub, unlike the SDK, which
        // picks a type from the file or object key's extension when the request's metadata sets
        // none.
        String contentType = "application/octet-stream";
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());

        String bucket = request.getBucketName();
        String object = request.getObjectKey();
        String host = endpoint.getHost();
        String path = endpoint.getRawPath() == null ? "" : endpoint.getRawPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String port = endpoint.getPort() < 0 ? "" : ":" + endpoint.getPort();
        String url = host.matches("[0-9.]+|localhost")
                ? endpoint.getScheme() + "://" + host + port + path + "/" + bucket + "/" + object
                : endpoint.getScheme() + "://" + bucket + "." + host + port + path + "/" + object;
        OSSLog.logDebug("put " + url);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(conf.getConnectionTimeout());
        connection.setReadTimeout(conf.getSocketTimeout());
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(bytes.length);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Content-MD5", md5);
        connection.setRequestProperty("Date", date);
        // Only an OSSStsTokenCredentialProvider gets a token and signature here; any other
        // provider sends the PUT unsigned, unlike the SDK, which also signs with its plain-text
        // and custom-signer providers.
        if (credentialProvider instanceof OSSStsTokenCredentialProvider) {
            OSSStsTokenCredentialProvider sts = (OSSStsTokenCredentialProvider) credentialProvider;
            String token = sts.getSecurityToken();
            String toSign = "PUT\n" + md5 + "\n" + contentType + "\n" + date + "\n"
                    + "x-oss-security-token:" + token + "\n/" + bucket + "/" + object;
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(sts.getSecretKeyId().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            connection.setRequestProperty("x-oss-security-token", token);
            connection.setRequestProperty("Authorization", "OSS " + sts.getAccessKeyId() + ":" + signature);
        }

        OutputStream out = connection.getOutputStream();
        int chunk = 64 * 1024;
        for (int offset = 0; offset < bytes.length; offset += chunk) {
            int length = Math.min(chunk, bytes.length - offset);
            out.write(bytes, offset, length);
            if (request.getProgressCallback() != null) {
                request.getProgressCallback().onProgress(request, offset + length, bytes.length);
            }
        }
        out.close();

        int status = connection.getResponseCode();
        String requestId = connection.getHeaderField("x-oss-request-id");
        if (status / 100 != 2) {
            String body = read(connection.getErrorStream());
            Matcher code = Pattern.compile("<Code>(.*?)</Code>").matcher(body);
            throw new ServiceException(status, body, code.find() ? code.group(1) : String.valueOf(status),
                    requestId, host, body);
        }
        read(connection.getInputStream());
        String eTag = connection.getHeaderField("ETag");
        if (eTag == null) {
            StringBuilder hex = new StringBuilder();
            for (byte b : Base64.decode(md5, Base64.NO_WRAP)) {
                hex.append(String.format("%02X", b));
            }
            eTag = hex.toString();
        }
        return new PutObjectResult(eTag, requestId);
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
