// Stand-in for the Weibo share SDK's BaseMediaObject: not the vendor's code; only the members this app calls.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
