package org.ralverex.wearchronograph;

public final class BuildConfig {
    public static final String APPLICATION_ID = "org.ralverex.wearchronograph";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final int VERSION_CODE = 61;
    public static final String VERSION_NAME = "1.5.5";
}
