package com.selvetix.group.model.event;

/**
 * @description 去除闪屏
 */
public class HideSplashEvent {
}
