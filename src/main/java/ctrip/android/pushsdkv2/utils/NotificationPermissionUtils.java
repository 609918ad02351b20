/*
 * Reports whether this app may post notifications, choosing a check by API level. From 24 on it
 * reflectively calls NotificationManager.areNotificationsEnabled. From 19 to 23 it asks
 * AppOpsManager.checkOpNoThrow for the post-notification op, and below 19 it returns true. A null
 * context and the reflection exceptions each path catches all yield true, so false comes only from
 * the platform reporting notifications as off.
 */
package ctrip.android.pushsdkv2.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 检测应用是否开启通知权限
 */
public class NotificationPermissionUtils {

    private static final String ARE_NOTIFICATIONS_ENABLED = "areNotificationsEnabled";

    /**
     * 检测当前应用是否开启通知权限
     */
    public static boolean areNotificationsEnabled(Context context) {
        // A null context returns true before any system service is touched; otherwise the initial
        // value is overwritten by exactly one branch.
        boolean isOpened = true;
        if (context == null) {
            return true;
        }
        // N is tested first because devices on N and later also satisfy the KITKAT test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isOpened = areNotificationsEnabledIn24(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isOpened = areNotificationsEnabledInKitKat(context);
        } else {
            isOpened = areNotificationsEnabledInBase();
        }
        return isOpened;
    }

    /**
     * 7.0方法获取状态
     * areNotificationsEnabled the api for 24 and later
     */
    private static boolean areNotificationsEnabledIn24(Context context) {
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Class<?> clazz = NotificationManager.class;
        boolean areNotifyEnable = true;
        try {
            // areNotificationsEnabled is a public method of NotificationManager. If it is missing
            // or fails, the exception is printed and the result stays true.
            Method method = clazz.getMethod(ARE_NOTIFICATIONS_ENABLED);
            // invoke returns a boxed Boolean that the cast unboxes; the catches below cover only
            // these three checked exceptions and leave the default true.
            areNotifyEnable = (boolean) method.invoke(mManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return areNotifyEnable;
    }

    /**
     * 4.4以下无法判断权限，默认返回true
     */
    private static boolean areNotificationsEnabledInBase() {
        return true;
    }

    /**
     * Names of the AppOpsManager method and static field looked up by reflection in the KitKat
     * path.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * 4.4-7.0 判断权限的方法
     *
     * @param context
     * @return
     */
    @TargetApi(value = Build.VERSION_CODES.KITKAT)
    private static boolean areNotificationsEnabledInKitKat(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        // The uid and package name together identify this app to checkOpNoThrow.
        int uid = appInfo.uid;
        Class appOpsClass;

        // Any reflection failure counts as enabled
        boolean isOpened = true;
        // Every exception listed in the catch, including any RuntimeException, is swallowed,
        // leaving isOpened true.
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // For a static field, Field.get ignores its argument, so passing Integer.class just
            // reads the op code.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other returned mode gives false.
            isOpened = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager
                    .MODE_ALLOWED);
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException |
                IllegalAccessException | RuntimeException e) {

        }
        return isOpened;
    }
}
