/*
 * Push manager for the ColorOS push SDK. The constructor reads OPPO_APP_KEY and OPPO_APP_SECRET
 * from the manifest metadata and builds the callback that stores the token. registerPush registers
 * with those values. turnOnPush and turnOffPush resume or pause pushes through the SDK singleton.
 * Each SDK call is wrapped so exceptions are logged, not thrown. getPushToken calls getRegister
 * but always returns an empty string.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.callback.PushCallback;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.utils.StorageUtil;

public class OppoPushManager extends BasePushManager {
    private static final String TAG = "OppoPushManager";

    private String appSecret;
    private String appKey;
    private PushCallback pushCallback;

    public OppoPushManager(final Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Strips "OPPO_" rather than PushClient.OP_PREFIX, so "OPPO_abc" becomes "abc". A
            // missing entry makes replace throw; the catch logs it, pushCallback stays null and
            // registerPush then stops at its empty check.
            appKey = appInfo.metaData.getString("OPPO_APP_KEY").replace("OPPO_", "");
            appSecret = appInfo.metaData.getString("OPPO_APP_SECRET").replace("OPPO_", "");
            pushCallback = new PushAdapter() {
                @Override
                public void onRegister(int responseCode, String registerId) {
                    // Only code 0 stores the id. The id is saved with "OP_" prepended, so "xyz" is
                    // saved as "OP_xyz", and the prefix is also passed separately.
                    if (responseCode == 0) {
                        Log.e(TAG, registerId);
                        StorageUtil.savePushToken(context, PushClient.OP_PREFIX + registerId, PushClient.OP_PREFIX);
                    }
                }
            };
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void registerPush(Context context) {
        try {
            if (TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(appKey)) {
                Log.e(TAG, "OPPO AppSecret or AppKey is null");
            } else {
                Log.e(TAG, "registerPush");
                PushManager.getInstance().register(context, appKey, appSecret, pushCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    @Override
    public void turnOnPush(Context context) {
        try {
            PushManager.getInstance().resumePush();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void turnOffPush(Context context) {
        try {
            PushManager.getInstance().pausePush();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public String getPushToken(Context context) {
        // The outcome of getRegister is not used here.
        PushManager.getInstance().getRegister();
        return "";
    }


}
