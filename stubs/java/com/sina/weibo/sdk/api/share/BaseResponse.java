// Stand-in for the Weibo share SDK's BaseResponse: not the vendor's code; only the members this app calls.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
