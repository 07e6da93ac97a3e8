/*
 * Creates no-diamond thumbnails or previews once the module file is available. PreImageUtil builds
 * a bitmap from pic.path at the given width, which is written to path, stored on pic as the
 * thumbnail or preview and posted.
 */
package com.ixtafen.numbers.img_loader

import android.widget.ImageView
import com.ixtafen.color.crystal.tinting.utils.PreImageUtil
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.PictureService
import com.norsalix.coloring.util.FileUtil
import java.io.File

class NoDiamondImageRunnable(pic: Picture, imgView: ImageView,
                             private val width: Int, private val isThn: Boolean,
                             clearCache: Boolean = true)
    : PictureImageRunnable(pic, imgView, isThn, clearCache) {

    override val moduleDir: String
        get() = "no_diamond"

    override fun getModuleName(index: Int): String {
        return "no_diamond_$index.tj"
    }

    override fun createBitmap(pic: Picture) {
        val bitmap = PreImageUtil.getImage(pic.path, width)
        // A null image leaves pic and the database unchanged and posts nothing.
        if (bitmap != null) {
            FileUtil.saveBitmapToFile(bitmap, File(path))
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
