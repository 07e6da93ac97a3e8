package com.ixtafen.pool.intef

import com.ixtafen.pool.StateValue

/**
 * Told when a pool value changes; value is the new value (null when it was cleared), oldValue the
 * one it replaced.
 */
interface ValueObserver<K, V> {
    /**
     * Called on the thread that changed the value, after the change is stored.
     */
    fun onValueChanged(target: StateValue<K, V>, value: V, oldValue: V?)
}
