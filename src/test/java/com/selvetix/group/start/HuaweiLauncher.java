// The badge part of a Huawei phone's launcher for the start command (the device's part, not the app's): it takes
// "change_badge" calls and reports the number shown on the app's icon.
package com.selvetix.group.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class HuaweiLauncher extends ContentProvider {

    /**
     * The authority of the launcher's badge provider, which this class stands for.
     */
    public static final String AUTHORITY = "com.huawei.android.launcher.settings";

    /** Where the launcher reports what it shows. */
    StringBuilder out = new StringBuilder();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only change_badge is reported; a missing badgenumber reads as 0 and missing strings as
        // null.
        if ("change_badge".equals(method)) {
            out.append("launcher badge: ").append(extras.getInt("badgenumber")).append(" on ")
                    .append(extras.getString("package")).append('/').append(extras.getString("class")).append('\n');
        }
        // The launcher answers nothing: callers always get null back, whatever the method.
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
