/*
 * Schedules an inexact repeating alarm that wakes the device and starts PushService every 15
 * minutes of elapsed time. The first firing comes one full interval after the call.
 */
package ctrip.android.pushsdk.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import ctrip.android.pushsdk.PushLog;
import ctrip.android.pushsdk.PushService;

/**
 * Keeps PushService alive: a repeating alarm starts it with an action-less intent, which
 * PushService handles as a start by the daemon.
 */
public class PushDaemonManager {
    private static final int DAEMON_REQ_CODE = 9528;
    /**
     * 15 × 60 × 1000 = 900000 ms.
     */
    private static final long DAEMON_INTERVAL = 15 * 60 * 1000;

    public static void StartDaemon(Context context) {
        try {
            Intent intent = new Intent(context, PushService.class);
            // The fixed request code and FLAG_UPDATE_CURRENT make repeated calls yield the same
            // PendingIntent, so AlarmManager replaces the existing alarm instead of adding
            // another.
            PendingIntent pending = PendingIntent.getService(context, DAEMON_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + DAEMON_INTERVAL, DAEMON_INTERVAL, pending);
            PushLog.d("Daemon", "daemon alarm set");
        } catch (Exception e) {
            PushLog.d("Daemon", e.toString());
        }
    }
}
