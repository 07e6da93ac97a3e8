/*
 * Shows a Picture using the color-by-number folder and file names, but binds the bitmap with
 * filtering turned off.
 */
package com.ixtafen.numbers.img_loader

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.ixtafen.numbers.database.model.Picture

class CrossStitchImageRunnable(pic: Picture, imgView: ImageView)
    : PictureImageRunnable(pic, imgView, false) {

    override val moduleDir: String
        get() = "color_by_number"

    override fun getModuleName(index: Int): String {
        return "color_by_number_$index.png"
    }

    override fun onBindBitmap(bitmap: Bitmap) {
        // Without bitmap filtering, a scaled image keeps hard pixel edges instead of being
        // smoothed.
        val drawable = BitmapDrawable(bindView.resources, bitmap)
        drawable.isFilterBitmap = false
        (bindView as ImageView).setImageDrawable(drawable)
    }

    override fun createBitmap(pic: Picture) {}
}
