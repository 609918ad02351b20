/*
 * Short-lived screen that rebuilds a ShareModel from its qq_share_* extras and hands it to QQApi
 * bound to this activity. QQApi's yes or no goes to ShareUtil.finishShare, which reports it,
 * optionally shows a toast and closes the screen. The static listener and share type must be set
 * before launch.
 */
package com.selvetix.group.share.system;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selvetix.group.share.ShareManager;
import com.selvetix.group.share.ShareModel;
import com.selvetix.group.share.ShareType;
import com.selvetix.group.share.qq.QQApi;
import com.selvetix.group.share.util.ShareUtil;

/**
 * Hands the share on to the QQ app and reports whether QQ took it.
 */
public class QQEntryActivity extends Activity {
    public static ShareManager.CTShareResultListener shareResultListener;
    public static ShareType shareTypeEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareModel model = new ShareModel(getIntent().getStringExtra("qq_share_title"), getIntent().getStringExtra("qq_share_content"),
                getIntent().getStringExtra("qq_share_webpage_url"), (Bitmap) getIntent().getParcelableExtra("qq_share_image_bitmap"));
        // Binding QQApi to this activity leaves the shared instance holding this context after the
        // screen finishes, until another context replaces it.
        boolean started = QQApi.generate(this).shareToQQ(model);
        ShareUtil.finishShare(this, started, shareResultListener, shareTypeEnum, getIntent().getBooleanExtra("qq_show_result_toast", true));
    }
}
