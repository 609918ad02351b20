/*
 * Holds the content of one share and prepares it for a chosen channel. formatWithShareType first
 * appends webpageUrl to the message for text channels. For image channels it then turns the image
 * into a local file: it saves bitMap, downloads imageUrl into a cache file named by its MD5, or
 * reuses that file. It finishes by posting a ShareManager download code through the Handler set
 * with setHandler, which is how the manager learns the model is ready. The download runs
 * synchronously on the caller's thread.
 */
package com.selvetix.group.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.share.util.ShareUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareModel {
    private Bitmap bitMap;
    private String imageUrl;
    private String message;
    private String title;
    private String webpageUrl;
    private Map<Integer, String> iconMap = new HashMap<>();
    /**
     * Defaults to true and is passed on by ShareManager to the receiving classes.
     */
    private boolean showResultToast = true;
    private String miniProgramPath;
    /**
     * Channels this model offers; it starts as the default list and is replaced only by a
     * non-empty list.
     */
    private List<ShareType> mCustomChannelTypes;

    /**
     * Null until setHandler; sendShareMessage needs it, so formatting before then fails.
     */
    private Handler mHandler;

    public ShareModel(String title, String message, String webpageUrl, Bitmap bitmap) {
        this.title = title;
        this.message = message;
        this.webpageUrl = webpageUrl;
        this.bitMap = bitmap;

        mCustomChannelTypes = initDefaultChannelTypes();
    }

    /**
     * bitMap is loaded on a background thread, so a share formatted before the load ends sees a
     * null bitMap and takes the imageUrl download path instead.
     */
    public ShareModel(final String title, final String message, final String webpageUrl, final String imageUrl) {
        this.title = title;
        this.message = message;
        this.webpageUrl = webpageUrl;
        this.imageUrl = imageUrl;
        // 在后台线程加载分享图片
        CorpTaskDispatcher.runBackGround(new Runnable() {
            @Override
            public void run() {
                bitMap = ShareUtil.getShareBitmap(imageUrl);
            }
        });

        mCustomChannelTypes = initDefaultChannelTypes();
    }

    /**
     * Returns a new list on each call with ten channels; ShareTypeNone, ShareTypeOSMore,
     * ShareTypeCancel and ShareTypeCancelTotal are not in it.
     */
    public static List<ShareType> initDefaultChannelTypes() {
        List<ShareType> channelTypes = new ArrayList<>();
        channelTypes.add(ShareType.ShareTypeWeixinFriend);
        channelTypes.add(ShareType.ShareTypeWeixinCircle);
        channelTypes.add(ShareType.ShareTypeSinaWeibo);
        channelTypes.add(ShareType.ShareTypeQQ);
        channelTypes.add(ShareType.ShareTypeQQZone);
        channelTypes.add(ShareType.ShareTypeSMS);
        channelTypes.add(ShareType.ShareTypeEmail);
        channelTypes.add(ShareType.ShareTypeCopy);
        channelTypes.add(ShareType.ShareTypeIM);
        channelTypes.add(ShareType.ShareTypeWXWork);
        return channelTypes;
    }

    /**
     * arg1 carries the code; obtainMessage binds the message to mHandler, whose thread then runs
     * the share.
     */
    private void sendShareMessage(int downloadResult) {
        Message message = mHandler.obtainMessage();
        message.arg1 = downloadResult;
        message.sendToTarget();
    }

    public void formatLocalUrlWithImageUrl(Context context, ShareType shareTypeEnum) {
        String shareRootPath = ShareUtil.getShareRootPath(context);
        // A bitmap in memory wins over imageUrl. The share folder is trimmed and the bitmap saved
        // under a fresh name, and imageUrl points at that file only if it was written.
        if (bitMap != null) {
            File dir = new File(shareRootPath);
            ShareUtil.trimShareFile(dir);
            String fileName = ShareUtil.generatorFileName(dir);
            ShareUtil.saveMyBitmap(fileName, bitMap);
            if (new File(fileName).exists()) {
                imageUrl = fileName;
            }
            // DOWNLOAD_NOT is sent whether or not the file was saved.
            sendShareMessage(ShareManager.DOWNLOAD_NOT);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            // The cache name comes from the URL, so the same imageUrl maps to the same file and is
            // reused rather than downloaded again while that file exists.
            String fileName = shareRootPath + ShareUtil.md5(imageUrl) + ".jpg";
            File file = new File(fileName);
            if (file.exists() == false) {
                try {
                    GetRequest request = OkGo.get(imageUrl);
                    // FileConvert writes the response body into that cache file; execute() blocks
                    // until the request ends.
                    Converter converter = new FileConvert(file.getParentFile().getAbsolutePath(), file.getName());
                    Call<File> call = request.converter(converter).adapt();
                    Response<File> response = call.execute();
                    // Only HTTP 200 with the whole body counts as success; any other code or
                    // exception deletes what was written, keeps the remote imageUrl and reports FAIL.
                    if (response != null && response.code() == 200 && response.getException() == null) {
                        imageUrl = fileName;
                        sendShareMessage(ShareManager.DOWNLOAD_SUCCESS);
                    } else {
                        file.delete();
                        sendShareMessage(ShareManager.DOWNLOAD_FAIL);
                    }
                } catch (Exception e) {
                    file.delete();
                    sendShareMessage(ShareManager.DOWNLOAD_FAIL);
                }
            } else {
                imageUrl = fileName;
                sendShareMessage(ShareManager.DOWNLOAD_NOT);
            }
        } else {
            sendShareMessage(ShareManager.DOWNLOAD_NOT);
        }
    }

    /**
     * Call once per share: each call appends webpageUrl to message again for the text channels.
     */
    public void formatWithShareType(Context context, ShareType shareTypeEnum) {
        if (shareTypeEnum == ShareType.ShareTypeSinaWeibo
                || shareTypeEnum == ShareType.ShareTypeSMS
                || shareTypeEnum == ShareType.ShareTypeCopy
                || shareTypeEnum == ShareType.ShareTypeOSMore
                || shareTypeEnum == ShareType.ShareTypeEmail) {
            // Plain concatenation with no separator: message "Read " and webpageUrl "x" become
            // "Read x"; an empty webpageUrl leaves message as it is.
            if (!TextUtils.isEmpty(webpageUrl)) {
                message = message + webpageUrl;
            }
        }
        // Channels that carry an image go through file preparation; the rest report DOWNLOAD_NOT
        // at once, so ShareManager still gets its message.
        switch (shareTypeEnum) {
            case ShareTypeSinaWeibo:
            case ShareTypeEmail:
            case ShareTypeWeixinCircle:
            case ShareTypeWeixinFriend:
            case ShareTypeQQ:
            case ShareTypeQQZone:
            case ShareTypeWXWork:
                formatLocalUrlWithImageUrl(context, shareTypeEnum);
                break;
            default:
                sendShareMessage(ShareManager.DOWNLOAD_NOT);
                break;
        }
    }

    public Bitmap getBitMap() {
        return bitMap;
    }

    public List<ShareType> getCustomChannelTypes() {
        return mCustomChannelTypes;
    }

    public Map<Integer, String> getIconMap() {
        return iconMap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public String getTitle() {
        return title;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public boolean isShowResultToast() {
        return showResultToast;
    }

    public void setBitMap(Bitmap bitMap) {
        this.bitMap = bitMap;
    }

    /**
     * Removes ShareTypeCancel and ShareTypeNone from the caller's own list, which must therefore
     * be modifiable. If nothing is left, as with [ShareTypeCancel], the current list stays.
     */
    public void setCustomChannelType(List<ShareType> channels) {
        channels.remove(ShareType.ShareTypeCancel);
        channels.remove(ShareType.ShareTypeNone);
        if (channels.size() > 0) {
            mCustomChannelTypes = channels;
        }
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setIconMap(Map<Integer, String> iconMap) {
        this.iconMap = iconMap;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public void setShowResultToast(boolean showResultToast) {
        this.showResultToast = showResultToast;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    /**
     * Used by the debug log in ShareManager.startToShare.
     */
    @NonNull
    @Override public String toString() {
        return "ShareModel" +
                " title:" + title +
                " message:" + message +
                " webpageUrl:" + webpageUrl +
                " imageUrl:" + imageUrl +
                " bitmap:" + bitMap;
    }
}
