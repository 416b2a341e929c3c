package com.cn.altara;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cn.altara";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "应用宝";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.2";
}
