/*
 * Plain holder for a ride's display details: name, number, contact, passenger data, distances and
 * times. Every field is a String and starts as null, and there is no logic beyond getters, setters
 * and toString.
 */
package com.selvetix.group.model.dto.easyride;

public class CarBaseInfo {


    private String contact;
    private String detail;
    /**
     * distance, spendTime and time are kept as text exactly as received, so any arithmetic or
     * sorting needs parsing by the caller first.
     */
    private String distance;
    private String name;
    private String number;
    private String passengerInfo;
    /**
     * As a String the phone value keeps characters such as a leading zero or plus sign, which a
     * numeric type would drop.
     */
    private String passengerTel;
    private String serviceTip;
    private String spendTime;
    private String time;

    public String getContact() {
        return contact;
    }

    public String getDetail() {
        return detail;
    }

    public String getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPassengerInfo() {
        return passengerInfo;
    }

    public String getPassengerTel() {
        return passengerTel;
    }

    public String getServiceTip() {
        return serviceTip;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public String getTime() {
        return time;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPassengerInfo(String passengerInfo) {
        this.passengerInfo = passengerInfo;
    }

    public void setPassengerTel(String passengerTel) {
        this.passengerTel = passengerTel;
    }

    public void setServiceTip(String serviceTip) {
        this.serviceTip = serviceTip;
    }

    public void setSpendTime(String spendTime) {
        this.spendTime = spendTime;
    }

    public void setTime(String time) {
        this.time = time;
    }


    @Override
    public String toString() {
        // Lists all ten fields, but in a different order from their declarations. Unset fields
        // print as 'null' inside the quotes.
        return "CarBaseInfo{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", detail='" + detail + '\'' +
                ", contact='" + contact + '\'' +
                ", serviceTip='" + serviceTip + '\'' +
                ", distance='" + distance + '\'' +
                ", time='" + time + '\'' +
                ", spendTime='" + spendTime + '\'' +
                ", passengerTel='" + passengerTel + '\'' +
                ", passengerInfo='" + passengerInfo + '\'' +
                '}';
    }


}
