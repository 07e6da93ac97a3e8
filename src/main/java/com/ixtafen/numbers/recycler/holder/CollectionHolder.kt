/*
 * Binds a Picture as a plain grid cell: only the image is shown, loaded at 152 dp square through
 * the runnable that matches the picture's type. The holder stores itself on the mask view, and
 * clicks are taken from that mask rather than from the item view.
 */
package com.ixtafen.numbers.recycler.holder

import android.view.View
import android.widget.ImageView
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.numbers.R
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.img_loader.ColorByNumberImageRunnable
import com.ixtafen.numbers.img_loader.Dot2DotImageRunnable
import com.ixtafen.numbers.img_loader.NoDiamondImageRunnable
import com.ixtafen.numbers.img_loader.PolyArtImageRunnable

class CollectionHolder(itemView: View) : BaseHolder<Picture>(itemView) {
    /**
     * Both lookups use !!, so the layout must contain mask and img views or construction throws.
     */
    private val maskView: View = itemView.findViewById(R.id.mask)!!
    private val imgView: ImageView = itemView.findViewById(R.id.img)!!

    init {
        maskView.setTag(R.id.holder_tag, this)
    }

    override fun onBindData(data: Picture, vararg args: Any?) {
        // For example, density 3.0 gives 456 pixels for both sides.
        val size = (152 * itemView.context.resources.displayMetrics.density).toInt()
        // Types not listed start no load and the cell is cleared instead; its uri tag is dropped
        // too, so a load still pending for the cell's previous picture is not shown.
        when (data.type) {
            Picture.TYPE_COLOR_BY_NUMBER -> ImageLoader.bindBitmap(ColorByNumberImageRunnable(
                    data, imgView, size, size, true))
            Picture.TYPE_DOT_TO_DOT -> ImageLoader.bindBitmap(Dot2DotImageRunnable(data, imgView, size, size, true))
            // NoDiamondImageRunnable takes a single size, not a width and height.
            Picture.TYPE_NO_DIAMOND -> ImageLoader.bindBitmap(NoDiamondImageRunnable(data, imgView, size, true))
            Picture.TYPE_POLY_ART -> ImageLoader.bindBitmap(PolyArtImageRunnable(data, imgView, size, size, true))
            else -> {
                imgView.setTag(ImageLoader.TAG_KEY_URI, null)
                imgView.setImageDrawable(null)
            }
        }
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        maskView.setOnClickListener(listener)
    }
}
