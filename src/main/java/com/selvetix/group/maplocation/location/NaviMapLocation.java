/*
 * Wraps an AMapLocation and copies its coordinates into the MapLocation fields.
 */
package com.selvetix.group.maplocation.location;

import com.amap.api.location.AMapLocation;

public class NaviMapLocation extends MapLocation {

    private AMapLocation aMapLocation;

    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    /**
     * A null location is stored but leaves the earlier coordinates and timestamp unchanged. The
     * timestamp is the time of this call, not the time of the fix.
     */
    public void setLocation(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
        if (aMapLocation != null) {
            super.setLatitude(aMapLocation.getLatitude());
            super.setLongitude(aMapLocation.getLongitude());
            super.setTimestamp(System.currentTimeMillis());
        }
    }
}
