/*
 * Push manager for the vivo SDK. The constructor initializes the SDK client, registerPush turns
 * push on and logs the resulting state, and getPushToken reads the registration id from the SDK.
 * turnOnPush and turnOffPush do nothing.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class ViVoPushManager extends BasePushManager {
    private static final String TAG = "ViVoPushManager";

    public ViVoPushManager(Context context) {
        // Runs at construction, so initialization always precedes registerPush on this instance.
        PushClient.getInstance(context).initialize();
    }

    @Override
    public void registerPush(Context context) {
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                Log.e(TAG, "state:" + state);
            }
        });
    }

    @Override
    public void turnOnPush(Context context) {

    }

    @Override
    public void turnOffPush(Context context) {

    }

    @Override
    public String getPushToken(Context context) {
        return PushClient.getInstance(context).getRegId();
    }
}
