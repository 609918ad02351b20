/*
 * A thin wrapper over android.util.Log that drops any message whose priority is below
 * Env.LOG_LEVEL.
 */
package com.selvetix.group.corpfoundation.logger;

import android.util.Log;

import com.selvetix.group.corpfoundation.base.Env;

/**
 * The app's log, filtered by Env.LOG_LEVEL; a null message is logged as "null".
 */
public class CorpLog {

    public static void d(String tag, String msg) {
        // Log.DEBUG is 3, INFO 4 and ERROR 6, so for example LOG_LEVEL 4 drops d but keeps i and
        // e.
        if (Env.LOG_LEVEL <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Env.LOG_LEVEL <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Env.LOG_LEVEL <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Env.LOG_LEVEL <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
