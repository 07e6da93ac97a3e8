package com.ixtafen.analytics.config;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final int CONFIG_VERSION_CODE = 63;
    public static final String CONFIG_VERSION_NAME = "2.1.0";
    public static final String BUILD_TYPE = "release";

    public static final String LIBRARY_PACKAGE_NAME = "com.ixtafen.analytics.config";
}
