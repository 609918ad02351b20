/*
 * Describes a frame to open: its site, a referer, a string of site data to inject and a JSON data
 * object.
 */
package com.selvetix.group.leoma.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class FrameInfo implements Serializable {

    /**
     * Transient, so Java serialization drops the JsonObject and a deserialized FrameInfo has null
     * data.
     */
    private transient JsonObject data;

    private String injectSiteData;

    private String referer;

    /**
     * Starts as the empty string rather than null, though setSite can still store null.
     */
    private String site = "";

    public JsonObject getData() {
        return data;
    }

    public String getInjectSiteData() {
        return injectSiteData;
    }

    public String getReferer() {
        return referer;
    }

    public String getSite() {
        return site;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public void setInjectSiteData(String injectSiteData) {
        this.injectSiteData = injectSiteData;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setSite(String site) {
        this.site = site;
    }

    @Override
    public String toString() {
        return "FrameInfo{" + "site='" + site + '\'' + ", data=" + data + ", injectSiteData='"
                + injectSiteData + '\'' + ", referer='" + referer + '\'' + '}';
    }
}
