/*
 * Extends ArrayList with a bounds-checked read.
 */
package com.ixtafen.util

open class OptList<T>: ArrayList<T> {
    override val size: Int get() = super.size

    constructor() : super()
    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor(c: Collection<T>) : super(c)

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    fun opt(index: Int): T? {
        // Negative or too-large indexes give null, so a null result may also mean a stored null
        // element.
        return if(index in 0 until size) {
            get(index)
        } else {
            null
        }
    }
}
