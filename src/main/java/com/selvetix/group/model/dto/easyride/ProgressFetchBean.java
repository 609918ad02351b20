/*
 * Pairs a URL with an untyped data payload for a fetch-progress request, with the same shape as
 * ProgressCancelBean.
 */
package com.selvetix.group.model.dto.easyride;

public class ProgressFetchBean {
    private String url;

    /**
     * Object-typed, so the caller must know or check the real type before casting.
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
        return "ProgressFetchBean{" +
                "url='" + url + '\'' +
                ", data=" + data +
                '}';
    }
}
