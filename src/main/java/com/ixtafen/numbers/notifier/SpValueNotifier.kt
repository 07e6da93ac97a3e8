/*
 * Mirrors one value of type T in shared preferences under spName and tells registered listeners
 * when it changes. The first read goes through checkInit, which either loads the stored value or
 * writes initialValue when the key is absent, and then marks the notifier initialised for good. A
 * set writes the value, updates the field and calls every listener with the notifier as tag. Only
 * Int, Boolean, Float, Long and String are persisted, and other types live only in memory.
 */
package com.ixtafen.numbers.notifier

import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.ixtafen.numbers.App

class SpValueNotifier<T>(private val spName: String, initialValue: T) : ChangeNotifier<OnValueChangeListener<T>>() {
    var value: T = initialValue
        get() {
            field = checkInit(field)
            return field
        }
        set(value) {
            // A set before any read skips loading, so it overwrites the stored value and marks the
            // notifier initialised. After that, an equal value writes and notifies nothing.
            if (value != field || !initData) {
                initData = true
                val preferences = SharedPreferencesUtil.getSharePrefer(App.instance)
                val editor = preferences.edit()
                when (value) {
                    is Int -> editor.putInt(spName, value)
                    is Boolean -> editor.putBoolean(spName, value)
                    is Float -> editor.putFloat(spName, value)
                    is Long -> editor.putLong(spName, value)
                    is String -> editor.putString(spName, value)
                }
                editor.apply()
                field = value
                notifyListeners { onValueChange(value, this@SpValueNotifier) }
            }
        }
    private var initData = false

    // Loads the stored value on first access, or stores the initial value if none exists yet
    private fun checkInit(value: T): T {
        var v = value
        if (!initData) {
            val preferences = SharedPreferencesUtil.getSharePrefer(App.instance)
            if (preferences.contains(spName)) {
                // The runtime type of the in-memory value picks the getter. The defaults go
                // unused, since the key is known to exist.
                v = when (value) {
                    is Int -> preferences.getInt(spName, 0)
                    is Boolean -> preferences.getBoolean(spName, true)
                    is Float -> preferences.getFloat(spName, 0f)
                    is Long -> preferences.getLong(spName, 0L)
                    is String -> preferences.getString(spName, "")
                    else -> value
                } as T
            } else {
                val editor = preferences.edit()
                when (value) {
                    is Int -> editor.putInt(spName, value)
                    is Boolean -> editor.putBoolean(spName, value)
                    is Float -> editor.putFloat(spName, value)
                    is Long -> editor.putLong(spName, value)
                    is String -> editor.putString(spName, value)
                }
                editor.apply()
            }
            initData = true
        }
        return v
    }
}
