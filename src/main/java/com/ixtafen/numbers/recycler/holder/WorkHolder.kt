/*
 * Binds a grid cell that shows a work's thumbnail, loaded through ImageLoader from its local path.
 * Clicks are taken by a separate mask view, which stores this holder under holder_tag so a shared
 * click listener can get back to the holder from the clicked view.
 */
package com.ixtafen.numbers.recycler.holder

import android.view.View
import android.widget.ImageView
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.runnable.LocalImgRunnable
import com.ixtafen.numbers.R
import com.ixtafen.numbers.bean.SimpleWork

class WorkHolder(itemView: View) : BaseHolder<SimpleWork>(itemView) {

    private val maskView = itemView.findViewById<View>(R.id.mask)!!
    val imgView: ImageView = itemView.findViewById(R.id.img)!!

    init {
        maskView.setTag(R.id.holder_tag, this)
    }

    override fun onBindData(data: SimpleWork, vararg args: Any?) {
        ImageLoader.bindBitmap(LocalImgRunnable(data.thumbnail, imgView))
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        maskView.setOnClickListener(listener)
    }
}
