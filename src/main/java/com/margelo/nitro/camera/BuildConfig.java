package com.margelo.nitro.camera;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.margelo.nitro.camera";
    public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
}
