/*
 * Stand-in for the Umeng social SDK's UMAuthListener (com.umeng.socialize), which is not published
 * on any public registry. Receives the outcome of an authorization or user-info request; action is
 * the kind of request that reports.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
