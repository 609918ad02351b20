/*
 * Keeps the process's Application, a Context and a main-thread Handler in static fields so any
 * class can reach them without passing them around; setContext must be called before
 * initMainHandler.
 */
package com.selvetix.group.corpfoundation.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class CorpContextHolder {

    private static Application mainApplication;
    private static Context mContext;

    private static Handler mainHandler;

    public static Application getApplication() {
        return mainApplication;
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getUIHandler() {
        return mainHandler;
    }

    public static void initMainHandler() {
        if (mContext == null) {
            throw new IllegalArgumentException("Context must be init");
        }
        // The Handler is bound to the context's main Looper, so work posted through getUIHandler
        // runs on the UI thread.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    public static void setApplication(Application application) {
        CorpContextHolder.mainApplication = application;
    }

    public static void setContext(Context context) {
        CorpContextHolder.mContext = context;
    }
}
