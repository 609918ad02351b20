/*
 * Shows confirm dialogs over a screen and runs an action on OK: leaving the app, or opening the
 * location settings. Both go through showConfirm, which builds an IOSConfirm with strings read
 * from MyContextWrapper's context.
 */
package com.selvetix.group.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.group.corpfoundation.ui.IOSConfirm;
import com.selvetix.group.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.R;

public class DialogUtils {

    /**
     * Asks whether to leave the app; OK ends it.
     */
    public static void showConfirmExitAppDialog(final Activity activity) {
        // A null activity shows nothing.
        if (activity == null) {
            return;
        }
        showConfirm(activity, R.string.exit_app_tips, new Runnable() {
            @Override
            public void run() {
                // Finishes every screen in the activity stack and ends the process.
                ActivityUtils.exitApp(activity);
            }
        });
    }

    /**
     * Tells that location (GPS) is off; OK opens the location settings, whose result the current
     * screen gets under BaseCorpActivity.GPS_REQUEST_CODE. Runs on the UI thread.
     */
    public static void showLocationTipsDialog() {
        // Posts to the UI thread so callers on any thread can use it.
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The current screen is read when the task runs, not when it was posted; with no
                // current screen nothing shows.
                final Activity activity = CorpEngine.currentActivity();
                if (activity == null) {
                    return;
                }
                showConfirm(activity, R.string.location_tips, new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), BaseCorpActivity.GPS_REQUEST_CODE);
                    }
                });
            }
        });
    }

    /** An OK/Cancel confirm that cannot be cancelled otherwise; OK closes it and runs onOk. */
    private static void showConfirm(Activity activity, int message, final Runnable onOk) {
        IOSConfirm.Builder builder = new IOSConfirm.Builder(activity);
        builder.setMessage(MyContextWrapper.getContextWrapper().getString(message));
        builder.setPositiveButton(MyContextWrapper.getContextWrapper().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before running onOk, so the dialog is gone even if onOk finishes the
                // screen or ends the process.
                dialog.dismiss();
                onOk.run();
            }
        });
        builder.setNegativeButton(MyContextWrapper.getContextWrapper().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        IOSConfirm confirm = builder.createConfirm();
        confirm.setCancelable(false);
        confirm.show();
    }
}
