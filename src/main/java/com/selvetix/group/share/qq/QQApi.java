/*
 * Finds, opens and shares to the QQ app using only the package manager and plain intents. One
 * shared instance holds the context that every call uses. generate() supplies the application
 * context only when that instance is first built, while generate(context) swaps in the given
 * context on each later call. isInstalled asks the package manager, openAPP launches QQ or shows a
 * not-installed toast, and shareToQQ sends a text share aimed at QQ's package.
 */
package com.selvetix.group.share.qq;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.group.share.ShareModel;
import com.selvetix.group.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.R;

/**
 * QQ through plain intents to its app: no QQ SDK is used.
 */
public class QQApi {
    /**
     * Used for the installed check, for the launch intent and as the only target of the share
     * intent.
     */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private Context mContext;
    private static QQApi instance;

    private QQApi(Context context) {
        this.mContext = context;
    }

    public static QQApi generate() {
        // Passes null once the instance exists, so a caller without a context keeps whatever
        // context was set last.
        return generate(instance == null ? CorpContextHolder.getContext() : null);
    }

    public static QQApi generate(Context context) {
        if (null == instance) {
            instance = new QQApi(context);
        } else if (null != context) {
            instance.mContext = context;
        }
        return instance;
    }

    public boolean isInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the only not-installed signal here.
            return false;
        }
    }

    public void openAPP() {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        if (!isInstalled() || intent == null) {
            ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_app_not_install));
        } else {
            // FLAG_ACTIVITY_NEW_TASK lets the launch work when mContext is the application context
            // rather than an activity.
            mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Hands the title, text and page to QQ's send screen; false when QQ cannot take it.
     */
    public boolean shareToQQ(ShareModel shareModel) {
        String text = shareModel.getMessage();
        if (!TextUtils.isEmpty(shareModel.getWebpageUrl())) {
            // The link goes on its own line after the message: message "Hi" and URL u give "Hi\n"
            // followed by u.
            text = text + "\n" + shareModel.getWebpageUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Thrown when nothing in QQ's package accepts a text/plain ACTION_SEND.
            return false;
        }
    }
}
