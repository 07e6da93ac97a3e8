package com.ixtafen.pool.handler

import android.content.SharedPreferences
import com.ixtafen.pool.expand.SpfHelper

/**
 * Keeps a pool value in a SharedPreferences file: loads the stored entry (level 200), or the
 * initial value (level 100) when nothing is stored, and stores each value written.
 */
class SpfValueHandler private constructor(
    private val key: String,
    private val spName: String,
    private val initProvider: (() -> Any?)?
) : ValueHandler<String, Any?>() {

    override fun loadValue() {
        // Bit 2 is set after the first load, so the file is read once; later reads use the value
        // in memory.
        if (stateValue.hasState(2)) return
        // Before the application is bound the file cannot be opened: the load is tried again later.
        val spf = SpfHelper.getSpf(spName) ?: return
        if (spf.contains(key)) {
            setValue(spf.all[key], 200)
        } else {
            // A missing entry with no initProvider loads null at level 100.
            setValue(initProvider?.invoke(), 100)
        }
        // Set only after the file could be opened, so a read before bindApplication tries again.
        stateValue.addState(2)
    }

    override fun onValueInvalidated() {
        val spf = SpfHelper.getSpf(spName) ?: return
        // A null value in memory removes the entry.
        spf.edit().apply { put(key, _value) }.apply()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(key: String, spName: String = SpfHelper.defaultSpfName, initProvider: (() -> Any?)? = null) =
            SpfValueHandler(key, spName, initProvider)

        /** Writes one entry by the value's type; null removes it. */
        internal fun SharedPreferences.Editor.put(key: String, value: Any?) {
            // Doubles are stored as Floats, e.g. 0.1 comes back as 0.1f. Set elements and types
            // not listed, such as Short, are stored as strings and read back as strings.
            when (value) {
                null -> remove(key)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Double -> putFloat(key, value.toFloat())
                is Set<*> -> putStringSet(key, value.mapTo(HashSet()) { it.toString() })
                else -> putString(key, value.toString())
            }
        }
    }
}
