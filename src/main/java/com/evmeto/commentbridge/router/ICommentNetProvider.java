/*
 * Router provider through which callers hand in an OkHttp client and a timeout value.
 */
package com.evmeto.commentbridge.router;

import com.evmeto.lib.dyrouter.api.IDYProvider;

import okhttp3.OkHttpClient;

public interface ICommentNetProvider extends IDYProvider {

    void setHttpClient(OkHttpClient httpClient);

    void setTimeout(int timeout);
}
