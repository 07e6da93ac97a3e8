/*
 * Binds a Picture into a grid cell and acts as the source side of a view transfer. onBindData sets
 * the badges and starts a type-specific image load, remembering its path; the TransferCallBack
 * methods later hide or show this cell and build a detached copy of it. Each callback acts only
 * when its timeTag equals the value stored on itemView under R.id.timestamp_tag; a call with any
 * other timeTag, or with no tag set, does nothing.
 */
package com.ixtafen.numbers.recycler.holder

import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.numbers.R
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.img_loader.ColorByNumberImageRunnable
import com.ixtafen.numbers.img_loader.Dot2DotImageRunnable
import com.ixtafen.numbers.img_loader.NoDiamondImageRunnable
import com.ixtafen.numbers.img_loader.PictureImageRunnable
import com.ixtafen.numbers.img_loader.PolyArtImageRunnable
import com.ixtafen.numbers.interf.TransferCallBack
import com.ixtafen.numbers.util.ViewUtil
import com.ixtafen.util.DateUtil

class PictureHolder(itemView: View) : BaseHolder<Picture>(itemView), TransferCallBack {

    /**
     * Path of the image load last started by onBindData; onCreateTransferView reloads the bitmap
     * from it. Binding a type with no load leaves it unchanged.
     */
    private var path: String? = null
    private val maskView: View = itemView.findViewById(R.id.mask)!!
    val imgView: ImageView = itemView.findViewById(R.id.img)!!
    private val collectionTag: View = itemView.findViewById(R.id.collection)!!
    private val lottie: View = itemView.findViewById(R.id.lottie)!!
    private val newTag: View = itemView.findViewById(R.id.new_tag)!!

    init {
        maskView.setTag(R.id.holder_tag, this)
    }

    override fun onBindData(data: Picture, vararg args: Any?) {
        if (data.isCollected) {
            collectionTag.visibility = View.VISIBLE
        } else {
            collectionTag.visibility = View.INVISIBLE
        }
        // Shown only for an unopened picture whose visibleDate is today's number from DateUtil.
        newTag.visibility = if ((data.visibleDate == DateUtil.getTodayNum(itemView.context)
                        && !data.isOpened)
        ) View.VISIBLE else View.GONE
        lottie.visibility = View.GONE
        val size = (152 * itemView.context.resources.displayMetrics.density).toInt()
        val imageRunnable: PictureImageRunnable? = when (data.type) {
            Picture.TYPE_COLOR_BY_NUMBER -> ColorByNumberImageRunnable(data, imgView, size, size, true)
            Picture.TYPE_DOT_TO_DOT -> Dot2DotImageRunnable(data, imgView, size, size, true)
            Picture.TYPE_NO_DIAMOND -> NoDiamondImageRunnable(data, imgView, size, true)
            // Poly art is the only type here given false as the last argument.
            Picture.TYPE_POLY_ART -> PolyArtImageRunnable(data, imgView, size, size, false)
            else -> null
        }
        if (imageRunnable != null) {
            ImageLoader.bindBitmap(imageRunnable)
            path = imageRunnable.path
        } else {
            // No load for this type: a recycled cell drops its old image and uri tag.
            imgView.setTag(ImageLoader.TAG_KEY_URI, null)
            imgView.setImageDrawable(null)
        }
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        maskView.setOnClickListener(listener)
    }

    fun setLongClickListener(listener: View.OnLongClickListener) {
        maskView.setOnLongClickListener(listener)
    }

    override fun onHideSrcView(timeTag: Long) {
        if (itemView.getTag(R.id.timestamp_tag) == timeTag) {
            itemView.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns true when the timeTag matched and the cell was shown again; a null bitmap keeps the
     * image already displayed.
     */
    override fun onShowSrcView(bitmap: Bitmap?, timeTag: Long): Boolean {
        if (itemView.getTag(R.id.timestamp_tag) == timeTag) {
            itemView.visibility = View.VISIBLE
            if (bitmap != null) {
                imgView.setImageBitmap(bitmap)
            }
            return true
        }
        return false
    }

    override fun onCreateTransferView(data: ByteArray, srcPosition: FloatArray, srcImagePosition: FloatArray, timeTag: Long): View? {
        if (itemView.getTag(R.id.timestamp_tag) != timeTag) return null
        // Inflated with no parent, so the copy is detached; it mirrors the badge visibility, hides
        // lottie, and takes this cell's scale type.
        val container = LayoutInflater.from(itemView.context).inflate(R.layout.item_picture, null)
        container.findViewById<View>(R.id.collection)!!.visibility = collectionTag.visibility
        container.findViewById<View>(R.id.new_tag)!!.visibility = newTag.visibility
        container.findViewById<View>(R.id.lottie)!!.visibility = View.GONE
        // Prefers a bitmap from ImageLoader for the remembered path and falls back to sharing the
        // drawable the cell shows now.
        val bitmap = ImageLoader.loadBitmap(path ?: "")
        if (bitmap != null) {
            container.findViewById<ImageView>(R.id.img)!!.setImageBitmap(bitmap)
        } else {
            container.findViewById<ImageView>(R.id.img)!!.setImageDrawable(imgView.drawable)
        }
        container.findViewById<ImageView>(R.id.img)!!.scaleType = imgView.scaleType
        // The copy gets the cell's measured size, so it matches the cell only after itemView has
        // been measured; top-left gravity anchors it at the corner when it is added to a
        // FrameLayout.
        val params = FrameLayout.LayoutParams(itemView.measuredWidth, itemView.measuredHeight)
        params.gravity = Gravity.TOP or Gravity.LEFT
        container.layoutParams = params
        // The two position arrays are handed to ViewUtil together with itemView and imgView before
        // the copy is returned.
        ViewUtil.getViewPosition(itemView, srcPosition)
        ViewUtil.getViewPositionInTarget(imgView, itemView, srcImagePosition)
        return container
    }

    override fun getSrcView(): View {
        return itemView
    }
}
