package com.selvetix.group.util;

import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.model.protocol.OnUploadFinishListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.File;

/**
 * Uploads the camera's picture to CorpEngine's noteUploadUrl as a multipart form.
 */
public class UploadUtil {

    /**
     * Sends the file as "file" with its width, height and the page's thirdPartyExtraData; the
     * listener gets the body of a 200 answer, or a failure for any other answer.
     */
    public static void handleCameraOption(File file, final OnUploadFinishListener listener, int width, int height, JSONObject thirdPartyExtra) {
        // The listener is called on every outcome, so it must not be null.
        OkGo.<String>post(CorpEngine.getInstance().noteUploadUrl)
                .params("file", file)
                .params("width", String.valueOf(width))
                .params("height", String.valueOf(height))
                .params("thirdPartyExtraData", thirdPartyExtra == null ? null : thirdPartyExtra.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only code 200 passes; any other code counts as a failure and its body is
                        // dropped.
                        if (response.code() == 200) {
                            listener.onSuccess(response.body());
                        } else {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network errors reach the listener with no detail.
                        listener.onFailure();
                    }
                });
    }
}
