/*
 * Holds a set of listeners and delivers a callback to each one through NotifierHandler, on the
 * main thread by default.
 */
package com.ixtafen.notifier

import java.util.concurrent.CopyOnWriteArraySet

open class ChangeNotifier<CALL : Any>() : Listenable<CALL> {

    /**
     * Duplicates are ignored. Iteration runs over a snapshot, so listeners can add or remove
     * themselves during a notification.
     */
    val listeners: CopyOnWriteArraySet<CALL> = CopyOnWriteArraySet()

    override fun addListener(listener: CALL) {
        listeners.add(listener)
    }

    override fun removeListener(listener: CALL) {
        listeners.remove(listener)
    }

    fun hasListeners() = listeners.isNotEmpty()

    inline fun notifyListeners(onlyMainThread: Boolean = true,
                               crossinline call: CALL.() -> Unit) {
        // The set is read again when the posted block runs, so it notifies whoever is registered
        // at that time.
        if (listeners.isEmpty()) return

        NotifierHandler.post(onlyMainThread) {
            listeners.forEach {
                call(it)
            }
        }
    }
}
