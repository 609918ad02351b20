package com.selvetix.group.model.dto;

/**
 * The ext field of a push message ({"uri": ...}), read by Gson.
 */
public class PushExtra {

    /**
     * Stays null when the ext field has no uri.
     */
    private String uri;

    public String getUri() {
        return uri;
    }
}
