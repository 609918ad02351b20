/*
 * Shared helpers for the share screens and channel APIs. finishShare is the common ending of the
 * entry activities: it turns a handed-on flag into a listener result and a toast.
 * isShowShareBtWithShareType asks each channel's API whether its app is installed. The remaining
 * helpers load share images and manage JPEG files kept in a share folder under the cache.
 */
package com.selvetix.group.share.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.selvetix.group.share.ShareManager;
import com.selvetix.group.share.ShareResult;
import com.selvetix.group.share.ShareType;
import com.selvetix.group.share.qq.QQApi;
import com.selvetix.group.share.wechat.WeChatApi;
import com.selvetix.group.share.weibo.WeiboApi;
import com.selvetix.group.share.wxwork.WXWorkApi;

import com.selvetix.htkjtrip.share.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Helpers of the share pipeline: toasts from any thread, the installed check per channel, and the share
 * image files.
 */
public class ShareUtil {
    public static void showToast(final Context context, final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding an activity that may finish
                // right away, as it does in finishShare.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper, because a Toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * An entry screen's end: reports whether the share was handed on, shows that when asked, and
     * closes the screen.
     */
    public static void finishShare(Activity activity, boolean handedOn, ShareManager.CTShareResultListener listener,
                                   ShareType shareType, boolean showToast) {
        // Success here only means another app accepted the intent, not that the user finished
        // sending.
        String message = activity.getString(handedOn ? R.string.share_sdk_success : R.string.share_sdk_failure);
        if (listener != null) {
            listener.onShareResultBlock(handedOn ? ShareResult.CTShareResultSuccess : ShareResult.CTShareResultFail, shareType, message);
        }
        if (showToast) {
            showToast(activity, message);
        }
        activity.finish();
    }

    /**
     * A channel that hands on to another app needs that app; SMS, Email and Copy are always there.
     */
    public static boolean isShowShareBtWithShareType(ShareType shareType) {
        switch (shareType) {
            case ShareTypeWeixinFriend:
            case ShareTypeWeixinCircle:
                return WeChatApi.generate().isInstalled();
            case ShareTypeSinaWeibo:
                WeiboApi weiboApi = WeiboApi.generate();
                // A null from WeiboApi.generate counts as not installed.
                return weiboApi != null && weiboApi.isInstalled();
            case ShareTypeQQ:
            case ShareTypeQQZone:
                return QQApi.generate().isInstalled();
            case ShareTypeWXWork:
                return WXWorkApi.generate().isInstalled();
            default:
                return true;
        }
    }

    /**
     * Takes an http(s) URL or a local file path; null when there is none or it cannot be read.
     */
    public static Bitmap getShareBitmap(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
            return BitmapFactory.decodeFile(imageUrl);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Allows up to 10 s to connect and 10 s between reads. Call this off the main thread:
            // on the main thread Android throws at the network call, and the catch turns that into
            // null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Bitmap getShareIconFromWeb(Context context, String url) {
        return getShareBitmap(url);
    }

    public static String getShareRootPath(Context context) {
        // Uses the external cache first and the internal cache when external storage is
        // unavailable; the trailing separator lets callers append a file name directly.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        return new File(root, "share").getAbsolutePath() + File.separator;
    }

    /**
     * Creates the folder and removes the share files older than a day.
     */
    public static void trimShareFile(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The limit is 86,400,000 ms, one day, judged by each file's last-modified time, so a
            // file written just now stays.
            if (System.currentTimeMillis() - file.lastModified() > 24 * 60 * 60 * 1000L) {
                file.delete();
            }
        }
    }

    public static String generatorFileName(File dir) {
        // The name carries the current millisecond, so two calls in the same millisecond get the
        // same path.
        return new File(dir, "share_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static void saveMyBitmap(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Saves as JPEG at quality 90. Failures are only printed, so the caller cannot tell a
            // missing file from a good one.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
                // characters; & 0xff turns a byte of -1 into 255, printed as "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the string's hashCode in decimal is returned
            // instead, so the result is not always 32 hex characters.
            return String.valueOf(text.hashCode());
        }
    }
}
