package com.welvirio.videorecorder;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welvirio.videorecorder";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "@string/app_version";
}
