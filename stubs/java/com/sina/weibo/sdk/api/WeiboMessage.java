// Stand-in for the Weibo share SDK's WeiboMessage: not the vendor's code; only the members this app calls.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
