/*
 * Kept at runtime and allowed only on methods, so reflection can find the annotated methods and
 * read the int value they declare.
 */
package com.evmeto.tribe.module.publish.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 运行时权限注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
