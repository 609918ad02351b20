/*
 * Tags a heartbeat answer with service code 4.
 */
package ctrip.android.pushsdk.connect;

/**
 * Heartbeat answer (svc 4).
 */
class HeartbeatResponse extends BasePackage {
    HeartbeatResponse() {
        service = 4;
    }
}
