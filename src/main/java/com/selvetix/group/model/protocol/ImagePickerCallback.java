/*
 * Reports how an image pick ended: cancelled, failed, or succeeded with picked ImageInfo items.
 */
package com.selvetix.group.model.protocol;

import com.selvetix.group.model.component.ImagePicker;

import java.util.ArrayList;

public interface ImagePickerCallback {
    void onPickCancel();
    void onPickFailed();
    void onPickSuccess(ArrayList<ImagePicker.ImageInfo> list);
}
