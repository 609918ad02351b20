package com.selvetix.group.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileUtils {

    /**
     * Keys are lowercase extensions without a dot, so a lookup only hits when the key has already
     * passed through getFileType.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
    }

    /**
     * One entry of the page's type list, e.g. " .PDF", as a plain extension: "pdf".
     */
    public static String getFileType(String type) {
        if (type == null) {
            return "";
        }
        // Locale.US keeps lowercasing the same on every device; under a Turkish locale, for
        // example, "I" would not become "i".
        String fileType = type.trim().toLowerCase(Locale.US);
        // Trimming comes first, so " .PDF" becomes ".pdf" and then "pdf". The loop removes every
        // leading dot, so "..pdf" also gives "pdf".
        while (fileType.startsWith(".")) {
            fileType = fileType.substring(1);
        }
        return fileType;
    }

    /**
     * The MIME type of the extension for the picker's intent; any type when it is not known.
     */
    public static String getIntentSpecificTypeByFileType(String fileType) {
        String mimeType = MIME_TYPES.get(fileType);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
        }
        return mimeType == null ? "*/*" : mimeType;
    }
}
