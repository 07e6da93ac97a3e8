package com.ixtafen.util

import android.graphics.Bitmap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * File helpers of the album: a copy (through com.zaldelia.utils.FileUtil's resumable stream copy)
 * and a bitmap written as PNG.
 */
object FileUtil {

    /** Copies sourcePath over targetPath; false when the source cannot be read or the copy fails. */
    @JvmStatic
    fun copyFile(sourcePath: String, targetPath: String): Boolean {
        val source = File(sourcePath)
        // Missing paths and folders are rejected before a stream is opened on them.
        if (!source.isFile) return false
        // use closes the source stream whether the copy succeeds or throws.
        return FileInputStream(source).use { com.zaldelia.utils.FileUtil.copyFile(it, targetPath, true) }
    }

    /** Writes the bitmap to file as PNG, creating its folder; false when it cannot be written. */
    @JvmStatic
    fun saveBitmapToFile(bitmap: Bitmap, file: File): Boolean {
        // A failed mkdirs is not checked; it shows up as the stream failure caught below.
        file.parentFile?.mkdirs()
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            false
        }
    }
}
