/*
 * Receives WeChat's result callback. onCreate and each new intent hand the intent to the WeChat
 * API, with this activity as the handler. onResp turns the response error code into a share result
 * for the static listener and an optional toast, then closes the activity. The three static fields
 * are shared across the process and hold whatever values were last assigned to them, so they must
 * describe the pending share before the response arrives.
 */
package com.selvetix.group.share.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selvetix.group.share.ShareManager;
import com.selvetix.group.share.ShareResult;
import com.selvetix.group.share.ShareType;
import com.selvetix.group.share.util.ShareUtil;
import com.selvetix.group.share.wechat.WeChatApi;
import com.selvetix.htkjtrip.share.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so it outlives any single activity instance; onResp reports to whichever listener is
     * assigned when the response comes in.
     */
    public static ShareManager.CTShareResultListener mShareResultListener = null;
    /**
     * Passed unchanged to the listener as the share type of every reported result.
     */
    public static ShareType shareTypeEnum;
    /**
     * When true, each handled error code also shows a toast.
     */
    public static boolean isShowResultToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // generate() with no context: after a process restart it builds the instance from the
        // application context.
        WeChatApi.generate().handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that a later getIntent() returns it instead of the intent that
        // first launched the activity.
        setIntent(intent);
        WeChatApi.generate().handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are only logged; nothing is dispatched.
        Log.e("WXBaseEntryActivity","onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("WXBaseEntryActivity","onResp");
        // The listener is a static field, unset when no share of this process waits (e.g. after a
        // process restart), and then skipped; codes not listed here report nothing but still finish.
        switch (resp.errCode) {
            // Code -4 is reported as a failure carrying the SDK's errStr, with a fixed "auth
            // denied" toast.
            case -4:
                if (mShareResultListener != null) mShareResultListener.onShareResultBlock(ShareResult.CTShareResultFail, shareTypeEnum, resp.errStr);
                if (isShowResultToast) {
                    ShareUtil.showToast(WXBaseEntryActivity.this, "auth denied");
                }
                break;
            // Code -3 is also a failure with errStr, but its toast uses the share-failure string
            // resource.
            case -3:
                if (mShareResultListener != null) mShareResultListener.onShareResultBlock(ShareResult.CTShareResultFail, shareTypeEnum, resp.errStr);
                if (isShowResultToast) {
                    ShareUtil.showToast(WXBaseEntryActivity.this, getString(R.string.share_sdk_failure));
                }
                break;
            // Code 0 is the one success case; the listener gets the success string instead of
            // errStr.
            case 0:
                if (mShareResultListener != null) mShareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess, shareTypeEnum, getString(R.string.share_sdk_success));
                if (isShowResultToast) {
                    ShareUtil.showToast(WXBaseEntryActivity.this, getString(R.string.share_sdk_success));
                }
                break;
            // Code -2 is reported as a cancel, not a failure.
            case -2:
                if (mShareResultListener != null) mShareResultListener.onShareResultBlock(ShareResult.CTShareResultCancel, shareTypeEnum, getString(R.string.share_sdk_cancel));
                if (isShowResultToast) {
                    ShareUtil.showToast(WXBaseEntryActivity.this, getString(R.string.share_sdk_cancel));
                }
                break;
        }
        // Runs after every code, so the activity closes whether or not anything was reported.
        finish();
    }
}
