package com.selvetix.group.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.selvetix.group.config.CorpEngine;

public class CookieUtils {

    private static final String TOKEN = "token";

    /**
     * The value of the pages' "token" cookie on the home server, in printable ASCII; empty when
     * there is none.
     */
    public static String getTokenValue() {
        String cookie = null;
        try {
            // getCookie returns pairs such as "a=1; token=xyz".
            cookie = CookieManager.getInstance().getCookie(CorpEngine.homeLocation().toString());
        } catch (Exception e) {
            // no WebView cookie store on this device
        }
        if (TextUtils.isEmpty(cookie)) {
            return "";
        }
        for (String pair : cookie.split(";")) {
            int index = pair.indexOf('=');
            // Names are trimmed before comparing, and a pair with no name is skipped.
            if (index > 0 && TOKEN.equals(pair.substring(0, index).trim())) {
                // Characters outside 0x20–0x7E are dropped.
                return pair.substring(index + 1).trim().replaceAll("[^\\x20-\\x7e]", "");
            }
        }
        return "";
    }
}
