/*
 * Lists the share channels and control actions, each with a text name and an int value. Apart from
 * ShareTypeNone's 0, the values are distinct powers of two, so several can be OR-ed into one int.
 */
package com.selvetix.group.share;

public enum ShareType {
    /**
     * 无
     */
    ShareTypeNone("None", 0),
    /**
     * 微信好友
     */
    ShareTypeWeixinFriend("WeixinFriend", 1),
    /**
     * 微信朋友圈
     */
    ShareTypeWeixinCircle("WeixinCircle", 2),
    /**
     * 微博
     */
    ShareTypeSinaWeibo("SinaWeibo", 4),
    /**
     * QQ好友
     */
    ShareTypeQQ("QQ", 8),
    /**
     * QQ空间
     */
    ShareTypeQQZone("QQZone", 16),
    /**
     * 短信
     */
    ShareTypeSMS("SMS", 32),
    /**
     * 邮箱
     */
    ShareTypeEmail("Email", 64),
    /**
     * 拷贝
     */
    ShareTypeCopy("Copy", 128),
    /**
     * 系统分享
     */
    ShareTypeOSMore("OSMore", 256),
    /**
     * 取消
     */
    ShareTypeCancel("Cancel", 512),
    /**
     * 全部取消
     */
    ShareTypeCancelTotal("CancelTotal", 1024),
    /**
     * 分享到IM
     */
    ShareTypeIM("IM", 2048),
    /**
     * 企业微信
     */
    ShareTypeWXWork("WXWork", 4096);

    /**
     * getName returns this label, such as "QQ", whereas Enum's name() still returns the constant
     * name "ShareTypeQQ".
     */
    private String name = "";
    // 整数类型的值
    private int value = 0;

    private ShareType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Case-sensitive linear search on the label: "QQ" gives ShareTypeQQ, while "qq" or null gives
     * ShareTypeNone.
     */
    public static ShareType getShareTypeByName(String name) {
        for (ShareType ctShareTypeEnum : ShareType.values()) {
            if (ctShareTypeEnum.getName().equals(name)) {
                return ctShareTypeEnum;
            }
        }
        return ShareTypeNone;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

}
