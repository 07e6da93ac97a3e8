package com.ixtafen.pool.expand

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.StateValue
import com.ixtafen.pool.handler.SpfValueHandler
import com.ixtafen.pool.handler.SpfValueHandler.Companion.put

/**
 * SharedPreferences of the bound application. Files are null until [StatePool.bindApplication];
 * getters then give their default and setters do nothing.
 * Entries of the default file are the pool values of the same key; those of another file are the
 * pool values keyed "file key".
 */
object SpfHelper {
    /**
     * Changing it changes which file maps to unprefixed pool keys. Handlers already made keep the
     * file name they were given.
     */
    @JvmStatic
    var defaultSpfName = "sp_ixtafen"

    @JvmStatic
    @JvmOverloads
    fun getSpf(name: String = defaultSpfName): SharedPreferences? =
        StatePool.application?.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Example: key "a" in file "x" is pool key "x a".
     */
    internal fun poolKey(key: String, spName: String) = if (spName == defaultSpfName) key else "$spName $key"

    /**
     * The pool value of an entry. With a non-null default, a value that has no handler yet is
     * bound to the file, the default standing in for a missing entry.
     */
    @JvmStatic
    fun getValue(key: String, default: Any?, spName: String = defaultSpfName): StateValue<String, Any?> {
        // bind is false, so StatePool's creators are not asked; the file handler is bound only
        // when a default is given.
        return StatePool.getValue(poolKey(key, spName), false).apply {
            if (default != null && noState(1)) {
                synchronized(this) {
                    // The default is loaded at level 100 whenever the file lacks the key.
                    if (noState(1)) bindValueHandle(SpfValueHandler.newInstance(key, spName) { default })
                }
            }
        }
    }

    /**
     * These getters read the file directly and go around the pool value.
     */
    @JvmStatic
    @JvmOverloads
    fun getString(key: String, default: String = "", spName: String = defaultSpfName): String =
        getSpf(spName)?.getString(key, default) ?: default

    @JvmStatic
    @JvmOverloads
    fun getInt(key: String, default: Int = 0, spName: String = defaultSpfName): Int =
        getSpf(spName)?.getInt(key, default) ?: default

    @JvmStatic
    @JvmOverloads
    fun getLong(key: String, default: Long = 0L, spName: String = defaultSpfName): Long =
        getSpf(spName)?.getLong(key, default) ?: default

    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, default: Boolean = false, spName: String = defaultSpfName): Boolean =
        getSpf(spName)?.getBoolean(key, default) ?: default

    @JvmStatic
    @JvmOverloads
    fun getFloat(key: String, default: Float = 0f, spName: String = defaultSpfName): Float =
        getSpf(spName)?.getFloat(key, default) ?: default

    @JvmStatic
    operator fun set(key: String, value: Any?) = set(key, value, defaultSpfName)

    /** Stores the entry (null removes it); a pool value bound to it takes the new value. */
    @JvmStatic
    fun set(key: String, value: Any?, spName: String) {
        val spf = getSpf(spName) ?: return
        // apply() changes the in-memory map at once and writes to disk later, so the read of
        // spf.all below already sees the new entry.
        spf.edit().apply { put(key, value) }.apply()
        // Only values that have already loaded (bit 2) are updated; others read the file on their
        // first load. The value is re-read from the file so it has the stored type, e.g. a Double
        // comes back as a Float.
        StatePool.peek(poolKey(key, spName))?.takeIf { it.hasState(2) }?.setValue(spf.all[key], 200)
    }
}
