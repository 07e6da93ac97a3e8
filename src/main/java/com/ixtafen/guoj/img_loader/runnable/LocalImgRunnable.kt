/*
 * Loads an image from a local path with fixed priority 5. The constructor tags the view with the
 * path, so only the latest request for that view gets bound.
 */
package com.ixtafen.guoj.img_loader.runnable

import android.graphics.Bitmap
import android.widget.ImageView
import com.ixtafen.guoj.img_loader.ImageLoader

class LocalImgRunnable(private val path: String, imgView: ImageView): BaseLoadImgRunnable(imgView) {
    init {
        imgView.setTag(ImageLoader.TAG_KEY_URI, path)
    }

    override fun run() {
        // Bails out if the view was re-tagged for another path before this ran.
        if (imgView.getTag(ImageLoader.TAG_KEY_URI) != path) return

        val bitmap = imageLoader?.loadBitmap(path)
        if (bitmap != null){
            postBitmap(bitmap)
        }
    }

    override fun getPath(): String {
        return path
    }

    override fun getPriority(): Int {
        return 5
    }

    override fun isNetImg(): Boolean {
        return false
    }
}
