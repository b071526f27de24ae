package com.welsanex.SmartEcg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welsanex.SmartEcg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "APP_12lead_VERSION_ALL";
  public static final int VERSION_CODE = 169;
  public static final String VERSION_NAME = "1.1.7.8";
  public static final boolean IS_DEBUG = true;
  public static final boolean IS_MODULE = false;
  public static final int APP_TYPE_ENUM = 0;
  public static final int APP_VERSION = 0;
  public static final boolean SUPPORT_ALL_LEAD = false;
}
