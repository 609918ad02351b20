// Stand-in for the maker's analytics SDK (UBT): not the vendor's code; only the members this app calls.
package com.ctrip.ubt.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Writes each trace to the log instead of uploading it.
 */
public class UBTMobileAgent {
    private static final String TAG = "UBT";
    private static final UBTMobileAgent INSTANCE = new UBTMobileAgent();

    public static UBTMobileAgent getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String clientId, boolean debug, Environment env) {
        Log.d(TAG, "init " + appId + " " + clientId + " " + env);
    }

    public void trace(String key, Map<String, ?> data) {
        Log.d(TAG, key + " " + data);
    }

    public void trace(String key, Map<String, ?> data, short priority) {
        Log.d(TAG, key + " " + data);
    }
}
