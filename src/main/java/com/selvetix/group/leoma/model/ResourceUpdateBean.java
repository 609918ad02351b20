/*
 * Describes a resource update: an api string, a version string, and a force flag that defaults to
 * false.
 */
package com.selvetix.group.leoma.model;

public class ResourceUpdateBean {

    private String api;
    private boolean force;

    private String ver;

    public String getApi() {
        return api;
    }

    public String getVer() {
        return ver;
    }

    public boolean isForce() {
        return force;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
