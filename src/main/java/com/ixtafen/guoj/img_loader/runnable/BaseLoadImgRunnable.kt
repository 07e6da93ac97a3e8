/*
 * Base task for loading a bitmap into an ImageView: subclasses load it in run and call postBitmap,
 * which hands binding to the ImageLoader's post. Nothing is posted until bindImageLoader is
 * called.
 */
package com.ixtafen.guoj.img_loader.runnable

import android.graphics.Bitmap
import android.widget.ImageView
import com.ixtafen.guoj.img_loader.ImageLoader

abstract class BaseLoadImgRunnable(val imgView: ImageView): Runnable {
    abstract fun getPath(): String
    abstract fun getPriority(): Int
    abstract fun isNetImg(): Boolean
    protected var imageLoader: ImageLoader? = null

    fun bindImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    open fun bindBitmap(bitmap: Bitmap) {
        // Binds only if the view is still tagged with this path.
        if (imgView.getTag(ImageLoader.TAG_KEY_URI) == getPath()) {
            imgView.setImageBitmap(bitmap)
        }
    }

    fun postBitmap(bitmap: Bitmap) {
        imageLoader?.post {
            bindBitmap(bitmap)
        }
    }
}
