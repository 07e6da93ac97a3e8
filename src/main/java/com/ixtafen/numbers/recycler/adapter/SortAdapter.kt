/*
 * Fills a grid with the pictures of one category list from PICTURE_ARRAY, and a long press adds a
 * picture to or removes it from the collection. updateType moves the adapter's listener from the
 * old category list to the new one, so inserts and changes in that list arrive as item
 * notifications through onItemInserted and onItemChanged. A long press on an uncollected picture
 * plays a Lottie animation found near the pressed view and collects the picture when it ends. The
 * new state is saved with PictureService and then passed to updatePicture. Timer holders listen to
 * TimerHelper.Timer only while they are on screen.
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
import com.ixtafen.numbers.helper.TimerHelper
import com.ixtafen.numbers.interf.ImpAnimatorListener
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.PICTURE_ARRAY
import com.ixtafen.numbers.notifier.updatePicture
import com.ixtafen.numbers.recycler.holder.BaseHolder
import com.ixtafen.numbers.recycler.holder.PictureHolder
import com.ixtafen.numbers.recycler.holder.TimerHolder
import com.ixtafen.numbers.util.AppInfoUtil

class SortAdapter(private val context: Context) : BaseAdapter<Picture, BaseHolder<Picture>>(), OnListChangeListener<Picture>, View.OnLongClickListener {

    private var typeIndex = 0
    /**
     * Current category list; it starts at index 0 to match typeIndex.
     */
    private var listNotifier = PICTURE_ARRAY.first()

    private val itemWidth: Int

    /**
     * Side of each square cell. There are 3 columns on a pad and 2 elsewhere, with one 18dp gap
     * per column plus one more. For a phone 1080px wide at density 3: (1080 − 3 × 54) / 2 = 459px.
     * Cells get 9dp margins and the page adds 9dp side padding, which gives 18dp gaps everywhere.
     */
    init {
        val recyclerSpace = 18f * context.resources.displayMetrics.density
        val w = context.resources.displayMetrics.widthPixels
        itemWidth = (if (AppInfoUtil.isPad(context)) w - recyclerSpace * 4f else w - recyclerSpace * 3f).div(if (AppInfoUtil.isPad(context)) 3f else 2f).toInt()
    }

    fun updateType(index: Int) {
        // The same index does nothing.
        if (index != typeIndex) {
            typeIndex = index
            listNotifier.removeListener(this)
            listNotifier = PICTURE_ARRAY[index]
            listNotifier.addListener(this)
            notifyDataSetChanged()
        }
    }

    override fun onLongClick(v: View?): Boolean {
        val holder = v?.getTag(R.id.holder_tag) ?: return false
        if (holder is BaseHolder<*>) {
            val index = holder.adapterPosition
            // NO_POSITION comes back when the holder has no adapter position, for example during
            // layout or after the item was removed.
            if (index == RecyclerView.NO_POSITION) return false
            val item = listNotifier[index]
            if (item.isCollected) {
                changeCollectionState(item)
            } else {
                // Sets bit 4 of OptTutorial, writing only when that bit is clear.
                if (GlobalVar.OptTutorial.value and 4 == 0) {
                    GlobalVar.OptTutorial.value = GlobalVar.OptTutorial.value or 4
                }
                val parent = v.parent.parent as View
                val lottie = parent.findViewById<LottieAnimationView>(R.id.lottie)
                if (lottie != null) {
                    lottie.visibility = View.VISIBLE
                    // Clearing old listeners keeps a listener left from an earlier press from
                    // collecting a different item when this animation ends.
                    lottie.removeAllAnimatorListeners()
                    lottie.addAnimatorListener(object : ImpAnimatorListener() {
                        override fun onAnimationStart(animation: Animator) {
                            (lottie.parent as View).findViewById<View>(R.id.collection)!!.visibility = View.INVISIBLE
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // Passes true rather than toggling, so the animation always ends with
                            // the item collected.
                            changeCollectionState(item, true)
                            lottie.visibility = View.GONE
                        }
                    })
                    lottie.playAnimation()
                } else {
                    changeCollectionState(item)
                }
            }
            return true
        }
        return false
    }

    /**
     * By default the state flips the current one. It is saved to the database before updatePicture
     * spreads the change.
     */
    fun changeCollectionState(item: Picture, state: Boolean = !item.isCollected) {
        item.setCollection(state)
        PictureService().update(item)
        updatePicture(item)
    }

    override fun getPositionData(position: Int): Picture {
        return listNotifier[position]
    }

    override fun onBindViewHolder(holder: BaseHolder<Picture>, position: Int) {
        // TimerHolder rows are not bound here, and the position guard stops out-of-range indexes.
        if (holder is TimerHolder) {
            return
        }
        if (position < 0 || position >= listNotifier.size) return
        holder.onBindData(listNotifier[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<Picture> {
        // Only PictureHolder is created here, sized as an itemWidth square.
        val holder = PictureHolder(LayoutInflater.from(context).inflate(R.layout.item_picture, parent, false))
        holder.setLongClickListener(this)
        val lp = RecyclerView.LayoutParams(itemWidth, itemWidth)
        val padding = (9f * context.resources.displayMetrics.density).toInt()
        lp.setMargins(padding, padding, padding, padding)
        holder.itemView.layoutParams = lp
        holder.setOnClickListener(this)
        return holder
    }

    override fun getItemCount(): Int = listNotifier.size


    override fun onViewDetachedFromWindow(holder: BaseHolder<Picture>) {
        // Timer is nullable; when it is null, nothing is added or removed.
        if (holder is TimerHolder) {
            TimerHelper.Timer?.removeListener(holder)
        }
    }

    override fun onViewAttachedToWindow(holder: BaseHolder<Picture>) {
        if (holder is TimerHolder) {
            TimerHelper.Timer?.addListener(holder)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        listNotifier.addListener(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        listNotifier.removeListener(this)
    }

    override fun onItemChanged(index: Int, value: Picture) {
        notifyItemChanged(index)
    }

    override fun onItemInserted(index: Int, value: Picture) {
        notifyItemInserted(index)
    }

}
