/*
 * Map control callbacks for navigation, zooming out and zooming in.
 */
package com.selvetix.group.model.protocol;

/**
 * 地图操作监听接口
 */

public interface onLocationOperationListener {
    void mapNavi();

    void mapZoomout();

    void mapZoomIn();

}
