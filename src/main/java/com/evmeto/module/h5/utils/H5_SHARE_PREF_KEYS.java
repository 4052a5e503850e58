/*
 * Declares the preference key "h5_domain_list" as a constant of this interface.
 */
package com.evmeto.module.h5.utils;

public interface H5_SHARE_PREF_KEYS {

    String KEY_DOMAIN_LIST = "h5_domain_list";
}
