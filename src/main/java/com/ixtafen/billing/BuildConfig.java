package com.ixtafen.billing;

public final class BuildConfig {
    public static final int BILLING_VERSION_CODE = 33;
    public static final String BILLING_VERSION_NAME = "5.1.0.1";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.ixtafen.billing";
}
