/*
 * Wraps the WeChat open SDK as one shared instance. It checks for the app, opens it, forwards
 * callback intents to a handler, and sends a link or image message to a chat or to the timeline.
 * Each time generate is given a context, initSDK builds a new IWXAPI on that context with
 * Config.WeChatKey and registers the key if WeChat is installed. Every later call then goes
 * through the API tied to the latest context. generate() without a context supplies the
 * application context only when no instance exists yet.
 */
package com.selvetix.group.share.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.group.share.Config;
import com.selvetix.group.share.ShareModel;
import com.selvetix.group.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatApi {
    /**
     * Edge length in pixels of the square thumbnail; the image is scaled to 150 x 150 whatever its
     * aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    private Context mContext;
    private IWXAPI mWXApi;
    private static WeChatApi instance;

    private WeChatApi(Context context) {
        this.mContext = context;
        initSDK();
    }

    /**
     * Falls back to the application context when WeChat's answer restarts the process.
     */
    public static WeChatApi generate() {
        return generate(instance == null ? CorpContextHolder.getContext() : null);
    }

    public static WeChatApi generate(Context context) {
        if (null == instance) {
            instance = new WeChatApi(context);
        } else if (null != context) {
            instance.mContext = context;
            instance.initSDK();
        }
        return instance;
    }

    private void initSDK() {
        // Replaces any earlier API object, so handleIntent, isInstalled and sendReq all go through
        // the one made for the current context.
        mWXApi = WXAPIFactory.createWXAPI(mContext, Config.WeChatKey);
        if (mWXApi.isWXAppInstalled()) {
            // Registration is skipped when WeChat is absent and is not tried again until initSDK
            // runs with a new context.
            mWXApi.registerApp(Config.WeChatKey);
        }
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return mWXApi.handleIntent(intent, handler);
    }

    public boolean isInstalled() {
        return mWXApi.isWXAppInstalled();
    }

    public void openAPP() {
        if (!isInstalled()) {
            ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_app_not_install));
        } else {
            mWXApi.openWXApp();
        }
    }

    public void shareToWeChat(ShareModel shareModel) {
        sendMessage(shareModel, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToTimeLine(ShareModel shareModel) {
        sendMessage(shareModel, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * A link unless the URL is empty and there is an image; the image file prepared by ShareModel stands in
     * for a missing bitmap.
     */
    private void sendMessage(ShareModel shareModel, int scene) {
        Bitmap bitmap = shareModel.getBitMap();
        if (bitmap == null && !TextUtils.isEmpty(shareModel.getImageUrl())) {
            bitmap = BitmapFactory.decodeFile(shareModel.getImageUrl());
        }
        WXMediaMessage message = new WXMediaMessage();
        // The message is an image only when there is no URL but there is a picture, for example an
        // empty URL plus a decoded file. Any non-empty URL gives a webpage card, with the picture
        // used only as its thumbnail.
        if (TextUtils.isEmpty(shareModel.getWebpageUrl()) && bitmap != null) {
            message.mediaObject = new WXImageObject(bitmap);
        } else {
            message.mediaObject = new WXWebpageObject(shareModel.getWebpageUrl());
        }
        message.title = shareModel.getTitle();
        message.description = shareModel.getMessage();
        if (bitmap != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond time is the transaction id, so it differs between requests unless two go
        // out in the same millisecond.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        mWXApi.sendReq(req);
    }
}
