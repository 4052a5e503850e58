package com.evmeto.init.common.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a config init class with the key of the config it handles; like AppInit, it is kept in
 * class files for build-time readers only.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface ConfigInit {

    /**
     * 唯一标识, e.g. "abtestconfig"
     */
    String initConfigKey();
}
