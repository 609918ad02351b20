/*
 * Static helpers for reading a whole asset as text, turning an object into Java serialization
 * bytes, reading a serialized object back from a file, and testing arrays and lists for emptiness.
 * The two readers log the error and return null instead of throwing. Both close their stream in a
 * finally block through close, which ignores errors raised while closing.
 */
package com.selvetix.group.corpfoundation.utils;

import android.content.Context;

import com.selvetix.group.corpfoundation.logger.CorpLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class IOUtils {

    private static final String TAG = "IOUtils";

    /**
     * The asset's text as UTF-8, or null when it cannot be read.
     */
    public static String readStringFromAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in chunks of up to 4096 bytes until read returns -1, so a 10000-byte asset
            // arrives in three reads: 4096, 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decodes only after every byte is collected, so a multi-byte UTF-8 character split
            // across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            CorpLog.e(TAG, "readStringFromAssets " + fileName, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The object in Java serialization form.
     */
    public static byte[] readBytes(Object object) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objectOut = new ObjectOutputStream(out);
        objectOut.writeObject(object);
        // Closing flushes the object stream's buffered data into out; calling toByteArray before
        // this could return incomplete bytes.
        objectOut.close();
        return out.toByteArray();
    }

    /**
     * The object serialized in the file, or null when it cannot be read.
     */
    public static Object readObjectFromSD(File file) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            CorpLog.e(TAG, "readObjectFromSD " + file, e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Skips null, which is what the readers pass when opening the stream itself failed.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
