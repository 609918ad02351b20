/*
 * Base for the app's screens. It wraps the base context so resources follow the configured
 * language. On create it takes the engine singleton, measures the screen once per process, clears
 * the app's notifications and shows a debug overlay in debug builds. The lifecycle callbacks log
 * their steps. Results from the contact picker and the GPS request are routed to the pick listener
 * or the event bus. Back presses close the splash view and the picture viewer before the default
 * back handling runs.
 */
package com.selvetix.group.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.Env;
import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.group.model.dto.Contact;
import com.selvetix.group.model.event.debug.ReLocateEvent;
import com.selvetix.group.model.protocol.OnPickListener;
import com.selvetix.group.ui.widget.CorpPicExhibitionView;
import com.selvetix.group.ui.widget.CorpSplashView;
import com.selvetix.group.ui.widget.debugview.CorpDebugView;
import com.selvetix.group.util.AppUtils;
import com.selvetix.group.util.ContactUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseCorpActivity extends FragmentActivity {


    //联系人选择申请码
    public static final int REQUEST_DEVICE_CONTACTS = 1001;
    //地图定位申请码
    public static final int GPS_REQUEST_CODE = 1002;


    /**
     * Assigned in onCreate, so it is null until super.onCreate has run in a subclass.
     */
    protected CorpEngine corpEngine;
    /**
     * Receives the outcome of a contact pick; it stays set until it is replaced through
     * setPickListener.
     */
    public OnPickListener mOnPickListener;


    /**
     * 取消所有的通知
     */
    protected void cancelNotifications() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancelAll();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ContextWrapper accepts its base only once, so the language wrap has to happen here,
        // before super.attachBaseContext.
        newBase = MyContextWrapper.wrap(newBase, Config.CURRENT_LANGUAGE);
        super.attachBaseContext(newBase);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatchTouchEvent = false;
        try {
            isDispatchTouchEvent=super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // exceptions while dispatching are swallowed; the event counts as not handled
        }
        return isDispatchTouchEvent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is copied into this activity's own result
        // before any specific handling.
        setResult(resultCode, data);
        if (REQUEST_DEVICE_CONTACTS == requestCode) {
            // Example: the picker returns RESULT_OK with data, so the contact is read from the
            // data URI and passed to onPickFinish. RESULT_CANCELED, or a null data intent, calls
            // onPickCancel instead.
            if (resultCode == RESULT_OK&&data!=null) {
                Uri uri = data.getData();
                Contact contact = ContactUtil.getContactByUri(uri);
                if (mOnPickListener != null) {
                    mOnPickListener.onPickFinish(contact);
                }
            } else {
                if (mOnPickListener != null) {
                    mOnPickListener.onPickCancel();
                }
            }
        }
        // Posted whatever the result code was, so subscribers retry locating even if the user
        // changed nothing.
        if (GPS_REQUEST_CODE == requestCode) {
            EventBus.getDefault().post(new ReLocateEvent(true));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CorpLog.i("BaseCorpActivity", "onCreate BaseCorpActivity");
        CorpLog.i(getClass().getSimpleName(), "onCreate "+getClass().getSimpleName());
        corpEngine = CorpEngine.getInstance();
        // A width of 1 or less counts as not yet measured, so the first activity fills the screen
        // info and later ones skip it.
        if (Config.ScreenWidth <= 1) AppUtils.generateScreenInfo(this);

        // Runs on every activity creation, clearing all notifications this app has shown.
        cancelNotifications();
        if (Env.isDebug) {
            // Each activity created in a debug environment shows its own debug view.
            new CorpDebugView(this).showDebugView();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CorpLog.i(getClass().getSimpleName(), "onDestroy "+getClass().getSimpleName());
        // Adds a message-level log entry that pairs the activity's local class name with the
        // destroy status.
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONDESTORY, null, getLocalClassName() + " " + LeomaLogInfo.Status.ONDESTORY.name());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The splash view is hidden only if one exists and is showing.
            if (CorpSplashView.getInstance() != null&& CorpSplashView.getInstance().isShowing())
                CorpSplashView.getInstance().hideAll(350);
            //关掉大图 Exhibitor
            CorpPicExhibitionView.hideExhibitor();
        }
        // Always falls through to super, so back closes the overlays and also runs the default
        // back action.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        CorpLog.i(getClass().getSimpleName(), "onNewIntent "+getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        CorpLog.i(getClass().getSimpleName(), "onPause "+getClass().getSimpleName());

        // System.gc() only suggests a collection to the runtime; it is requested on every pause.
        System.gc();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        CorpLog.i(getClass().getSimpleName(), "onRestoreInstanceState "+getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        CorpLog.i(getClass().getSimpleName(), "onResume "+getClass().getSimpleName());
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONRESUME, null, getLocalClassName() + " " + LeomaLogInfo.Status.ONRESUME.name());

    }

    @Override
    protected void onStop() {
        super.onStop();
        CorpLog.i(getClass().getSimpleName(), "onStop "+getClass().getSimpleName());
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONSTOP, null, getLocalClassName() + " " + LeomaLogInfo.Status.ONSTOP.name());
    }

    public void setPickListener(OnPickListener pickListener) {
        mOnPickListener = pickListener;
    }
}
