/*
 * Converts between dp and px with the system display density, rounding half up: 10 dp at density
 * 2.75 gives (int)(27.5 + 0.5) = 28.
 */
package com.selvetix.group.corpfoundation.utils;

import android.content.res.Resources;

public class ConvertUtils {

    public static int dipToPx(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDip(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
