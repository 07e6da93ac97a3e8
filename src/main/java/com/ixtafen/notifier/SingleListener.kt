/*
 * Holds at most one listener; clearListener unsets it only when the given listener equals the one
 * currently stored.
 */
package com.ixtafen.notifier

open class SingleListener<CALL> {

    private var listener: CALL?= null

    fun setListener(listener: CALL) {
        this.listener = listener
    }

    fun getListener(): CALL? = listener

    fun clearListener(listener: CALL) {
        if(this.listener == listener) {
            this.listener = null
        }
    }
}
