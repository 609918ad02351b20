package com.selvetix.group.model.dto;

/**
 * The server's custom resources: the loading picture and the navigation bar's look.
 */
public class CustomResourceUpdate {

    private boolean deleteNativeResource;

    private String loading;

    /**
     * Null when the server sends no bar.
     */
    private Bar bar;

    public boolean isDeleteNativeResource() {
        return deleteNativeResource;
    }

    public String getLoading() {
        return loading;
    }

    public Bar getBar() {
        return bar;
    }
}
