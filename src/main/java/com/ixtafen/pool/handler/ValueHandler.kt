package com.ixtafen.pool.handler

import com.ixtafen.pool.StateValue

/**
 * Loads a pool value from its source and saves it when it is written. This plain handler does
 * neither, so a value bound to it lives in memory only.
 */
open class ValueHandler<K, V> {
    /**
     * Set by bindValueHandle; touching the handler before it is bound throws
     * UninitializedPropertyAccessException.
     */
    lateinit var stateValue: StateValue<K, V>
        set

    /** The value in memory, as it is, without loading. */
    protected val _value: V?
        get() = stateValue.currentValue()

    /** Called on each read of the value; a handler loads what its source holds. */
    open fun loadValue() {}

    /** Called after the value was written from outside the handler; a handler saves it. */
    open fun onValueInvalidated() {}

    /** Sets the value loaded from a source of the given level, without calling [onValueInvalidated]. */
    fun setValue(value: V?, level: Int): Boolean {
        // The cast is unchecked and erased, so a wrong type only fails where the value is used.
        @Suppress("UNCHECKED_CAST")
        return stateValue.loadFromHandler(value as V, level)
    }
}
