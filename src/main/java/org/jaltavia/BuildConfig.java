package org.jaltavia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "org.jaltavia";
  public static final String BUILD_TYPE = "release";
  public static final String APP_VERSION = "3.6.0-rc1";
}
