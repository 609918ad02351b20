/*
 * A plain latitude and longitude pair with a long timestamp. The fields are protected so
 * subclasses such as NaviMapLocation can fill them.
 */
package com.selvetix.group.maplocation.location;

public class MapLocation {
    protected double latitude;
    protected double longitude;
    protected long timestamp;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Leaves out the timestamp.
        return "latitude: " + this.latitude + "|longitude:" + this.longitude;
    }
}
