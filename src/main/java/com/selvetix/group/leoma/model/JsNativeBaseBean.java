package com.selvetix.group.leoma.model;

/**
 * The answer to a page's call: {"status":{"code":n},"data":...}.
 */
public class JsNativeBaseBean {

    private Status status;

    /**
     * Written by Gson as it is; a null data is left out of the JSON.
     */
    private Object data;

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
