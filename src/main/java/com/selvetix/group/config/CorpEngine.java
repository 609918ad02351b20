package com.selvetix.group.config;

import android.app.Activity;
import android.text.TextUtils;

import com.selvetix.group.corpfoundation.base.ActivityStack;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.group.leoma.model.HomeLocationBean;

public class CorpEngine {

    public enum AppStatus {
        NewInstall, Update, Normal
    }

    private static final String PREF_DNS = "PREF_DNS";

    private static final String PREF_APP_VERSION = "PREF_APP_VERSION";

    private static CorpEngine instance;

    private static HomeLocationBean homeLocation;

    /**
     * Where the camera's picture is uploaded when the page asks for it.
     */
    public String noteUploadUrl;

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
        SharedPreferenceUtils.putString(PREF_APP_VERSION, current);
        if (TextUtils.isEmpty(saved)) {
            return AppStatus.NewInstall;
        }
        return saved.equals(current) ? AppStatus.Normal : AppStatus.Update;
    }

    /**
     * The server the pages and calls go to: the one saved under PREF_DNS, else the production one.
     */
    public static synchronized HomeLocationBean homeLocation() {
        if (homeLocation == null) {
            String saved = SharedPreferenceUtils.getString(PREF_DNS, "");
            homeLocation = HomeLocationBean.generateLocation(TextUtils.isEmpty(saved) ? Config.PRODUCTION_URL : saved);
        }
        return homeLocation;
    }

    public void updateHomeLocation(String url) {
        synchronized (CorpEngine.class) {
            homeLocation = HomeLocationBean.generateLocation(url);
        }
    }

    public static Activity currentActivity() {
        return ActivityStack.Instance().curr();
    }
}
