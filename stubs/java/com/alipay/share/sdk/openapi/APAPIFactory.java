// Stand-in for the Alipay share SDK's APAPIFactory: not the vendor's code; only the members this app calls.
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * "Installed" is a package check for the Alipay app.
 */
public class APAPIFactory {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static IAPApi createZFBApi(final Context context, String appId) {
        return new IAPApi() {
            @Override
            public boolean isZFBAppInstalled() {
                if (context == null) {
                    return false;
                }
                try {
                    context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
