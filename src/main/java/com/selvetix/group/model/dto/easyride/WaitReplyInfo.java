/*
 * Groups a wait-reply screen's date, departure and arrival details into three nested objects. Its
 * toString nests their toString output, so one call prints the whole tree.
 */
package com.selvetix.group.model.dto.easyride;

public class WaitReplyInfo {

    /**
     * Named data but typed WaitReplyDateInfo; getData and setData use that type.
     */
    private WaitReplyDateInfo data;
    private WaitReplyDepartInfo depart;
    private WaitReplyArriveInfo arrive;

    public WaitReplyArriveInfo getArrive() {
        return arrive;
    }

    public WaitReplyDateInfo getData() {
        return data;
    }

    public WaitReplyDepartInfo getDepart() {
        return depart;
    }

    public void setArrive(WaitReplyArriveInfo arrive) {
        this.arrive = arrive;
    }

    public void setData(WaitReplyDateInfo data) {
        this.data = data;
    }

    public void setDepart(WaitReplyDepartInfo depart) {
        this.depart = depart;
    }

    @Override
    public String toString() {
        // Each part prints through its own toString, so an unset part shows as null.
        return "WaitReplyInfo{" +
                "data=" + data +
                ", depart=" + depart +
                ", arrive=" + arrive +
                '}';
    }
}
