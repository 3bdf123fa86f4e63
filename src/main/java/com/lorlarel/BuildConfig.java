package com.lorlarel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.lorlarel";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "3.5.29";

  public static final int VERSION_CODE = 3529;
}
