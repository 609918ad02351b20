/*
 * Holds an integer supportMultipleThread setting, an integer time and an update URL. It only
 * stores these values and prints them in toString.
 */
package com.selvetix.group.model.dto.easyride;

public class MultipleThreadInfo {

    /**
     * An int, not a boolean, so callers compare it with specific values; it reads 0 when never
     * set.
     */
    private int supportMultipleThread;
    /**
     * Defaults to 0 when absent; no unit is applied or converted here.
     */
    private int time;
    private String updateProductUrl;


    public int getSupportMultipleThread() {
        return supportMultipleThread;
    }

    public int getTime() {
        return time;
    }

    public String getUpdateProductUrl() {
        return updateProductUrl;
    }

    public void setSupportMultipleThread(int supportMultipleThread) {
        this.supportMultipleThread = supportMultipleThread;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUpdateProductUrl(String updateProductUrl) {
        this.updateProductUrl = updateProductUrl;
    }

    @Override
    public String toString() {
        return "MultipleThreadInfo{" +
                "supportMultipleThread=" + supportMultipleThread +
                ", time=" + time +
                ", updateProductUrl='" + updateProductUrl + '\'' +
                '}';
    }
}
