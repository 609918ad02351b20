package com.selvetix.group.maplocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's side of AMap's location client, which never answers under Robolectric: the host gives the device's fix
 * with {@link #setDeviceFix}, and every started client reports it to the program's own listener on the main looper,
 * as the SDK does (a one-shot client then stops, an interval client reports each new fix).
 * Registered for all tests in robolectric.properties, with {@code com.amap.api.location.AMapLocationClient} among the
 * instrumented packages; the start command's {@code LOCATION} action gives the fix.
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {

    /**
     * Holds every client between startLocation and stopLocation. It is static so setDeviceFix
     * reaches all of them, and the resetter clears it between tests.
     */
    private static final List<ShadowAMapLocationClient> started = new ArrayList<>();
    private static AMapLocation deviceFix;

    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    /** The device now has this fix: each started client reports it. */
    public static void setDeviceFix(AMapLocation fix) {
        deviceFix = fix;
        // Iterates over a copy, because report() removes a one-shot client from started.
        for (ShadowAMapLocationClient client : new ArrayList<>(started)) {
            client.report();
        }
    }

    /** A fix with the given place and no error. */
    public static AMapLocation fix(double latitude, double longitude) {
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(0);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Resetter
    public static void reset() {
        started.clear();
        deviceFix = null;
    }

    /**
     * Left empty so the SDK's own construction never runs.
     */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void unRegisterLocationListener(AMapLocationListener listener) {
        // Only the listener that was set is removed. Unregistering any other listener leaves it in
        // place.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Implementation
    protected void startLocation() {
        // Starting a client twice keeps one entry, so it still reports each fix once.
        if (!started.contains(this)) {
            started.add(this);
        }
        // With no fix yet, the client waits until setDeviceFix gives one.
        if (deviceFix != null) {
            report();
        }
    }

    @Implementation
    protected void stopLocation() {
        started.remove(this);
    }

    @Implementation
    protected boolean isStarted() {
        return started.contains(this);
    }

    @Implementation
    protected void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        // The fix is read now, so a later setDeviceFix cannot change what this post delivers.
        final AMapLocation fix = deviceFix;
        if (option.isOnceLocation()) {
            // The client is stopped before posting, so a one-shot client reports a single fix.
            stopLocation();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so a client destroyed or unregistered
                // before then reports nothing.
                if (listener != null) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }
}
