package com.selvetix.group.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.selvetix.group.corpfoundation.logger.CorpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files for the image picker: a small thumbnail, a scaled-down copy, and turning a photo
 * upright by its EXIF orientation.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    private static final int THUMBNAIL_SIZE = 200;

    private static final int SCALED_SIZE = 1280;

    private static final int JPEG_QUALITY = 90;

    /**
     * Writes a copy of src at most 200 px on its longer side to dst; returns dst, or null.
     */
    public static String createThumbnail(String src, String dst) {
        // The output is always JPEG, whatever format src was.
        return writeScaled(src, dst, THUMBNAIL_SIZE);
    }

    /**
     * Writes a copy of src at most 1280 px on its longer side to dst and, when asked, deletes src;
     * returns dst, or null.
     */
    public static String compressImageByScaleSize(String src, String dst, boolean deleteSource) {
        String result = writeScaled(src, dst, SCALED_SIZE);
        if (result != null && deleteSource) {
            // The source is deleted only after dst was written; the result of the delete is not
            // checked.
            new File(src).delete();
        }
        return result;
    }

    /**
     * Turns the picture at path upright as its EXIF orientation says and writes it back.
     */
    public static void rotatePhoto(String path) {
        try {
            int degrees;
            // Only the three plain turns are handled. Normal, missing and mirrored orientations
            // leave the file untouched.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return;
            }
            // The picture is decoded at full size.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The result is written back over path as JPEG. The new file carries no EXIF
            // orientation, so it is not turned a second time.
            write(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), path);
        } catch (IOException e) {
            // Only write errors are caught here.
            CorpLog.e(TAG, "rotatePhoto " + path + ": " + e);
        }
    }

    private static String writeScaled(String src, String dst, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // For a file that is not a readable image, the size stays below 1 and nothing is written.
        if (longer <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while the decoded longer side would stay at or above maxSize.
        // For 4000 px and 1280 it ends at 2, which decodes about 2000 px.
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return null;
        }
        // This finishes the shrink: 4000×3000 decodes at 2000×1500, and a scale of 0.64 gives
        // 1280×960.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A picture already within maxSize is written at its own size.
        if (scale < 1) {
            // Each side stays at least 1 px, even for very thin pictures.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        try {
            write(bitmap, dst);
            return dst;
        } catch (IOException e) {
            CorpLog.e(TAG, "writeScaled " + dst + ": " + e);
            return null;
        }
    }

    private static void write(Bitmap bitmap, String path) throws IOException {
        // An existing file at path is overwritten.
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
    }
}
