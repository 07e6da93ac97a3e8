/*
 * Callback that receives a new value, its source as tag, and optional extras.
 */
package com.ixtafen.notifier

interface OnValueChangeListener<T> {
    fun onValueChange(value: T, tag: Any, vararg extras: Any)
}
