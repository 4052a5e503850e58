/*
 * A debug screen that ties six buttons to upload tests. One button sends a fixed local video path
 * through UploadManager, and another builds an OssService from the stored token. Two buttons open
 * the system picker for an image or a video, and onActivityResult records the chosen path. The
 * activity shares uploadToken, which only requestUploadToken's callback fills, and
 * createOssService reads it, so that callback must run before the initWithToken click for the
 * credentials to be non-null.
 */
package com.evmeto.tribe.sdk.upload.debug

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.evmeto.sdk.net.ServiceGenerator
import com.evmeto.sdk.net.callback.APISubscriber
import com.evmeto.tribe.sdk.upload.OssService
import com.evmeto.tribe.sdk.upload.R
import com.evmeto.tribe.sdk.upload.UploadManager
import com.evmeto.tribe.sdk.upload.bean.FileUploadResult
import com.evmeto.tribe.sdk.upload.bean.FileUploadTokenBean
import com.evmeto.tribe.sdk.upload.callback.UploadCallback
import com.evmeto.tribe.sdk.upload.net.UploadApi

/**
 * The activity is its own click listener, so onClick must map each button id to its action.
 */
class DebugUploadActivity : Activity(), View.OnClickListener {
    lateinit var uploadTokenButton: Button
    lateinit var initWithTokenButton: Button
    lateinit var selectButton: Button
    lateinit var uploadButton: Button
    lateinit var selectVideoButton: Button
    lateinit var uploadVideoButton: Button

    /**
     * Stays null until the initWithToken button is clicked; each click replaces it with a new
     * client.
     */
    private var ossService: OssService? = null
    /**
     * Written by the token request's onNext and read by initOssService.
     */
    private var uploadToken: FileUploadTokenBean? = null

    private val logTag = "DebugUploadActivity"
    /**
     * These request codes tell the two picker results apart in onActivityResult, so they must
     * differ.
     */
    private val pickImageRequestCode = 1
    private val pickVideoRequestCode = 2
    /**
     * Empty until an image is picked; a later pick overwrites it.
     */
    private var imagePath = ""
    private var videoPath = ""

