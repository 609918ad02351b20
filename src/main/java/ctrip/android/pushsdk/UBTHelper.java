/*
 * Wraps UBTMobileAgent tracing for the push service. init stores the app id, client id and
 * environment in PushConfig, then initializes the agent from those stored values. traceDaemon and
 * traceHeartbeat reinitialize from the stored values whenever UBT_INIT is false. traceHeartbeat
 * keeps two sets of counters: persisted counts that are uploaded and reset once per
 * UPLOAD_INTERVAL, and in-memory totals since class load that are sent on every call.
 */
package ctrip.android.pushsdk;

import android.content.Context;
import android.os.SystemClock;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * UBT 上传。
 */
public final class UBTHelper {
    /**
     * 是否初始化完成。
     */
    public static boolean UBT_INIT = false;

    private static final String DAEMON_TRACE_KEY = "O_PushService_Awaken";
    private static final String HEARTBEAT_TRACE_KEY = "O_PushService_Heartbeat";
    private static final String WEAK_UP_From_KEY = "o_wake_up_from";
    private static final String WEAK_UP_TO_KEY = "o_wake_up_to";

    /**
     * Because this starts at 0, the first heartbeat in a process uploads at once only if at least
     * an hour has passed since boot.
     */
    private static long lastTraceHeartbeatTime = 0; // 上次上传时间
    private static int heartbeatSuccessCount = 0; // 心跳成功数
    private static int heartbeatFailCount = 0; // 心跳失败数
    /**
     * These in-memory counters start from zero in each process and are never reset by this class.
     */
    private static int trace_heartbeatSuccessCount = 0; // 心跳成功数
    private static int trace_heartbeatFailCount = 0; // 心跳失败数
    /**
     * Captured at class load and sent as "begin" with every heartbeat trace.
     */
    private static String  trace_heartbeatBeginTime = System.currentTimeMillis()+"";

    private static final int UPLOAD_INTERVAL = 3600000; // 1个小时，单位：毫秒

    /**
     * 初始化UBTMobileAgent。
     *
     * @param context    上下文
     * @param appId      应用AppId。
     * @param clientId   应用Pid。
     * @param env        UBT环境。
     */
    public static void init(Context context, String appId, String clientId, Environment env) {
        // 首先保存参数到本地。
        setUBTParameters(appId, clientId, env);
        // 再从本地参数初始化。
        initUBTFromParameters();

        PushLog.d("UBT", String.format("UBT inited from init.appid:%s,clientid:%s,env:%s", appId, clientId, env.toString()));

        UBT_INIT = true;
    }

    /**
     * 从本地参数初始化UBTMobileAgent。
     * 该方法会从本地取出参数，而不是使用传递进来的参数。
     */
    private static void initUBTFromParameters() {
        Context context = PushSDK.getContext();
        String appId = PushConfig.getUBTAppId(context);
        String pid = PushConfig.getUBTClientId(context);
        // valueOf expects the string that setUBTParameters stored from env.toString().
        Environment env = Environment.valueOf(PushConfig.getUBTEnv(context));

        UBTMobileAgent.getInstance().init(context, appId, pid, false, env);
        UBT_INIT = true;

        PushLog.d("UBT", String.format("UBT inited from paramters.appid:%s,clientid:%s,env:%s", appId, pid, env.toString()));
    }

    /**
     * 更新本地参数。
     * @param appId      应用AppId。
     * @param clientId   应用Pid。
     * @param env        UBT环境。
     */
    private static void setUBTParameters(String appId, String clientId, Environment env) {
        Context context = PushSDK.getContext();
        PushConfig.setUBTAppId(context, appId);
        PushConfig.setUBTClientId(context, clientId);
        PushConfig.setUBTEnv(context, env.toString());
        PushLog.d("UBT", String.format("UBT paramters set to local.appid:%s,clientid:%s,env:%s", appId, clientId, env.toString()));
    }

    /**
     * 上报守护方式被调用。
     */
    public static void traceDaemon() {
        if (!UBT_INIT) {
            PushLog.d("UBT", "UBT not inited.");
            initUBTFromParameters();
        }
        UBTMobileAgent.getInstance().trace(DAEMON_TRACE_KEY, null);
        PushLog.d("UBT", "traceDaemon.");
    }

    /**
     * 心跳结果。
     *
     * @param result 心跳是否成功，"t" 表示成功，其它表示失败。
     */
    public static void traceHeartbeat(String result) {
        if (!UBT_INIT) {
            PushLog.d("UBT", "UBT not inited.");
            initUBTFromParameters();
        }
        Context context = PushSDK.getContext();
        // Reloaded from PushConfig on every call, so the hourly counts carry over across process
        // restarts.
        heartbeatSuccessCount = PushConfig.getHeartbeatSuccessCount(context);
        heartbeatFailCount = PushConfig.getHeartbeatFailCount(context);

        // 累计结果。
        if (result.toLowerCase().equals("t")) {
            heartbeatSuccessCount++;
            trace_heartbeatSuccessCount++;
        } else {
            heartbeatFailCount++;
            trace_heartbeatFailCount++;
        }

        // 定时周期到了就上传。
        long currentTime = SystemClock.elapsedRealtime();
        // Example: with the last upload at 1000000 ms, a call at 4600000 ms or later uploads and
        // resets the counts; earlier calls only accumulate.
        if (currentTime - lastTraceHeartbeatTime >= UPLOAD_INTERVAL) {
            Map value = new HashMap();
            value.put("T", heartbeatSuccessCount);
            value.put("F", heartbeatFailCount);
            UBTMobileAgent.getInstance().trace(HEARTBEAT_TRACE_KEY, value);

            lastTraceHeartbeatTime = currentTime;
            PushLog.d("UBT", String.format("traceHeartbeat.T:%d,F:%d", heartbeatSuccessCount, heartbeatFailCount));

            // 周期到了，重置。
            heartbeatSuccessCount = 0;
            heartbeatFailCount = 0;
        } else {
            PushLog.d("UBT", String.format("Heartbeat no trace.T:%d,F:%d", heartbeatSuccessCount, heartbeatFailCount));
        }

        // Saved after any reset, so the next period starts from the stored zeros.
        PushConfig.setHeartbeatSuccessCount(context, heartbeatSuccessCount);
        PushConfig.setHeartbeatFailCount(context, heartbeatFailCount);
        //上传日志
        HashMap hashMap = new HashMap();
        hashMap.put("begin", trace_heartbeatBeginTime);
        hashMap.put("success", trace_heartbeatSuccessCount);
        hashMap.put("fail", trace_heartbeatFailCount);
        hashMap.put("current", System.currentTimeMillis()+"");
        UBTHelper.traceUBT("o_push_hearbeat_key", hashMap);
    }

    //util
    public static void traceUBT(String key, Map map) {
        UBTMobileAgent.getInstance().trace(key, map, (short) 99);
    }

    public static void traceWakeUpForm(boolean isFirstInited, String from) {
        Map map = new HashMap();
        // PushService passes its isInited flag here, so "1" marks a wakeup received by the first
        // command in its process.
        map.put("valid", isFirstInited ? "0" : "1");
        map.put("from", from);
        UBTMobileAgent.getInstance().trace(WEAK_UP_From_KEY, map, (short) 99);

    }

    public static void traceWakeUpTo(boolean isFirstInited, String to) {
        Map map = new HashMap();
        map.put("valid", isFirstInited ? "0" : "1");
        map.put("to", to);
        UBTMobileAgent.getInstance().trace(WEAK_UP_TO_KEY, map, (short) 99);
    }

}
