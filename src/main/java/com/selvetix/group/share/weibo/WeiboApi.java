/*
 * Wraps the Weibo share SDK behind one process-wide instance. generate(context) creates that
 * instance on the first call that passes a context. Each later call with a context swaps in the
 * new context and rebuilds the SDK handle through initSDK. generate() with no context only returns
 * what already exists. isInstalled, openApp, handleResponse and shareToWeibo all work through the
 * handle that initSDK built, so the instance must exist before any of them is called. shareToWeibo
 * picks a link or an image message on a new thread and sends it through the SDK.
 */
package com.selvetix.group.share.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.group.share.Config;
import com.selvetix.group.share.ShareModel;
import com.selvetix.group.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboApi {
    private Context mContext;
    /**
     * Replaced by every initSDK call, so after generate(context) each method works against the
     * handle built from the newest context.
     */
    private IWeiboShareAPI mWeiboApi;
    private static WeiboApi instance;

    public static final int SHARE_TO_FRIEND = 1;

    private WeiboApi(Context context) {
        this.mContext = context;
        initSDK();
    }

    public static WeiboApi generate() {
        return generate(null);
    }

    public static WeiboApi generate(Context context) {
        if (null == instance) {
            if (null != context) {
                instance = new WeiboApi(context);
            } else {
                // With no instance yet and no context, nothing is created: generate() called
                // before any generate(context) gives null.
                return null;
            }
        } else if (null != context) {
            // The new context replaces the stored one and the SDK handle is rebuilt from it, so
            // later toasts and SDK calls use this caller's context.
            instance.mContext = context;
            instance.initSDK();
        }
        return instance;
    }


    private void initSDK() {
        mWeiboApi = WeiboShareSDK.createWeiboAPI(mContext, Config.WeiboKey);
        // Registration happens only when the Weibo app is present at this moment; if it is
        // installed later, the next generate(context) call registers it.
        if (mWeiboApi.isWeiboAppInstalled()){
            mWeiboApi.registerApp();
        }
    }

    public void handleResponse(Intent intent, IWeiboHandler.Response response){
        mWeiboApi.handleWeiboResponse(intent,response);
    }

    public boolean isInstalled() {
        // Both checks must pass, so an installed app that lacks share API support counts as not
        // installed, and openApp shows the not-installed toast for it.
        return mWeiboApi.isWeiboAppInstalled() && mWeiboApi.isWeiboAppSupportAPI();
    }

    public void openApp() {
        if (!isInstalled()) {
            ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_app_not_install));
        } else {
            mWeiboApi.launchWeibo();
        }
    }

    public void shareToWeibo(ShareModel shareModel){
        // Only API support is checked here; when it is missing, the else branch shows a toast and
        // no thread starts.
        if (mWeiboApi.isWeiboAppSupportAPI()){
            // Each call starts its own thread, so reading the image file and sending the request
            // happen off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = shareModel.getWebpageUrl();
                    String imageUrl = shareModel.getImageUrl();
                    Bitmap bitmap = shareModel.getBitMap();
                    // The share is an image only when the URL is empty and some image exists. With
                    // url empty and imageUrl set, isShareLink is false and isShareImage is true.
                    // With url set, it is a link whatever the image. With url empty and no image
                    // at all, isShareLink is true; the bitmap is then null, so the run returns
                    // without sending anything.
                    boolean isShareLink = !(TextUtils.isEmpty(url) && (bitmap != null || !TextUtils.isEmpty(imageUrl)));
                    boolean isShareImage = bitmap != null || !TextUtils.isEmpty(imageUrl);

                    WeiboMessage weiboMessage = new WeiboMessage();

                    if (isShareLink) {
                        WebpageObject webObject = new WebpageObject();
                        webObject.title = shareModel.getTitle();
                        webObject.description = shareModel.getMessage();
                        webObject.actionUrl = url;
                        // Each web object gets a fresh GUID from the SDK utility.
                        webObject.identify = Utility.generateGUID();
                        // a link share without a thumbnail is not sent
                        if (bitmap != null) {
                            webObject.setThumbImage(bitmap);
                        } else {
                            return;
                        }
                        weiboMessage.mediaObject = webObject;
                    } else if (isShareImage) {
                        ImageObject imageObject = new ImageObject();
                        // The file at imageUrl is what gets sent; without one (an empty path or no
                        // such file) the in-memory bitmap is sent.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(imageUrl);
                        Bitmap image = bitmapDrawable != null ? bitmapDrawable.getBitmap() : bitmap;
                        imageObject.setImageObject(image);
                        weiboMessage.mediaObject = imageObject;
                    }

                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    // The send time in milliseconds serves as the request's transaction string.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.message = weiboMessage;

                    mWeiboApi.sendRequest(request);

                }
            }).start();

        }else{
            // This toast uses a literal text rather than a string resource, unlike openApp.
            ShareUtil.showToast(mContext,"Not support API");
        }

    }

}
