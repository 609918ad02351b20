/*
 * Holds a prior-authorization status with two tip strings. All three fields are Strings that start
 * as null.
 */
package com.selvetix.group.model.dto.easyride;

public class PriorAuthInfo {

    /**
     * Status is text, so compare it with equals rather than ==, and guard against null first.
     */
    private String status;
    private String authTip;
    private String amountTip;

    public String getAmountTip() {
        return amountTip;
    }

    public String getAuthTip() {
        return authTip;
    }

    public String getStatus() {
        return status;
    }

    public void setAmountTip(String amountTip) {
        this.amountTip = amountTip;
    }

    public void setAuthTip(String authTip) {
        this.authTip = authTip;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    @Override
    public String toString() {
        return "PriorAuthInfo{" +
                "status='" + status + '\'' +
                ", authTip='" + authTip + '\'' +
                ", amountTip='" + amountTip + '\'' +
                '}';
    }

}
