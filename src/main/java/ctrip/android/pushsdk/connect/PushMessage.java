/*
 * Holds a pushed message with service code 6. Each field is read as text from the JSON under
 * ProtocolHandler's keys, and optString turns a missing key into empty text rather than null.
 */
package ctrip.android.pushsdk.connect;

import org.json.JSONObject;

/**
 * A pushed message (svc 6); every field is text.
 */
class PushMessage extends BasePackage {
    String acid;
    String mid;
    String expired;
    String title;
    String body;
    String extension;

    PushMessage(JSONObject json) {
        service = 6;
        acid = json.optString(ProtocolHandler.KEY_ACID);
        mid = json.optString(ProtocolHandler.KEY_MESSAGEID);
        expired = json.optString(ProtocolHandler.KEY_EXPIRED_TIME);
        title = json.optString(ProtocolHandler.KEY_TITLE);
        body = json.optString(ProtocolHandler.KEY_BODY);
        extension = json.optString(ProtocolHandler.KEY_EXTENSION);
    }
}
