/*
 * Holds a departure point: address, GPS values as a string array, and two city strings. The GPS
 * array is passed by reference in both directions, and toString expands it with Arrays.toString.
 */
package com.selvetix.group.model.dto.easyride;

import java.util.Arrays;

public class WaitReplyDepartInfo {

    private String address;
    private String[] GPS;
    /**
     * city and cityName are separate fields with separate accessors; nothing here keeps them
     * consistent with each other.
     */
    private String city;
    private String cityName;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * The stored array is returned uncopied, so element changes by the caller also change this
     * object.
     */
    public String[] getGPS() {
        return GPS;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setGPS(String[] GPS) {
        this.GPS = GPS;
    }


    @Override
    public String toString() {
        // GPS prints element by element, or as null when unset.
        return "WaitReplyDepartInfo{" +
                "address='" + address + '\'' +
                ", GPS=" + Arrays.toString(GPS) +
                ", city='" + city + '\'' +
                ", cityName='" + cityName + '\'' +
                '}';
    }
}
