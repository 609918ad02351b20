/*
 * Push manager that sends Meizu-specific actions, with the app id and key, to XMIntentService for
 * registration and for turning push on or off. The constructor reads MZ_APP_ID and MZ_APP_KEY from
 * the manifest metadata and strips "MZ_" from both. A missing entry makes the constructor throw
 * internally; it logs the error, leaves the remaining fields null and the intents are still sent.
 * While no token is stored, registerPush also listens for the new-token broadcast through
 * PushEventReceiver. getPushToken asks the vendor SDK directly.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cloud.pushsdk.PushManager;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.receiver.PushEventReceiver;
import ctrip.android.pushsdkv2.service.XMIntentService;
import ctrip.android.pushsdkv2.utils.StorageUtil;

public class FlyMePushManager extends BasePushManager {
    private static final String TAG = "FlyMePushManager";
    private String appKey;
    private String appId;

    public FlyMePushManager(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // replace removes every "MZ_" occurrence, not only a leading one; for example,
            // "MZ_abc" becomes "abc".
            appId = appInfo.metaData.getString("MZ_APP_ID").replace(PushClient.MZ_PREFIX, "");
            appKey = appInfo.metaData.getString("MZ_APP_KEY").replace(PushClient.MZ_PREFIX, "");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void registerPush(Context context) {
        // The new-token receiver is registered only while storage holds no token.
        if (TextUtils.isEmpty(StorageUtil.getPushToken(context))) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ctrip.android.view.pushv2.flyme.newtoken");
            context.registerReceiver(new PushEventReceiver(), filter);
        }
        // Registration runs in XMIntentService, the same service XiaoMiPushManager uses,
        // distinguished here by the Meizu action names.
        Intent intent = new Intent(context, XMIntentService.class);
        intent.setAction("ctrip.android.view.pushv2.meizu.register");
        intent.putExtra("appId", appId);
        intent.putExtra("appKey", appKey);
        context.startService(intent);
    }

    @Override
    public String getPushToken(Context context) {
        return PushManager.getPushId(context);
    }

    @Override
    public void turnOnPush(Context context) {
        Intent intent = new Intent(context, XMIntentService.class);
        intent.setAction("ctrip.android.view.pushv2.meizu.turnon");
        intent.putExtra("appId", appId);
        intent.putExtra("appKey", appKey);
        context.startService(intent);
    }

    @Override
    public void turnOffPush(Context context) {
        Intent intent = new Intent(context, XMIntentService.class);
        intent.setAction("ctrip.android.view.pushv2.meizu.turnoff");
        intent.putExtra("appId", appId);
        intent.putExtra("appKey", appKey);
        context.startService(intent);
    }

}
