/*
 * Carries a share request that names one target platform by number, along with the title, text,
 * image, link and mask method name. Apart from the plain getters and setters, getShareType turns
 * the stored number into a ShareType.
 */
package com.selvetix.group.model.share;

import com.selvetix.group.share.ShareType;

/**
 * OpenApp 回调分享
 */
public class ShareOpenApp {
	private String maskMethod;
	private int platform;
	private String platformName;
	private String shareImg;
	private String shareInfo;
	private String shareTitle;
	private String shareUrl;

	public String getMaskMethod() {
		return maskMethod;
	}

	public int getPlatform() {
		return platform;
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getShareImg() {
		return shareImg;
	}

	public String getShareInfo() {
		return shareInfo;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public ShareType getShareType() {
		// Starts as WeChat friend, so any number without a case, such as 4 or a negative, falls
		// back to it; for example platform 4 yields ShareTypeWeixinFriend.
		ShareType shareType = ShareType.ShareTypeWeixinFriend;
		switch (platform) {
		case 0:
			shareType = ShareType.ShareTypeWeixinFriend;
			break;
		case 1:
			shareType = ShareType.ShareTypeSinaWeibo;
			break;
		case 2:
			shareType = ShareType.ShareTypeWeixinCircle;
			break;
		case 3:
			shareType = ShareType.ShareTypeQQ;
			break;
		case 5:
			shareType = ShareType.ShareTypeCopy;
			break;
		// This numbering differs from SharePlatformInfo: here 6 means WXWork and 7 means SMS, and
		// there is no email case.
		case 6:
			shareType = ShareType.ShareTypeWXWork;
			break;
		case 7:
			shareType = ShareType.ShareTypeSMS;
			break;
		default:
			break;
		}
		return shareType;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setMaskMethod(String maskMethod) {
		this.maskMethod = maskMethod;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}

	public void setShareInfo(String shareInfo) {
		this.shareInfo = shareInfo;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

}
