/*
 * Receives the new value after a ValueNotifier change.
 */
package com.ixtafen.guoj.listenable

interface OnValueChangeListener<T> {
    fun onChange(value: T)
}
