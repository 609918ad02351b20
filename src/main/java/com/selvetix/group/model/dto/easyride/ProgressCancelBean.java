/*
 * Pairs a URL with an untyped data payload for a cancel-progress request.
 */
package com.selvetix.group.model.dto.easyride;

public class ProgressCancelBean {
    private String url;

    /**
     * Typed as Object, so callers must check its runtime type before casting, and toString prints
     * whatever its own toString gives.
     */
    private Object data;

    public Object getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ProgressCancelBean{" +
                "url='" + url + '\'' +
                ", data=" + data +
                '}';
    }
}
