package com.norsalix.coloring.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaldelia.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the picture files: bitmaps are written as PNG, bundled pictures are copied out
 * of the assets.
 */
public class FileUtil {

    /**
     * Writes the bitmap as a PNG, creating the parent folders. Returns false for a null or recycled
     * bitmap or a write failure.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File parent = file.getParentFile();
        // A failed mkdirs is not checked; the FileOutputStream below then fails with an
        // IOException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when encoding fails; that result is returned after the flush.
            boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    // The result is already decided by this point, so a close failure is ignored.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Copies the asset to destPath. A complete copy already at destPath is kept.
     */
    public static boolean copyAssetsFile2Path(Context context, String assetPath, String destPath) {
        return FileUtils.copyFile(context, assetPath, destPath, false, true);
    }
}
