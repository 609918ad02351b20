package com.selvetix.group.util;

import android.util.Base64;

public class EncryptUtils {

    /**
     * The text's UTF-8 bytes in Base64, without line breaks.
     */
    public static String encode(String text) throws Exception {
        // "Hi" gives "SGk="; null text throws.
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
