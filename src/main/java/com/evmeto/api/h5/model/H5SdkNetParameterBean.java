package com.evmeto.api.h5.model;

import java.io.Serializable;

/**
 * A url parameter passed to IModuleH5Provider.buildUrl.
 */
public class H5SdkNetParameterBean implements Serializable {

    public String key;
    public String value;

    public H5SdkNetParameterBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
