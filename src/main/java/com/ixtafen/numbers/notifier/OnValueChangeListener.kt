/*
 * Callback for a new value of type T, with an optional tag that identifies the sender.
 */
package com.ixtafen.numbers.notifier

interface OnValueChangeListener<T> {
    fun onValueChange(value: T, tag: Any? = null)
}
