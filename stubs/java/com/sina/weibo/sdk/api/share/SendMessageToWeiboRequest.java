// Stand-in for the Weibo share SDK's SendMessageToWeiboRequest: not the vendor's code; only the members this app calls.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
