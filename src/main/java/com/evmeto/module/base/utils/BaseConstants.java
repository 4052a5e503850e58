/*
 * Shared platform name strings and page sizes for paged requests: 20 by default and 10 for small
 * pages.
 */
package com.evmeto.module.base.utils;

public class BaseConstants {

    /**平台类型名字**/
    public static final String PLATFORM_ANDROID = "android";
    public static final String PLATFORM_ANDROID1 = "android1";

    /**默认的分页大小*/
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int SMALL_PAGE_SIZE = 10;
}
