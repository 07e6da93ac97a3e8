package com.ixtafen.numbers.recycler.layout_manager

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.numbers.interf.OnCardTopChangeListener
import com.ixtafen.util.LogUtil
import kotlin.math.abs
import kotlin.math.pow

/**
 * Lays out a RecyclerView as a centred stack of cards: the card at mFirstPos sits on top at full
 * size, with up to ITEM_COUNT cards behind it that shrink, fade and shift upward step by step.
 * ItemTouchCallBack, attached when the manager joins a window, turns a drag of the top card into
 * progress, a 0 to 1 fraction of the width, and fill reapplies the transforms so the rear cards
 * move one step forward as progress grows. The OnCardChangeListener methods form the removal
 * protocol: readyRemove advances mFirstPos and counts a pending pop, after which onRemoveTop
 * confirms it and notifies the listener or cancelRemove undoes it, while onInsertTop steps back
 * one card. The recycler is cached during layout so these calls can refill the stack outside a
 * layout pass.
 */
class CardLayoutManager(val context: Context) : RecyclerView.LayoutManager(), OnCardChangeListener {

    /**
     * In pixels: 20dp scaled by density, e.g. 40px at density 2.
     */
    private val OFFSET_ITEM: Float = 20 * context.resources.displayMetrics.density // vertical offset per stacked card
    private val ITEM_COUNT = 3 // cards shown behind the top one
    private val ITEM_SCALE = 0.05f // scale step per stacked card
    private val ALPHA_SCALE = 0.33f // alpha step per stacked card
    private var mListener: OnCardTopChangeListener? = null
    /**
     * Swipe fraction of the top card: 0 at rest, 1 once dragged a full width.
     */
    private var progress = 0f

    /**
     * Adapter position of the current top card.
     */
    private var mFirstPos = 0
    private var recycler: RecyclerView.Recycler? = null
    /**
     * Cards advanced by readyRemove but not yet confirmed or cancelled; fill keeps their views
     * attached.
     */
    private var popupCount = 0
    /**
     * The progress held before readyRemove, restored by cancelRemove.
     */
    private var lastProgress = 0f

    var itemTouchCallBack = ItemTouchCallBack()

