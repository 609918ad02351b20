/*
 * Single callback telling the navigation bar whether its back text should change.
 */
package com.selvetix.group.model.protocol;

public interface NaviBarUpdateBackListener {
    void shouldUpdateBackText(boolean isNeedChange);
}
