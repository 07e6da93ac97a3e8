/*
 * Callbacks for list edits, all with empty defaults, so implementers override only what they need.
 */
package com.ixtafen.guoj.listenable

interface OnListChangeListener<T> {
    fun onItemChanged(index: Int, value: T) {}
    fun onItemInserted(index: Int, value: T) {}
    fun onItemRemoved(index: Int) {}
    fun onItemMoved(from: Int, to: Int) {}
    fun onEmpty() {}
    fun onNotEmpty() {}
    fun onUpdateAll() {}
}
