package com.lanrinex.sgzclient;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanrinex.sgzclient";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.24.1.1";
  public static final int VERSION_CODE = 78;
}
