/*
 * Uploads files in two ways. uploadFileToServer runs a three-step chain: it asks the host API for
 * an upload token named after the file, builds an OSS client from the returned temporary
 * credentials and puts the file under the token's fileId, then commits the upload to the host with
 * the token's initId and a JSON description of the stored object. uploadImage instead posts the
 * image directly as multipart form data, re-encoding non-GIF images as JPEG first. Errors raised
 * here use type 1; OSS errors pass through from OssService with type 2.
 */
package com.evmeto.tribe.sdk.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.tribe.sdk.upload.bean.FileUploadCommitResultBean;
import com.evmeto.tribe.sdk.upload.bean.FileUploadResult;
import com.evmeto.tribe.sdk.upload.bean.FileUploadToServerResult;
import com.evmeto.tribe.sdk.upload.bean.FileUploadTokenBean;
import com.evmeto.tribe.sdk.upload.bean.ImageUploadBean;
import com.evmeto.tribe.sdk.upload.callback.UploadCallback;
import com.evmeto.tribe.sdk.upload.net.UploadApi;
import com.orhanobut.logger.MasterLog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.RequestBody;

import rx.Observable;

public class UploadManager {

    private static final String TAG = UploadManager.class.getSimpleName();

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile UploadManager instance;

    private UploadManager() {

    }

    /**
     * The unsynchronized first check keeps the common path lock-free; the second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static UploadManager getInstance() {

        if (instance == null) {

            synchronized (UploadManager.class) {

                if (instance == null) {

                    instance = new UploadManager();

                }

            }

        }
        return instance;
    }

    /**
     * Uses bizId "0" for callers that give none.
     */
    public void uploadFile(String path, @NonNull final UploadCallback<FileUploadResult> callback) {
        uploadFileToServer("0", path, callback);
    }

    public void uploadFileToServer(String bizId,String path, @NonNull final UploadCallback<FileUploadResult> callback) {

        MasterLog.g(TAG, "uploadFileToServer with file : " + path);

        // All three validation failures share one error (type 1, code 1) and return before any
        // network call.
        if (TextUtils.isEmpty(path)) {

            MasterLog.e(TAG, "filePath empty");
            callback.onError(1, 1, "文件为空或文件不存在");

            return;
        }

        File file = new File(path);

        if (!file.exists()) {

            MasterLog.e(TAG, "FileNotExist");
            callback.onError(1, 1, "文件为空或文件不存在");

            return;
        }

        String fileName = file.getName();

        // A path such as "/" exists yet has an empty name, so it is rejected here.
        if (TextUtils.isEmpty(fileName)) {
            MasterLog.e(TAG, "fileName empty");
            callback.onError(1, 1, "文件为空或文件不存在");
            return;
        }

        // The token request is sent when subscribe is called; the result comes back through this
        // subscriber's onNext or onError.
        requestUploadToken(bizId,fileName).subscribe(new APISubscriber() {
            @Override
            public void onNext(Object o) {
                onNoticeTokenBeanSuccess((FileUploadTokenBean) o);
            }

            @Override
            protected void onError(int i, String s, Throwable throwable) {
                callback.onError(1, i, s);
            }

            public void onNoticeTokenBeanSuccess(final FileUploadTokenBean fileUploadTokenBean) {

                MasterLog.g(TAG, "onNext with fileUploadTokenBean : " + fileUploadTokenBean);

                // Checks the fields the OSS step needs: fileId names the object, the three
                // credential strings build the STS provider and bucket is the target. Any gap
                // fails with type 1, code 2 before an OSS client is created.
                if (fileUploadTokenBean == null
                        || TextUtils.isEmpty(fileUploadTokenBean.fileId)
                        || fileUploadTokenBean.uploadCredentialsInfo == null
                        || TextUtils.isEmpty(fileUploadTokenBean.uploadCredentialsInfo.accessId)
                        || TextUtils.isEmpty(fileUploadTokenBean.uploadCredentialsInfo.accessSecret)
                        || TextUtils.isEmpty(fileUploadTokenBean.uploadCredentialsInfo.token)
                        || TextUtils.isEmpty(fileUploadTokenBean.uploadCredentialsInfo.bucket)) {

                    callback.onError(1, 2, "后台返回数据错误");

                    return;
                }

                // A fresh client is built for each upload because its credentials come from this
                // token.
                OssService ossService = createOssService(fileUploadTokenBean);

                uploadToOss(ossService, fileUploadTokenBean, path, callback);

            }

        });

    }

    private Observable<FileUploadTokenBean> requestUploadToken(String bizId,String fileName) {
        return ServiceGenerator.createHostService(UploadApi.class).getUploadToken(bizId,fileName);
    }

