/*
 * A base activity that applies a language setting to its context. It also logs each lifecycle step
 * under the concrete subclass's simple name, so one tag follows a single screen through its
 * lifecycle. Subclasses that override these callbacks must still call super for the logging to
 * happen.
 */
package com.selvetix.group.corpfoundation.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selvetix.group.corpfoundation.logger.CorpLog;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set to the activity itself in onCreate, and null before that call.
     */
    protected Context activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before any resources load, so strings and layouts follow
        // Config.CURRENT_LANGUAGE as it is when the activity is created.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Config.CURRENT_LANGUAGE));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() returns the runtime subclass, so the tag and message name that screen rather
        // than this base class.
        CorpLog.i(getClass().getSimpleName(), "onCreate " + getClass().getSimpleName());
        activity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CorpLog.i(getClass().getSimpleName(), "onDestroy " + getClass().getSimpleName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CorpLog.i(getClass().getSimpleName(), "onNewIntent " + getClass().getSimpleName());
    }


    @Override
    protected void onPause() {
        super.onPause();
        CorpLog.i(getClass().getSimpleName(), "onPause "+getClass().getSimpleName());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CorpLog.i(getClass().getSimpleName(), "onRestoreInstanceState " + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        CorpLog.i(getClass().getSimpleName(), "onResume " + getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        CorpLog.i(getClass().getSimpleName(), "onStop " + getClass().getSimpleName());

    }

}
