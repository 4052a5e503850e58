package com.evmeto.tribe.sdk.upload.net;

import com.evmeto.tribe.sdk.upload.bean.FileUploadCommitResultBean;
import com.evmeto.tribe.sdk.upload.bean.FileUploadTokenBean;
import com.evmeto.tribe.sdk.upload.bean.ImageUploadBean;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 文件上传API
 */
public interface UploadApi {


    /**
     * 获取上传Token
     */
    @GET("v1/vod2/storage/uploadToken")
    Observable<FileUploadTokenBean> getUploadToken(
            @Query("initId") String initId,
            @Query("fileName") String fileName
    );

    /**
     * 本地服务器接受文件
     */
    @POST("/v1/vod2/storage/fileUpload")
    Observable<ImageUploadBean> uploadFile(
            @Body RequestBody file);


    /**
     * 文件上传提交信息
     */
    @FormUrlEncoded
    @POST("v1/vod2/storage/uploadCommit")
    Observable<FileUploadCommitResultBean> commitUpload(
            @Field("initId") String initId,
            @Field("mediaCommit") String mediaCommit);
}
