/*
 * Single callback receiving the way a payment finished as a type string.
 */
package com.selvetix.group.model.protocol;

/**
 * 支付结束监听接口
 */

public interface OnPayFinishListener {
    void finishWithResult(String type);
}
