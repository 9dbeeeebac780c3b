package com.ralnonix.nailstar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.abto.manicure";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "NailSalon";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "3.8";
  public static final boolean USE_SERVER = false;
  public static final boolean PLAY_VUNGLE_ADS = false;
  public static final boolean PRO = false;
}
