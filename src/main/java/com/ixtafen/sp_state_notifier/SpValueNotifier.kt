/*
 * Exposes a value stored through SpValue as a property and passes its changes on to registered
 * OnValueChangeListener instances. Reads and writes of value go straight to the SpValue. The init
 * block observes the SpValue's stateValue, and for each non-null new value it calls onValueChange
 * on every listener with that value and this notifier.
 */
package com.ixtafen.sp_state_notifier

import android.content.Context
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.pool.StateValue
import com.ixtafen.pool.intef.ValueObserver
import com.ixtafen.shared_preferences.SpValue
import kotlin.ReplaceWith

class SpValueNotifier<T> (spName: String?, key: String, default: T, desc: String?, initCallback: (() -> T)?)
    : ChangeNotifier<OnValueChangeListener<T>>() {

    constructor(key: String, default: T, desc: String?, initCallback: (() -> T)?): this(null, key, default, desc, initCallback)

    constructor(key: String, default: T, desc: String? = null): this(null, key, default, desc, null)

    @Deprecated(message = "无需context", replaceWith = ReplaceWith("SpValueNotifier(key, default, desc)", "com.ixtafen.sp_state_notifier.SpValueNotifier"))
    constructor(context: Context, key: String, default: T, desc: String?): this(null, key, default, desc, null)

    @Deprecated(message = "无需context", replaceWith = ReplaceWith("SpValueNotifier(key, default)", "com.ixtafen.sp_state_notifier.SpValueNotifier"))
    constructor(context: Context, key: String, default: T): this(null, key, default, null, null)

    /**
     * Declared before the init block so that it is already built when the observer is registered
     * there; moving it below that block would leave it unset at that point.
     */
    private val spValue: SpValue<T> = SpValue(spName, key, default, desc, initCallback)

    var value: T
        get() = spValue.value
        set(value) { spValue.value = value }

    init {
        spValue.stateValue.registerObserver(object : ValueObserver<String, Any?> {
            override fun onValueChanged(target: StateValue<String, Any?>, value: Any?, oldValue: Any?) {
                // Null new values produce no notification, so listeners never receive null.
                if (value == null) return
                @Suppress("UNCHECKED_CAST")
                notifyListeners { onValueChange(value as T, this@SpValueNotifier) }
            }
        })
    }

}
