/*
 * Asks the platform LocationManager for fixes from the GPS and network providers, whichever are
 * enabled, at most every 60000 ms or 100 m. Each fix goes to the NativeLocationListener as a
 * LocationInfo. isStarted keeps start from registering twice. stop removes all updates for this
 * listener and resets isOnce, and destroy also drops the system service and the singleton. In
 * single-fix mode the first successful fix stops updates.
 */
package com.selvetix.group.maplocation.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.maplocation.map.NativeLocationListener;

/**
 * Singleton using the platform LocationManager with GPS and network providers; the listener is
 * fixed on the first getInstance call until destroy releases the instance.
 */
public class GoogleLocationManager implements LocationListener {

    private static GoogleLocationManager googleLocManager;

    public static GoogleLocationManager getInstance(
            NativeLocationListener nativeLocationListener) {
        if (googleLocManager == null) {
            googleLocManager = new GoogleLocationManager(nativeLocationListener);
        }
        return googleLocManager;
    }

    /**
     * Set on every start call, even when updates are already running, and cleared by stop.
     */
    private boolean isOnce;
    private NativeLocationListener mListener;
    private volatile boolean isStarted;
    private android.location.LocationManager locationManager;

    private GoogleLocationManager(NativeLocationListener mListener) {
        this.mListener = mListener;
    }

    public synchronized void destroy() {
        stop();
        locationManager = null;
        googleLocManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // With no listener there is nowhere to report, so updates are removed.
            if (mListener == null) {
                stop();
                return;
            }
            if (location == null) {
                mListener.onLocateFailed("Location Failed");
            } else {
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setLatitude(Double.toString(location.getLatitude()));
                locationInfo.setLongitude(Double.toString(location.getLongitude()));
                locationInfo.setAccuracy(location.getAccuracy());
                mListener.onLocateSuccess(locationInfo);
                // A single-fix request removes its updates after the first fix, from whichever
                // provider sent it.
                if (isOnce) {
                    stop();
                }
                CorpLog.d("GPS", "Google||" + locationInfo.toString());
            }
        } catch (Exception e) {
            stop();
            CorpLog.i("Leoma", "Google GPS Location Failed");
            e.printStackTrace();
        }
    }

    /**
     * Provider enable, disable and status events are not acted on. Providers are checked only when
     * start registers.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public synchronized void start(boolean isOnce) {
        this.isOnce = isOnce;
        if (!isStarted) {
            if (locationManager == null) {
                // The system service is fetched once and kept until destroy.
                locationManager = (android.location.LocationManager) CorpContextHolder.getContext().getSystemService(
                        Context.LOCATION_SERVICE);
            }
            // Both providers may be registered at once, and both report to this same listener, so
            // their fixes arrive interleaved.
            if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                        60000L, 100.0F, this);
            }
            if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER,
                        60000L, 100.0F, this);
            }
        }
        // Set even when neither provider was enabled, so a later start registers nothing until
        // stop resets the flag.
        isStarted = true;
    }

    public synchronized void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        isStarted = false;
        this.isOnce = false;
    }
}
