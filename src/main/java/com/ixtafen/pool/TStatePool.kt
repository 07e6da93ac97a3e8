package com.ixtafen.pool

import com.ixtafen.pool.handler.ValueHandler

/**
 * A keyed pool of [StateValue]s. A value is created on first use; when asked to bind, the pool
 * binds the handler that [onCreateStateValue] gives for a value that has none yet.
 */
abstract class TStatePool<K, V> {
    /**
     * Guarded by synchronized(values); a value's own handler binding is guarded by that value's
     * lock.
     */
    private val values = HashMap<K, StateValue<K, V>>()

    /** The handler for a new value of this pool, or null for a value kept in memory only. */
    abstract fun onCreateStateValue(key: K): ValueHandler<K, V>?

    open fun getValue(key: K, bind: Boolean = true): StateValue<K, V> {
        val stateValue = synchronized(values) {
            values.getOrPut(key) { StateValue(key) }
        }
        // The first check avoids taking the lock. The second check, under the lock, lets only one
        // handler be bound through this path.
        if (bind && stateValue.noState(1)) {
            synchronized(stateValue) {
                if (stateValue.noState(1)) onCreateStateValue(key)?.let { stateValue.bindValueHandle(it) }
            }
        }
        return stateValue
    }

    /** The value, or null when the pool holds none yet (no value is created). */
    fun peek(key: K): StateValue<K, V>? = synchronized(values) { values[key] }

    /**
     * Reads through the handler: this is getValue(), not currentValue().
     */
    operator fun get(key: K): V? = getValue(key).value

    operator fun set(key: K, value: V) {
        // Binds a creator's handler if needed, then writes at max(current level, 200).
        getValue(key).setValue(value)
    }

    fun bindValueHandler(key: K, handler: ValueHandler<K, out V>) {
        // bind is false, so no creator's handler is bound first; the given handler replaces any
        // earlier one.
        getValue(key, false).bindValueHandle(handler)
    }

    fun keys(): List<K> = synchronized(values) { ArrayList(values.keys) }

    /**
     * Values held elsewhere keep their observers and handlers, but a later getValue for the key
     * makes a new value.
     */
    fun clear() = synchronized(values) { values.clear() }
}
