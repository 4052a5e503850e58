package com.evmeto.sdk.net.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks how a service method's response is read. With "no_code" (NetConstants.noCodeKey) the body
 * is not an {"error","msg","data"} envelope, and the raw body string is returned as is.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Code {
    String value();
}
