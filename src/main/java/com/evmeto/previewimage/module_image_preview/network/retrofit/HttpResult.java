/*
 * Response envelope that Gson fills: a status code read from "status_code", a message and a typed
 * data payload.
 */
package com.evmeto.previewimage.module_image_preview.network.retrofit;

import com.google.gson.annotations.SerializedName;

public class HttpResult<T> {

    @SerializedName("status_code")
    public int statusCode;

    public String message;

    public T data;
}
