/*
 * Loads one image for one view on a worker thread and hands the result back on the main thread.
 * The view is tagged with the task's path, and run and the bind methods compare that tag, so a
 * view reused for another path ignores stale results. Subclasses supply the path and the loading
 * step. LocalImgRunnable, for example, calls loadBitmap, which decodes the file, caches it and
 * posts the bitmap to the main-thread handler. Each run ends by dropping the path from
 * ImageLoader's task map, even when the task was cancelled.
 */
package com.ixtafen.img_loader.runnable

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.thread.Priority

abstract class BaseLoadImgRunnable(val bindView: View) : Runnable {

    var cancel = false

    fun bindTag() {
        val path = path
        // A changed path clears the old image first, so the view does not keep showing the
        // previous picture while the new one loads.
        if (bindView.getTag(ImageLoader.TAG_KEY_URI) != path) {
            onRemoveCache()
            bindView.setTag(ImageLoader.TAG_KEY_URI, path)
        }
    }

    abstract val path: String

    open val priority: Priority
        get() = Priority.RUN_NOW

    open fun checkTag(): Boolean {
        return bindView.getTag(ImageLoader.TAG_KEY_URI) == path
    }

    override fun run() {
        if (!cancel && checkTag()) {
            onStartLoad()
        }
        ImageLoader.taskMap.remove(path)
    }

    abstract fun onStartLoad()

    open fun onRemoveCache() {
        val imageView = bindView
        if (imageView is ImageView) {
            imageView.setImageDrawable(null)
        }
    }

    protected fun loadBitmap(path: String = this.path): Boolean {
        val bitmap = ImageLoader.loadBitmap(path)
        if (bitmap != null) {
            postBitmap(bitmap)
            return true
        }
        return false
    }

    open fun onBindBitmap(bitmap: Bitmap) {
        val imageView = bindView
        if (imageView is ImageView) {
            imageView.setImageBitmap(bitmap)
        }
    }

    fun bindBitmap(bitmap: Bitmap) {
        if (checkTag()) {
            onBindBitmap(bitmap)
        }
    }

    protected fun postBitmap(bitmap: Bitmap) {
        ImageLoader.handler.post { bindBitmap(bitmap) }
    }

    open fun onBindDrawable(drawableId: Int) {
        val imageView = bindView
        if (imageView is ImageView) {
            imageView.setImageResource(drawableId)
        }
    }

    protected fun postDrawable(drawableId: Int) {
        ImageLoader.handler.post { onBindDrawable(drawableId) }
    }

    fun bindDrawable(drawableId: Int) {
        if (checkTag()) {
            onBindDrawable(drawableId)
        }
    }

    open fun isNetImg(): Boolean {
        return false
    }
}
