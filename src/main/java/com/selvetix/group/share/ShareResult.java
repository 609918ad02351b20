/*
 * Outcome codes passed to the share result listener, each paired with a fixed int from getValue.
 */
package com.selvetix.group.share;

public enum ShareResult {

    // 无
    CTShareResultNone(0),
    // 成功
    CTShareResultSuccess(1),
    // 失败
    CTShareResultFail(2),
    // 用户取消
    CTShareResultCancel(3),
    // 参数错误
    CTShareResultParamError(4);

    private int value = 0;

    ShareResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
