/*
 * Holds the settings for one share request: the title, text, image and link to share, the
 * platforms offered, a message for a missing app, a show flag and a mask method name. It is a
 * plain bean with a getter and setter per field and no logic. hideStatus starts at 100 and
 * platforms at an empty list, and every other field stays null or false until set.
 */
package com.selvetix.group.model.share;

import java.util.ArrayList;

/**
 * 分享OBJ
 */
public class ShareObject {

	private int hideStatus = 100;
	private String maskMethod;
	/**
	 * List of platforms offered to the user; empty until set.
	 */
	private ArrayList<SharePlatformInfo> platforms = new ArrayList<>();// 选择分享平台OBJ
	private String shareImg;
	private String shareInfo;
	private String shareTitle;
	private String shareUrl;
	private String appNotInstalled;
	private boolean show;

	public String getAppNotInstalled() {
		return appNotInstalled;
	}

	public int getHideStatus() {
		return hideStatus;
	}

	public String getMaskMethod() {
		return maskMethod;
	}

	public ArrayList<SharePlatformInfo> getPlatforms() {
		return platforms;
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

	public String getShareUrl() {
		return shareUrl;
	}

	public boolean isShow() {
		return show;
	}

	public void setAppNotInstalled(String appNotInstalled) {
		this.appNotInstalled = appNotInstalled;
	}

	public void setHideStatus(int hideStatus) {
		this.hideStatus = hideStatus;
	}

	public void setMaskMethod(String maskMethod) {
		this.maskMethod = maskMethod;
	}

	public void setPlatforms(ArrayList<SharePlatformInfo> platforms) {
		// Replaces the list reference itself, so passing null here makes getPlatforms return null.
		this.platforms = platforms;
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

	public void setShow(boolean show) {
		this.show = show;
	}
}
