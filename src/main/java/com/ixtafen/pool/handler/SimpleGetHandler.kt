package com.ixtafen.pool.handler

/**
 * A value computed on each read by getter (at the default level), e.g. a value that follows the
 * current activity.
 */
open class SimpleGetHandler<K, V>(private val getter: () -> V?) : ValueHandler<K, V>() {
    override fun loadValue() {
        // The getter's result is at level 100, so after any write at 200 or higher it is refused
        // and the written value stays.
        setValue(getter(), 100)
    }
}
