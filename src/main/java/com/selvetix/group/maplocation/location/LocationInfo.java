/*
 * Holds one location fix: latitude and longitude strings, an accuracy value and a need_convert
 * flag string. The AMap and platform managers fill it with Double.toString coordinates before
 * handing it to the listener.
 */
package com.selvetix.group.maplocation.location;

public class LocationInfo {
    private float accuracy;

    private String latitude;

    private String longitude;

    private String need_convert;

    public float getAccuracy() {
        return accuracy;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Reads "0" when the flag was never set or was set to null. toString prints the raw field, so
     * it may show null.
     */
    public String getNeed_convert() {
        return need_convert == null ? "0" : need_convert;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNeed_convert(String need_convert) {
        this.need_convert = need_convert;
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", need_convert='" + need_convert + '\'' +
                ", accuracy=" + accuracy +
                '}';
    }
}
