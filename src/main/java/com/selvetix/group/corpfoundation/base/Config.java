/*
 * Holds app-wide settings as static fields: server hosts and endpoint paths, preference names and
 * keys, screen and web view sizes filled in at run time, and flags. The URL fields built by
 * concatenation get their values once, when the class is initialized.
 */
package com.selvetix.group.corpfoundation.base;

public class Config {

    public static String CURRENT_LANGUAGE;

    public static String SYSTEM_LANGUAGE;

    public static String PROD_HOST = "http://corp-travel.example/corp/";

    public static String PRODUCTION_URL = PROD_HOST + "travel/";

    public static String HOME_PATH = "home.html#/home";

    /**
     * Evaluated once at class load from PROD_HOST, the travel/ segment and HOME_PATH, so assigning
     * PROD_HOST or HOME_PATH later leaves PRODUCTION_URL and LAUNCH_URL unchanged.
     */
    public static String LAUNCH_URL = PRODUCTION_URL + HOME_PATH;

    public static final String KEY_ISCHECKED = "is_checked";

    public static final String KEY_LOCKURL = "isLock";

    public static final String SWITCH_URLS_SHARED_PREF_NAME = "switch_urls_share_pref_name";

    public static final String SWITCH_URLS_KEY = "switch_urls_share_pre_key";

    public static final String CURRENT_URL_KEY = "current_url_key";

    public static final String PREF_NAME_DEBUG_SWITCH_STATUS = "debug_switch_status";

    public static final String KEY_LOG_SWITCH_STATUS = "log_switch_status";

    public static String LOG_SESSION;

    public static final String APP_VERSION = "basicData/appVersion";

    //上传日志
    public static final String UPLOAD_LOG_URL = "basicData/appPrintLog";

    public static final String BASE_URL = "corpApi/basic/";

    /**
     * Written out in full rather than built from PROD_HOST, so changing the host field does not
     * affect it.
     */
    public static String HOST_BASE_URL="http://corp-travel.example/corpApi/basic/";

    public static int ScreenWidth;

    public static int ScreenHeight;

    /**
     * Has two %f slots for a coordinate pair; under Java formatting each %f yields six decimal
     * places, so 121.5 becomes 121.500000.
     */
    public static String googleConvertURL="http://restapi.amap.com/v3/assistant/coordinate/convert?locations=%f,%f&key=YOUR_AMAP_API_KEY&coordsys=gps";

    public static final String BIND_PUSH_TOKEN_URL = "/Account/BindDevice";

    public static final String BIND_DEVICE = "mbUserLogin/saveDeviceInfo";

    public static   String PUSH_CHANNEL="ctrip";

    public static int webViewWidth;

    public static int webViewHeight;

    public static int Platform=2;

    public static int Async=1;

    public static int Sync=1;

    public static boolean Animated=true;

    public static boolean LockURL=false;


}
