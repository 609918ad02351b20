/*
 * Keeps a static LongConnection alive from an Android service, driven by the intents that reach
 * onStartCommand. Most actions call VerifyLongConnection, which creates the connection on first
 * use and checks the network, and then setAlarmHeartbeat, which re-arms the heartbeat alarm and
 * also pushes back the wakeup alarm. Both alarms send their own action back into this service, so
 * the cycle repeats until a stop action destroys the connection and cancels both alarms. Bound
 * clients get a stub that writes notification, server, log and registration settings into
 * PushConfig.
 */
package ctrip.android.pushsdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import ctrip.android.pushsdk.connect.LongConnection;
import ctrip.android.pushsdk.connect.ServiceCallback;
import ctrip.android.pushsdk.daemon.DeviceTypeManager;
import ctrip.android.pushsdk.daemon.PushDaemonManager;

import java.util.List;

/**
 * <p>PushService 继承Service，负责实现具体的推送功能。
 *
 */
@SuppressWarnings("all")
public class PushService extends Service implements ServiceCallback {
    /**
     * Actions that onStartCommand matches. The wakeup and heartbeat actions are also set on the
     * alarm intents, so each alarm that fires comes back here as a command.
     */
    public static final String WAKEUP_ACTION = "ctrip.android.pushsdk.wakeup";
    public static final String START_ACTION = "ctrip.android.pushsdk.push.start";
    public static final String STOP_ACTION = "ctrip.android.pushsdk.push.stop";
    public static final String HEARTBEAT_ACTION = "ctrip.android.pushsdk.heartbeat";

    /**
     * Matched in onStartCommand as a start requested from the app. Its optional "source" extra is
     * reported through UBTHelper.traceWakeUpForm.
     */
    public static final String WEAKUP_FORM_APP_ACTION = "ctrip.android.view.pushsdk.PushService";

    private static final String CHANNEL_ID = "ctrip_push_channel";
    /**
     * Each request code, paired with its action, identifies one alarm PendingIntent.
     * stopPushService rebuilds the same pairs to cancel them.
     */
    private static final int WAKEUP_REQ_CODE = 9527; // 唤醒闹钟请求码
    private static final int HEARTBEAT_REQ_CODE = 7259; // 心跳闹钟请求码
    /**
     * NOTIFY_ID is shared by onCreate and CPushNotificationService. FORGROUND_NOTIFY_ID is used
     * only for the channel notification built on API 26 and later.
     */
    private static final int NOTIFY_ID = 62188;
    private static final int FORGROUND_NOTIFY_ID = 62168;
    private static final int MINUTE = 60 * 1000; // 1分钟，单位：毫秒
    private static final long HEARTBEAT_INTERVAL = 2 * MINUTE; // 默认心跳间隔，有服务端返回的值时以服务端为准。
    private static final long WAKEUP_INTERVAL = 20 * MINUTE; // 唤醒间隔
    private static final long KEEP_AWAKE_TIME = 2 * MINUTE; // 唤醒后的保持稳定时间，单位：毫秒
    /**
     * This limit is in seconds and is compared with the truncated seconds diff in the wakeup
     * release thread.
     */
    private static final long NO_MSG_RELEASE_SECOND = 5L; // CPU锁，无消息响应N秒后释放
    /**
     * Static, so it outlives any single service instance. It is null until the first
     * VerifyLongConnection call and is set to null again by stopPushService.
     */
    private static LongConnection longConnection;
    /**
     * Stays false until the first onStartCommand in this process returns. It is passed to
     * traceWakeUpForm, which maps false to "1" and true to "0".
     */
    private static boolean isInited = false;
    /**
     * Set to true when no icon name was stored, so that a later START_ACTION retries the
     * foreground notification.
     */
    private boolean isGetEmpty = false;

