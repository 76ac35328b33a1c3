package com.rallavel.rpgpuzzle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rallavel.rpgpuzzle";
  public static final String BUILD_TYPE = "Prod";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "0.4.8";
}
