/*
 * Calls AppUtils.updateNetStatus on every broadcast it receives, without looking at the intent's
 * action or extras.
 */
package com.selvetix.group.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvetix.group.util.AppUtils;

/**
 * 网络状态广播接收者
 */

public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.updateNetStatus();
    }
}
