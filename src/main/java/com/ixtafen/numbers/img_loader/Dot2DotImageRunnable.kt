/*
 * Produces dot-to-dot thumbnails or previews once the SVG module file is present. PreviewUtils
 * renders pic.path at width by height and is given the target path; the result is then cached,
 * recorded on pic and posted.
 */
package com.ixtafen.numbers.img_loader

import android.widget.ImageView
import com.ixtafen.dot2dot.PreviewUtils
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.PictureService

class Dot2DotImageRunnable(pic: Picture, imgView: ImageView,
                           private val width: Int, private val height: Int,
                           private val isThn: Boolean, clearCache: Boolean = true)
    : PictureImageRunnable(pic, imgView, isThn, clearCache) {

    override val moduleDir: String
        get() = "dot2dot"

    override fun getModuleName(index: Int): String {
        return "dot2dot_$index.svg"
    }

    override fun createBitmap(pic: Picture) {
        val bitmap = PreviewUtils(bindView.context).getBitmap(pic.path, path, width, height)
        ImageLoader.putCache(path, bitmap)
        if (isThn) {
            pic.thumbnail = path
        } else {
            pic.preview = path
        }
        // Persisting pic keeps the new thumbnail or preview path, so a later PictureImageRunnable
        // checks that file first.
        PictureService().update(pic)
        postBitmap(bitmap)
    }
}
