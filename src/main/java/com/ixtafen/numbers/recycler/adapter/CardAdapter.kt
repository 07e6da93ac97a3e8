/*
 * Shows the shared EXPLORES list as cards and follows its insert and change events while attached
 * to a RecyclerView. Tapping a card's collection animation view toggles whether that picture is
 * collected. Collecting plays the Lottie animation first and commits only when it ends, while
 * uncollecting rewinds the animation and commits at once. Every commit updates the Picture,
 * persists it with PictureService and publishes it via updatePicture. Other clicks fall through to
 * BaseAdapter.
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
import com.ixtafen.numbers.databinding.ItemCardBinding
import com.ixtafen.numbers.interf.ImpAnimatorListener
import com.ixtafen.numbers.notifier.EXPLORES
import com.ixtafen.numbers.notifier.updatePicture
import com.ixtafen.numbers.recycler.holder.BaseHolder
import com.ixtafen.numbers.recycler.holder.CardHolder

class CardAdapter(private val context: Context) :
    BaseAdapter<Picture, CardHolder>(), OnListChangeListener<Picture> {

    // Set while this adapter changes a picture itself, so the resulting change event doesn't rebind the item
    private var notUpdate = false
    override fun onClick(v: View?) {
        // Only the Lottie view with id collection toggles collection; every other clicked view,
        // including the card itself, goes to the base click handling.
        if (v != null && v.id == R.id.collection && v is LottieAnimationView) {
            val view = v
            if (view.getTag(R.id.holder_tag) is BaseHolder<*>) {
                val index = (view.getTag(R.id.holder_tag) as BaseHolder<*>).adapterPosition
                // A holder that lost its position, for example mid-removal, is ignored rather than
                // indexing EXPLORES with -1.
                if (index == RecyclerView.NO_POSITION) {
                    return
                }
                val picture = EXPLORES[index]
                // Uncollect: rewind the animation to frame 0, then commit the flipped state
                // (false) immediately.
                if (picture.isCollected) {
                    view.progress = 0F
                    changeCollectionState(picture)
                } else if (!view.isAnimating) {
                    // The listener is added per tap and removes itself once the animation ends or
                    // is cancelled (a card scrolled away mid-animation gets no end).
                    view.addAnimatorListener(object : ImpAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            view.removeAnimatorListener(this)
                            // Passes true explicitly instead of flipping, so the picture ends up
                            // collected even if its flag changed during the animation.
                            changeCollectionState(picture, true)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            view.removeAnimatorListener(this)
                        }
                    })
                    // Taps while an animation is running skip this branch, so a second end
                    // listener is never stacked on the same play.
                    view.playAnimation()
                }
            }
        } else {
            super.onClick(v)
        }
    }

    /**
     * The default state flips the current flag. notUpdate is raised before the publish so that the
     * following onItemChanged skips notifyItemChanged and leaves the finished animation frame in
     * place.
     */
    private fun changeCollectionState(picture: Picture, state: Boolean = !picture.isCollected) {
        notUpdate = true
        picture.setCollection(state)
        PictureService().update(picture)
        updatePicture(picture)
    }

    override fun getPositionData(position: Int): Picture = EXPLORES[position]

    override fun getItemCount(): Int = EXPLORES.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val binding = ItemCardBinding.inflate(LayoutInflater.from(context), parent, false)

        return CardHolder(binding).apply {
            // Registers this adapter as the holder's click handler, so taps reach onClick above.
            setOnClickListener(this@CardAdapter)
        }
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        // Guards against a position beyond EXPLORES if the list shrank before RecyclerView caught
        // up; the holder then keeps its old content.
        if (position in 0 until EXPLORES.size) {
            holder.onBindData(EXPLORES[position])
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The adapter follows EXPLORES only while attached to a RecyclerView and unregisters on
        // detach.
        EXPLORES.addListener(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        EXPLORES.removeListener(this)
    }

    /**
     * Only inserts and changes are overridden here, unlike CollectionAdapter, which also handles
     * removals, moves and full updates.
     */
    override fun onItemInserted(index: Int, value: Picture) {
        notifyItemInserted(index)
    }

    override fun onItemChanged(index: Int, value: Picture) {
        if (!notUpdate) {
            notifyItemChanged(index)
        }
        // Cleared on every change event, so only the first event after changeCollectionState is
        // suppressed; later changes at any index rebind normally.
        notUpdate = false
    }
}
