package com.selvetix.group.start;

import static org.robolectric.Shadows.shadowOf;

import com.selvetix.group.CorpApplication;

import java.lang.reflect.Field;
import java.util.Arrays;

import ctrip.android.pushsdk.PushConfig;
import ctrip.android.pushsdk.PushSDK;
import standin.PushServerStandIn;

/**
 * The app's Application on a device whose push settings point at the stand-in push server
 * (`@Config(application = PushHostApplication.class)`). Robolectric creates the Application before a test runs, so
 * this is where the host gets in first: it starts the stand-in push server and writes the SDK's own settings (the
 * "push_cfg_v1" address and PushConfig.TEST_PUSH_IP, else the address is resolved and replaced), lets bound services
 * bind for real, and forgets the push SDK of an earlier test in this JVM. Then the app's own onCreate runs unchanged.
 */
public class PushHostApplication extends CorpApplication {

    public PushServerStandIn pushServer;

    @Override
    public void onCreate() {
        try {
            pushServer = new PushServerStandIn(0, 240);
            // An earlier test's PushSDK would keep its old settings; clear it before the app
            // builds its own.
            forgetPushSDK();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PushConfig.setServerIP(this, "127.0.0.1");
        PushConfig.setServerPort(this, pushServer.getPort());
        PushConfig.TEST_PUSH_IP = Arrays.asList("127.0.0.1");
        // Must be set before super.onCreate, whose bind of PushService happens there.
        System.setProperty("robolectric.bindRealServices", "true");
        super.onCreate();
        // Robolectric records the app's bind of PushService among the started services; a bind starts no command.
        shadowOf(this).getNextStartedService();
    }

    /** The device shuts down: the stand-in closes and later tests bind services as Robolectric does by default. */
    void stopPush() {
        // Cleared before the close, so later tests get Robolectric's default binding even if
        // closing throws.
        System.clearProperty("robolectric.bindRealServices");
        try {
            pushServer.close();
            forgetPushSDK();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Static state carries over between tests in one JVM: the next Application builds its own PushSDK. */
    static void forgetPushSDK() throws Exception {
        // The field name must match PushSDK's; otherwise NoSuchFieldException stops the
        // Application from starting.
        Field instance = PushSDK.class.getDeclaredField("sdkInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
