package com.ixtafen.numbers.recycler.layout_manager

import android.view.View

/**
 * Callbacks between the touch helper and CardLayoutManager; readyRemove, then onRemoveTop or
 * cancelRemove, complete one swipe.
 */
interface OnCardChangeListener {
    /// top card has been removed
    fun onRemoveTop()
    /// removal of the top card was cancelled
    fun cancelRemove()
    /// top card is about to be removed
    fun readyRemove()
    /// whether a card follows the top one
    fun hasNext(): Boolean
    /// whether the view is the top card
    fun isTopCard(child: View): Boolean
    /// the view of the top card, if laid out
    fun getTopView(): View?
    /// brings the previous card back on top
    fun onInsertTop(): Boolean
}
