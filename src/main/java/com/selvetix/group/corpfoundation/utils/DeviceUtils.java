/*
 * Static helpers that read device, package, network and power state from system services. A few
 * keep values through SharedPreferenceUtils: the installation UUID and the chosen app language.
 * Some take a Context; others use CorpContextHolder's, which must be set before they are called.
 */
package com.selvetix.group.corpfoundation.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;

import java.util.List;
import java.util.UUID;

public class DeviceUtils {

    private static final String PREF_UUID = "PREF_UUID";

    private static final String PREF_LANGUAGE = "PREF_LANGUAGE";

    public static String getReleaseVersion() {
        // A null RELEASE becomes empty, so callers never concatenate "null".
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getVersionName() {
        // Any failure, including a missing context, gives an empty name.
        try {
            Context context = CorpContextHolder.getContext();
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 on any failure; CorpEngine.appStatus then saves "0" as the version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getPackageName() {
        // Unlike getVersionName, this has no fallback when CorpContextHolder has no context.
        return CorpContextHolder.getContext().getPackageName();
    }

    public static int getDisplayWidth() {
        return CorpContextHolder.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return CorpContextHolder.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Platform, maker, model, system version and screen size, in printable ASCII (it is sent as a
     * header value).
     */
    public static String getDevString(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The fields are joined with ';' in this order, for example
        // "Android;<maker>;<model>;<release>;1080x2340".
        String dev = "Android;" + Build.MANUFACTURER + ";" + Build.MODEL + ";" + getReleaseVersion() + ";"
                + metrics.widthPixels + "x" + metrics.heightPixels;
        // Characters outside space to '~' are removed, so a model name with non-ASCII letters
        // keeps only its ASCII part. Nothing is escaped, and a ';' inside a field stays.
        return dev.replaceAll("[^\\x20-\\x7e]", "");
    }

    /**
     * An id made once for this installation and kept.
     */
    public static synchronized String getUUID() {
        // Synchronized, so two first calls cannot each make and save a different id. Clearing the
        // preferences yields a new id.
        String uuid = SharedPreferenceUtils.getString(PREF_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferenceUtils.putString(PREF_UUID, uuid);
        }
        return uuid;
    }

    /**
     * The connected network's type name, e.g. "WIFI" or "MOBILE"; empty when offline.
     */
    public static String getNetWorkType() {
        ConnectivityManager manager = (ConnectivityManager) CorpContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as offline.
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getTypeName();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when the service is missing. Only the GPS provider is checked.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isSDCardReadable() {
        String state = Environment.getExternalStorageState();
        // Readable includes read-only mounts, while isSDCardMounted below needs a writable mount.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isCameraEnabled(Context context) {
        // Any camera the system lists counts: front, back or external.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Makes the language the app's current one. A language the user chose is kept for the next
     * starts; the system's language (followSystem) is not. Returns whether the language changed.
     */
    public static boolean shouldUpdateAppLanguage(String language, boolean followSystem) {
        if (!followSystem) {
            // Only a user choice is saved. The system language applies for this run only, so a
            // later system change is followed on the next start.
            SharedPreferenceUtils.putString(PREF_LANGUAGE, language);
        }
        // TextUtils.equals treats two nulls as equal. CURRENT_LANGUAGE "en" with language "fr"
        // returns true and sets CURRENT_LANGUAGE to "fr".
        boolean changed = !TextUtils.equals(Config.CURRENT_LANGUAGE, language);
        Config.CURRENT_LANGUAGE = language;
        return changed;
    }

    /**
     * The language the user chose earlier, or empty.
     */
    public static String getSavedAppLanguage() {
        return SharedPreferenceUtils.getString(PREF_LANGUAGE, "");
    }

    public static boolean isScreenOn(PowerManager pm) {
        // isInteractive exists from API 20; older systems use isScreenOn. A null manager counts as
        // off.
        return pm != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn());
    }

    public static boolean isOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        // A missing manager or a null process list means not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package is checked, so other processes of the
            // app are ignored.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; a visible but unfocused app returns false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing manager counts as unlocked.
        return manager != null && manager.isKeyguardLocked();
    }
}
