/*
 * A loaded page's URL and whether loading it succeeded, read-only.
 */
package com.selvetix.group.leoma.model;

public class WebViewLoadResultBean {

    private String url;

    private boolean success;

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }
}
