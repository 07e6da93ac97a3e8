/*
 * Transforms and decodes Android bitmaps: mirroring and rotating through a Matrix, decoding a URI
 * or a file scaled down toward a requested size, and recycling bitmaps not yet recycled. Both
 * decoders take two passes. The first pass reads only the image bounds, and the second decodes
 * with a sample size from getFitInSampleSize.
 */
package com.zaldelia.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import java.io.FileNotFoundException

/**
 * Bitmap utils
 */
object BitmapUtil {

    fun mirror(rawBitmap: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix()
        // why preScale failed here?
        matrix.postScale(-1f, 1f)
        matrix.postRotate(degree)
        return Bitmap.createBitmap(rawBitmap, 0,
            0, rawBitmap.width, rawBitmap.height, matrix, true)
    }

    fun rotate(rawBitmap: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree)
        return Bitmap.createBitmap(rawBitmap, 0,
            0, rawBitmap.width, rawBitmap.height, matrix, true)
    }


    @Throws(FileNotFoundException::class)
    fun getFitSampleBitmap(
        context: Context,
        uri: Uri,
        width: Int,
        height: Int
    ): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        // The bounds pass uses up its stream, so a second stream is opened for the real decode; if
        // that open gives null, the method returns null.
        context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it,
                Rect(),
                options)
        }
        options.inSampleSize = getFitInSampleSize(width, height, options)
        options.inJustDecodeBounds = false

        return context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it,
                Rect(),
                options)
        }
    }

    fun getFitSampleBitmap(
        file_path: String,
        width: Int,
        height: Int
    ): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        BitmapFactory.decodeFile(file_path, options)

        options.inSampleSize = getFitInSampleSize(width, height, options)

        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(file_path, options)
    }

    fun getFitInSampleSize(
        reqWidth: Int,
        reqHeight: Int,
        options: BitmapFactory.Options
    ): Int {
        val width = options.outWidth
        val height = options.outHeight

        var sampleSize = 1
        if (width > reqWidth || height > reqHeight) {
            // Rounds each side's ratio and takes the smaller, so 4000x3000 asked for 1000x1000
            // gives min(4, 3) = 3; an image within both limits keeps 1.
            sampleSize = Math.min(Math.round(width.toFloat() / reqWidth), Math.round(height.toFloat() / reqHeight))
        }
        return sampleSize
    }

    fun recycle(vararg bitmaps: Bitmap) {
        bitmaps.forEach {
            if (isCanUse(it))
                it.recycle()
        }
    }

    /**
     * Null and already recycled bitmaps count as unusable, which lets recycle skip them.
     */
    fun isCanUse(bitmap: Bitmap?): Boolean {
        bitmap ?: return false
        return !bitmap.isRecycled
    }
}
