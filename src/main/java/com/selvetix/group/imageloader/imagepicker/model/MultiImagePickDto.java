/*
 * Carries three values of an image-pick request (upload, count and tip) between Android components
 * as a Parcelable. The platform rebuilds instances through CREATOR, which reads the parcel back
 * with the protected constructor.
 */
package com.selvetix.group.imageloader.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiImagePickDto implements Parcelable {

    private String upload;
    private int count;
    private String tip;

    public MultiImagePickDto() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: string, int, string.
     * Changing the order on one side only would put values into the wrong fields.
     */
    protected MultiImagePickDto(Parcel in) {
        upload = in.readString();
        count = in.readInt();
        tip = in.readString();
    }

    public static final Creator<MultiImagePickDto> CREATOR = new Creator<MultiImagePickDto>() {
        @Override
        public MultiImagePickDto createFromParcel(Parcel in) {
            return new MultiImagePickDto(in);
        }

        @Override
        public MultiImagePickDto[] newArray(int size) {
            return new MultiImagePickDto[size];
        }
    };

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcelled fields are two strings and an int and none is a file
        // descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(upload);
        dest.writeInt(count);
        dest.writeString(tip);
    }
}
