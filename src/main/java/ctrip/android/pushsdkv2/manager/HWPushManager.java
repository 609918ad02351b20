/*
 * Push manager built on a HuaweiApiClient with the push API. registerPush connects the client.
 * When onConnected fires, the manager requests a token, and the result goes to HWResultCallback.
 * Turning push on or off has no effect here. getPushToken only triggers another token request and
 * returns an empty string.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;

public class HWPushManager extends BasePushManager implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    private static final String TAG = "HWPushManager";
    /**
     * Built once in the constructor; its connection state decides whether a token request is made.
     */
    private HuaweiApiClient hwApiClient;

    public HWPushManager(Context context) {
        hwApiClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onConnected() {
        getToken();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Failure is only logged with its error code; no retry or token request follows.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result != null) {
            Log.e(TAG, "onConnectionFailed---errorCode=" + result.getErrorCode());
        }
    }

    @Override
    public void registerPush(Context context) {
        if (hwApiClient != null) {
            hwApiClient.connect();
        }
    }

    @Override
    public void turnOnPush(Context context) {

    }

    @Override
    public void turnOffPush(Context context) {

    }

    @Override
    public String getPushToken(Context context) {
        getToken();
        return "";
    }

    private void getToken() {
        // Skipped while the client is not connected, so a call made before onConnected requests
        // nothing.
        if (hwApiClient != null && hwApiClient.isConnected()) {
            HuaweiPush.HuaweiPushApi.getToken(hwApiClient).setResultCallback(new HWResultCallback());
        }
    }


}
