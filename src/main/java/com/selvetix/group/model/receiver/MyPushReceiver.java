/*
 * Turns a push broadcast into a system notification that opens PushReceiveActivity. onReceive
 * stores the context in mContext, then processReceiveData copies the message extras into fields
 * and parses the extension JSON into mPushExtra. After that, pushCorpNotification builds and posts
 * the notification from those fields, so they must be filled in that order first. An exception
 * thrown along the way is caught and logged rather than leaving onReceive.
 */
package com.selvetix.group.model.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.ctrip.ct.corpdebug.R;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.logger.LogInfo;
import com.selvetix.group.corpfoundation.logger.LogUtils;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.model.dto.PushExtra;
import com.selvetix.group.model.dto.PushObject;
import com.selvetix.group.ui.activity.PushReceiveActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 处理服务器推送消息
 */
public class MyPushReceiver extends BroadcastReceiver {
    private static final String TAG = MyPushReceiver.class.getSimpleName();
    /**
     * Set on each onReceive and read by pushCorpNotification for the intent, the resources and the
     * system services.
     */
    private Context mContext;
    private final String KEY_URI = "uri";
    private String mid;
    private String mTitle;
    private String mBody;
    private String mExtra;
    private PushExtra mPushExtra;

    /**
     * Builds a sample PushObject with a fixed alert, a title, and a params JSON holding a count
     * and a uri.
     */
    private PushObject createTestPO() {
        PushObject po = new PushObject();
        po.setAlert("有5条订单等待您的授权");
        po.setId(0);
        po.setParams("{\r\n \"num\": 7,\r\n \"uri\": \"http://app.example/m/a/\"\r\n}");
        po.setTitle("eDemo");
        return po;
    }


    //判断应用是否正在前台被使用
    private boolean isAppUsed(Context context) {
        // The app counts as in use only when the screen is on, the app is in the foreground and
        // the keyguard is not locked; any one failing returns false.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (DeviceUtils.isScreenOn(pm) && DeviceUtils.isOnForeground(context) && !DeviceUtils.isKeyguardLocked(context)) {
            CorpLog.e(TAG, "Our app is being used!!");
            return true;
        }
        return false;
    }

    private void processReceiveData(Intent intent) {
        if (intent != null) {

            try {
                mExtra = intent.getStringExtra("PARAM_PUSH_MSG_EXT");
                mBody = intent.getStringExtra("PARAM_PUSH_MSG_BODY");
                mid = intent.getStringExtra("PARAM_PUSH_MSG_MID");
                mTitle = intent.getStringExtra("PARAM_PUSH_MSG_TITLE");
                // If the JSON yields a null PushExtra, mPushExtra.getUri() in pushCorpNotification
                // throws outside that method's first try. The catch here then logs it, and no
                // notification is posted.
                mPushExtra = JsonUtils.fromJson(mExtra, PushExtra.class);
                pushCorpNotification();
            } catch (Exception e) {
                LogUtils.logE(e);
            }
        }
    }


    private void pushCorpNotification() {
        final Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("content", mBody);
            params.put("uri", mPushExtra.getUri());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent activityIntent = new Intent(mContext, PushReceiveActivity.class);
        // PushReceiveActivity gets the target uri plus a flag marking the launch as coming from
        // the server channel.
        activityIntent.putExtra("fromServerChannel", true);
        activityIntent.putExtra("uri", mPushExtra.getUri());
        activityIntent.setAction("PUSH_INTENT_LOCAL_FLAG");
        // The notification's id is also the request code, so each notification keeps its own
        // PendingIntent and opens its own uri.
        int notifyId = new Random().nextInt();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifyId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        String bodyText = mBody;
        CorpLog.e(TAG, bodyText);

        style.bigText(bodyText).setBigContentTitle(mContext.getResources().getString(R.string.app_name));
        // Posts on the Config.PUSH_CHANNEL channel. The title and the expanded title both use the
        // app name, while the body is shown as the short text and as the expanded big text.
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(mContext, Config.PUSH_CHANNEL);
        // The vibration array alternates wait and vibrate times in milliseconds, giving three 500
        // ms pulses each after a 100 ms pause. Auto-cancel removes the notification once it is
        // tapped.
        notifyBuilder.setContentIntent(contentIntent)
                .setSmallIcon(com.selvetix.htkjtrip.R.drawable.icon)
                .setVibrate(new long[]{100,500,100,500,100,500})
                .setLights(0xFF00FF00,300,300)
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(bodyText)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setStyle(style);

        CorpLog.e(TAG, "corp notification build complete");
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posting failure is caught here, so it never reaches processReceiveData's handler.
        try {
            notificationManager.notify(notifyId, notifyBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CorpLog.d(TAG, "receive offline push from server channel");
        mContext = context;
        try {
            processReceiveData(intent);
        } catch (Exception e) {
            LogUtils.uploadLogAsyncly(LogUtils.buildLog(LogInfo.Level.ERROR, LogInfo.Type.EXCEPTION, LogInfo.getTitleForException(e), "处理推送消息失败:" + e.getLocalizedMessage()));
        }

    }


}
