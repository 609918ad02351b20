/*
 * Short-lived screen that opens a mail composer with the subject and body from its launch extras.
 * ShareUtil.finishShare then reports whether a mail app took the intent and closes the screen. The
 * listener and share type are static fields the caller must set before starting it.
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
 * Hands the title and text to the system's mail app and reports whether it could be handed on.
 */
public class EmailEntryActivity extends Activity {
    public static ShareManager.CTShareResultListener shareResultListener;
    public static ShareType shareTypeEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ACTION_SENDTO with a bare mailto: URI limits the choice to apps that handle mail and
        // leaves the recipient to the user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("email_share_title"));
        intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("email_share_content"));
        boolean started = true;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            started = false;
        }
        ShareUtil.finishShare(this, started, shareResultListener, shareTypeEnum, getIntent().getBooleanExtra("email_show_result_toast", true));
    }
}
