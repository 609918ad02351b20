/*
 * Global, mutable logging threshold and debug switch, read as static fields.
 */
package com.selvetix.group.corpfoundation.base;

import android.util.Log;

public class Env {
    public static int LOG_LEVEL = Log.VERBOSE;

    public static boolean isDebug = true;
}
