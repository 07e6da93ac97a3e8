/*
 * Callbacks for list changes, each with an empty default body, so an implementer overrides only
 * the events it needs.
 */
package com.ixtafen.notifier

interface OnListChangeListener<T> {
    fun onUpdateAll() {

    }

    fun onNotEmpty() {

    }

    fun onEmpty() {

    }

    fun onItemRemoved(index: Int) {

    }

    fun onItemInserted(index: Int, value: T) {

    }

    fun onItemRangeInserted(index: Int, itemCount: Int) {

    }

    fun onItemChanged(index: Int, value: T) {

    }

    fun onItemMoved(from: Int, to: Int) {

    }
}
