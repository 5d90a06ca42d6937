package com.dormevex.johnness;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dormevex.johnness";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2140;
  public static final String VERSION_NAME = "v2.14";
}
