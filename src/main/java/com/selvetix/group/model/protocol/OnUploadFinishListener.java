/*
 * Upload result callback: success with a description string, or failure without details.
 */
package com.selvetix.group.model.protocol;

public interface OnUploadFinishListener {
    void onSuccess(String description);
    void onFailure();
}
