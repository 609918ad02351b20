/*
 * Decides which vendor push channels the device can use. Huawei/Honor and Xiaomi are detected from
 * the build brand plus the version of an installed system package, and any lookup failure yields
 * false. Meizu, Oppo and vivo defer entirely to each vendor's push SDK.
 */
package ctrip.android.pushsdkv2.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.coloros.mcssdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;

import java.lang.reflect.Method;

public class DeviceUtil {

    private static final String XIAOMI ="xiaomi";
    private static final String HUAWEI ="huawei";
    private static final String HONOR ="honor";

    /**
     * Read once at class initialization and compared case-insensitively, so "HUAWEI" and "huawei"
     * both match.
     */
    private static final String Brand = Build.BRAND;

    /**
     * True only when the brand is huawei or honor, com.huawei.hwid is installed with versionCode
     * above 20401300, and the EMUI API level property parses to at least 9.
     */
    public static boolean isHWDevice(Context context){
       boolean ishwDevcei ;
        if(HUAWEI.equalsIgnoreCase(Brand)|| HONOR.equalsIgnoreCase(Brand)){
           // getPackageInfo throws when the package is absent, and parseInt throws on an empty or
           // non-numeric property; catching Throwable turns each of these into false.
           try {
               PackageInfo hwidPackage  =context.getPackageManager().getPackageInfo("com.huawei.hwid",0);
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getDeclaredMethod("get", String.class);
                // Read the EMUI API level through reflection
                Object emuiProperty = get.invoke(systemProperties, "ro.build.hw_emui_api_level");
                // For example, a property of "9" passes the level check, while "" throws and gives
                // false.
                int emuiApiLevel = Integer.parseInt((String) emuiProperty);
                ishwDevcei = hwidPackage!=null
                        && emuiApiLevel >=9
                        && hwidPackage.versionCode>20401300;
            }catch (Throwable e){
                ishwDevcei =false;
            }

        }else{
            ishwDevcei =false;
        }
        return ishwDevcei;
    }


    /**
     * The context is not used; the result comes only from the Meizu SDK's brand check.
     */
    public static boolean isMZDevice(Context context){
        return MzSystemUtils.isBrandMeizu();
    }

    public static boolean isOppoDevice(Context context){
        return PushManager.isSupportPush(context);
    }


    public static boolean isViVoDevice(Context context){
        return  PushClient.getInstance(context).isSupport();

    }



    /**
     * True only for the xiaomi brand with com.xiaomi.xmsf installed at versionCode 105 or higher.
     * For example, 104 gives false and 105 gives true; a missing package throws and gives false.
     */
    public static boolean isXMDevice(Context context){
        boolean isXMDeivce;
        if(XIAOMI.equalsIgnoreCase(Brand)){

            try {
                PackageInfo xmsfPackage = context.getPackageManager().getPackageInfo("com.xiaomi.xmsf",0);
                isXMDeivce = xmsfPackage!=null && xmsfPackage.versionCode>=105;
            }catch (Throwable e){
               isXMDeivce = false;
            }

        }else{
            isXMDeivce = false;
        }
        return  isXMDeivce;
    }
}
