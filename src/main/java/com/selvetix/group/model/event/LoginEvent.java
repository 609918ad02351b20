package com.selvetix.group.model.event;

/**
 * @description 登录事件
 */
public class LoginEvent {
}