    fun setTopChangeListener(listener: OnCardTopChangeListener) {
        mListener = listener
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    // attach the swipe handling to the RecyclerView
    override fun onAttachedToWindow(view: RecyclerView?) {
        ItemTouchHelper(itemTouchCallBack).attachToRecyclerView(view)
        super.onAttachedToWindow(view)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        this.recycler = recycler
        // An empty adapter clears every view; the pre-layout pass is skipped below, so views are
        // placed only in the real pass.
        if (itemCount == 0) {
            detachAndScrapAttachedViews(recycler)
            return
        }
        if (state.itemCount == 0 || state.isPreLayout) {
            return
        }
        detachAndScrapAttachedViews(recycler)
        fill(recycler)
    }

    /**
     * updateTop is false during a drag, so the top card keeps the translation that ItemTouchHelper
     * applies in onChildDraw's super call.
     */
    private fun fill(recycler: RecyclerView.Recycler, updateTop: Boolean = true) {
        val mFirstPos = this.mFirstPos
        val positionProgress = progress
        // Cards left from the top, capped at ITEM_COUNT + 1: with 10 items and mFirstPos 8 two are
        // shown, otherwise four.
        val itemCount = this.itemCount - mFirstPos
        val displayCount = itemCount.coerceAtMost(ITEM_COUNT + 1)

        // recycle views that are no longer part of the visible stack
        for (i in childCount - 1 downTo 0) {
            val childAt = getChildAt(i)
            if (childAt != null) {
                val p = getPosition(childAt)
                // Keeps positions mFirstPos - popupCount through mFirstPos + ITEM_COUNT, so cards
                // whose removal is still pending stay attached.
                if (p < mFirstPos - popupCount || p > mFirstPos + ITEM_COUNT) {
                    removeAndRecycleView(childAt, recycler)
                }
            }
        }
        // Walks from back to front; a new view goes in at index displayCount - 1 - i, so the
        // deepest card is drawn first and the top card last.
        for (i in displayCount - 1 downTo 0) {
            val index = mFirstPos + i
            var view = false
            for (j in childCount - 1 downTo 0) {
                val childAt = getChildAt(j)
                if (childAt != null && getPosition(childAt) == index) {
                    if (i != 0) {
                        // The step depth shrinks as the top card is dragged: with progress 0.5,
                        // card 2 gets scalePercent 1.5, scale 0.925 and translationY of -1.5 *
                        // OFFSET_ITEM.
                        val scalePercent = i - positionProgress
                        var scale = 1 - ITEM_SCALE * scalePercent

                        childAt.apply {
                            this.scaleX = scale
                            this.scaleY = scale
                            // Below one step, alpha uses the 10th power, so the card next in line
                            // stays almost opaque (0.5 gives about 0.9997), and both branches meet
                            // at 0.67 when scalePercent is 1.
                            if (scalePercent < 1f) {
                                alpha = 1f - ALPHA_SCALE * scalePercent.pow(10)
                            } else {
                                alpha = 1f - ALPHA_SCALE * scalePercent
                            }
                            translationY = -OFFSET_ITEM * scalePercent
                        }

                    } else if (updateTop) {
                        childAt.apply {
                            this.scaleX = 1f
                            this.scaleY = 1f
                            this.alpha = 1f
                            this.translationY = 0f
                        }
                    }
                    view = true
                    break
                }
            }
            if (!view) {
                val view = recycler.getViewForPosition(index)
                addView(view, displayCount - 1 - i)
                measureChildWithMargins(view, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY)
                val widthSpace = width - getDecoratedMeasuredWidth(view)
                val heightSpace = height - getDecoratedMeasuredHeight(view)

                // Centres the card by splitting the leftover width and height evenly on both
                // sides.
                val left = widthSpace / 2
                val right = (width + getDecoratedMeasuredWidth(view)) / 2
                val top = heightSpace / 2
                val bottom = (height + getDecoratedMeasuredHeight(view)) / 2
                // A centre pivot makes the rear cards shrink toward the middle rather than toward
                // a corner.
                view.pivotX = view.measuredWidth.toFloat() / 2
                view.pivotY = view.measuredHeight.toFloat() / 2

                layoutDecoratedWithMargins(view, left, top, right, bottom)
                if (i != 0) {
                    val scalePercent = i - positionProgress
                    var scale = 1 - ITEM_SCALE * scalePercent

                    view.apply {
                        this.scaleX = scale
                        this.scaleY = scale
                        if (scalePercent < 1f) {
                            alpha = 1f - ALPHA_SCALE * scalePercent.pow(10)
                        } else {
                            alpha = 1f - ALPHA_SCALE * scalePercent
                        }
                        translationY = -OFFSET_ITEM * scalePercent
                    }

                } else {
                    view.apply {
                        this.scaleX = 1f
                        this.scaleY = 1f
                        this.alpha = 1f
                        this.translationY = 0f
                    }
                }
            }
        }
    }

    override fun onRemoveTop() {
        if (popupCount <= 0) return
        // mFirstPos was already advanced by readyRemove, so the listener receives the new top
        // position.
        popupCount--
        mListener?.onGotoNext(mFirstPos)
    }

    override fun cancelRemove() {
        if (popupCount <= 0) return
        // Undoes readyRemove's advance and restores the saved progress.
        mFirstPos--
        popupCount--
        progress = lastProgress
    }

    override fun readyRemove() {
        mFirstPos++
        lastProgress = progress
        progress = 0F
        // The swiped card's view survives the refill below because fill keeps positions down to
        // mFirstPos - popupCount.
        popupCount++
        fill(recycler ?: return)
    }

    override fun hasNext(): Boolean {
        // True while at least one card follows the top one; false on the last item.
        return mFirstPos < itemCount - 1
    }

    override fun isTopCard(child: View): Boolean {
        if (getPosition(child) == mFirstPos) {
            return true
        }
        // A non-top child triggers a refill of the stack before reporting false.
        LogUtil.info("CardLayoutManagerTag", "isTopCard", false)
        fill(recycler ?: return false)
        return false
    }

    override fun getTopView(): View? {
        // Matches by adapter position, so it returns null when the top card has no attached view.
        for (i in childCount - 1 downTo 0) {
            val childAt = getChildAt(i)
            if (childAt != null && getPosition(childAt) == mFirstPos) {
                return childAt
            }
        }
        return null
    }

    override fun onInsertTop(): Boolean {
        // Refused while a removal is pending or when already at the first card.
        if (popupCount > 0) return false
        if (mFirstPos <= 0) return false
        mFirstPos--
        mListener?.onBackToLast(mFirstPos)
        // Progress 1 lays each rear card out one step forward, e.g. card 1 at scale 1 with no
        // offset.
        progress = 1F
        fill(recycler ?: return false)
        return true
    }

    override fun canScrollHorizontally(): Boolean {
        return true
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Reports the whole distance as consumed without moving any view; card positions change
        // only through fill.
        return dx
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return dy
    }

    inner class ItemTouchCallBack: ItemTouchHelper.Callback() {
        /**
         * 15 is UP | DOWN | LEFT | RIGHT (1 + 2 + 4 + 8) in ItemTouchHelper's direction flags.
         */
        private val mDefaultSwipeDirs = 15

        private val mDefaultDragDirs = 15

        override fun getSwipeVelocityThreshold(defaultValue: Float): Float {
            // Raises the velocity cap tenfold, and the escape velocity below lets a fling at 5% of
            // the default minimum speed count as a swipe.
            return defaultValue * 10
        }

        override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
            return defaultValue * 0.05f
        }

        /**
         * Allows dragging and swiping in all directions only when managed by a CardLayoutManager.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            var layoutManager = recyclerView.layoutManager
            // With any other layout manager the callback disables both drag and swipe.
            if (layoutManager == null || layoutManager !is CardLayoutManager) {
                return ItemTouchHelper.Callback.makeMovementFlags(0, 0)
            }
            return ItemTouchHelper.Callback
                    .makeMovementFlags(mDefaultDragDirs, mDefaultSwipeDirs)
        }

        /**
         * Updates the swipe progress of the top card and relayouts the stack.
         */
        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            val recycler = recycler ?: return
            // Only the top card's drag sets progress, using the larger axis: with width 1000, dX
            // 300 and dY -500 give 0.5, capped at 1.
            if ((mFirstPos == viewHolder.adapterPosition)) {
                progress = (abs(dX).coerceAtLeast(abs(dY))).coerceAtMost(width.toFloat()) / width
            }
            // Rear cards follow the new progress while the dragged top card keeps its own
            // transform.
            fill(recycler, false)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Reports every move as handled without reordering the adapter.
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return true
        }

    }
}
