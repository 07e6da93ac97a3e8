package com.ixtafen.numbers.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.io.File

/**
 * The app's file helpers: an asset copied to a file, a bitmap saved as PNG and a finished share
 * file put into the gallery folder (the copy and PNG writing are com.ixtafen.util.FileUtil's).
 */
object FileUtil {

    /** Copies asset assetName to dst, creating its folder; false when the asset cannot be copied. */
    fun copyAssetsFile(context: Context, assetName: String, dst: File): Boolean {
        // Missing parent folders are made first; a dst without a parent skips this.
        dst.parentFile?.mkdirs()
        return try {
            // The other FileUtil is written out in full because this object has the same name. use
            // closes the asset stream even when the copy throws.
            context.assets.open(assetName).use { com.zaldelia.utils.FileUtil.copyFile(it, dst.absolutePath, true) }
        } catch (e: java.io.IOException) {
            false
        }
    }

    fun saveBitmapToFile(bitmap: Bitmap, file: File): Boolean =
        com.ixtafen.util.FileUtil.saveBitmapToFile(bitmap, file)

    /**
     * Copies src to dst; with scan, the media scanner is told about dst so that gallery apps show
     * it.
     */
    fun saveToAlbum(context: Context, src: String, dst: String, scan: Boolean): Boolean {
        val copied = com.ixtafen.util.FileUtil.copyFile(src, dst)
        // The media scanner is told only about a copy that succeeded.
        if (copied && scan) {
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(dst))))
        }
        return copied
    }
}
