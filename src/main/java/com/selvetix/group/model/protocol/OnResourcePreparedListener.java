/*
 * Single launch callback that receives a message string.
 */
package com.selvetix.group.model.protocol;

public interface OnResourcePreparedListener {

    void launch(String msg);
}
