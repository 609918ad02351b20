/*
 * Keeps one process-wide client that binds to PushService, collects server, client, log and
 * notification settings locally, and forwards them to the service in one batch when pushing
 * starts. Setters only store values, and startPush replays them through the bound PushInterface
 * before sending a start intent. If the binding is not ready yet, startPush sets a flag, and the
 * connection callback calls it again once the binder arrives. stopPush unbinds, sends a stop
 * intent and clears the singleton, so the next getInstance builds and binds a fresh instance.
 */
package ctrip.android.pushsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;

/**
 * PushSDK客户端接口
 * setServerConfig()       填写服务器地址
 * setServerEnv()          填写服务器环境
 * registerApp()           填写设备号
 * registerNoftication()   设置通知栏信息
 * startPush()             开始推送
 * stopPush()              结束推送
 * enableLog()             开启关闭日志
 * getServerIP()           获取当前服务器IP地址
 * getServerPort()         获取当前服务器端口
 * getClientID()           获取当前客户端ID
 **/
public final class PushSDK {
    // 版本号
    public static final int VERSION = 1;

    // 上下文
    private static Context context;

    // 单例
    private static volatile PushSDK sdkInstance;

    /**
     * These configuration fields are held only in this process until startPush pushes them to the
     * service, so values set after startPush reach the service only on the next start.
     */
    private int envType;         // 环境类型
    private String appVersion;   // App自身版本号
    private String sourceId;     // 源ID
    private String auth;         // 签名信息
    private String pushIP;       // 服务器地址
    private int pushPort;        // 服务器端口
    private String clientID;     // 客户端ID
    private String iconName;
    private String contentTitle;
    private String contentText;
    private boolean isPushing;
    private boolean enableLog;

