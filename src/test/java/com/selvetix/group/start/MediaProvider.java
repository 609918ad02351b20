package com.selvetix.group.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, as far as the camera intent needs it: Android hands the camera a content Uri
 * for the app's file:// EXTRA_OUTPUT (scan_file); the camera writes to the file behind it.
 */
public class MediaProvider extends ContentProvider {
    /**
     * Static, so a Uri from one provider instance still resolves through fileOf. A file's index in
     * this list is its Uri's last segment. The list is never cleared, so it grows over the JVM.
     */
    private static final List<File> files = new ArrayList<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            files.add(new File(arg));
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (files.size() - 1)));
        }
        return out;
    }

    /** The file behind a Uri this store gave out, or behind a file:// Uri. */
    public static File fileOf(Uri uri) {
        // A content Uri's last segment must be an index this store gave out; any other segment
        // fails to parse or is out of range.
        return "file".equals(uri.getScheme()) ? new File(uri.getPath()) : files.get(Integer.parseInt(uri.getLastPathSegment()));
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
        // Every Uri is typed as a JPEG, whatever it holds.
        return "image/jpeg";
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
