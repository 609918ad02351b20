/*
 * Starts a Weibo share from the weiboo_share_* extras, then waits for Weibo to come back with a
 * new intent. WeiboApi decodes that intent into onResponse, which maps the error code to success,
 * cancel or failure, tells the static listener, optionally shows a toast and finishes. Unlike the
 * other entry screens, the result comes from Weibo's answer rather than from whether an intent
 * started.
 */
package com.selvetix.group.share.system;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selvetix.group.share.ShareManager;
import com.selvetix.group.share.ShareModel;
import com.selvetix.group.share.ShareResult;
import com.selvetix.group.share.ShareType;
import com.selvetix.group.share.util.ShareUtil;
import com.selvetix.group.share.weibo.WeiboApi;
import com.selvetix.htkjtrip.share.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * Sends the share through WeiboApi and stays until Weibo answers (onNewIntent); the answer goes to the
 * result listener.
 */
public class WeiboEntryActivity extends Activity implements IWeiboHandler.Response {
    public static ShareManager.CTShareResultListener shareResultListener;
    public static ShareType shareTypeEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after the activity is recreated the share is already out and must
        // not be sent twice.
        if (savedInstanceState == null) {
            ShareModel model = new ShareModel(getIntent().getStringExtra("weiboo_share_title"), getIntent().getStringExtra("weiboo_share_content"),
                    getIntent().getStringExtra("weiboo_share_webpage_url"), (Bitmap) getIntent().getParcelableExtra("weiboo_share_image_bitmap"));
            model.setImageUrl(getIntent().getStringExtra("weiboo_share_image_url"));
            WeiboApi.generate(this).shareToWeibo(model);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns by relaunching this activity, and its intent goes to WeiboApi with this
        // activity as the handler that receives onResponse.
        WeiboApi.generate(this).handleResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse response) {
        ShareResult result = ShareResult.CTShareResultFail;
        String message = getString(R.string.share_sdk_failure);
        // 0 sent, 1 cancelled, anything else failed
        if (response.errCode == 0) {
            result = ShareResult.CTShareResultSuccess;
            message = getString(R.string.share_sdk_success);
        } else if (response.errCode == 1) {
            result = ShareResult.CTShareResultCancel;
            message = getString(R.string.share_sdk_cancel);
        }
        if (shareResultListener != null) {
            shareResultListener.onShareResultBlock(result, shareTypeEnum, message);
        }
        // getIntent is still the launching intent here because onNewIntent does not replace it, so
        // the toast choice comes from the original extras.
        if (getIntent().getBooleanExtra("weiboo_show_result_toast", true)) {
            ShareUtil.showToast(this, message);
        }
        finish();
    }
}
