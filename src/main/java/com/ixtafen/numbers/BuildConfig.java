package com.ixtafen.numbers;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.happy.art.game.color.by.number";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_max";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "0.9.9_beta";
  public static final String SDKX_PLUGIN_VERSION = "1.15.3";
}
