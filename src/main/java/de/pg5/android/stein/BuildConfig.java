package de.pg5.android.stein;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.pg5.android.stein";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.3.16b";
  public static final int VERSION_CODE = 11;
}
