package com.galtaren.webapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.galtaren.webapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "2.7.1";
  // Fields from build type: release
  public static final boolean CRASH_REPORT = true;
  public static final boolean DEBUG_INDICATORS = false;
  public static final boolean DEPRECATION_CHECK = true;
  public static final boolean ENV_SWITCHING = false;
  public static final boolean LOGGING_ENABLED = false;
  public static final String ANALYTICS_WRITE_KEY = "YOUR_ANALYTICS_WRITE_KEY";
}
