/*
 * Picks the push manager for the device by checking vendors in a fixed order: Huawei, Xiaomi,
 * Meizu, Oppo, then vivo. The first match wins. When no check matches, it returns null, which
 * PushClient treats as an unsupported device.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;

import ctrip.android.pushsdkv2.utils.DeviceUtil;

public class PushManagerFactory {
    public static BasePushManager createPushManager(Context context) {

        if (DeviceUtil.isHWDevice(context)) {
            return new HWPushManager(context);
        } else if (DeviceUtil.isXMDevice(context)) {
            return new XiaoMiPushManager(context);
        } else if (DeviceUtil.isMZDevice(context)) {
            return new FlyMePushManager(context);
        } else if (DeviceUtil.isOppoDevice(context)) {
            return new OppoPushManager(context);
        } else if (DeviceUtil.isViVoDevice(context)) {
            return new ViVoPushManager(context);
        }
        return null;
    }
}
