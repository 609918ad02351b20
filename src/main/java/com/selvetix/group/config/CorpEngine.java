package com.selvetix.group.config;

import android.app.Activity;
import android.text.TextUtils;

import com.selvetix.group.corpfoundation.base.ActivityStack;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.http.CtripHTTPClient;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.group.leoma.model.HomeLocationBean;
import com.selvetix.group.ui.activity.BaseCorpWebActivity;

import java.util.List;

/**
 * App-wide state: the install status, the server the app talks to, and the screens on top.
 */
public class CorpEngine {

    public enum AppStatus {
        NewInstall, Update, Normal
    }

    private static final String PREF_APP_VERSION = "PREF_APP_VERSION";

    private static CorpEngine instance;

    private static HomeLocationBean homeLocation;

    /**
     * Where the camera's picture is uploaded when the page asks for it.
     */
    public String noteUploadUrl;

    /**
     * Built lazily on first call; the lock makes it one instance for all threads.
     */
    public static synchronized CorpEngine getInstance() {
        if (instance == null) {
            instance = new CorpEngine();
        }
        return instance;
    }

    /**
     * Compares the version code saved at the last start with this one and saves this one.
     */
    public AppStatus appStatus() {
        String current = String.valueOf(DeviceUtils.getVersionCode(CorpConfig.appContext));
        String saved = SharedPreferenceUtils.getString(PREF_APP_VERSION, "");
        // The current code is saved before comparing, so a second call in the same run always
        // returns Normal.
        SharedPreferenceUtils.putString(PREF_APP_VERSION, current);
        // No saved code means no earlier start was recorded.
        if (TextUtils.isEmpty(saved)) {
            return AppStatus.NewInstall;
        }
        // Compared as strings. Any difference, a lower code included, counts as Update.
        return saved.equals(current) ? AppStatus.Normal : AppStatus.Update;
    }

    /**
     * The server the pages and calls go to: the production one, or the one updateHomeLocation chose.
     */
    public static synchronized HomeLocationBean homeLocation() {
        if (homeLocation == null) {
            // Built from whatever PRODUCTION_URL holds at the first call.
            homeLocation = HomeLocationBean.generateLocation(Config.PRODUCTION_URL);
        }
        return homeLocation;
    }

    /**
     * Moves the pages and the calls to the given server root (shaped like Config.PROD_HOST), as the
     * debug screen's switch does.
     */
    public void updateHomeLocation(String host) {
        // Uses the same class lock as the static synchronized homeLocation(), so that method never
        // builds or returns a location halfway through the switch.
        synchronized (CorpEngine.class) {
            Config.PROD_HOST = host;
            // "travel/" is appended with no separator added, so host must end with its own slash.
            Config.PRODUCTION_URL = host + "travel/";
            Config.LAUNCH_URL = Config.PRODUCTION_URL + Config.HOME_PATH;
            homeLocation = HomeLocationBean.generateLocation(Config.PRODUCTION_URL);
        }
        // Retrofit rejects a base URL that does not end in "/". This rebuild happens outside the
        // lock.
        CtripHTTPClient.getInstance().updateRetrofitBaseUrl(host + Config.BASE_URL);
    }

    public static Activity currentActivity() {
        // Null when no activity is alive.
        return ActivityStack.Instance().curr();
    }

    /**
     * The nearest screen of web pages from the top of the screen stack, or null.
     */
    public static BaseCorpWebActivity currentWebActivity() {
        // all() returns a copy, so the loop is unaffected by screens opening or closing meanwhile.
        List<Activity> activities = ActivityStack.Instance().all();
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof BaseCorpWebActivity) {
                return (BaseCorpWebActivity) activities.get(i);
            }
        }
        return null;
    }
}
