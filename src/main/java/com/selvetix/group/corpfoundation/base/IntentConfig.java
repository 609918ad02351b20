/*
 * Collects router paths for screens, intent extra keys and request codes for activity results.
 */
package com.selvetix.group.corpfoundation.base;

/**
 * Intent文件
 *
 */
public class IntentConfig {

    public static final String ROUTER_WEBVIEW_ACTIVITY = "/Business/WebViewActivity";

    public static final String ROUTER_CORP_WEBVIEW_ACTIVITY = "/Business/CorpWebViewActivity";

    public static final String ROUTER_DEBUG_ACTIVITY = "/CorpDebug/DebugActivity";

    public static final String ROUTER_LOCATION_ACTIVITY = "/Business/LocationActivity";

    public static final String ROUTER_IMAGE_PICKER_ACTIVITY = "/UIComponent/ImagePickerActivity";


    /**
     * Sender and receiver must use these same key strings for an extra to be found.
     */
    public static final String EXTRA_LOCACT_GPS = "GPSInfo";

    public static final String EXTRA_LOCACT_CALLBACK = "callBackMethod";

    public static final String EXTRA_LOCACT_TITLE = "title";

    public static final String EXTRA_LOCACT_NAVIGATION = "navigationType";

    public static final String EXTRA_LOCACT_MAPTYPE = "mapType";

    /**
     * The request and response codes here and the system codes below are all distinct, so a result
     * handler can tell which request a result answers.
     */
    public static final int ACTIVITY_LOCATION_REQUEST = 1001;

    public static final int ACTIVITY_LOCATION_RESPONSE = 2001;

    public static final int SYSTEM_TAKE_PHOTO_REQUEST = 10001;

    public static final int SYSTEM_ACCESS_GALLERY_REQUEST = 10002;

    public static final int SYSTEM_CROP_PICTURE_REQUEST = 10003;

}
