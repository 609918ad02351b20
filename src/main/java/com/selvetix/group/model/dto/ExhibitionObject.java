package com.selvetix.group.model.dto;

/**
 * The page's photo_gallery data: the pictures' URLs, the one to show first, and where the tapped
 * picture sits on the page (the viewer opens from there).
 */
public class ExhibitionObject {

    private String[] images;
    /**
     * Index into images of the picture shown first; 0 when absent.
     */
    private int index;
    private Rect offset;

    public String[] getImages() {
        return images;
    }

    public int getIndex() {
        return index;
    }

    public Rect getOffset() {
        return offset;
    }
}