    /**
     * The views are looked up before listeners are attached, because reading a lateinit button
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.debug_upload_activity)
        uploadTokenButton = findViewById(R.id.uploadToken)
        initWithTokenButton = findViewById(R.id.initWithToken)
        selectButton = findViewById(R.id.select)
        uploadButton = findViewById(R.id.upload)
        selectVideoButton = findViewById(R.id.selectVideo)
        uploadVideoButton = findViewById(R.id.uploadVideo)

        uploadTokenButton.setOnClickListener(this)
        initWithTokenButton.setOnClickListener(this)
        selectButton.setOnClickListener(this)
        uploadButton.setOnClickListener(this)
        selectVideoButton.setOnClickListener(this)
        uploadVideoButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id matches no branch, so nothing happens.
        when (v?.id) {
            R.id.uploadToken -> {
                uploadWithManager()
            }
            R.id.initWithToken -> {
                initOssService()
            }
            R.id.select -> {
                pickImage()
            }
            R.id.upload -> {
                uploadImage()
            }
            R.id.selectVideo -> {
                pickVideo()
            }
            R.id.uploadVideo -> {
                uploadVideo()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks or results without an intent are ignored, and both paths stay as they
        // were.
        if (resultCode == RESULT_OK && null != data) {
            if (requestCode == pickImageRequestCode) {
                Log.d(logTag, "onActivityResult select image")
                val uri = data.data
                // The picked content uri is resolved to a file path by reading the MediaStore DATA
                // column of the first row the query returns.
                val proj = arrayOf<String>(MediaStore.Images.Media.DATA)
                val actualImageCursor =
                    contentResolver.query(uri, proj, null, null, null)
                actualImageCursor.moveToFirst()
                val actual_image_column_index: Int =
                    actualImageCursor.getColumnIndex(proj[0])
                imagePath = actualImageCursor.getString(actual_image_column_index)
                // The cursor is closed right after the single string is read.
                actualImageCursor.close()
                Log.d("PickPicture", imagePath)
            } else if (requestCode == pickVideoRequestCode) {
                Log.d(logTag, "onActivityResult select video")
                // The video result does not read the returned intent; a fixed path is stored
                // instead.
                videoPath = "/storage/emulated/0/DCIM/Camera/VID_20191105_210316.mp4"
                Log.d("PickVideo", videoPath)
            }
        }
    }

    private fun uploadWithManager() {
        // The call goes through the UploadManager singleton with a hard-coded file. Success and
        // error are only logged, and progress updates are dropped.
        UploadManager.getInstance().uploadFile(
            "/storage/emulated/0/DCIM/Camera/VID_20191105_210316.mp4",
            object : UploadCallback<FileUploadResult?> {
                override fun onSuccess(result: FileUploadResult?) {
                    Log.d(logTag, "onSuccess : " + result.toString())
                }

                override fun onError(id: Int, code: Int, msg: String?) {
                    Log.d(logTag, "onFail : " + code.toString() + " | " + msg)
                }

                override fun onProgress(progress: Float) {

                }
            })
    }

    private fun requestUploadToken() {
        // A host service is built for UploadApi, and a token is requested with the fixed arguments
        // "0" and a file name.
        ServiceGenerator.createHostService(
            UploadApi::class.java
        ).getUploadToken("0", "123456.mp4")
            .subscribe(object : APISubscriber<Any?>() {
                override fun onNext(result: Any?) {
                    // The untyped result is cast to FileUploadTokenBean?, so a non-null value of
                    // any other type throws ClassCastException here.
                    handleTokenResult(result as FileUploadTokenBean?)
                }

                fun handleTokenResult(result: FileUploadTokenBean?) {
                    Log.d("DebugUploadActivity", "result : $result")
                    // The anonymous subscriber captures the activity, so this assignment sets the
                    // activity's own uploadToken field.
                    uploadToken = result
                }

                override fun onError(code: Int, msg: String?, err: Throwable?) {
                    Log.d("DebugUploadActivity", "code : $code | msg : $msg")
                }
            })
    }

    private fun pickImage() {
        // ACTION_PICK on the external images collection lets the user choose one image, and the
        // result arrives in onActivityResult under pickImageRequestCode.
        val intent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, pickImageRequestCode)
    }

    private fun uploadImage() {

    }

    private fun pickVideo() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, pickVideoRequestCode)
    }

    private fun uploadVideo() {

    }

    private fun initOssService() {
        ossService = createOssService(uploadToken)
    }

    fun createOssService(bean: FileUploadTokenBean?): OssService {
        // The safe calls mean that a null bean or null credentials info passes null for all three
        // values to the credential provider.
        val accessId = bean?.uploadCredentialsInfo?.accessId
        val accessSecret = bean?.uploadCredentialsInfo?.accessSecret
        val token = bean?.uploadCredentialsInfo?.token
        val credentialProvider =
            OSSStsTokenCredentialProvider(accessId, accessSecret, token)

        // Timeouts are set in milliseconds, so 15 * 1000 gives 15000 ms, which is 15 seconds.
        val conf = ClientConfiguration()
        //连接超时，15秒
        conf.connectionTimeout = 15 * 1000
        //Socket超时，15秒
        conf.socketTimeout = 15 * 1000
        //最大并发请求数，5个
        conf.maxConcurrentRequest = 5
        //失败后最大重试次数，2次
        conf.maxErrorRetry = 2
        //endpoint就是访问OSS的域名
        val oss = OSSClient(
            applicationContext, "http://oss-cn-beijing.aliyuncs.com", credentialProvider,
            conf
        )
        // This turns on the OSS SDK's logging for the whole process, not only for this client.
        OSSLog.enableLog()
        // Wraps the configured client together with a fixed name string in a new OssService.
        return OssService(oss, "wsd-video-test")
    }
}
