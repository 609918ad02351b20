/*
 * Names three preference files and hands them out through SharedPreferenceUtils. The guide-picture
 * file keeps its whole value as one string, stored under a key equal to the file's own name.
 */
package com.selvetix.group.util;

import android.content.SharedPreferences;

import com.selvetix.group.corpfoundation.utils.SharedPreferenceUtils;

/**
 * The preference files of the downloaded sites, the guide pictures and the custom resources.
 */
public class SharedPrefUtils {

    private static final String COMPLETE_CORP_SITES = "complete_corp_sites";

    private static final String GUIDE_IMAGES = "guide_images";

    private static final String CUSTOM_RESOURCE = "custom_resource";

    public static SharedPreferences getCompleteCorpSitesPref() {
        return SharedPreferenceUtils.getSharedPreferences(COMPLETE_CORP_SITES);
    }

    public static void saveGuideImages(String images) {
        // Each call replaces the earlier string. Readers must use GUIDE_IMAGES as both the file
        // name and the key.
        SharedPreferenceUtils.putString(SharedPreferenceUtils.getSharedPreferences(GUIDE_IMAGES), GUIDE_IMAGES, images);
    }

    public static SharedPreferences getCustomResourcePref() {
        return SharedPreferenceUtils.getSharedPreferences(CUSTOM_RESOURCE);
    }
}
