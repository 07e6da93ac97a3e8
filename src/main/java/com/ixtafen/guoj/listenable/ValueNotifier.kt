/*
 * Holds one value and notifies listeners only when an assignment differs from the current value by
 * equals.
 */
package com.ixtafen.guoj.listenable

class ValueNotifier<T>(value: T) : ChangeNotifier<OnValueChangeListener<T>>() {
    var value: T = value
        set(value) {
            if (field != value) {
                field = value
                notifyListeners { it.onChange(value) }
            }
        }
}
