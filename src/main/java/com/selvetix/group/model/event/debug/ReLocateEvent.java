/*
 * Event whose flag tells AMapLocationHandler's reLocate whether to rerun its location request.
 */
package com.selvetix.group.model.event.debug;

public class ReLocateEvent {
    public boolean needReLocate;

    public ReLocateEvent(boolean needReLocate) {
        this.needReLocate = needReLocate;
    }
}
