/*
 * Wraps the WWAPI SDK behind one process-wide instance, set up much like the Weibo wrapper. Here
 * the first generate call creates the instance even when its context is null. Later calls that
 * pass a context swap it in and rebuild the SDK handle. shareToWXWork decides between a link
 * message and an image message on a new thread and sends it with the fixed app id and agent id.
 * The thread also reads the package name and the app_name string from the stored context.
 */
package com.selvetix.group.share.wxwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.group.share.ShareModel;
import com.selvetix.group.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.R;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;

public class WXWorkApi {

    private Context mContext;
    private IWWAPI iwwapi;
    private static WXWorkApi instance;

    /**
     * APPID and AGENTID go into every outgoing message; SCHEMA is the value that registerApp
     * receives.
     */
    private static final String APPID = "YOUR_WXWORK_APP_ID";
    private static final String AGENTID = "YOUR_WXWORK_AGENT_ID";
    private static final String SCHEMA = "YOUR_WXWORK_SCHEMA";

    private WXWorkApi(Context context){
        this.mContext = context;
        initSDK();
    }

    public static WXWorkApi generate() {
        return generate(null);
    }

    public static WXWorkApi generate(Context context) {
        if (null == instance) {
            // Created even when context is null; that null then reaches initSDK and createWWAPI.
            instance = new WXWorkApi(context);
        } else if (null != context) {
            instance.mContext = context;
            instance.initSDK();
        }
        return instance;
    }

    private void initSDK() {
        iwwapi = WWAPIFactory.createWWAPI(mContext);
        // Registers only if the app is installed right now; the next generate(context) call
        // retries.
        if (iwwapi.isWWAppInstalled()){
            iwwapi.registerApp(SCHEMA);
        }
    }

    public boolean isInstalled() {
        return iwwapi.isWWAppInstalled() && iwwapi.isWWAppSupportAPI();
    }

    public void openAPP() {
        if (!isInstalled()) {
            ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_app_not_install));
        } else {
            iwwapi.openWWApp();
        }
    }

    /**
     * No install or API-support check is made before sending, and each call starts a new thread.
     */
    public void shareToWXWork(ShareModel shareModel){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = shareModel.getWebpageUrl();
                String imageUrl = shareModel.getImageUrl();
                Bitmap bitmap = shareModel.getBitMap();
                // Same rule as the Weibo share. An empty URL with a bitmap or imageUrl gives an
                // image share. Any non-empty URL gives a link. An empty URL with no image at all
                // still takes the link branch.
                boolean isShareLink = !(TextUtils.isEmpty(url) && (bitmap != null || !TextUtils.isEmpty(imageUrl)));
                boolean isShareImage = bitmap != null || !TextUtils.isEmpty(imageUrl);

                // Loaded before the branch is chosen and on the new thread; only the image branch
                // reads bitmapImage.
                Bitmap bitmapImage = ShareUtil.getShareBitmap(imageUrl);
                if (isShareLink){
                    WWMediaLink mediaLink = new WWMediaLink();
                    // The link thumbnail is given as the imageUrl string, not as a bitmap, so a
                    // link is sent even when no image exists.
                    mediaLink.thumbUrl=imageUrl;
                    mediaLink.webpageUrl = url;
                    mediaLink.title =shareModel.getTitle();
                    mediaLink.description = shareModel.getMessage();
                    // The package name and the app_name resource identify the sending app in both
                    // message kinds.
                    mediaLink.appPkg = mContext.getPackageName();
                    mediaLink.appName = mContext.getResources().getString(R.string.app_name);
                    mediaLink.appId = APPID;
                    mediaLink.agentId = AGENTID;
                    iwwapi.sendMessage(mediaLink);
                }else if (isShareImage){
                    // Built from imageUrl, or from the model's bitmap when that URL gives no image.
                    WWMediaImage wwMediaImage = new WWMediaImage(bitmapImage != null ? bitmapImage : bitmap);
                    // Every image share uses this same fixed file name.
                    wwMediaImage.fileName = "WXWorkShare";
                    wwMediaImage.appPkg = mContext.getPackageName();
                    wwMediaImage.appName = mContext.getResources().getString(R.string.app_name);
                    wwMediaImage.appId = APPID;
                    wwMediaImage.agentId = AGENTID;
                    iwwapi.sendMessage(wwMediaImage);
                }

            }
        }).start();


    }

}
