/*
 * Marker event with no data; subscribers react to its type alone.
 */
package com.selvetix.group.model.event;

/**
 * @description 网络切换事件
 */
public class NotifyNetWorkChangeEvent {

    public NotifyNetWorkChangeEvent() {

    }
}
