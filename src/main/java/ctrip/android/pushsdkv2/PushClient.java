/*
 * Process-wide singleton entry point to vendor push. init must run first: it gets a
 * device-specific manager from PushManagerFactory and registers for push. openPush and closePush
 * do nothing unless init has run on a supported device. setPushListener hands a stored token to
 * the listener at once. If no token is stored, it registers a receiver that forwards the broadcast
 * token to the most recent listener. The prefix constants are shared with the managers, which
 * strip them from manifest values or prepend them to saved tokens.
 */
package ctrip.android.pushsdkv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import ctrip.android.pushsdkv2.manager.BasePushManager;
import ctrip.android.pushsdkv2.manager.PushManagerFactory;
import ctrip.android.pushsdkv2.utils.StorageUtil;

public class PushClient {
    public static PushClient Instance = new PushClient();
    private Context _context;
    private BasePushManager pushManager;
    /**
     * Set by init even when no manager exists; isSupportDevice then stays false, so push calls are
     * still ignored.
     */
    private boolean isInit = false;
    private boolean isSupportDevice = false;
    private PushListener pushListener;
    /**
     * Action of the broadcast whose "token" extra PushActionReceiver hands to the listener.
     */
    public static final String PUSH_TOKEN_ACTION = "ctrip.android.view.pushsdkv2.TOKEN";
    public static final String PUSH_PARAM_KEY = "push_payload_key";

    public static final String HW_PREFIX = "HW_";
    public static final String XM_PREFIX = "XM_";
    public static final String VI_PREFIX = "VI_";
    public static final String OP_PREFIX = "OP_";
    public static final String GL_PREFIX = "GL_";
    public static final String MZ_PREFIX = "MZ_";

    private PushClient() {

    }

    public void closePush(Context context) {
        if (isInit && isSupportDevice) {
            pushManager.turnOffPush(context);
        }
    }

    public void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        _context = context;

        pushManager = PushManagerFactory.createPushManager(context);
        isSupportDevice = pushManager != null;
        if (isSupportDevice) {
            pushManager.registerPush(context);
        }
        isInit = true;
    }

    public void openPush(Context context) {
        if (isInit && isSupportDevice) {
            pushManager.turnOnPush(context);
        }
    }

    /**
     * 已有token时直接回调，否则等待token广播
     */
    public void setPushListener(PushListener pushListener) {
        // Before init, _context is null, so the listener is ignored rather than stored.
        if (_context != null) {
            if (!TextUtils.isEmpty(StorageUtil.getPushToken(_context))) {
                // With a stored token, the listener is called synchronously and is not kept, so
                // later token broadcasts do not reach it.
                pushListener.onToken(StorageUtil.getPushToken(_context));
            } else {
                // One receiver serves every call: it is registered with the first listener and
                // calls the latest one.
                if (this.pushListener == null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(PUSH_TOKEN_ACTION);
                    _context.registerReceiver(new PushActionReceiver(), filter);
                }
                this.pushListener = pushListener;
            }

        }
    }

    public interface PushListener {
        void onToken(String token);
    }

    /**
     * Inner (non-static) class so that it reads the enclosing instance's current pushListener when
     * a broadcast arrives.
     */
    public class PushActionReceiver extends BroadcastReceiver {

        public PushActionReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PUSH_TOKEN_ACTION.equals(intent.getAction())) {
                if (pushListener != null) {
                    // The token comes from the "token" extra and is null if the sender did not set
                    // it.
                    pushListener.onToken(intent.getStringExtra("token"));
                }
            }
        }
    }
}
