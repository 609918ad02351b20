/*
 * Settings for a navigation bar: a title, a pre-title, the left item text and whether to hide it,
 * an integer style, and an array of right-hand NavigationBarItem entries. InitFrame carries one as
 * its bar.
 */
package com.selvetix.group.leoma.model;

import java.io.Serializable;

public class NavigationBarModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 3823834977877944683L;

    private boolean hideLeft;

    private String left;

    private String preTitle;

    /**
     * Stored by reference. Each entry may hold nested sub-items of its own.
     */
    private NavigationBarItem[] right;

    private int style;

    private String title;

    public String getLeft() {
        return left;
    }

    public String getPreTitle() {
        return preTitle;
    }

    public NavigationBarItem[] getRight() {
        return right;
    }

    public int getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHideLeft() {
        return hideLeft;
    }

    public void setHideLeft(boolean hideLeft) {
        this.hideLeft = hideLeft;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setPreTitle(String preTitle) {
        this.preTitle = preTitle;
    }

    public void setRight(NavigationBarItem[] right) {
        this.right = right;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
