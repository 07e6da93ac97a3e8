/*
 * Holds one value and notifies listeners, passing itself as the tag, only when a new value differs
 * from the current one by equals.
 */
package com.ixtafen.notifier

class ValueNotifier<T>(initialValue: T) : ChangeNotifier<OnValueChangeListener<T>>() {

    private var _value = initialValue

    var value: T
        set(value) {
            if(_value != value) {
                _value = value
                notifyListeners { onValueChange(value, this@ValueNotifier) }
            }
        }
        get() = _value
}
