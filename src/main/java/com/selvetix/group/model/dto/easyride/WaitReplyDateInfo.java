/*
 * Holds two strings named time and data plus a current flag. The flag reads false until setCurrent
 * is called.
 */
package com.selvetix.group.model.dto.easyride;

public class WaitReplyDateInfo {

    private String time;
    /**
     * A String despite the name, kept apart from the WaitReplyInfo field of the same name.
     */
    private String data;
    private boolean current;

    public String getData() {
        return data;
    }

    public String getTime() {
        return time;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Both strings print in quotes even when null, for example time='null'.
        return "WaitReplyDateInfo{" +
                "time='" + time + '\'' +
                ", data='" + data + '\'' +
                ", current=" + current +
                '}';
    }
}
