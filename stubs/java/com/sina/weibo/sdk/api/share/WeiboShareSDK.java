// Stand-in for the Weibo share SDK's WeiboShareSDK: not the vendor's code; only the members this app calls.
package com.sina.weibo.sdk.api.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WebpageObject;

/**
 * Talks to the Weibo app through plain intents: a package check for "installed", its launch intent, and an
 * ACTION_SEND with the text of a link share. A reply carries "_weibo_resp_errcode" and "_weibo_resp_errstr".
 */
public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            // The real SDK checks which API level the installed Weibo app supports, but this stub
            // only checks that the package is installed.
            @Override
            public boolean isWeiboAppSupportAPI() {
                return isWeiboAppInstalled();
            }

            // The real call registers the app key with Weibo, but this stub ignores the key given
            // to createWeiboAPI and only checks for the package.
            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean launchWeibo() {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE);
                return intent != null && start(intent);
            }

            // Only a WebpageObject's title and description travel, as plain text; its actionUrl,
            // thumbnail and any ImageObject are dropped, unlike the real SDK, which hands the
            // whole message to Weibo.
            @Override
            public boolean sendRequest(BaseRequest request) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain");
                intent.putExtra("_weibo_transaction", request.transaction);
                if (request instanceof SendMessageToWeiboRequest
                        && ((SendMessageToWeiboRequest) request).message.mediaObject instanceof WebpageObject) {
                    WebpageObject webpage = (WebpageObject) ((SendMessageToWeiboRequest) request).message.mediaObject;
                    intent.putExtra(Intent.EXTRA_SUBJECT, webpage.title);
                    intent.putExtra(Intent.EXTRA_TEXT, webpage.description);
                }
                return start(intent);
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.errCode = intent.getIntExtra("_weibo_resp_errcode", -1);
                baseResponse.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                response.onResponse(baseResponse);
                return true;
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
