// Stand-in for WeWork's SDK WWMediaImage: not the vendor's code; only the members this app calls.
package com.tencent.wework.api.model;

import android.graphics.Bitmap;

public class WWMediaImage extends WWBaseMessage {
    public String fileName;
    public Bitmap image;

    public WWMediaImage(Bitmap bitmap) {
        image = bitmap;
    }
}
