/*
 * Loads an image file that already exists at path, at the highest priority, and shows it without
 * bitmap filtering. It never uses the network, and it posts nothing if decoding returns null.
 */
package com.ixtafen.numbers.img_loader

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.runnable.BaseLoadImgRunnable
import com.ixtafen.img_loader.thread.Priority

class LocalFilterImgRunnable(override val path: String, imgView: ImageView)
    : BaseLoadImgRunnable(imgView) {

    override val priority: Priority
        get() = Priority.RUN_NOW

    override fun isNetImg(): Boolean = false

    override fun onStartLoad() {
        val bitmap = ImageLoader.loadBitmap(path)
        if (bitmap != null) {
            postBitmap(bitmap)
        }
    }

    override fun onBindBitmap(bitmap: Bitmap) {
        val drawable = BitmapDrawable(bindView.resources, bitmap)
        // With filtering off, pixel edges stay hard when the view scales the bitmap.
        drawable.isFilterBitmap = false
        (bindView as ImageView).setImageDrawable(drawable)
    }
}
