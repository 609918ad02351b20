/*
 * Holds the app keys for WeChat, Weibo and QQ as string constants.
 */
package com.selvetix.group.share;

public class Config {
	// 微信
	public static final String WeChatKey = "YOUR_WECHAT_APP_ID";
	// 微博
	public static final String WeiboKey = "YOUR_WEIBO_APP_KEY";
	// QQ
	public static final String QQKey = "YOUR_QQ_APP_ID";
}
