package com.evmeto.sdk.bridge;

/**
 * 反射之后的包装类，success -> 反射是否成功 , value -> 反射的结果
 */
public class RefResult {
    /**
     * value matters only when success is true; a void method leaves it null.
     */
    public boolean success;
    public Object value;
}
