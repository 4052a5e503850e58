// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, not served by Maven Central here):
// what a client signs its requests with.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
