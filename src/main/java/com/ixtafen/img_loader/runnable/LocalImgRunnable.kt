/*
 * Loads a local image file into an ImageView and is queued on the non-network pool.
 */
package com.ixtafen.img_loader.runnable

import android.widget.ImageView
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.thread.Priority

class LocalImgRunnable(override val path: String, imgView: ImageView) : BaseLoadImgRunnable(imgView) {

    init {
        // Tagging here makes the later bindTag see a matching path, so the view's current image is
        // not cleared.
        imgView.setTag(ImageLoader.TAG_KEY_URI, path)
    }

    override val priority: Priority
        get() = Priority.RUN_NOW

    override fun isNetImg(): Boolean {
        return false
    }

    override fun onStartLoad() {
        loadBitmap(path)
    }
}
