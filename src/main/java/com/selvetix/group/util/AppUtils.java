/*
 * Static helpers on the application context from CorpConfig: permission checks, cache sizes and
 * clearing, network change notices, device and User-Agent strings, picture paths,
 * installed-package checks, screen size and map distance. The only state is the last network type,
 * which updateNetStatus compares and replaces.
 */
package com.selvetix.group.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.model.event.NotifyNetWorkChangeEvent;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Last type seen by updateNetStatus; null before the first call.
     */
    private static String netStatus;

    public static boolean checkPermission(String permission) {
        // Checks against the application context, so no activity is needed.
        return ContextCompat.checkSelfPermission(CorpConfig.appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The WebView's cache (the app's cache folder), in KB.
     */
    public static double getH5CacheSize() {
        return sizeInKB(CorpConfig.appContext.getCacheDir());
    }

    /**
     * The downloaded web resources, in KB.
     */
    public static double getFileCacheSize() {
        return sizeInKB(new File(CorpConfig.WEBRESOURCE_FILE_PATH));
    }

    /**
     * The pictures kept in the cache folder, in KB.
     */
    public static double getImageCacheSize() {
        return sizeInKB(new File(CorpConfig.CACHE_FOLDER));
    }

    public static void deleteH5CacheFile() {
        // Deletes the folder's children but keeps the folder itself; listFiles gives null when the
        // folder is missing or unreadable, and deleteQuietly does not throw when a delete fails.
        File[] files = CorpConfig.appContext.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteQuietly(file);
            }
        }
    }

    /**
     * Keeps the current network type and tells the app when it changed.
     */
    public static void updateNetStatus() {
        String status = DeviceUtils.getNetWorkType();
        // TextUtils.equals treats two nulls as equal, so the first call posts an event only when a
        // type is found; repeats of the same type post nothing.
        if (!TextUtils.equals(status, netStatus)) {
            CorpLog.i(TAG, "network: " + status);
            netStatus = status;
            EventBus.getDefault().post(new NotifyNetWorkChangeEvent());
        }
    }

    /**
     * The device's number: its Android id, else the installation's id.
     */
    public static String getDeviceNO(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back when the Android id is null or empty.
        return TextUtils.isEmpty(androidId) ? DeviceUtils.getUUID() : androidId;
    }

    /**
     * The User-Agent of the app's own HTTP calls, in printable ASCII.
     */
    public static String getCommonUA() {
        String ua = "Mozilla/5.0 (Linux; Android " + DeviceUtils.getReleaseVersion() + "; " + android.os.Build.MODEL + ") " + appTag();
        // Drops every character outside the range from space to tilde; for example, a device model
        // with non-ASCII letters loses those letters.
        return ua.replaceAll("[^\\x20-\\x7e]", "");
    }

    /**
     * The WebView's User-Agent with the app's tag added.
     */
    public static String getUserAgent(WebSettings settings) {
        return settings.getUserAgentString() + " " + appTag();
    }

    /**
     * The file path of a picked picture, or null.
     */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path; any other URI is looked up in the media DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = CorpConfig.appContext.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A failed query, an empty result or any exception gives null; the finally block
                // closes the cursor on every path, this return included.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            CorpLog.e(TAG, "getPath " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            CorpConfig.appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void generateScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored in pixels in the shared Config fields for other code to read.
        Config.ScreenWidth = metrics.widthPixels;
        Config.ScreenHeight = metrics.heightPixels;
    }

    /**
     * The straight distance between the two points, in km.
     */
    public static double straightLineDistanceBetweenTwoPosition(LatLng start, LatLng end) {
        // The map call gives meters and dividing by 1000 gives km; for example, 2500 m becomes
        // 2.5.
        return AMapUtils.calculateLineDistance(start, end) / 1000.0;
    }

    private static String appTag() {
        return "CorpTravel/" + DeviceUtils.getVersionName();
    }

    private static double sizeInKB(File dir) {
        // Sums the folder's files; a missing path counts as 0, and 2048 bytes gives 2.0.
        return dir.exists() ? FileUtils.sizeOf(dir) / 1024.0 : 0;
    }
}
