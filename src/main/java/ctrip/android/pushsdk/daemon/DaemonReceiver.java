/*
 * Broadcast receiver that checks, on any non-null intent, whether PushService is among the running
 * services. If PushService is not running, the receiver restarts it with the start action. It
 * skips the restart when PushConfig.API26 is set or the device runs Android 8.0 or later. If
 * PushService is running, the receiver sends it the system connectivity action instead. Any
 * failure while starting the service is swallowed.
 */
package ctrip.android.pushsdk.daemon;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import ctrip.android.pushsdk.PushConfig;
import ctrip.android.pushsdk.PushLog;
import ctrip.android.pushsdk.PushService;

import java.util.List;

public class DaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            PushLog.d("PushService", "PushReceiver收到系统消息：" + intent.getAction());
            checkServcieAlive(context);
        }
    }

    @SuppressWarnings("deprecation")
    private void checkServcieAlive(Context context){

        boolean isServiceRunning = false;

        ActivityManager activityManger = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 running services. From Android 8.0 this deprecated call lists only the
        // caller's own services, which still includes PushService when it runs in this app.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManger.getRunningServices(100);

        for(ActivityManager.RunningServiceInfo serviceInfo:runningServices)
        {
            if (PushService.class.getName().equals(serviceInfo.service.getClassName()))
            {
                PushLog.d("PushService", "PushService存活");
                isServiceRunning = true;
                break;
            }
        }
        // startService can throw, for example IllegalStateException for background starts or
        // SecurityException. Catching Throwable keeps the receiver from crashing on these.
        try {
            if(!isServiceRunning){

                // From Android 8.0, starting a background service from a receiver can throw
                // IllegalStateException, so no restart is attempted there.
                if(PushConfig.API26 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    return;
                }
                PushLog.d("PushService", "PushService重新启动");
                Intent i = new Intent(context, PushService.class);
                i.setAction("ctrip.android.pushsdk.push.start");
                context.startService(i);
            }else{
                // 服务存活时通知其检查网络连接
                Intent i = new Intent(context, PushService.class);
                i.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.startService(i);
            }
        } catch (Throwable th) {

        }
    }
}
