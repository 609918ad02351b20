/*
 * Two callbacks, each given a delay, to show or hide loading.
 */
package com.selvetix.group.corpfoundation.listener;

public interface OnLoadingDisplayListener {

    void displayLoading(long delay);

    void hideLoading(long delay);
}
