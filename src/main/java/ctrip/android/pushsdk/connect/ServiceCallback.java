package ctrip.android.pushsdk.connect;

/**
 * What the long connection asks of PushService.
 */
public interface ServiceCallback {
    // re-arms the heartbeat alarm after a login
    void resetHeartBeatAlarm();
}
