package com.selvetix.group.model.dto;

/**
 * A place on the page (left, top, width, height), as the page gives it in dp; native code turns
 * it into pixels.
 */
public class Rect {

    /**
     * Units are dp as the page sends them; pixels are dp times display density, e.g. width 100 at
     * density 3 gives 300 px.
     */
    private float left;
    private float top;
    private float width;
    private float height;

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
