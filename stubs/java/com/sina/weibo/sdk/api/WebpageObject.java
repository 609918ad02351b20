// Stand-in for the Weibo share SDK's WebpageObject: not the vendor's code; only the members this app calls.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
    public String title;
    public String description;
    public String actionUrl;
    public String identify;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
