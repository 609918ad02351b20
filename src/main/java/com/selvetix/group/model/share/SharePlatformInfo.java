/*
 * Describes one platform offered in the share panel: its logo URL, numeric code, display name and
 * an API string. The code is stored as received and translated into a ShareType value only when
 * read, so getPlatform and setPlatform use different numberings.
 */
package com.selvetix.group.model.share;

import com.selvetix.group.share.ShareType;

/**
 * 分享平台OBJ
 */
public class SharePlatformInfo {

	private String logoUrl;
	private int platform;
    //platform：平台类型（0:微信好友，1:新浪微博，2:微信朋友圈，3:QQ，4:短信，5:复制，6:邮件，7:企业微信）
    private String platformName;
    private String shareApi;
    
	public String getLogoUrl() {
		return logoUrl;
	}
	
	/**
	 * Converts the stored platform code to the ShareType value, leaving the stored code as it is.
	 * Unknown codes pass through unchanged.
	 */
	private int convertPlatform()
	{
		// Works on a local copy, so repeated reads always convert from the raw code; for example,
		// a stored 4 returns ShareTypeSMS's value each time.
		int platform = this.platform;
		switch (platform) {
		case 0:
			platform = ShareType.ShareTypeWeixinFriend.getValue();
			break;
		case 1:
			platform = ShareType.ShareTypeSinaWeibo.getValue();
			break;
		case 2:
			platform = ShareType.ShareTypeWeixinCircle.getValue();
			break;
		case 3:
			platform = ShareType.ShareTypeQQ.getValue();
			break;
		case 5:
			platform = ShareType.ShareTypeCopy.getValue();
			break;
		case 4:
			platform = ShareType.ShareTypeSMS.getValue();
			break;
		case 6:
			platform = ShareType.ShareTypeEmail.getValue();
			break;
		case 7:
			platform = ShareType.ShareTypeWXWork.getValue();
			break;
		default:
			break;
		}
		return platform;
	}
	
	public int getPlatform() {
		return convertPlatform();
	}
	public String getPlatformName() {
		return platformName;
	}
	public String getShareApi() {
		return shareApi;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public void setPlatform(int platform) {
		// Expects the raw code, not a value returned by getPlatform.
		this.platform = platform;
		
	}
	
	

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}
	public void setShareApi(String shareApi) {
		this.shareApi = shareApi;
	}

}
