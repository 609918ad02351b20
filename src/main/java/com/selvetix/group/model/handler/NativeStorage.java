package com.selvetix.group.model.handler;

import android.content.SharedPreferences;

import com.selvetix.group.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.group.leoma.MessageHandler;
import com.selvetix.group.leoma.ResponseStatusCode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values native code keeps for the pages, such as the push token: kept in the preferences file
 * "NativeStorage", with the values of this run also held in sessions. Clearing the cache empties
 * both. Pages keep and read them with the page calls set_value and get_value.
 */
public class NativeStorage {

    private static final String PREF_NAME = "NativeStorage";

    public static final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void setValueToStorage(String key, String value) {
        if (value == null) {
            sessions.remove(key);
        } else {
            sessions.put(key, value);
        }
        SharedPreferenceUtils.putString(preferences(), key, value);
    }

    /**
     * @return the value, or null when none was kept
     */
    public static String getValueFromStorage(String key) {
        String value = sessions.get(key);
        if (value == null) {
            value = SharedPreferenceUtils.getString(preferences(), key, null);
            if (value != null) {
                sessions.put(key, value);
            }
        }
        return value;
    }

    /**
     * Page call: keeps Data's "value" under its "key" (no value removes it); no key is Illegal.
     */
    public static MessageHandler set_value() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                Object data = interactionData.getData();
                if (!(data instanceof Map) || !(((Map<?, ?>) data).get("key") instanceof String)) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                Object value = ((Map<?, ?>) data).get("value");
                setValueToStorage((String) ((Map<?, ?>) data).get("key"), value == null ? null : value.toString());
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Page call: the value kept under the key given as Data (null when none).
     */
    public static MessageHandler get_value() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                return finishHandler(ResponseStatusCode.Success, getValueFromStorage(String.valueOf(interactionData.getData())));
            }
        };
    }

    private static SharedPreferences preferences() {
        return SharedPreferenceUtils.getSharedPreferences(PREF_NAME);
    }
}
