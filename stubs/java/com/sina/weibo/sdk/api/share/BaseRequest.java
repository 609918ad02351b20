// Stand-in for the Weibo share SDK's BaseRequest: not the vendor's code; only the members this app calls.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
