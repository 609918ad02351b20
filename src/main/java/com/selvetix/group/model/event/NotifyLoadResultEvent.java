/*
 * Carries a page-load outcome and its URL; AppNavigator's notify_load_webview_result posts it on
 * EventBus.
 */
package com.selvetix.group.model.event;

/**
 * @description 通知 activity 是否 加载成功
 */
public class NotifyLoadResultEvent {

    public boolean isSuccess;

    public String url;

    public NotifyLoadResultEvent(boolean isSuccess, String url) {
        this.isSuccess = isSuccess;
        this.url = url;
    }
}
