package com.ixtafen.guoj.widget

import java.util.ArrayList

/**
 * An ArrayList that adds opt(), a bounds-checked get returning null outside the list.
 */
class OptList<T>: ArrayList<T> {


    constructor(): super()
    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor(c: Collection<T>) : super(c)

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index index of the element to return.
     * @return the element at the specified position in this list, or null if the index is out of range.
     */
    fun opt(index: Int): T? {
        // Any index outside 0 until size, negative ones included, yields null instead of throwing.
        return if (index in 0 until size) get(index) else null
    }

    override val size get() = super.size

    override fun removeAt(index: Int) = super.removeAt(index)
}
