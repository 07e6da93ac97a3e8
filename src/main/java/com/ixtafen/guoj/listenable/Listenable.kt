/*
 * Contract for registering and unregistering listeners of type CALL.
 */
package com.ixtafen.guoj.listenable

interface Listenable<CALL> {
    fun addListener(listener: CALL)
    fun removeListener(listener: CALL)
}
