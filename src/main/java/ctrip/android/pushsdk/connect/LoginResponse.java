package ctrip.android.pushsdk.connect;

import org.json.JSONObject;

/**
 * Login answer (svc 2).
 */
class LoginResponse extends BasePackage {
    // heartbeat interval in seconds
    int keepAliveIntelval;

    LoginResponse(JSONObject json) {
        service = 2;
        // Becomes 0 when the key is missing or not a number.
        keepAliveIntelval = json.optInt(ProtocolHandler.KEY_KEEP_ALIVE);
    }
}
