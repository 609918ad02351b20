/*
 * Starts, stops and destroys location through one entry point. LOCATION_NAVI uses the AMap-backed
 * manager, and every other type uses the platform manager. Both report to the listener set by
 * addListener, which must come first, since start does nothing while no listener is set. Each
 * backing manager is fetched lazily and kept until destroy releases both.
 */
package com.selvetix.group.maplocation.location;

import com.selvetix.group.maplocation.map.NativeLocationListener;

public class LocationManager {
    public static final int LOCATION_GOOGLE = 2;
    public static final int LOCATION_NAVI = 0;
    private static LocationManager instance;

    /**
     * Created lazily under a class lock on the first call.
     */
    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    private AMapLocationManager aMapLocationManager;

    private GoogleLocation googleLocation;

    private GoogleLocationManager googleLocationManager;
    private NativeLocationListener mListener;
    private NaviMapLocation naviMapLocation;

    private LocationManager() {
    }

    private void start(int locationType, boolean isOnce) {
        if (mListener != null) {
            // LOCATION_NAVI selects AMap. LOCATION_GOOGLE and every other value select the
            // platform manager.
            if (locationType == LOCATION_NAVI) {
                if (aMapLocationManager == null) {
                    // The underlying managers are singletons that keep their first listener, so a
                    // later addListener reaches them only after destroy.
                    aMapLocationManager = AMapLocationManager.getInstance(mListener);
                }
                aMapLocationManager.start(isOnce);
            } else {
                if (googleLocationManager == null) {
                    googleLocationManager = GoogleLocationManager.getInstance(mListener);
                }
                googleLocationManager.start(isOnce);
            }
        }
    }

    /**
     * Only replaces the listener used when a backing manager is created later. It is not pushed
     * into managers that already exist.
     */
    public void addListener(NativeLocationListener listener) {
        this.mListener = listener;
    }

    /**
     * After this, the next start creates fresh backing instances that use the current listener.
     */
    public void destroy() {
        if (aMapLocationManager != null) {
            aMapLocationManager.destroy();
        }
        if (googleLocationManager != null) {
            googleLocationManager.destroy();
        }
        aMapLocationManager = null;
        googleLocationManager = null;
    }

    public void startLocationForOnce(int locationType) {
        start(locationType, true);
    }

    public void startLocation(int locationType) {
        start(locationType, false);
    }

    /**
     * Stops whichever managers exist and keeps them for a later start.
     */
    public void stopLocation() {
        if (aMapLocationManager != null) {
            aMapLocationManager.stop();
        }
        if (googleLocationManager != null) {
            googleLocationManager.stop();
        }
    }
}
