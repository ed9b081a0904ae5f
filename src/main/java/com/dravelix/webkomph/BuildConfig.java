package com.dravelix.webkomph;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.webkkomiks.webkomph";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "36.0";
  public static final int VERSION_CODE = 36;
}
