/*
 * One callback per navigation bar button tap: back, close, home, refresh, share and open-URL.
 */
package com.selvetix.group.model.protocol;

/**
 * 导航栏操作监听接口
 */

public interface NavigationOperationListener {
    void onClickBackButton();
    void onClickCloseButton();
    void onClickHomeButton();
    void onClickRefreshButton();
    void onClickShareButton();
    void onClickOpenUrlButton();
}