    private void uploadToOss(OssService ossService, final FileUploadTokenBean fileUploadTokenBean, String path, final UploadCallback<FileUploadResult> callback) {

        ossService.upload(fileUploadTokenBean.fileId, path, new UploadCallback<FileUploadToServerResult>() {
            @Override
            public void onSuccess(FileUploadToServerResult result) {
                // Bucket and object name are added to OssService's result before serialization, so
                // they become part of the JSON sent as mediaId.
                result.bucket = fileUploadTokenBean.uploadCredentialsInfo.bucket;
                result.name = fileUploadTokenBean.fileId;
                String mediaId = JSON.toJSONString(result);
                MasterLog.g(TAG, "mediaId is : " + mediaId);
                // The commit is sent only after the OSS put succeeds; the caller's onSuccess fires
                // later from commitUpload.
                commitUpload(fileUploadTokenBean.initId, mediaId, callback);
            }

            @Override
            public void onError(int type, int httpCode, String message) {

                MasterLog.g(TAG, "uploadFileToServer with type : " + type + " | code : " + httpCode + " | message : " + message);
                // OSS errors are forwarded unchanged, keeping type 2 from OssService.
                callback.onError(type, httpCode, message);

            }

            @Override
            public void onProgress(float progress) {
                callback.onProgress(progress);
            }
        });
    }

    /**
     * Final host call of the chain: registers the stored object under init_id and converts the
     * response into the FileUploadResult handed to the caller; failures report type 1 with the
     * subscriber's code.
     */
    private void commitUpload(String init_id, String media_id, final UploadCallback<FileUploadResult> callback) {

        ServiceGenerator.createHostService(UploadApi.class).commitUpload(init_id, media_id).subscribe(new APISubscriber() {
            @Override
            public void onNext(Object o) {
                onCommitResult((FileUploadCommitResultBean) o);
            }

            public void onCommitResult(FileUploadCommitResultBean fileUploadCommitResultBean) {
                FileUploadResult fileUploadResult = new FileUploadResult();
                fileUploadResult.objectName = fileUploadCommitResultBean.fileUrl;
                fileUploadResult.bucket = fileUploadCommitResultBean.fid;
                fileUploadResult.url = fileUploadCommitResultBean.mid;
                callback.onSuccess(fileUploadResult);
            }

            @Override
            protected void onError(int i, String s, Throwable throwable) {
                callback.onError(1, i, s);
            }
        });

    }

    private OssService createOssService(FileUploadTokenBean fileUploadTokenBean) {

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(fileUploadTokenBean.uploadCredentialsInfo.accessId, fileUploadTokenBean.uploadCredentialsInfo.accessSecret, fileUploadTokenBean.uploadCredentialsInfo.token);

        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are in milliseconds, so 15 * 1000 is 15 seconds.
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        // The endpoint host is the region plus the OSS domain, e.g. region "r1" gives
        // "r1.aliyuncs.com".
        String endPoint = fileUploadTokenBean.uploadCredentialsInfo.region + ".aliyuncs.com";
        MasterLog.g(TAG, "endPoint is : " + endPoint);

        // Takes its context from DYEnvConfig, not from the caller.
        OSSClient oss = new OSSClient(DYEnvConfig.appContext, endPoint, credentialProvider, conf);

        OssService ossService = new OssService(oss, fileUploadTokenBean.uploadCredentialsInfo.bucket);

        return ossService;

    }

    /**
     * Single-request upload that skips the token and OSS steps: the file is posted as form part
     * "file" under its own name, and the parsed ImageUploadBean goes straight to onSuccess.
     */
    public void uploadImage(String path, @NonNull final UploadCallback<ImageUploadBean> callback) {

        MasterLog.g(TAG, "uploadImage with file : " + path);

        RequestBody requestBody;
        okhttp3.MultipartBody.Builder mMultipartBuilder = new okhttp3.MultipartBody.Builder()
                .setType(okhttp3.MultipartBody.FORM);
        //multipart/form-data
        File file = new File(path);

        if (!file.exists()) {
            callback.onError(1, 1, "文件为空或文件不存在");
            return;
        }

        // GIFs are sent as raw file bytes without re-encoding; the suffix test is case-sensitive,
        // so ".GIF" takes the JPEG branch.
        if (path.endsWith(".gif")) {
            requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/gif"), file);

        } else {

            MasterLog.g(TAG, "uploadImage");

            ByteArrayOutputStream compressedByteArrayOutputStream = new ByteArrayOutputStream();

            // decodeFile returns null when the file cannot be decoded as an image, which is
            // reported the same way as a missing file.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                callback.onError(1, 1, "文件为空或文件不存在");
                return;
            }
            // Re-encodes at JPEG quality 80 in memory whatever the source format, so the decoded
            // bitmap and the compressed bytes are held at the same time.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, compressedByteArrayOutputStream);
            byte[] bytes = compressedByteArrayOutputStream.toByteArray();

            if ((bytes != null)) {
                MasterLog.g(TAG, "byte length : " + bytes.length);
            } else {
                MasterLog.g(TAG, "byte null");

            }
            requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpg"), bytes);
        }

        mMultipartBuilder.addPart(okhttp3.MultipartBody.Part.createFormData(/*参数名*/"file", /*文件名*/file.getName(), requestBody));

        ServiceGenerator.createHostService(UploadApi.class).uploadFile(mMultipartBuilder.build()).subscribe(new APISubscriber() {
            @Override
            public void onNext(Object o) {
                onUploadImageResult((ImageUploadBean) o);
            }

            public void onUploadImageResult(ImageUploadBean result) {
                MasterLog.g(TAG, "onNext : ");
                callback.onSuccess(result);

            }

            @Override
            protected void onError(int i, String s, Throwable throwable) {
                MasterLog.g(TAG, "onError with code ： " + i + " | message : " + s);
                callback.onError(1, i, s);
            }
        });


    }

}
