// Stand-in for WeWork's SDK WWAPIFactory: not the vendor's code; only the members this app calls.
package com.tencent.wework.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.WWBaseMessage;
import com.tencent.wework.api.model.WWMediaLink;

/**
 * Talks to the WeWork app through plain intents: a package check for "installed", its launch intent, and an
 * ACTION_SEND with the title, description and page of a link.
 */
public class WWAPIFactory {
    private static final String WEWORK_PACKAGE = "com.tencent.wework";

    public static IWWAPI createWWAPI(final Context context) {
        return new IWWAPI() {
            @Override
            public boolean isWWAppInstalled() {
                if (context == null) {
                    return false;
                }
                try {
                    context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWWAppSupportAPI() {
                return isWWAppInstalled();
            }

            @Override
            public boolean registerApp(String schema) {
                return isWWAppInstalled();
            }

            @Override
            public boolean openWWApp() {
                Intent intent = isWWAppInstalled() ? context.getPackageManager().getLaunchIntentForPackage(WEWORK_PACKAGE) : null;
                return intent != null && start(intent);
            }

            @Override
            public boolean sendMessage(WWBaseMessage message) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEWORK_PACKAGE).setType("text/plain");
                if (message instanceof WWMediaLink) {
                    WWMediaLink link = (WWMediaLink) message;
                    intent.putExtra(Intent.EXTRA_SUBJECT, link.title);
                    intent.putExtra(Intent.EXTRA_TEXT, link.description + "\n" + link.webpageUrl);
                }
                return start(intent);
            }

            private boolean start(Intent intent) {
                try {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
