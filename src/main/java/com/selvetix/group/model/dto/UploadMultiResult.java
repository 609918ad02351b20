/*
 * Reports a multi-file upload as a failure count plus the resulting URLs. It declares no
 * serialVersionUID, so Java derives one from the class shape, and changing fields breaks reading
 * older serialized copies.
 */
package com.selvetix.group.model.dto;

import java.io.Serializable;

public class UploadMultiResult implements Serializable{


    private int failCount;
    private String[] urls;

    public int getFailCount() {
        return failCount;
    }

    public String[] getUrls() {
        return urls;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

}
