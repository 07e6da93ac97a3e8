/*
 * Builds a color-by-number thumbnail or preview for a Picture once PictureImageRunnable reaches
 * its loaded state. The bitmap is rendered from pic.path at width by height, written to path,
 * cached, recorded on pic and posted.
 */
package com.ixtafen.numbers.img_loader

import android.graphics.Bitmap
import android.widget.ImageView
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.PictureService
import com.norsalix.coloring.util.ColorByNumberBitmapUtil
import com.norsalix.coloring.util.FileUtil
import java.io.File

class ColorByNumberImageRunnable(pic: Picture, imgView: ImageView,
                                 private val width: Int, private val height: Int,
                                 private val isThn: Boolean, clearCache: Boolean = true)
    : PictureImageRunnable(pic, imgView, false, clearCache) {

    override val moduleDir: String
        get() = "color_by_number"

    override fun getModuleName(index: Int): String {
        return "color_by_number_$index.png"
    }

    override fun createBitmap(pic: Picture) {
        // A null result ends the load with nothing saved, recorded or posted.
        val bitmap: Bitmap? = ColorByNumberBitmapUtil.getBitmap(pic.path, width, height)
        if (bitmap != null) {
            // The file is written before path is stored on pic, so a later PictureImageRunnable
            // finds it on disk and loads it directly as STATE_LOCAL.
            FileUtil.saveBitmapToFile(bitmap, File(path))
            ImageLoader.putCache(path, bitmap)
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
