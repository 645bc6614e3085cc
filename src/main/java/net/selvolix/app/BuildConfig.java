package net.selvolix.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "net.selvolix.prestataire";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "2.34";
    public static final boolean IS_EDGE_TO_EDGE_ENABLED = true;
    public static final boolean IS_HERMES_ENABLED = true;
    public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
}
