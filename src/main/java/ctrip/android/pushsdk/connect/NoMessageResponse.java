/*
 * Tags a no-message answer with service code 3; the JSON is not read.
 */
package ctrip.android.pushsdk.connect;

import org.json.JSONObject;

/**
 * No message (svc 3).
 */
class NoMessageResponse extends BasePackage {
    NoMessageResponse(JSONObject json) {
        service = 3;
    }
}
