/*
 * Binds a Picture into a card row: it sets the collected state, a new badge, a type label, and
 * starts a type-specific image load at a fixed square size. The holder stores itself under
 * R.id.holder_tag on the root and collection views, and setOnClickListener attaches one listener
 * to both of them, so the same listener serves a tap on either view.
 */
package com.ixtafen.numbers.recycler.holder

import android.view.View
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.numbers.R
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.databinding.ItemCardBinding
import com.ixtafen.numbers.img_loader.ColorByNumberImageRunnable
import com.ixtafen.numbers.img_loader.Dot2DotImageRunnable
import com.ixtafen.numbers.img_loader.NoDiamondImageRunnable
import com.ixtafen.numbers.img_loader.PolyArtImageRunnable
import com.ixtafen.util.DateUtil

class CardHolder(val mBinding: ItemCardBinding) : BaseHolder<Picture>(mBinding.root) {
    init {
        mBinding.root.setTag(R.id.holder_tag, this)
        mBinding.collection.setTag(R.id.holder_tag, this)
    }

    override fun onBindData(data: Picture, vararg args: Any?) {
        // Image size is 260 dp converted to pixels; at density 2.0 that is 520, truncated by
        // toInt, and the same value is used for width and height.
        val size = (260 * itemView.context.resources.displayMetrics.density).toInt()
        mBinding.collection.progress = if (data.isCollected) 1f else 0f
        // The new badge shows only when the picture's visibleDate equals today's number from
        // DateUtil and it has not been opened; GONE removes its space from the layout.
        mBinding.newTag.visibility = if ((data.visibleDate == DateUtil.getTodayNum(itemView.context)
                        && !data.isOpened)
        ) View.VISIBLE else View.GONE
        // The when has no else branch, so a type matching none of these leaves the label and image
        // as the recycled card had them.
        when (data.type) {
            Picture.TYPE_COLOR_BY_NUMBER -> {
                mBinding.typeText.setText(R.string.module_color_by_number)
                ImageLoader.bindBitmap(ColorByNumberImageRunnable(
                        data, mBinding.img, size, size, false))
            }
            // This type sets a label but starts no image load; the image is cleared below.
            Picture.TYPE_CROSS_STITCH -> mBinding.typeText.setText(R.string.module_color_by_number)
            Picture.TYPE_DOT_TO_DOT -> {
                mBinding.typeText.setText(R.string.module_dot2dot)
                ImageLoader.bindBitmap(Dot2DotImageRunnable(data, mBinding.img, size, size, false))
            }
            Picture.TYPE_NO_PAINT -> mBinding.typeText.text = "No.Paint"
            Picture.TYPE_NO_DIAMOND -> {
                mBinding.typeText.text = "No.Diamond"
                // This loader takes one size instead of a separate width and height.
                ImageLoader.bindBitmap(NoDiamondImageRunnable(data, mBinding.img, size, false))
            }
            Picture.TYPE_POLY_ART -> {
                mBinding.typeText.setText(R.string.module_poly_art)
                ImageLoader.bindBitmap(PolyArtImageRunnable(data, mBinding.img, size, size, false))
            }
        }
        // Types with no load clear a recycled card's image and its uri tag, so neither the old
        // image nor a load still pending for it shows.
        if (data.type == Picture.TYPE_CROSS_STITCH || data.type == Picture.TYPE_NO_PAINT) {
            mBinding.img.setTag(ImageLoader.TAG_KEY_URI, null)
            mBinding.img.setImageDrawable(null)
        }
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        mBinding.root.setOnClickListener(listener)
        mBinding.collection.setOnClickListener(listener)
    }
}
