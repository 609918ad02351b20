/*
 * Holds three string arrays for car, departure and arrival positions. The getters and setters pass
 * the array references straight through without copying.
 */
package com.selvetix.group.model.dto.easyride;

import java.util.Arrays;

public class SiteInfo {

    private String[] car;
    private String[] departure;
    private String[] arrival;

    /**
     * Returns the stored array itself, so element changes made by a caller also change this
     * object.
     */
    public String[] getArrival() {
        return arrival;
    }

    public String[] getCar() {
        return car;
    }

    public String[] getDeparture() {
        return departure;
    }

    public void setArrival(String[] arrival) {
        this.arrival = arrival;
    }

    public void setCar(String[] car) {
        this.car = car;
    }

    public void setDeparture(String[] departure) {
        this.departure = departure;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements, or "null" for an unset array, rather than the
        // array's identity hash.
        return "SiteInfo{" +
                "car=" + Arrays.toString(car) +
                ", departure=" + Arrays.toString(departure) +
                ", arrival=" + Arrays.toString(arrival) +
                '}';
    }
}