    /**
     * Builds the notification only when an icon name is stored. It uses an IMPORTANCE_NONE channel
     * and a notification whose tap opens this app's system settings page, then calls
     * startForeground. With no icon name it only raises isGetEmpty, so that a start command can
     * retry once registerNotification has stored one.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationAndStartService() {
        if (PushConfig.getIconName(this).length() > 0) {
            isGetEmpty = false;
            int icon = getResources().getIdentifier(PushConfig.getIconName(this), "drawable", getPackageName());
            Uri packageUri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "trip", NotificationManager.IMPORTANCE_NONE);
            Notification notification =
                    new Notification.Builder(this, CHANNEL_ID)
                            .setContentTitle(PushConfig.getContentTitle(this))
                            .setContentText(PushConfig.getContentText(this))
                            .setSmallIcon(icon)
                            .setContentIntent(pendingIntent)
                            .build();
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel has to exist before startForeground posts a notification that names
            // CHANNEL_ID on API 26 and later.
            manager.createNotificationChannel(notificationChannel);
            startForeground(FORGROUND_NOTIFY_ID, notification);
        } else {
            isGetEmpty = true;
        }
    }

    /**
     * Helper service started from onCreate below API N. It goes to the foreground under the same
     * NOTIFY_ID as PushService and then stops itself at once. Its onDestroy calls
     * stopForeground(true), which removes its notification.
     */
    public static class CPushNotificationService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Log.i("PushService", "CPushNotificationService start");
            startForeground(NOTIFY_ID, new Notification());
            stopSelf();
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }
    }

    /**
     * Returns null before the first VerifyLongConnection call and after a stop.
     */
    public static LongConnection getLongConnection() {
        return longConnection;
    }

    /**
     * Computes the next heartbeat from the server interval when that value is positive, otherwise
     * from the 2-minute default. For example, a server value of 0 makes the alarm fire 120000 ms
     * from now. It then calls setAlarmWakeup, so the 20-minute wakeup keeps being pushed back
     * while heartbeats re-arm within that time. Errors are logged, not thrown.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setAlarmHeartbeat() {
        try {
            PushLog.d("Alarm", "开始设置*心跳*闹钟");
            Intent i = new Intent(this, PushService.class);
            i.setAction(HEARTBEAT_ACTION);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code and
            // action.
            PendingIntent pending = PendingIntent.getService(this, HEARTBEAT_REQ_CODE, i, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // 取消以前的闹钟
            alarm.cancel(pending);
            // 设置下次闹钟
            long nextInterval = (longConnection != null) ? longConnection.getHeartbeatInterval() : 0L;      //longConnection 可能为 null
            if (nextInterval <= 0) {
                nextInterval = HEARTBEAT_INTERVAL;      //使用默认心跳间隔
            } else {
                PushLog.d("Alarm", "使用服务器心跳间隔：" + (longConnection.getHeartbeatInterval() / MINUTE) + "分钟");
            }
            // elapsedRealtime keeps counting through deep sleep, which matches the
            // ELAPSED_REALTIME_WAKEUP clock type.
            long time = SystemClock.elapsedRealtime() + nextInterval;
            // From KitKat onward, set may be batched by the system, so setExact keeps the timing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pending);
            } else {
                alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pending);
            }
            PushLog.d("Alarm", "*心跳*闹钟已设置：" + (nextInterval / MINUTE) + "分钟后启动！");
            PushLog.d("Alarm", "顺便推迟*唤醒*闹钟至：" + (WAKEUP_INTERVAL / MINUTE) + "分钟后启动！");
            PushLog.d("PushService", "设置*唤醒*闹钟，" + (WAKEUP_INTERVAL / MINUTE) + "分钟后启动一次。");
            setAlarmWakeup();
        } catch (Exception e) {
            PushLog.e("Alarm", "*心跳*闹钟设置失败：" + e);
        }

    }

    /**
     * Re-arms the wakeup alarm at a fixed 1200000 ms from now, whatever the heartbeat interval is.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setAlarmWakeup() {
        try {
            PushLog.d("Alarm", "开始设置*唤醒*闹钟");
            Intent i = new Intent(this, PushService.class);
            i.setAction(WAKEUP_ACTION);
            PendingIntent pending = PendingIntent.getService(this, WAKEUP_REQ_CODE, i, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // 取消以前的闹钟
            alarm.cancel(pending);
            // 设置下次闹钟
            long time = SystemClock.elapsedRealtime() + WAKEUP_INTERVAL;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pending);
            } else {
                alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pending);
            }
            PushLog.d("Alarm", "*唤醒*闹钟已设置：" + (WAKEUP_INTERVAL / MINUTE) + "分钟后启动！");
        } catch (Exception e) {
            PushLog.e("Alarm", "*唤醒*闹钟设置失败：" + e);
        }
    }

    /**
     * 停止Service
     */
    private void stopPushService() {
        // The connection is set to null first, so any later command builds a fresh one. The alarms
        // are cancelled next, then the wake lock is released, then stopSelf is called, and finally
        // the process is killed. Every exception is swallowed. This can run twice, once from
        // STOP_ACTION and once from the onDestroy that stopSelf leads to. The second run finds
        // longConnection already null.
        try {
            if (longConnection != null) {
                longConnection.destroyConnection();
            }

            longConnection = null;

            // The heartbeat and wakeup alarms go too: else they start the service and its connection again
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // A cancel only matches when the request code and action equal those used when the
            // alarm was set.
            alarm.cancel(PendingIntent.getService(this, HEARTBEAT_REQ_CODE, new Intent(this, PushService.class).setAction(HEARTBEAT_ACTION), PendingIntent.FLAG_CANCEL_CURRENT));
            alarm.cancel(PendingIntent.getService(this, WAKEUP_REQ_CODE, new Intent(this, PushService.class).setAction(WAKEUP_ACTION), PendingIntent.FLAG_CANCEL_CURRENT));

            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // 停止当前服务
            stopSelf();


            //停com:pushsdk.v1进程
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> myList = am.getRunningAppProcesses();
            String name = this.getPackageName();

            for (ActivityManager.RunningAppProcessInfo ap : myList) {
                // Matches processes whose names begin with this package and end in ":pushsdk.v1".
                // This can include the current process if the service runs there.
                if (ap.processName.startsWith(name) && ap.processName.endsWith(":pushsdk.v1")) {
                    android.os.Process.killProcess(ap.pid);
                }
            }

        } catch (Exception e) {
        }
    }

    public PushService() {
    }

    /**
     * 绑定服务时返回用于修改推送配置的接口。
     */
    @Override
    public IBinder onBind(Intent intent) {
        PushLog.d("PushService", "PushService.onBind()");
        // The stub defined below, which writes straight into PushConfig.
        return serviceStub;
    }

    /**
     * 第一次启动服务的时候
     */
    @Override
    public void onCreate() {
        PushSDK.getInstance(this);//先初始化PushSDK中的context
        PushConfig.getAppID(this);//再调用PushSDK中的context相关的方法
        PushLog.d("PushService", "PushService.onCreate()");
        super.onCreate();
        // Below API N, the service goes to the foreground with a bare Notification. From API 18 it
        // also starts CPushNotificationService, which shares NOTIFY_ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            startForeground(NOTIFY_ID, new Notification());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startService(new Intent(getApplication(), CPushNotificationService.class));
            }
        }
        // Runs only when the PushConfig.API26 flag is set and SDK_INT is 26 or higher, since N_MR1
        // is 25.
        if (PushConfig.API26 && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            createNotificationAndStartService();
        }
    }

    /**
     * 退出或者杀死进程的时候
     */
    @Override
    public void onDestroy() {
        PushLog.d("PushService", "PushService.onDestroy()");
        stopPushService();
        super.onDestroy();
    }

    /**
     * 每当startService()回调的时候，按intent的action处理命令
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each action is checked in its own if, so an intent enters at most one branch.
        // STOP_ACTION returns START_NOT_STICKY early. Every other path returns START_STICKY, so a
        // system restart arrives with a null intent and is handled below.
        PushLog.d("PushService", "PushService.onStartCommand()");

        if (intent != null && WAKEUP_ACTION.equals(intent.getAction())) {
            try {
                PushLog.d("Wakeup", "*唤醒*闹钟响起");
                PushLog.d("PushService", "Service被闹钟唤醒！持续2分钟！");
                // Created once and not reference-counted, so a single release frees the lock
                // however many times acquire was called.
                if (wakeLock == null) {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKEUP_ACTION);
                    wakeLock.setReferenceCounted(false);
                }
                // The timeout caps the hold at 2 minutes even if the check thread never releases
                // the lock.
                wakeLock.acquire(KEEP_AWAKE_TIME);
                PushLog.d("connection", "*唤醒*闹钟响起，要求检测网络状态");
                PushLog.d("Alarm", "*唤醒*闹钟响起");
                VerifyLongConnection();
                // A stop nulls longConnection meanwhile: the check watches the connection of this wakeup
                final LongConnection connection = longConnection;
                //无消息响应一段时间后，释放唤醒锁
                checkReleaseLockThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PushLog.d("PushService", "唤醒锁先睡" + (5000L / 1000L) + "秒");
                            Thread.sleep(5000L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        // After the first 5 s sleep, polls every 2 s and releases the lock once
                        // the last response is at least 5 s old. Example: a last response 3.9 s
                        // ago gives diff 3, which is under 5, so the thread sleeps 2 s; on the
                        // next check diff is 5 and the lock is released.
                        while (true) {
                            //正常的返回心跳包时间会更新
                            long diff = (System.currentTimeMillis() - connection.getLastResponseTime()) / 1000;
                            PushLog.d("PushService", "检查LongConnection最后回包时间:" + diff + "秒前");
                            if (diff >= NO_MSG_RELEASE_SECOND) {
                                PushLog.d("PushService", "释放CPU锁");
                                if (wakeLock != null && wakeLock.isHeld()) {
                                    wakeLock.release();
                                    PushLog.d("PushService", "释放成功，进入休眠");
                                }
                                PushLog.d("PushService", "退出检查循环");
                                break;
                            } else {
                                try {
                                    Thread.sleep(1000 * 2);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }, "checkReleaseLock");
                checkReleaseLockThread.start();
                PushLog.d("PushService", "设置*心跳*闹钟，" + (HEARTBEAT_INTERVAL / MINUTE) + "分钟后唤醒一次。");
                setAlarmHeartbeat();
                PushLog.d("Wakeup", "*唤醒*闹钟结束");
            } catch (Exception e) {
            }
        }
        // Retries the foreground notification when the first attempt found no icon name and the
        // API26 flag is set.
        if (intent != null && START_ACTION.equals(intent.getAction())) {
            PushLog.d("PushService", "PushService，收到启动命令，启动服务。");
            if (isGetEmpty && PushConfig.API26) {
                createNotificationAndStartService();
            }
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，" + (HEARTBEAT_INTERVAL / MINUTE) + "分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
        }
        if (intent != null && STOP_ACTION.equals(intent.getAction())) {
            PushLog.d("PushService", "PushService，收到停止命令，终止服务。");
            stopPushService();
            return START_NOT_STICKY;
        }
        // A connectivity change only rechecks the network; the alarms are left as they are.
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {//网络状态变更
            PushLog.d("connection", "网络状态变更，要求检测网络状态");
            VerifyLongConnection();
        }
        if (intent != null && HEARTBEAT_ACTION.equals(intent.getAction())) {//心跳闹钟
            PushLog.d("Alarm", "PushService收到*心跳*命令，启动服务。");
            PushLog.d("PushService", "PushService收到*心跳*命令，启动服务。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，" + (HEARTBEAT_INTERVAL / MINUTE) + "分钟后唤醒一次。");
            setAlarmHeartbeat();
        }
        // Besides the usual recheck, alarm and daemon steps, this branch records a daemon start
        // through UBTHelper.traceDaemon.
        if (intent != null && intent.getAction() == null) { //由守护进程启动
            PushLog.d("Daemon", "PushService由守护进程启动。");
            PushLog.d("PushService", "PushService由守护进程启动。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，" + (HEARTBEAT_INTERVAL / MINUTE) + "分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
            UBTHelper.traceDaemon();
        }
        // A sticky service that the system restarts receives a null intent.
        if (intent == null) {
            //被系統启动
            PushLog.d("PushService", "PushService，被系统启动。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，" + (HEARTBEAT_INTERVAL / MINUTE) + "分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
        }
        if (intent != null && WEAKUP_FORM_APP_ACTION.equals(intent.getAction())) {
            String source = intent.getStringExtra("source");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，" + (HEARTBEAT_INTERVAL / MINUTE) + "分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
            if (TextUtils.isEmpty(source)) {
                PushLog.d("PushService", "source is null");
                source = "";
            } else {
                PushLog.d("PushService", "PushService，被+" + source + "启动。");
            }
            //上报UBT
            UBTHelper.traceWakeUpForm(isInited, source);
        }
        // Set only after the branches have run, so the first command in a process still sees
        // false.
        isInited = true;
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

    private Thread checkReleaseLockThread;

    /**
     * Creates the connection lazily, with this service as its ServiceCallback, so the connection
     * can call resetHeartBeatAlarm.
     */
    private void VerifyLongConnection(){
        if(longConnection == null){
            longConnection = new LongConnection(getApplicationContext(), this);
            PushLog.d("PushService",  "PushService，创建LongConnection对象。");
        }
        PushLog.d("PushService", "PushService，检测网络状态。");
        longConnection.checkNetwork();
    }

    /**
     * 所有的绑定都解除了才会回调
     */
    @Override
    public boolean onUnbind(Intent intent) {
        PushLog.d("PushService", "PushService.onUnbind()");

        return super.onUnbind(intent);
    }

    private PowerManager.WakeLock wakeLock;

    /**
     * Starts the daemon only on devices that DeviceTypeManager allows.
     */
    private void VerifyDaemonProcess() {
        if (DeviceTypeManager.IsDeviceAllowedDaemonProccess()) {
            PushDaemonManager.StartDaemon(getApplicationContext());
        }
    }

    /**
     * 相当于可以及时修改PushConfig对象参数的回调
     */
    private final PushInterface.Stub serviceStub = new PushInterface.Stub() {

        @Override
        public void registerNotification(String iconName, String contentTitle, String contentText) {
            // These values are read by createNotificationAndStartService on its next attempt, for
            // example on START_ACTION while isGetEmpty is true.
            PushConfig.setIconName(PushService.this, iconName);
            PushConfig.setContentTitle(PushService.this, contentTitle);
            PushConfig.setContentText(PushService.this, contentText);
        }

        @Override
        public void setServerConfig(String ip, int port) {
            PushConfig.setServerIP(PushService.this, ip);
            PushConfig.setServerPort(PushService.this, port);
        }

        @Override
        public void setEnv(int env, String appVersion, String sourceId, String auth) {
            // DO NOTHING;
        }

        @Override
        public void enableLog(boolean enable) {
            PushConfig.setEnableLog(PushService.this, enable);
        }

        @Override
        public void reportApp(String ubtAppid, String ubtClientID) {
            // DO NOTHING;
        }

        @Override
        public void registerApp(String acid) {
            PushConfig.setACID(PushService.this, acid);
        }
    };

    /**
     * ServiceCallback hook. It re-arms the heartbeat, which picks up the connection's current
     * heartbeat interval, and also pushes back the wakeup alarm.
     */
    @Override
    public void resetHeartBeatAlarm() {
        setAlarmHeartbeat();
    }
}
