/*
 * Wraps a Bitmap and reports its memory size in whole kilobytes, either for this instance or
 * statically for any bitmap.
 */
package com.ixtafen.img_loader

import android.graphics.Bitmap
import android.os.Build

open class CacheBitmap(val bitmap: Bitmap) {


    open fun size(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !bitmap.isRecycled) {
            bitmap.allocationByteCount / 1024
        } else {
            // Used before KitKat or once the bitmap is recycled; 400 row bytes times 300 rows
            // gives 120000 bytes, which truncates to 117 KB.
            bitmap.rowBytes * bitmap.height / 1024
        }
    }

    companion object {
        fun sizeOfBitmap(bitmap: Bitmap): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !bitmap.isRecycled) {
                bitmap.allocationByteCount / 1024
            } else {
                bitmap.rowBytes * bitmap.height / 1024
            }
        }
    }
}
