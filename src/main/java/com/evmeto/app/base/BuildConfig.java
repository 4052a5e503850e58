package com.evmeto.app.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.waiji.tribe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "market";
  public static final int VERSION_CODE = 10010000;
  public static final String VERSION_NAME = "1.000";
  public static final String BUILD_TIMESTAMP = "1577091063704";
  public static final boolean LOG_ENABLED = false;
}
