/*
 * Sends a badge count to Huawei's launcher through its content provider.
 */
package com.selvetix.group.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.corpfoundation.logger.CorpLog;

public class BadgeUtils {

    private static final Uri HUAWEI_BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    /**
     * Sets the number on the app's icon in Huawei's launcher; elsewhere nothing happens.
     */
    public static void setHWBadge(int count) {
        try {
            Context context = CorpConfig.appContext;
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher needs the class of the app's launch activity; without a launch intent
            // there is no badge to set.
            if (launch == null || launch.getComponent() == null) {
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launch.getComponent().getClassName());
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(HUAWEI_BADGE_URI, "change_badge", null, extra);
        } catch (Exception e) {
            CorpLog.e("BadgeUtils", "setHWBadge " + e.getMessage());
        }
    }
}
