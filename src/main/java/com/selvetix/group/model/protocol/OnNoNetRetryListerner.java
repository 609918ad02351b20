/*
 * Holds a single no-argument onRetry callback.
 */
package com.selvetix.group.model.protocol;

/**
 * 网络重连监听接口
 */

public interface OnNoNetRetryListerner {
    void onRetry();

}
