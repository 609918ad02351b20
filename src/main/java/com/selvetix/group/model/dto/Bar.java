package com.selvetix.group.model.dto;

/**
 * The navigation bar's pictures (urls) and colours (ARGB, held in a long so an opaque colour
 * stays positive).
 */
public class Bar {

    private String back;

    private String close;

    private String home;

    /**
     * A long keeps an opaque colour positive. 0xFFFF0000 is 4278190080 here and becomes the int
     * colour red when cast.
     */
    private long background;

    private long foreground;

    private long foregroundS;

    public String getBack() {
        return back;
    }

    public String getClose() {
        return close;
    }

    public String getHome() {
        return home;
    }

    public long getBackground() {
        return background;
    }

    public long getForeground() {
        return foreground;
    }

    public long getForegroundS() {
        return foregroundS;
    }
}
