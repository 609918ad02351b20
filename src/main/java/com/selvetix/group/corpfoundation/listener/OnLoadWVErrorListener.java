/*
 * One callback, onLoadWVError, that takes nothing and returns nothing.
 */
package com.selvetix.group.corpfoundation.listener;

public interface OnLoadWVErrorListener {

    void onLoadWVError();
}
