/*
 * Thin wrappers over Android SharedPreferences. A file is looked up by name in private mode
 * through the context that CorpContextHolder holds. The overloads without a SharedPreferences
 * argument read and write the corp_pref file. Writes go through apply, so the change shows in
 * memory at once, reaches disk asynchronously and reports no failure.
 */
package com.selvetix.group.corpfoundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvetix.group.corpfoundation.base.CorpContextHolder;

import java.util.Set;

/**
 * Named preference files of the app; the methods without a file use the default one.
 */
public class SharedPreferenceUtils {

    private static final String DEFAULT_PREF_NAME = "corp_pref";

    public static SharedPreferences getSharedPreferences(String name) {
        // The lookup runs on every call rather than being cached, so each default-file overload
        // below costs one lookup through CorpContextHolder.
        return CorpContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(SharedPreferences pref, String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public static String getString(SharedPreferences pref, String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getString(getSharedPreferences(DEFAULT_PREF_NAME), key, defValue);
    }

    public static Set<String> getStringSet(SharedPreferences pref, String key, Set<String> defValues) {
        return pref.getStringSet(key, defValues);
    }

    public static void putString(SharedPreferences pref, String key, String value) {
        // apply returns before the value is on disk; putting a null value removes the key.
        pref.edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        putString(getSharedPreferences(DEFAULT_PREF_NAME), key, value);
    }

    public static void putBoolean(SharedPreferences pref, String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public static void putStringSet(SharedPreferences pref, String key, Set<String> values) {
        pref.edit().putStringSet(key, values).apply();
    }
}
