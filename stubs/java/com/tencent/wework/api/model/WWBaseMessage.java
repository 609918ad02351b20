// Stand-in for WeWork's SDK base message: not the vendor's code; only the members this app calls.
package com.tencent.wework.api.model;

public abstract class WWBaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
