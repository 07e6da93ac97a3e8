/*
 * Keeps the debugger's registry of named Group sections in two parallel lists, where `_keys[i]`
 * names `_values[i]`, and seeds it with an "appInfo" group at index 0. `enable` gates
 * registration: `set` and `add` drop entries silently while it is false. Its value comes from a
 * system property, or from the flag stored under "debugger_enable" in the "debugger_info" store,
 * which is read lazily. `values` exposes the groups only after `activated` is set to true.
 */
package com.ixtafen.debugger

import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.others.DebuggerValueHandler
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.TStatePool
import com.ixtafen.pool.expand.SpfHelper
import com.ixtafen.pool.handler.ValueHandler

object DebuggerDataManager {
    private var loaded = false
    var POOL: TStatePool<String, Any> = object :TStatePool<String, Any>(){
        override fun onCreateStateValue(key: String): ValueHandler<String, Any> {
            return DebuggerValueHandler()
        }
    }

    /**
     * The initial value is true only when the property's `asBoolean()` result equals true, so a
     * null or false result both give false.
     */
    var enable: Boolean = true == StatePool.getSystemProp("debug.ixtafen.debugger").asBoolean()
        get() {
            // Once true, the stored flag is never consulted.
            if (field) return true
            if (!loaded) {
                val spf = SpfHelper.getSpf("debugger_info")
                if (spf != null) {
                    field = spf.getBoolean("debugger_enable", false)
                    // `loaded` is set only when the store exists, so a null store makes every
                    // later read try again.
                    loaded = true
                }
            }
            return field
        }
        internal set(value) {
            // Persists before updating the field, so the next lazy read after a restart sees the
            // same value.
            SpfHelper.set("debugger_enable", value, "debugger_info")
            field = value
        }

    /**
     * `_keys` and `_values` must stay the same length and order, because `get` maps a key to a
     * group by the shared index.
     */
    private val _keys = ArrayList<String>(16)
    private val _values = ArrayList<Group>(16)

    init {
        _keys.add(0, "appInfo")
        _values.add(0, Group("应用信息", false, true))
    }

    val keys: ArrayList<String> = _keys
    val size: Int
        get() = _keys.size
    internal val values: Collection<Group>
        get() = if (activated) _values else emptySet()
    
    /**
     * Clears every entry in "debugger_info", including "debugger_enable", but leaves the in-memory
     * `enable` value unchanged.
     */
    internal fun clearPool(){
        val editor = SpfHelper.getSpf("debugger_info")?.edit()?:return
        editor.clear()
        editor.apply()
    }

    @JvmStatic
    fun containsKey(key: String): Boolean {
        return _keys.contains(key)
    }
    @JvmStatic
    fun containsValue(group: Group): Boolean {
        return _values.contains(group)
    }
    @JvmStatic
    operator fun get(key: String): Group? {
        val index = _keys.indexOf(key)
        // Keys are not checked for duplicates on insert, so `indexOf` returns the first group
        // registered under a repeated key.
        if (index == -1) return null
        return _values[index]
    }
    @JvmStatic
    fun isEmpty(): Boolean {
        return _keys.isEmpty()
    }
    @JvmStatic
    operator fun set(key: String, value: Group){
        if (!enable) return
        _keys.add(key)
        _values.add(value)
    }
    @JvmStatic
    fun add(index: Int, key: String, value: Group){
        if (!enable) return
        _keys.add(index, key)
        _values.add(index, value)
    }

    internal var activated = false

}
