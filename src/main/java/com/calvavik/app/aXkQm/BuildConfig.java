package com.calvavik.app.aXkQm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvavik.app.aXkQm";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "1.0.36";
  public static final String OAK = "076bed640a4dcf9a1c1bccb3f7317dc30";
  public static final String UTSVersion = "30443132333237";
}
