/*
 * Runs under the "h5_domain_list" config key, and init starts one fetch with no old data. On
 * success the response goes to updateData and callbacks hear true; on error they hear false. Both
 * paths clear the requesting flag before notifying. onDataReady keeps the list in memory and, when
 * it is non-null, writes it as JSON into shared preferences under KEY_DOMAIN_LIST.
 */
package com.evmeto.module.h5.config;

import com.alibaba.fastjson.JSON;
import com.evmeto.api.h5.model.DomainWhiteList;
import com.evmeto.init.common.config.BaseConfigInit;
import com.evmeto.init.common.config.ConfigInit;
import com.evmeto.module.h5.net.H5API;
import com.evmeto.module.h5.utils.H5_SHARE_PREF_KEYS;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;

import tv.douyu.misc.helper.SpHelper;

/**
 * Fetches the H5 domain white list at start and keeps it where WebUtils.isInDomainWhiteList reads
 * it, so pages of those hosts may ask for the user's token and info.
 */
@ConfigInit(initConfigKey = "h5_domain_list")
public class H5DomainWhiteListConfigInit extends BaseConfigInit<DomainWhiteList> {

    @Override
    public void init() {
        requestData(null);
    }

    @Override
    protected void requestData(String oldData) {
        requesting.set(true);
        ServiceGenerator.createHostService(H5API.class).getDomainWhiteList().subscribe(new APISubscriber<DomainWhiteList>() {
            @Override
            protected void onError(int code, String message, Throwable t) {
                requesting.set(false);
                notifyCallbacks(false);
            }

            @Override
            public void onNext(DomainWhiteList domainWhiteList) {
                requesting.set(false);
                updateData(null, domainWhiteList, null);
                notifyCallbacks(true);
            }
        });
    }

    @Override
    public void onDataReady(DomainWhiteList data) {
        // A null result clears the in-memory copy too, but the preference written on an earlier
        // success stays.
        cachedValue = data;
        if (data != null) {
            new SpHelper().putString(H5_SHARE_PREF_KEYS.KEY_DOMAIN_LIST, JSON.toJSONString(data));
        }
    }
}
