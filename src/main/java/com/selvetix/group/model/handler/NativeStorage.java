package com.selvetix.group.model.handler;

import android.content.SharedPreferences;

import com.selvetix.group.corpfoundation.utils.SharedPreferenceUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values native code keeps for the pages, such as the push token: kept in the preferences file
 * "NativeStorage", with the values of this run also held in sessions. Clearing the cache empties
 * both.
 */
public class NativeStorage {

    private static final String PREF_NAME = "NativeStorage";

    /**
     * Public and static: a write here that skips setValueToStorage never reaches the preferences
     * file.
     */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void setValueToStorage(String key, String value) {
        // ConcurrentHashMap rejects null values, so a null removes the entry instead; the same
        // null still goes on to preferences.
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
        // A miss falls back to preferences and caches what it finds; a key kept nowhere is looked
        // up in preferences on every call.
        if (value == null) {
            value = SharedPreferenceUtils.getString(preferences(), key, null);
            if (value != null) {
                sessions.put(key, value);
            }
        }
        return value;
    }

    private static SharedPreferences preferences() {
        return SharedPreferenceUtils.getSharedPreferences(PREF_NAME);
    }
}
