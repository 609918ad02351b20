package ctrip.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PushServerStandIn;

/** The push SDK's long connection against the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {
    private Application app;
    private PushServerStandIn server;
    private PushSDK sdk;
    private ServiceController<PushService> service;

    @Before
    public void startPush() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        server = new PushServerStandIn(0, 240);
        PushConfig.TEST_PUSH_IP = Arrays.asList("127.0.0.1");
        sdk = PushSDK.getInstance(app);
        sdk.setServerConfig("127.0.0.1", server.getPort());
        sdk.registerApp("dev-1");
        sdk.startPush();
        shadowOf(Looper.getMainLooper()).idle();
        service = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("{\"ver\":1,\"svc\":1,\"acid\":\"dev-1\"}", server.next(5000).toString());
        assertEquals("{\"ver\":1,\"svc\":4}", server.next(5000).toString());
    }

    @After
    public void stopPush() throws Exception {
        service.destroy();
        sdk.stopPush();
        server.close();
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void deliversNewValidMessagesOfItsAcidAndAcksEveryMessage() throws Exception {
        assertEquals(240 * 1000, PushService.getLongConnection().getHeartbeatInterval());
        String message = "{\"acid\":\"%s\",\"mid\":\"%s\",\"title\":\"Title\",\"body\":\"Body\",\"expired\":\"%s\",\"ext\":{\"uri\":\"http://127.0.0.1/a\"}}";
        server.send(String.format(message, "dev-1", "m-1", "2099-01-01 00:00:00"));
        server.send(String.format(message, "dev-1", "m-1", "2099-01-01 00:00:00"));
        server.send(String.format(message, "dev-1", "m-2", "2000-01-01 00:00:00"));
        server.send(String.format(message, "other", "m-3", "2099-01-01 00:00:00"));
        for (String ack : new String[]{"dev-1\",\"mid\":\"m-1", "dev-1\",\"mid\":\"m-1", "dev-1\",\"mid\":\"m-2", "other\",\"mid\":\"m-3"}) {
            assertEquals("{\"ver\":1,\"svc\":7,\"acid\":\"" + ack + "\"}", server.next(5000).toString());
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, broadcasts("ctrip.android.pushsdk.RECEIVE_MESSAGE").size());
        List<Intent> shown = broadcasts("ctrip.android.view.push.receiver");
        assertEquals(1, shown.size());
        assertEquals("m-1", shown.get(0).getStringExtra(PushMsgCenter.PARAM_PUSH_MSG_MID));
        assertEquals("Body", shown.get(0).getStringExtra(PushMsgCenter.PARAM_PUSH_MSG_BODY));
        assertEquals("{\"uri\":\"http:\\/\\/127.0.0.1\\/a\"}", shown.get(0).getStringExtra(PushMsgCenter.PARAM_PUSH_MSG_EXT));
    }

    @Test
    public void brokenFrameClosesTheConnectionAndTheReconnectAlarmLogsInAgain() throws Exception {
        server.sendBytes(new byte[]{0x12, 0x34, 0, 2, '{', '}'});
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reconnect = null;
        for (int i = 0; i < 50 && reconnect == null; i++) {
            Thread.sleep(100);
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if ("ctrip.android.pushsdk.ACTION_RECONNECT".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    reconnect = alarm;
                }
            }
        }
        alarms.fireAlarm(reconnect);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"ver\":1,\"svc\":1,\"acid\":\"dev-1\"}", server.next(5000).toString());
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
