package com.selvetix.group.model.dto;

import java.io.Serializable;

/**
 * What a page asks of image_picker, filled from its JSON: source 0 album, 1 camera, 2 either;
 * the size to scale to (0 keeps the picture's own); the JPEG quality; the upload address; whether
 * the picture is cropped first.
 */
public class CameraOption implements Serializable {

    private int source;
    private int width;
    private int height;
    /**
     * Used when the page leaves quality out.
     */
    private int quality = 80;
    private String upload;
    private boolean allowEdit;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getQuality() {
        return quality;
    }

    public String getUpload() {
        return upload;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }
}
