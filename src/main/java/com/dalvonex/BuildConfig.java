package com.dalvonex;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.dalvonex";
  public static final String BUILD_TYPE = "release";
  public static final String REACT_NATIVE_MPP_VERSION = "1.9.1";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
