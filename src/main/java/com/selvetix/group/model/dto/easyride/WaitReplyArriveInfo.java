/*
 * Holds an arrival address and its GPS values as a string array.
 */
package com.selvetix.group.model.dto.easyride;

import java.util.Arrays;

public class WaitReplyArriveInfo {

    private String address;
    private String[] GPS;

    public String getAddress() {
        return address;
    }

    /**
     * Returns the same array that was stored, so edits by the caller show up here too.
     */
    public String[] getGPS() {
        return GPS;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGPS(String[] GPS) {
        this.GPS = GPS;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the GPS elements, or "null" when the array is unset.
        return "WaitReplyArriveInfo{" +
                "address='" + address + '\'' +
                ", GPS=" + Arrays.toString(GPS) +
                '}';
    }
}
