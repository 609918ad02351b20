package com.elrotor.skt.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elrotor.skt.android";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 300514;
    public static final String VERSION_NAME = "3.5.14";
    // Access key for an external service
    public static final String OAK = "YOUR_OAK_KEY";
}
