package com.ixtafen.config.notifier

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A set of listeners, each added once, told in the order they were added.
 */
class AnalyticsChangeNotifier<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun addListener(listener: T) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    fun notifyListeners(action: (T) -> Unit) {
        listeners.forEach(action)
    }
}
