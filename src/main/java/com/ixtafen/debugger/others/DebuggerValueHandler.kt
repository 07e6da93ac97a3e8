/*
 * Keeps a pool value in step with the "debugger_info" SharedPreferences file. loadValue reads the
 * saved entry once and seeds the value from it, and onValueInvalidated writes the current value
 * back under the same key.
 */
package com.ixtafen.debugger.others

import com.ixtafen.pool.expand.SpfHelper
import com.ixtafen.pool.handler.ValueHandler

class DebuggerValueHandler: ValueHandler<String, Any>() {
    override fun loadValue() {
        // State 2 marks the saved value as already loaded, so later calls return at once.
        if (stateValue.hasState(2)) return
        val value = getSavedValue()

        if (value != null) {
            setValue(value, 200)
        }

        stateValue.addState(2)
    }

    override fun onValueInvalidated() {
        val value = _value
        SpfHelper.getSpf("debugger_info")?.edit()?.apply {
            val key = stateValue.key
            when(value) {
                // A null value deletes the saved entry. Values of a type not listed here write
                // nothing, and the empty edit is still applied.
                null -> remove(key)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                is Long -> putLong(key, value)
                is String -> putString(key, value)
            }
            apply()
        }
    }

    private fun getSavedValue(): Any? {
        SpfHelper.getSpf("debugger_info")?.apply {
            if (contains(stateValue.key)) {
                // The entry comes back as the type it was saved with. When the file cannot be
                // obtained or has no such key, the result is null.
                return all?.get(stateValue.key)
            }

        }
        return null
    }
}
