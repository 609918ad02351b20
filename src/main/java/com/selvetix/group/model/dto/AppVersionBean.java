package com.selvetix.group.model.dto;

/**
 * The app version the server publishes (a version code, as the manifest's) and where its apk is.
 */
public class AppVersionBean {

    /**
     * A whole number like the manifest's versionCode; 0 when the server leaves it out.
     */
    private int version;

    private String downloadUrl;

    public int getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
