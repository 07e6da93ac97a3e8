/*
 * Shows the shared COLLECTIONS list as square picture tiles sized from the screen width. It
 * mirrors every list change event into RecyclerView notifications while attached, and it toggles
 * collection on long press. A long press on a collected picture uncollects it at once. Otherwise
 * it plays the tile's Lottie overlay, hides the collection view while the overlay runs, and marks
 * the picture collected when the animation ends. Each toggle updates the Picture, persists it
 * through PictureService and publishes it via updatePicture.
 */
package com.ixtafen.numbers.recycler.adapter

import android.animation.Animator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ixtafen.notifier.OnListChangeListener
import com.ixtafen.numbers.R
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.PictureService
import com.ixtafen.numbers.interf.ImpAnimatorListener
import com.ixtafen.numbers.notifier.COLLECTIONS
import com.ixtafen.numbers.notifier.updatePicture
import com.ixtafen.numbers.recycler.holder.BaseHolder
import com.ixtafen.numbers.recycler.holder.PictureHolder
import com.ixtafen.numbers.util.AppInfoUtil

class CollectionAdapter(private val context: Context) : BaseAdapter<Picture, PictureHolder>(),
    OnListChangeListener<Picture>, View.OnLongClickListener {
    // Square item size: 3 columns on tablets, 2 on phones, with 18dp gaps
    private val itemWidth: Int = ((context.resources.displayMetrics.density * 18).let {
        // Here `it` is 18dp in pixels. A 1080px-wide phone at density 3 gives (1080 - 3*54) / 2 =
        // 459px. A 1600px tablet at density 2 gives (1600 - 4*36) / 3 = 485.33, which is truncated
        // to 485.
        context.resources.displayMetrics.widthPixels.toFloat().let { width ->
            if (AppInfoUtil.isPad(context)) {
                (width - it * 4) / 3F
            } else {
                (width - it * 3) / 2F
            }
        }
    }).toInt()

    /**
     * Returns true only when the tagged holder has a position; otherwise the long press is
     * reported as not consumed.
     */
    override fun onLongClick(v: View?): Boolean {
        v ?: return false
        val tag = v.getTag(R.id.holder_tag) ?: return false
        if (tag is BaseHolder<*>) {
            val index = (tag as BaseHolder<*>).adapterPosition
            if (index != RecyclerView.NO_POSITION) {
                val picture = COLLECTIONS[index]
                // Collected pictures are uncollected at once. Otherwise the lottie overlay is
                // searched for from the tapped view's grandparent, and if there is none the
                // picture is toggled immediately with no animation.
                if (picture.isCollected) {
                    changeCollectionState(picture)
                } else {
                    (v.parent.parent as View).let {view->
                        view.findViewById<LottieAnimationView>(R.id.lottie)?.let {lottie->
                            lottie.visibility = View.VISIBLE
                            // Clears listeners left by an earlier long press on this recycled
                            // tile, so a stale end event can't commit a different picture.
                            lottie.removeAllAnimatorListeners()
                            lottie.addAnimatorListener(object : ImpAnimatorListener(){
                                override fun onAnimationStart(animation: Animator) {
                                    // The collection view stays hidden while the overlay plays.
                                    lottie.visibility = View.VISIBLE
                                    (lottie.parent as View).let {v->
                                        v.findViewById<View>(R.id.collection)!!.visibility = View.INVISIBLE
                                    }
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    // Sets the state to true explicitly, then removes the overlay
                                    // from layout. The collection view hidden at start is not made
                                    // visible again here.
                                    changeCollectionState(picture, true)
                                    lottie.visibility = View.GONE
                                }
                            })
                            lottie.playAnimation()
                        }
                            ?: changeCollectionState(picture)
                    }
                }
                // Any long press with a position is consumed, whether it toggled at once or
                // started the animation.
                return true
            }
        }
        return false
    }

    /**
     * Unlike CardAdapter there is no notUpdate flag, so every change event for this picture
     * rebinds its tile.
     */
    private fun changeCollectionState(picture: Picture, state: Boolean = !picture.isCollected) {
        picture.setCollection(state)
        PictureService().update(picture)
        updatePicture(picture)
    }

    override fun getPositionData(position: Int): Picture = COLLECTIONS[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_picture, parent, false)
        val density = context.resources.displayMetrics.density
        // Each tile is itemWidth square with 9dp margins on all sides, which is 27px at density 3.
        view.layoutParams = RecyclerView.LayoutParams(itemWidth, itemWidth).apply {
            ((9 * density).toInt()).let {size->
                setMargins(size, size, size, size)
            }
        }
        return PictureHolder(view).apply {
            setOnClickListener(this@CollectionAdapter)
            setLongClickListener(this@CollectionAdapter)
        }
    }

    override fun getItemCount(): Int = COLLECTIONS.size

    override fun onBindViewHolder(holder: PictureHolder, position: Int) {
        // Skips binding for a position outside COLLECTIONS if the list shrank before RecyclerView
        // caught up.
        if (position in 0 until COLLECTIONS.size) {
            holder.onBindData(COLLECTIONS[position])
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The adapter receives list events only between attach and detach.
        COLLECTIONS.addListener(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        COLLECTIONS.removeListener(this)
    }

    override fun onItemChanged(index: Int, value: Picture) {
        notifyItemChanged(index)
    }

    override fun onItemInserted(index: Int, value: Picture) {
        notifyItemInserted(index)
    }

    override fun onItemRemoved(index: Int) {
        // Per-item remove and move notifications keep the other tiles' positions in step without a
        // full reload.
        notifyItemRemoved(index)
    }

    override fun onItemMoved(from: Int, to: Int) {
        notifyItemMoved(from, to)
    }

    override fun onUpdateAll() {
        // A bulk update from the list redraws every tile.
        notifyDataSetChanged()
    }
}
