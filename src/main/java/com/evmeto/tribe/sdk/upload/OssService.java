/*
 * Uploads one local file to a fixed bucket through a supplied OSS client and turns the SDK's
 * callbacks into UploadCallback events. upload checks the object name and file, builds a
 * CRC64-checked put request and starts an asynchronous put; progress, success and failure then
 * arrive on OSS callbacks and are forwarded. Every error this class reports uses type 2, while
 * UploadManager reports its own steps with type 1, so callers can tell which stage failed.
 */
package com.evmeto.tribe.sdk.upload;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.tribe.sdk.upload.bean.FileUploadCommitRes;
import com.evmeto.tribe.sdk.upload.bean.FileUploadToServerResult;
import com.evmeto.tribe.sdk.upload.callback.UploadCallback;
import com.orhanobut.logger.MasterLog;

import java.io.File;

public class OssService {

    private static final String TAG = OssService.class.getSimpleName();

    /**
     * Client and bucket are fixed at construction; UploadManager builds a new pair per upload from
     * the token it receives.
     */
    private OSS ossClient;

    private String bucket;

    public OssService(OSS ossClient, String bucket) {
        this.ossClient = ossClient;
        this.bucket = bucket;
    }

    /**
     * Returns as soon as the put is started, so results only arrive through callback; validation
     * failures call onError synchronously before returning.
     */
    public void upload(String objectName, String path, @NonNull final UploadCallback<FileUploadToServerResult> callback) {
        MasterLog.g(TAG,"upload start");
        final long startTime = System.currentTimeMillis();
        // A null or empty object name is rejected before the file system is touched.
        if (TextUtils.isEmpty(objectName)) {
            MasterLog.e(TAG, "AsyncPut ObjectNull");
            callback.onError(2, -1, "AsyncPut ObjectNull");
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            MasterLog.e(TAG,"FileNotExist ： " + path);
            callback.onError(2, -1, "FileNotExist ： " + path);
            return;
        }


        MasterLog.g(TAG,"create PutObjectRequest");

        // UploadManager passes the token's fileId as objectName. CRC64 checking is switched on
        // next, so the SDK compares checksums of sent and stored data and a mismatch is reported
        // through onFailure.
        final PutObjectRequest put = new PutObjectRequest(bucket, objectName, path);

        // check crc64
        put.setCRC64(OSSRequest.CRC64Config.YES);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                MasterLog.g("TAG", "putObject currentSize: " + currentSize + " | totalSize: " + totalSize);

                // Percentage from long integer division, truncated before the float cast: 500 of
                // 2048 bytes gives 50000 / 2048 = 24, reported as 24.0.
                float progress = (float) (currentSize * 100 / totalSize);

                callback.onProgress(progress);
            }
        });

        MasterLog.g(TAG,"asyncPutObject");

        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                MasterLog.g(TAG,"PutObject UploadSuccess");

                MasterLog.g(TAG,"ETag" + " : " + result.getETag());
                MasterLog.g(TAG,"RequestId" + " : " + result.getRequestId());
                long endTime = System.currentTimeMillis();
                // Elapsed seconds, e.g. 2500 ms gives 2.5; the value is only logged.
                float cost = (endTime - startTime) / 1000.0f;

                MasterLog.g(TAG,"upload cost : " + cost);

                FileUploadToServerResult fileUploadToServerResult = new FileUploadToServerResult();
                FileUploadCommitRes commitRes = new FileUploadCommitRes();
                // Status 200 is set locally, not read from the server; bucket and name are left
                // for the caller to fill in.
                commitRes.status = 200;
                fileUploadToServerResult.res = commitRes;
                fileUploadToServerResult.etag = result.getETag();

                callback.onSuccess(fileUploadToServerResult);

            }

            // Service errors win when both exceptions are present: the service error code string
            // is converted to an int for httpCode and the raw message is forwarded. Client errors
            // forward only getMessage, with the full exception text in the log.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Request exception
                if (serviceException != null) {
                    // Service exception
                    MasterLog.f(TAG,"ErrorCode" + " : " + serviceException.getErrorCode());
                    MasterLog.f(TAG,"RequestId" + " : " + serviceException.getRequestId());
                    MasterLog.f(TAG,"HostId" + " : " + serviceException.getHostId());
                    MasterLog.f(TAG,"RawMessage" + " : " + serviceException.getRawMessage());
                    callback.onError(2, DYNumberUtils.toInt(serviceException.getErrorCode()), serviceException.getRawMessage());
                } else if (clientExcepion != null) {
                    String exception = clientExcepion.toString();
                    MasterLog.e(TAG,"clientException : " + exception);
                    callback.onError(2, -1, clientExcepion.getMessage());
                } else {
                    // Other abnormal sources
                    MasterLog.g(TAG, "onFailure" + " : ");
                    callback.onError(2, -1, "未知错误");
                }
            }
        });

    }


}
