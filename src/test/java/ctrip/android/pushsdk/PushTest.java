/*
 * Runs push end to end under PushHostApplication. The SDK logs in to the host's push server, PUSH
 * lines make that server send a message, and reports show acks, notifications and taps. Some tests
 * read SDK internals by reflection, and use Robolectric's AlarmManager and notification shadows to
 * check alarms, the read thread and the received-message cache. A new host starts before each test
 * and stops after it, so every test begins with the login already sent.
 */
package ctrip.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.start.Host;
import com.selvetix.group.start.PushHostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push through the start command's host: the long connection to the stand-in push server, notification, tap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushHostApplication.class)
public class PushTest {
    /**
     * Appended as the ext field; a message without it is acked but shows nothing.
     */
    private static final String URI = ",\"ext\":{\"uri\":\"HOME_URL/second.html\"}";

    private Host host;
    private String start;

    @Before
    public void start() throws Exception {
        host = new Host();
        start = host.start();
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * ext must be empty or start with a comma. For example, push("job-1", "2099-01-01 00:00:00",
     * URI) sends a message with body "Body job-1" and ext uri HOME_URL/second.html.
     */
    private static String push(String mid, String expired, String ext) {
        return "PUSH {\"mid\":\"" + mid + "\",\"title\":\"Title\",\"body\":\"Body " + mid + "\",\"expired\":\"" + expired + "\"" + ext + "}";
    }

    @Test
    public void messageShowsANotificationWhoseTapOpensItsUriInTheWebView() throws Exception {
        // The login frame is svc 1 and carries CorpConfig.GLOBAL_DEVICE_NO as acid.
        assertTrue(start, start.contains("push server got: {\"ver\":1,\"svc\":1,\"acid\":\"" + CorpConfig.GLOBAL_DEVICE_NO + "\"}"));
        String report = host.run(push("job-1", "2099-01-01 00:00:00", URI));
        // The notification shows the app_name string followed by the message body.
        assertTrue(report, report.contains("notification: " + host.app.getString(com.selvetix.htkjtrip.R.string.app_name) + " / Body job-1"));
        report = host.run("TAP_NOTIFICATION");
        assertTrue(report, report.contains("tap sends: com.selvetix.group.ui.activity.PushReceiveActivity PUSH_INTENT_LOCAL_FLAG"));
        // The tap goes through PushReceiveActivity and opens the ext uri as the server's
        // /corp/travel/second.html.
        assertEquals(host.server.url("/corp/travel/second.html"), host.currentWebView().getUrl());
    }

    @Test
    public void loginAnswerSetsTheHeartbeatAndAMessageForAnotherAcidIsAckedButNotShown() throws Exception {
        // 240 is the value PushHostApplication gives the push server; the SDK is expected to hold
        // it as milliseconds.
        assertEquals(240 * 1000, PushService.getLongConnection().getHeartbeatInterval());
        // Inserting an acid at the start of the JSON addresses the message to another device. The
        // svc 7 ack echoes that acid and mid, but no notification appears.
        String report = host.run(push("acid-1", "2099-01-01 00:00:00", URI).replace("{", "{\"acid\":\"someone-else\","));
        assertTrue(report, report.contains("{\"ver\":1,\"svc\":7,\"acid\":\"someone-else\",\"mid\":\"acid-1\"}"));
        assertFalse(report, report.contains("notification:"));
    }

    @Test
    public void brokenFrameClosesTheConnectionAndTheReconnectAlarmLogsInAgain() throws Exception {
        // Sends raw bytes the SDK cannot read as a frame. The loop then polls up to 50 times, 100
        // ms apart, for the scheduled alarm whose intent action is ACTION_RECONNECT.
        host.pushServer.sendBytes(new byte[]{0x12, 0x34, 0, 2, '{', '}'});
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reconnect = null;
        for (int i = 0; i < 50 && reconnect == null; i++) {
            Thread.sleep(100);
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if ("ctrip.android.pushsdk.ACTION_RECONNECT".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    reconnect = alarm;
                }
            }
        }
        assertNotNull(reconnect);
        // Firing that alarm and idling the main looper lets the service connect again; the next
        // frame the server receives must be the login once more.
        alarms.fireAlarm(reconnect);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"ver\":1,\"svc\":1,\"acid\":\"" + CorpConfig.GLOBAL_DEVICE_NO + "\"}", host.pushServer.next(5000).toString());
    }

    @Test
    public void repeatedExpiredAndExtlessMessagesAreAckedButShowNothing() throws Exception {
        // The first rcv-1 is shown, so the rcv-1 below is a repeat.
        assertTrue(host.run(push("rcv-1", "2099-01-01 00:00:00", URI)).contains("notification:"));
        // A repeated mid, a past expiry and an empty ext must each get an svc 7 ack but no
        // notification.
        String[] lines = {push("rcv-1", "2099-01-01 00:00:00", URI), push("rcv-2", "2000-01-01 00:00:00", URI),
                push("rcv-3", "2099-01-01 00:00:00", "")};
        for (String line : lines) {
            String report = host.run(line);
            assertTrue(report, report.contains(",\"svc\":7,"));
            assertFalse(report, report.contains("notification:"));
        }
    }

    @Test
    public void anOlderNotificationOpensItsOwnUri() throws Exception {
        // own-1 points at home.html and own-2 at second.html. Each active notification is told
        // apart by its body and must keep its own uri in its content intent.
        host.run(push("own-1", "2099-01-01 00:00:00", URI.replace("second", "home")));
        host.run(push("own-2", "2099-01-01 00:00:00", URI));
        for (android.service.notification.StatusBarNotification shown : ((android.app.NotificationManager) host.app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            String uri = shadowOf(shown.getNotification().contentIntent).getSavedIntent().getStringExtra("uri");
            String body = String.valueOf(shown.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            assertEquals(body, host.server.url("/corp/travel/" + (body.endsWith("own-1") ? "home" : "second") + ".html"), uri);
        }
    }

    /** The types of the scheduled alarms that start the push service with that action. */
    private java.util.List<Integer> alarms(String action) {
        // Matches the action of the intent each alarm would send and keeps only the alarm type, so
        // the tests below compare against a list of expected types.
        java.util.List<Integer> types = new java.util.ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                types.add(alarm.type);
            }
        }
        return types;
    }

    @Test
    public void heartbeatAndWakeupAlarmsWakeTheDevice() {
        // Exactly one alarm of each action must be scheduled, and it must be of the wakeup type.
        assertEquals(java.util.Collections.singletonList(AlarmManager.ELAPSED_REALTIME_WAKEUP), alarms(PushService.HEARTBEAT_ACTION));
        assertEquals(java.util.Collections.singletonList(AlarmManager.ELAPSED_REALTIME_WAKEUP), alarms(PushService.WAKEUP_ACTION));
    }

    @Test
    public void stopPushCancelsTheHeartbeatAndWakeupAlarmsAndEndsTheReadThread() throws Exception {
        // The read thread is read by reflection before stopPush so that it can still be joined
        // once the connection is gone.
        java.lang.reflect.Field read = ctrip.android.pushsdk.connect.LongConnection.class.getDeclaredField("readThread");
        read.setAccessible(true);
        Thread readThread = (Thread) read.get(PushService.getLongConnection());
        PushSDK.getInstance(host.app).stopPush();
        // WAIT 100 lets the stop finish before the alarms are read. The join then gives the thread
        // up to five seconds, and if it is still alive its stack is the failure message.
        host.run("WAIT 100");
        assertTrue(alarms(PushService.HEARTBEAT_ACTION).isEmpty());
        assertTrue(alarms(PushService.WAKEUP_ACTION).isEmpty());
        readThread.join(5000);
        assertFalse(java.util.Arrays.toString(readThread.getStackTrace()), readThread.isAlive());
    }

    @Test
    public void aMessageWithoutIdLeavesTheReceivedCacheFileWhole() throws Exception {
        // RECEIVED_CACHE_FILE is a private static of PushMsgCenter, so its path is read by
        // reflection.
        java.lang.reflect.Field path = PushMsgCenter.class.getDeclaredField("RECEIVED_CACHE_FILE");
        path.setAccessible(true);
        java.io.File file = new java.io.File((String) path.get(null));
        file.getParentFile().mkdirs(); // the SDK took its folder in the storage of the test that loaded it
        for (String mid : new String[]{"keep-1", "keep-2", "keep-3"}) {
            host.run(push(mid, "2099-01-01 00:00:00", URI));
        }
        // A broadcast with a body and an expiry but no mid must leave the three cached ids in
        // order, each followed by a tab.
        host.app.sendBroadcast(new android.content.Intent(PushMsgCenter.PUSH_INTENT_RECEIVE_MESSAGE).setPackage(host.app.getPackageName())
                .putExtra(PushMsgCenter.PARAM_PUSH_MSG_BODY, "no id").putExtra(PushMsgCenter.PARAM_PUSH_MSG_EXPIRED, "2099-01-01 00:00:00"));
        shadowOf(Looper.getMainLooper()).idle();
        String cache = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(cache, cache.matches("(?s).*keep-1\t.*keep-2\t.*keep-3\t.*"));
    }

    @Test
    public void notificationsTurnedOffAreReportedOff() {
        // Once notifications are disabled on the shadow manager, the v2 utility must report them
        // as off.
        shadowOf((android.app.NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(ctrip.android.pushsdkv2.utils.NotificationPermissionUtils.areNotificationsEnabled(host.app));
    }
}
