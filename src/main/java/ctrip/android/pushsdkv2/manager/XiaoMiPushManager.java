/*
 * Push manager that routes Xiaomi registration, and turning push on or off, through
 * XMIntentService as intents with Xiaomi actions. getPushToken reads the registration id straight
 * from MiPushClient. The constructor reads XIAOMI_APP_ID and XIAOMI_APP_KEY from the manifest
 * metadata and strips "XM_" from both.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.service.XMIntentService;

public class XiaoMiPushManager extends BasePushManager {
    private static final String TAG = "XiaoMiPushManager";

    private String appId;
    private String appKey;

    public XiaoMiPushManager(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing entry makes replace throw; the catch logs it and leaves the remaining
            // field null, which registerPush detects. For example, "XM_abc" becomes "abc".
            appId = appInfo.metaData.getString("XIAOMI_APP_ID").replace(PushClient.XM_PREFIX, "");
            appKey = appInfo.metaData.getString("XIAOMI_APP_KEY").replace(PushClient.XM_PREFIX, "");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void registerPush(Context context) {
        // Registration needs both values; if either is empty, only a log line is written and the
        // service is not started.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "XM AppId or AppKey is null");
        } else {
            Intent intent = new Intent(context, XMIntentService.class);
            intent.putExtra("appId", appId);
            intent.putExtra("appKey", appKey);
            intent.setAction("ctrip.android.view.pushv2.xiaomi.register");
            context.startService(intent);
        }

    }

    @Override
    public String getPushToken(Context context) {
        return MiPushClient.getRegId(context);
    }

    @Override
    public void turnOnPush(Context context) {
        // Unlike registerPush, turning push on or off sends only the action, with no app id or
        // key.
        Intent intent = new Intent(context, XMIntentService.class);
        intent.setAction("ctrip.android.view.pushv2.xiaomi.turnon");
        context.startService(intent);
    }

    @Override
    public void turnOffPush(Context context) {
        Intent intent = new Intent(context, XMIntentService.class);
        intent.setAction("ctrip.android.view.pushv2.xiaomi.turnoff");
        context.startService(intent);
    }
}
