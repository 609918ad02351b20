/*
 * Runs AMap location and reports each result to one NativeLocationListener, either as a
 * LocationInfo or as a failure message. start creates the client on demand and configures it
 * whenever it is not already running, asking either for a single latest fix or for a fix every
 * 1000 ms. stop pauses the client. destroy unregisters this listener, releases the client and
 * clears the singleton, so the next getInstance builds a new manager with a new listener. start,
 * stop and destroy are synchronized on the instance.
 */
package com.selvetix.group.maplocation.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.maplocation.map.NativeLocationListener;

/**
 * Process-wide singleton over the AMap client. The listener passed on the first getInstance call
 * is kept, and later arguments are ignored until destroy releases the instance.
 */
public class AMapLocationManager implements AMapLocationListener {

    private static AMapLocationManager aMapLocationManager;

    public static AMapLocationManager getInstance(NativeLocationListener nativeLocationListener) {
        if (aMapLocationManager == null) {
            aMapLocationManager = new AMapLocationManager(nativeLocationListener);
        }
        return aMapLocationManager;
    }

    private AMapLocationClient mClient;

    private NativeLocationListener nativeLocationListener;

    private AMapLocationManager(NativeLocationListener nativeLocationListener) {
        this.nativeLocationListener = nativeLocationListener;
    }

    /**
     * Stops and unregisters this listener before onDestroy. The static field is cleared even if
     * start was never called.
     */
    public synchronized void destroy() {
        if (mClient != null) {
            stop();
            mClient.unRegisterLocationListener(this);
            mClient.onDestroy();
        }
        mClient = null;
        aMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Success needs a non-null location, error code 0 and both coordinates non-zero. For
        // example, a fix at latitude 0.0 is reported as a failure. Coordinates are passed on as
        // Double.toString strings.
        if (amapLocation != null && amapLocation.getErrorCode() == 0
                && 0 != amapLocation.getLatitude() && 0 != amapLocation.getLongitude()) {
            CorpLog.e("onLocationChanged", amapLocation.toStr());
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setAccuracy(amapLocation.getAccuracy());
            locationInfo.setLatitude(Double.toString(amapLocation.getLatitude()));
            locationInfo.setLongitude(Double.toString(amapLocation.getLongitude()));
            nativeLocationListener.onLocateSuccess(locationInfo);
        } else {
            // A null location is reported as a failed fix too.
            nativeLocationListener.onLocateFailed(amapLocation != null ? amapLocation.getDescription() : "Location Failed");
        }
    }

    public synchronized void start(boolean isOnce) {
        if (mClient == null) {
            mClient = new AMapLocationClient(CorpContextHolder.getContext());
        }
        // A client that is already started is left alone, so a new isOnce value takes effect only
        // after stop.
        if (!mClient.isStarted()) {
            AMapLocationClientOption clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Single-fix mode asks for one latest fix. Otherwise fixes repeat every 1000 ms.
            if (isOnce) {
                clientOption.setOnceLocation(true);
                clientOption.setOnceLocationLatest(true);
            } else {
                clientOption.setInterval(1000L);
            }
            clientOption.setWifiScan(true);
            mClient.setLocationOption(clientOption);
            // 设置定位监听
            mClient.setLocationListener(this);
            // 启动定位
            mClient.startLocation();
        }
    }

    /**
     * Only stops locating. The client stays, so a later start can configure and run it again.
     */
    public synchronized void stop() {
        if (mClient != null) {
            mClient.stopLocation();
        }
    }
}
