/*
 * Starts ImagePickerActivity for one pick and routes its outcome back to the caller's callback.
 * The screen receives only an id in its intent and finds this instance with findInstance through a
 * static id-to-picker map. startMediaEngine registers a fresh random id; finish removes that id
 * and hands out the callback once. As a result, each outcome method delivers at most once per
 * start.
 */
package com.selvetix.group.model.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.model.dto.CameraOption;
import com.selvetix.group.model.protocol.ImagePickerCallback;
import com.selvetix.group.ui.activity.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Opens ImagePickerActivity for one pick and hands its result to the callback. The screen finds
 * this picker again by the id it was started with; the id is dropped once a result came.
 */
public class ImagePicker {

    /**
     * Shared by every instance; each access is synchronized on the class, matching the static
     * synchronized findInstance.
     */
    private static final Map<String, ImagePicker> pickers = new HashMap<>();

    private String pickerID;

    private ImagePickerCallback callback;

    public static synchronized ImagePicker findInstance(String id) {
        return id == null ? null : pickers.get(id);
    }

    public void startMediaEngine(CameraOption option, ImagePickerCallback callback) {
        this.callback = callback;
        synchronized (ImagePicker.class) {
            // Drops the id from an earlier start of this same instance, so a picker started twice
            // stays reachable only by its latest id.
            pickers.remove(pickerID);
            pickerID = UUID.randomUUID().toString();
            pickers.put(pickerID, this);
        }
        new File(getTempFolderPath()).mkdirs();
        Activity activity = CorpEngine.currentActivity();
        // Without a current activity it starts from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK below.
        Context context = activity != null ? activity : CorpConfig.appContext;
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra("PARAM_PICKER_ID", pickerID);
        intent.putExtra("PARAM_CAMERA_OPTION", option);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Where the screen keeps the thumbnails and scaled copies it makes.
     */
    public String getTempFolderPath() {
        return CorpConfig.CACHE_FOLDER + File.separator + "imagepicker";
    }

    public void onImagePickerSelected(ArrayList<ImageInfo> images) {
        ImagePickerCallback callback = finish();
        if (callback != null) {
            callback.onPickSuccess(images);
        }
    }

    public void onImagePickerCanceled() {
        ImagePickerCallback callback = finish();
        if (callback != null) {
            callback.onPickCancel();
        }
    }

    public void onImagePickerFailed() {
        ImagePickerCallback callback = finish();
        if (callback != null) {
            callback.onPickFailed();
        }
    }

    private ImagePickerCallback finish() {
        synchronized (ImagePicker.class) {
            pickers.remove(pickerID);
        }
        // Clears callback after reading it, so a second outcome for the same start gets null and
        // reaches no one.
        ImagePickerCallback result = callback;
        callback = null;
        return result;
    }

    public static class ImageInfo {
        public String originImagePath;
        public String thumbnailPath;
        public String imagePath;
        public boolean isFromCamera;
    }
}
