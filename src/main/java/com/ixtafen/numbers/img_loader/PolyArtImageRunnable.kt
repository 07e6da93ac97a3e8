/*
 * Renders poly-art thumbnails or previews from the copied or downloaded SVG module file, passing
 * width and height as floats. The result is saved to path, cached, recorded on pic and posted.
 */
package com.ixtafen.numbers.img_loader

import android.widget.ImageView
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.PictureService
import com.ixtafen.numbers.util.FileUtil
import com.ixtafen.poly.util.PolyImageUtils
import java.io.File

class PolyArtImageRunnable(pic: Picture, imgView: ImageView,
                           private val width: Int, private val height: Int,
                           private val isThn: Boolean, clearCache: Boolean = true)
    : PictureImageRunnable(pic, imgView, isThn, clearCache) {

    override val moduleDir: String
        get() = "poly_art"

    override fun getModuleName(index: Int): String {
        return "poly_art_$index.svg"
    }

    override fun createBitmap(pic: Picture) {
        // Null from the renderer ends the load silently, with nothing saved or recorded.
        val bitmap = PolyImageUtils.createPreviewImage(pic.path, width.toFloat(), height.toFloat())
        if (bitmap != null) {
            FileUtil.saveBitmapToFile(bitmap, File(path))
            ImageLoader.putCache(path, bitmap)
            // path is stored on pic only after the file is written, so a later run that finds the
            // file loads it as STATE_LOCAL.
            if (isThn) {
                pic.thumbnail = path
            } else {
                pic.preview = path
            }
            PictureService().update(pic)
            postBitmap(bitmap)
        }
    }
}
