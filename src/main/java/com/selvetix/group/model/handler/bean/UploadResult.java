package com.selvetix.group.model.handler.bean;

/**
 * choose_file_upload's answer to the page: the uploaded file's url.
 */
public class UploadResult {

    /**
     * Stays null unless setUrl runs; there is no getter.
     */
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
