/*
 * Marks init classes with a required key plus debug-only and single-instance flags. CLASS
 * retention keeps it in class files but leaves it unreadable by reflection at runtime.
 */
package com.evmeto.init.common.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface AppInit {

    /**
     * 唯一标识
     *
     * @return keyName
     */
    String initKey();

    /**
     * 是否是DEBUG开关
     *
     * @return 默认false
     */
    boolean onlyForDebug() default false;


    // 是否单例初始化 默认false
    boolean isSingleInstance() default false;

}
