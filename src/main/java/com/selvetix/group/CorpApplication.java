/*
 * Runs once per process before any activity and fills the shared state the rest of the app reads:
 * the context holders, the cache and web-resource paths, the device number, the current language
 * and the OkGo client. It then wires the app-wide hooks: lifecycle callbacks that keep
 * ActivityStack in step with the live screens, the crash handler and a connectivity receiver. Push
 * starts last, because startPush reads CorpConfig.GLOBAL_DEVICE_NO, which must already be set.
 */
package com.selvetix.group;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lzy.okgo.OkGo;
import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.corpfoundation.base.ActivityStack;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.corpfoundation.utils.Utils;
import com.selvetix.group.model.exception.CrashExceptionHandler;
import com.selvetix.group.model.http.HttpApis;
import com.selvetix.group.model.receiver.NetWorkReceiver;
import com.selvetix.group.util.AppUtils;
import com.selvetix.htkjtrip.R;

import java.io.File;

import ctrip.android.pushsdk.PushSDK;

/**
 * Sets the app going before any screen: the contexts, the paths, the language, the HTTP client,
 * the screen stack, the crash log, the network receiver and push.
 */
public class CorpApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that any later step that reads the context through CorpContextHolder finds
        // one.
        CorpContextHolder.setApplication(this);
        CorpContextHolder.setContext(this);
        CorpContextHolder.initMainHandler();
        ARouter.init(this);

        CorpConfig.appContext = this;
        // getExternalCacheDir returns null when external storage is unavailable; in that case
        // images go under the internal files directory instead.
        File cacheRoot = getExternalCacheDir() != null ? getExternalCacheDir() : getFilesDir();
        CorpConfig.CACHE_FOLDER = cacheRoot.getAbsolutePath() + File.separator + "images";
        CorpConfig.WEBRESOURCE_FILE_PATH = getFilesDir().getAbsolutePath() + File.separator + "webresource";
        CorpConfig.GLOBAL_DEVICE_NO = AppUtils.getDeviceNO(this);

        Config.SYSTEM_LANGUAGE = Utils.getSystemLanguage();
        String language = DeviceUtils.getSavedAppLanguage();
        boolean followSystem = TextUtils.isEmpty(language);
        // An empty saved language means the user never chose one. The system language is then
        // applied with followSystem true, so it is not written to preferences. For example, saved
        // "" and system "en" make CURRENT_LANGUAGE "en" without saving it.
        DeviceUtils.shouldUpdateAppLanguage(followSystem ? Config.SYSTEM_LANGUAGE : language, followSystem);

        // The OkGo client comes from the same factory, with the same argument, as
        // CtripHTTPClient's Retrofit client.
        OkGo.getInstance().setOkHttpClient(HttpApis.createCustomHttpClient(60000));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // ActivityStack.push first removes the activity, so pushing again on resume moves
                // an existing screen to the top instead of adding it twice.
                ActivityStack.Instance().push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Returning from B to A makes A current again, even while B is still alive until
                // it is destroyed.
                ActivityStack.Instance().push(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing on destroy keeps finished activities out of curr() and all(), so the
                // stack does not hold on to them.
                ActivityStack.Instance().remove(activity);
            }
        });

        CrashExceptionHandler.getInstance().init(this);

        // No reference to the receiver is kept, so it stays registered for the life of the
        // process.
        registerReceiver(new NetWorkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        startPush();
    }

    /**
     * Starts the push SDK's long connection to the saved server address, with the device number as the client id,
     * and creates the channel that MyPushReceiver posts on.
     */
    private void startPush() {
        // Notification channels exist only from API 26. Recreating one with an existing id on each
        // start keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(Config.PUSH_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        PushSDK sdk = PushSDK.getInstance(this);
        // The SDK's own stored host and port are passed back, so the connection goes to the saved
        // address.
        sdk.setServerConfig(sdk.getServerIP(), sdk.getServerPort());
        // The device number becomes the push client id, which is why onCreate fills
        // CorpConfig.GLOBAL_DEVICE_NO before calling startPush.
        sdk.registerApp(CorpConfig.GLOBAL_DEVICE_NO);
        sdk.startPush();
    }
}
