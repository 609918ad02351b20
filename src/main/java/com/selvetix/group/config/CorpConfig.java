package com.selvetix.group.config;

import android.content.Context;

/**
 * Values of the running app; the Application sets the context, the paths and the device number
 * at start.
 */
public class CorpConfig {

    public static Context appContext;

    /**
     * Empty until a token is stored.
     */
    public static String PUSH_TOKEN = "";

    /**
     * Empty until the Application's onCreate sets it. Push registers with this value.
     */
    public static String GLOBAL_DEVICE_NO = "";

    public static String CACHE_FOLDER;

    public static String WEBRESOURCE_FILE_PATH;

    /**
     * JSON of the downloaded sites, {site:{version}}; empty when there are none.
     */
    public static String CORPSITES = "";

    public static long downloadID;

    public static boolean isWebViewCleanCache = false;

    public static String loadingUrl;

    public static String webViewVersion;
}
