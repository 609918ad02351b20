package com.selvetix.group.corpfoundation.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class Utils {

    /**
     * The system's language as the app names it: "chs" (simplified Chinese), "cht" (traditional
     * Chinese) or the language code, e.g. "en".
     */
    public static String getSystemLanguage() {
        Configuration config = Resources.getSystem().getConfiguration();
        // From API 24 the first of the locale list decides; older systems have one locale.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            // Scripts exist from API 21; before that only the country can mark traditional
            // Chinese.
            String script = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? locale.getScript() : "";
            String country = locale.getCountry();
            // Any zh locale without Hant or TW, HK or MO, plain "zh" included, counts as
            // simplified.
            if ("Hant".equals(script) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return "cht";
            }
            return "chs";
        }
        return language;
    }
}
