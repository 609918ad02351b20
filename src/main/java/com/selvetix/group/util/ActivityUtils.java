package com.selvetix.group.util;

import android.app.Activity;

import com.selvetix.group.corpfoundation.base.ActivityStack;

public class ActivityUtils {

    /**
     * Finishes every screen of the app and ends its process.
     */
    public static void exitApp(Activity activity) {
        for (Activity each : ActivityStack.Instance().all()) {
            each.finish();
        }
        // The caller is finished too, even if the stack does not hold it.
        activity.finish();
        // Killing the process comes last, once every finish has been asked for. Nothing after this
        // line runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
