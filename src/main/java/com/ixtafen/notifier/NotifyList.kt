/*
 * An ArrayList that reports its changes to registered OnListChangeListener instances. Each
 * mutating override changes the list first. It then passes a callback lambda to notifyListeners,
 * which copies the current listener set and posts delivery through NotifierHandler.postDelay. A
 * snapshotted listener is called only if it is still registered when the posted call runs.
 * onNotEmpty is decided from the state before the change, but onEmpty is checked when the posted
 * call runs.
 */
package com.ixtafen.notifier

open class NotifyList<T>: ArrayList<T>(), Listenable<OnListChangeListener<T>> {

    /**
     * Because this is a set, adding the same listener twice registers it once; listener identity
     * follows its equals and hashCode.
     */
    private val listeners = HashSet<OnListChangeListener<T>>()

    override val size: Int
        get() = super.size

    override fun addListener(listener: OnListChangeListener<T>) {
        listeners.add(listener)
    }

    override fun removeListener(listener: OnListChangeListener<T>) {
        listeners.remove(listener)
    }

    fun hasListener(listener: OnListChangeListener<T>): Boolean {
        return listeners.contains(listener)
    }

    protected fun hasListeners(): Boolean = listeners.isNotEmpty()

    fun notifyAllData() {
        notifyListeners {
            onUpdateAll()
        }
    }

    private fun notifyListeners(call: OnListChangeListener<T>.() -> Unit) {
        // With no listeners registered, nothing is posted at all.
        if(listeners.isEmpty()) return
        // Snapshot the listeners; ones removed before the posted call runs are skipped
        val tmp = HashSet<OnListChangeListener<T>>().apply {
            addAll(listeners)
        }
        NotifierHandler.postDelay {
            tmp.forEach {
                if(listeners.contains(it)) it.call()
            }
        }
    }

    override fun set(index: Int, element: T): T {
        val empty = isEmpty()
        // If the same instance is already stored, the backing array is left untouched and that
        // element is returned as the old value; listeners are still told the item changed.
        val old = get(index).let { if(it === element) element else super.set(index, element) }
        notifyListeners {
            onItemChanged(index, element)
            if(empty) onNotEmpty()
        }
        return old
    }

    /**
     * Appends with no listener callbacks, and any exception from the append is swallowed, so this
     * call never throws.
     */
    fun addWithoutNotify(element: T) {
        try {
            super.add(element)
        } catch (_: Exception) {
        }
    }

    override fun add(element: T): Boolean {
        val empty = isEmpty()
        // The index where the new item lands: a list of 3 items gets the new one at 3, which is
        // the index reported to onItemInserted.
        val oldSize = size
        val added = super.add(element)
        notifyListeners {
            onItemInserted(oldSize, element)
            if(empty) onNotEmpty()
        }
        return added
    }

    override fun add(index: Int, element: T) {
        val empty = isEmpty()
        super.add(index, element)
        notifyListeners {
            onItemInserted(index, element)
            if(empty) onNotEmpty()
        }
    }

    override fun addAll(elements: Collection<T>): Boolean {
        // An empty collection returns false before anything is posted, so listeners see no range
        // event.
        if(elements.isEmpty()) return false
        val empty = isEmpty()
        val oldSize = size
        val added = super.addAll(elements)
        if(added) {
            notifyListeners {
                // Reports the start of the range and its count; for example, appending 2 items to
                // a list of 5 reports (5, 2).
                onItemRangeInserted(oldSize, elements.size)
                if(empty) onNotEmpty()
            }
        }
        return added
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        if(elements.isEmpty()) return false
        val empty = isEmpty()
        val added = super.addAll(index, elements)
        if(added) {
            notifyListeners {
                onItemRangeInserted(index, elements.size)
                if(empty) onNotEmpty()
            }
        }
        return added
    }

    override fun remove(element: T): Boolean {
        // super.remove drops the first equal element, which is the one indexOf found, so the
        // reported index matches the removed item.
        val index = super.indexOf(element)
        var removed = false
        if(index >= 0) {
            removed = super.remove(element)
            if(removed) {
                notifyListeners {
                    onItemRemoved(index)
                    // isEmpty is read when the posted call runs, so it reflects the list at that
                    // time, not the list right after this removal.
                    if(isEmpty()) onEmpty()
                }
            }
        }
        return removed
    }

    override fun removeAt(index: Int): T {
        val old = super.removeAt(index)
        notifyListeners {
            onItemRemoved(index)
            if(isEmpty()) onEmpty()
        }
        return old
    }

    fun move(from: Int, to: Int, newValue: T? = null) {
        // Moving an item onto its own slot does nothing and sends no events.
        if(from == to) return
        // removeAt and add each notify on their own, so one move gives listeners a removal, an
        // insertion and then onItemMoved; when newValue is given, it replaces the element at its
        // new slot.
        val old = removeAt(from)
        add(to, newValue ?: old)
        notifyListeners { onItemMoved(from, to) }
    }
}
