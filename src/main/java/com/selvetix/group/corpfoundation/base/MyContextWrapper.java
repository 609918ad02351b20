/*
 * Switches the language used by a Context's resources: wrap maps the requested code to a Locale,
 * makes it the process default, writes it into the resources' Configuration and applies it, then
 * returns a wrapper around the same context. getContextWrapper with no arguments applies
 * Config.CURRENT_LANGUAGE to the context from CorpContextHolder. A null or empty language leaves
 * the resources as they were and only wraps.
 */
package com.selvetix.group.corpfoundation.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.selvetix.group.corpfoundation.utils.Utils;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * 根据当前设置的语言类型,返回对应的ContextWrapper
     *
     * @return ContextWrapper
     */
    public static ContextWrapper getContextWrapper() {
        return getContextWrapper(CorpContextHolder.getContext(), Config.CURRENT_LANGUAGE);
    }

    /**
     * 根据语言类型,返回对应的ContextWrapper
     *
     * @param context       待偏装的基类
     * @param language_type 语言类型
     * @return ContextWrapper 偏装后的Context
     */
    public static ContextWrapper getContextWrapper(Context context, String language_type) {
        return wrap(context, language_type);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        // From API 24 the configuration holds a list of locales; the first is the preferred one.
        return config.getLocales().get(0);
    }

    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        // Besides the configuration, this also replaces the process-wide default locale list.
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
    }

    public static void setSystemLocaleLegacy(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    /**
     * 偏装Context
     *
     * @param context       Context
     * @param language_type 语言种类
     * @return 偏装后的ContextWrapper
     */
    public static ContextWrapper wrap(Context context, String language_type) {
        Log.e("ContextWrapper", "current language is " + language_type);
        Log.e("ContextWrapper", "system language is " + Utils.getSystemLanguage());
        // The configuration read here is modified below and passed back to updateConfiguration.
        Configuration config = context.getResources().getConfiguration();
        String languageCode = language_type;

        if (!TextUtils.isEmpty(languageCode)) {
            // The comparison uses the code as requested, before chs or cht are mapped to zh.
            if (!Utils.getSystemLanguage().equals(languageCode)) {
                // "chs" maps to plain "zh" and "cht" to zh_TW, so traditional Chinese resources are
                // chosen for "cht".
                if (languageCode.equals("chs") || languageCode.equals("cht")) {
                    languageCode = "zh";
                }
                // language_type still holds the unmapped code, so the region test sees cht even
                // after languageCode became zh; any other code, such as en, gets a Locale with an
                // empty region.
                Locale sysLocale = new Locale(languageCode, language_type.equals("cht") ? "TW" : "");
                Locale.setDefault(sysLocale);
                // On API 24 and later the locale list is set as well; older versions only get
                // setLocale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(config, sysLocale);
                } else {
                    setSystemLocaleLegacy(config, sysLocale);
                }
                // updateConfiguration applies the new locale to these resources, so strings loaded
                // from them afterwards use it.
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            } else {
                if (languageCode.equals("chs") || languageCode.equals("cht")) {
                    languageCode = "zh";
                }
                // When the requested language equals the system language, Chinese gets its region:
                // "chs" gives zh_CN, "cht" zh_TW; other languages get none.
                Locale sysLocale = new Locale(languageCode, language_type.equals("chs") ? "CN"
                        : language_type.equals("cht") ? "TW" : "");
                Locale.setDefault(sysLocale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(config, sysLocale);
                } else {
                    setSystemLocaleLegacy(config, sysLocale);
                }
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
        }
        // The wrapper adds nothing over the base context; the language change already sits in its
        // resources.
        return new MyContextWrapper(context);
    }
}
