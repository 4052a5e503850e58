package com.evmeto.lib.dyrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a provider class for DYRouter. The class needs a public no-argument constructor; it is
 * returned by DYRouter.navigation for each IDYProvider interface it implements.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
}
