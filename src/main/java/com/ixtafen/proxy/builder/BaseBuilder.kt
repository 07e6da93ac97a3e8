/*
 * Holds a listener set and fans calls out to each member; subclasses build the dispatching
 * listener in create.
 */
package com.ixtafen.proxy.builder

import java.util.HashSet

abstract class BaseBuilder<Listener>(listener: Listener?) {
    /**
     * HashSet: a duplicate add is ignored and dispatch order is unspecified.
     */
    private val listeners = HashSet<Listener>()
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    private fun hasListeners(): Boolean {
        return listeners.isNotEmpty()
    }

    fun notifyListeners(call: Listener.(Listener) -> Unit) {
        if (!hasListeners()) {
            return
        }
        // The copy lets a listener change the set mid-dispatch without a
        // ConcurrentModificationException.
        for (listener in listeners.toList()) {
            listener.call(listener)
        }
    }

    abstract fun create(): Listener

    init {
        if (listener != null) {
            listeners.add(listener)
        }
    }
}
