/*
 * Event that carries the Uri of a chosen file to its subscriber.
 */
package com.selvetix.group.model.event;

import android.net.Uri;

/**
 * @desc 用于接收回调,文件选择之后，传递回调
 */
public class OnFileSelected {

    public Uri uri;

    public OnFileSelected(Uri uri) {
        this.uri = uri;
    }
}