    /**
     * Set when startPush runs before the binder is connected. It is never cleared, so every later
     * onServiceConnected, including a reconnect after onServiceDisconnected, runs startPush again.
     */
    private boolean waitingService;
    /**
     * Null until onServiceConnected and again after a disconnect. Each remote helper checks it and
     * only logs when it is null.
     */
    private PushInterface remoteService;
    private ServiceConnection serviceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PushLog.d("PushService", "ServiceConnection -> onServiceConnected");
            // asInterface turns the raw binder into a PushInterface, which is either a local
            // object or a proxy for another process.
            remoteService = PushInterface.Stub.asInterface(service);
            // 因为可能会在remoteService还没有启动的时候就调用startPush
            if(waitingService){
                // This replays the whole startPush sequence, with the settings stored before the
                // connection arrived.
                startPush();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PushLog.d("PushService", "ServiceConnection -> onServiceDisconnected");
            remoteService = null;
        }

    };


    /**
     * Uses the application context so the static field does not hold on to an Activity. The
     * binding is requested here, but the binder arrives later through serviceConn.
     */
    private PushSDK(Context ctx) {
        waitingService = false;
        context = ctx.getApplicationContext();
        PushConfig.getAppID(context);
        Intent intent = new Intent(context, PushService.class);
        context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
    }

    private void enableLogRemote(boolean enable) {
        if (remoteService != null) {
            try {
                remoteService.enableLog(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
                PushLog.e("PushService", "remoteService.enableLog : " + e.toString());
            }
        } else {
            PushLog.e("PushService", "remote service not bind");
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Double-checked locking on a volatile field means at most one instance is built. The ctx of
     * later calls is only null-checked and otherwise ignored.
     */
    public static PushSDK getInstance(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("context为空");
        }
        if (sdkInstance == null) {
            synchronized (PushSDK.class) {
                if (sdkInstance == null) {
                    sdkInstance = new PushSDK(ctx);
                }
            }
        }
        return sdkInstance;
    }

    /**
     * Like the other remote helpers, a RemoteException is logged and swallowed, so startPush still
     * goes on to its next forwarding step.
     */
    private void registerAppRemote(String appId) {
        if (remoteService != null) {
            try {
                remoteService.registerApp(appId);
            } catch (RemoteException e) {
                e.printStackTrace();
                PushLog.d("PushService", "remoteService.registerApp : " + e.toString());
            }
        } else {
            PushLog.d("PushService", "remote service not bind");
        }
    }

    private void setEnvTypeRemote(int envType, String appVersion, String sourceId, String auth) {
        if (remoteService != null) {
            try {
                remoteService.setEnv(envType, appVersion, sourceId, auth);
            } catch (RemoteException e) {
                e.printStackTrace();
                PushLog.d("PushService", "remoteService.setEnvTypeRemote : " + e.toString());
            }
        } else {
            PushLog.d("PushService", "remote service not bind");
        }
    }

    private void setServerConfigRemote(String pushIP, int pushPort) {
        if (remoteService != null) {
            try {
                remoteService.setServerConfig(pushIP, pushPort);
            } catch (RemoteException e) {
                e.printStackTrace();
                PushLog.d("PushService", "remoteService.setServerConfig : " + e.toString());
            }
        } else {
            PushLog.d("PushService", "remote service not bind");
        }
    }

    private void startService(Intent intent) {
        // SDK_INT above N_MR1 means API 26 or later, which uses the foreground start path only when
        // PushConfig.API26 is also set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && PushConfig.API26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Saves the switch to shared preferences right away. The push process gets it only through
     * enableLogRemote at the next startPush.
     */
    public void enableLog(boolean enable) {
        PushConfig.setEnableLog(context, enable);  //保存SP日志开关
        PushLog.d("PushService", "PushSDK.enableLog(" + enable + ")");
        enableLog = enable;
    }

    /**
     * Reads the ID stored by PushConfig, not the clientID field that registerApp sets.
     */
    public String getClientID() {
        return PushConfig.getACID(context);
    }

    public boolean getEnableLog() {
        return PushConfig.getEnableLog(context);
    }


    public boolean getIsPushing() {
        return isPushing;
    }

    public String getServerIP() {
        return PushConfig.getServerIP(context);
    }

    public int getServerPort() {
        return PushConfig.getServerPort(context);
    }

    /**
     * A null or empty id throws before anything is stored. For example, registerApp("") leaves the
     * previous clientID unchanged.
     */
    public void registerApp(String clientId) {
        PushLog.d("PushService", "PushSDK.registerApp(" + clientId + ")");
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("clientID无效");
        }
        this.clientID = clientId;
    }

    /**
     * Stores the notification values only. startPush forwards them only when PushConfig.API26 is
     * true.
     */
    public void registerNoftication(String iconName, String contentTitle, String contentText) {
        this.iconName = iconName;
        this.contentText = contentText;
        this.contentTitle = contentTitle;
    }

    public void registerNofticationRomote(String iconName, String contentTitle, String contentText) {
        if (remoteService != null) {
            try {
                remoteService.registerNotification(iconName, contentTitle, contentText);
            } catch (RemoteException e) {
                e.printStackTrace();
                PushLog.d("PushService", "remoteService.registerNofticationRomote : " + e.toString());
            }
        } else {
            PushLog.d("PushService", "remote service not bind");
        }
    }

    public void registerUBT(String appId, String userId, Environment env) {
        UBTHelper.init(context, appId, userId, env);
    }

    /**
     * Sent at once with no queueing. While the service is unbound, the event is only logged and is
     * lost.
     */
    public void reportApp(String eventName, String data) {
        if (remoteService != null) {
            try {
                remoteService.reportApp(eventName, data);
            } catch (RemoteException e) {
                e.printStackTrace();
                PushLog.d("PushService", "remoteService.reportApp : " + e.toString());
            }
        } else {
            PushLog.d("PushService", "remote service not bind");
        }
    }

    public void setIsPushing(boolean isPushing) {
        this.isPushing = isPushing;
    }

    public void setServerConfig(String ip, int port) {
        PushLog.d("PushService", "PushSDK.setServerConfig()");
        if (TextUtils.isEmpty(ip) || port == 0) {
            throw new IllegalArgumentException("服务器地址无效");
        }
        this.pushIP = ip;
        this.pushPort = port;
    }

    public void setServerEnv(int envType, String appVersionStr, String sourceId, String auth) {
        PushLog.d("PushService", "PushSDK.setServerEnv()");
        this.envType = envType;
        this.appVersion = appVersionStr;
        this.sourceId = sourceId;
        this.auth = auth;
    }

    public void startPush() {
        try{
            // Forwarding goes in a fixed order: server address, log switch, client id,
            // environment, then notification, and all of it comes before the start intent. This
            // way the service has its configuration when it handles the start action.
            if (remoteService != null) {
                // 设置服务器地址到推送进程
                setServerConfigRemote(pushIP, pushPort);
                // 设置开启关闭日志到推送进程
                enableLogRemote(enableLog);
                // 设置客户端号到推送进程
                registerAppRemote(clientID);
                // 设置服务器环境到推送进程
                setEnvTypeRemote(envType, appVersion, sourceId, auth);
                // 设置通知栏到推送进程
                if(PushConfig.API26) {
                    registerNofticationRomote(iconName, contentTitle, contentText);
                }
                // 开始推送
                Intent startIntent = new Intent(context, PushService.class);
                startIntent.setAction("ctrip.android.pushsdk.push.start");  // 启动推送
                startService(startIntent);
                // Set only after startService returns. An exception thrown there is caught below
                // and leaves isPushing unchanged.
                isPushing = true;
            } else {  // remote Service尚未连接时,等连接后再启动推送
                // No settings are sent here. They go out when onServiceConnected calls startPush
                // again.
                waitingService = true;
            }
        }catch(Throwable e){
            PushLog.e("PushService", "startPush : " + e.toString());
        }
    }

    public void stopPush() {
        try{
            // The connection is released and dropped, so this instance cannot bind again. A failed
            // unbind (a second stopPush) still stops the service.
            try {
                context.unbindService(serviceConn);
            } catch (Exception e) {
                PushLog.e("PushService", "unbindService : " + e.toString());
            }
            // After this, the instance has no connection object and cannot bind again.
            serviceConn = null;
            Intent it = new Intent(context, PushService.class);
            it.setAction("ctrip.android.pushsdk.push.stop");
            startService(it);
            isPushing = false;
            // Clearing the singleton makes the next getInstance create a new PushSDK, which binds
            // again, while callers that still hold this reference keep a stopped instance.
            sdkInstance = null;
        }catch(Throwable e){
            PushLog.e("PushService", "stopPush : " + e.toString());
        }

    }
}
