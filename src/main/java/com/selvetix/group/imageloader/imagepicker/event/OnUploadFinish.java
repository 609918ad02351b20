package com.selvetix.group.imageloader.imagepicker.event;

import com.selvetix.group.imageloader.imagepicker.model.ImageUploadResponse;

import java.util.ArrayList;

/**
 * Posted by the multi-image picker when it is done: the server's answers for the pictures that
 * were uploaded and how many failed. Nothing picked gives none of either.
 */
public class OnUploadFinish {

    private final int failCount;

    private final ArrayList<ImageUploadResponse> picList;

    /**
     * picList has only successful answers, in pick order; failCount plus picList's size is the
     * number of pictures picked.
     */
    public OnUploadFinish(int failCount, ArrayList<ImageUploadResponse> picList) {
        this.failCount = failCount;
        this.picList = picList;
    }

    public int getFailCount() {
        return failCount;
    }

    public ArrayList<ImageUploadResponse> getPicList() {
        return picList;
    }
}
