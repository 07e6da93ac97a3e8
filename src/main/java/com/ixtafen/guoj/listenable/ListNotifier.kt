/*
 * Wraps an ArrayList, applies each edit and then notifies every OnListChangeListener of the
 * index-level event. It adds onNotEmpty or onEmpty when the list crosses that boundary, and fires
 * onUpdateAll when the whole list is replaced by a different one.
 */
package com.ixtafen.guoj.listenable

open class ListNotifier<T>(list: ArrayList<T>) : ChangeNotifier<OnListChangeListener<T>>() {
    var list: ArrayList<T> = list
        set(value) {
            if (field != value) {
                field = value
                notifyListeners { it.onUpdateAll() }
            }
        }

    open operator fun set(index: Int, value: T) {
        val empty = list.isEmpty()
        list[index] = value
        notifyListeners {
            it.onItemChanged(index, value)
            if (empty) it.onNotEmpty()
        }
    }

    fun add(value: T, index: Int? = null) {
        // Emptiness is captured before the insert so the transition to non-empty can be reported.
        val empty = list.isEmpty()
        if (index == null) {
            val i = list.size
            list.add(value)
            notifyListeners {
                it.onItemInserted(i, value)
                if (empty) it.onNotEmpty()
            }
        } else {
            list.add(index, value)
            notifyListeners {
                it.onItemInserted(index, value)
                if (empty) it.onNotEmpty()
            }
        }
    }

    fun remove(index: Int) {
        list.removeAt(index)
        notifyListeners {
            it.onItemRemoved(index)
            // Checked inside the callback, so it reflects the list after the removal.
            if (list.isEmpty()) it.onEmpty()
        }
    }

    fun move(from: Int, to: Int, newValue: T? = null) {
        if (from == to) return

        // Example: move(0, 2) on [a, b, c] removes a to give [b, c], then inserts at 2 to give [b,
        // c, a].
        val oldValue = list.removeAt(from)
        list.add(to, newValue ?: oldValue)

        notifyListeners {
            it.onItemMoved(from, to)
            it.onItemChanged(to, newValue ?: oldValue)
        }
    }
}
