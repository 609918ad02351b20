/*
 * Short-lived screen that opens the messaging app with the text from sms_share_content.
 * ShareUtil.finishShare then reports whether any app took the intent, optionally shows a toast and
 * closes the screen. The static listener and share type must be set before it is started.
 */
package com.selvetix.group.share.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvetix.group.share.ShareManager;
import com.selvetix.group.share.ShareType;
import com.selvetix.group.share.util.ShareUtil;

/**
 * Hands the text to the system's messaging app and reports whether it could be handed on.
 */
public class SMSEntryActivity extends Activity {
    public static ShareManager.CTShareResultListener shareResultListener;
    public static ShareType shareTypeEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // sms_body is the extra that messaging apps read as the prefilled text; the empty smsto:
        // address leaves the recipient to the user.
        intent.putExtra("sms_body", getIntent().getStringExtra("sms_share_content"));
        boolean started = true;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            started = false;
        }
        ShareUtil.finishShare(this, started, shareResultListener, shareTypeEnum, getIntent().getBooleanExtra("sms_show_result_toast", true));
    }
}
