/*
 * Push registration details, filled through setters and with no getters, so the values are read
 * only from the fields, for example by a JSON serializer.
 */
package com.selvetix.group.model.dto;

public class PushToken {

    private String token;

    private String identifier;

    private String platform;

    private String uuid;

    public void setToken(String token) {
        this.token = token;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
