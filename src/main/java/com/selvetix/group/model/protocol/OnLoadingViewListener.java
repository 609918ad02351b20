/*
 * Holds a single no-argument callback, onTimeOut, for a timeout.
 */
package com.selvetix.group.model.protocol;

/**
 * 网络超时监听接口
 */

public interface OnLoadingViewListener {
    void onTimeOut();//超时
}
