package com.selvetix.group.imageloader.imagepicker.model;

/**
 * The upload server's JSON answer; data is the uploaded picture's or file's url.
 */
public class ImageUploadResponse {

    /**
     * Filled by Gson; a null or empty data is treated as a failed upload.
     */
    private String data;

    public String getData() {
        return data;
    }
}
