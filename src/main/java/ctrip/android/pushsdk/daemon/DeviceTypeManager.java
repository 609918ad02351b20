/*
 * Decides whether the daemon process may run on this device. It compares the lowercased
 * Build.BRAND with a whitelist that holds only "samsung". Any exception during the check is logged
 * and treated as not allowed.
 */
package ctrip.android.pushsdk.daemon;

import android.os.Build;

import ctrip.android.pushsdk.PushLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public final class DeviceTypeManager {
    public static final String SAMSUNG = "samsung";
    public static final String[] BRANDS = {SAMSUNG};
    /**
     * Raw Collection built from BRANDS. contains() uses equals, so the lowercased brand must match
     * an entry exactly; for example, "Samsung" becomes "samsung" and passes.
     */
    public static final Collection ALLOWED_DEVICE_BRANDS = new ArrayList<>(Arrays.asList(BRANDS));

    public static final String GetDeviceBrand(){
        return Build.BRAND.toLowerCase();
    }

    public static final boolean IsDeviceAllowedDaemonProccess(){
        boolean result = false;
        try{
            String brand = GetDeviceBrand();
            if(ALLOWED_DEVICE_BRANDS.contains(brand)) {
                PushLog.d("Daemon", "Brand is:"+brand+".Allowed.");
                result = true;
            }
            else {
                PushLog.d("Daemon", "Brand is:"+brand+".Not allowed.");
            }
        }catch (Exception ex){
            PushLog.d("Daemon", ex.toString());
        }

        return result;
    }
}
