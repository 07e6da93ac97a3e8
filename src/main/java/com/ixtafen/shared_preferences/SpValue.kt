/*
 * Wraps one preference key as a typed property backed by a StateValue from SpfHelper, in the named
 * file or SpfHelper's default one. Construction fetches that StateValue, binds a handler that
 * supplies the initial value, and registers the instance with InnerSpValue when a description is
 * given. Reads and writes of value then go through the StateValue.
 */
package com.ixtafen.shared_preferences

import android.content.Context

import com.ixtafen.debugger.InnerSpValue
import com.ixtafen.pool.StateValue
import com.ixtafen.pool.expand.SpfHelper
import com.ixtafen.pool.handler.SpfValueHandler

open class SpValue<T>(internal val spName:String?, internal val key:String, internal val default:T, internal val desc:String?, private val initCallback:(()->T)?) {

    @Deprecated("无需context", ReplaceWith("SpValue(key, default, desc, initCallback)", "com.ixtafen.shared_preferences.SpValue"))
    constructor(context: Context, key:String, default:T, desc:String?, initCallback:(()->T)? = null)
            : this(null, key, default, desc = desc, initCallback = initCallback)

    @Deprecated("无需context", ReplaceWith("SpValue(key, default, null, initCallback)", "com.ixtafen.shared_preferences.SpValue"))
    constructor(context: Context, key:String, default:T, initCallback:(()->T)? = null) : this(null, key, default, null, initCallback)

    constructor(key:String, default:T, desc:String? = null, initCallback:(()->T)? = null) : this(null, key, default, desc, initCallback)

    /**
     * Declared before the init block, so it is already set up when the instance is handed to
     * InnerSpValue. The handler's initial value is initCallback's result, or default when there is
     * no callback or it returns null.
     */
    internal val stateValue:StateValue<String, Any?> = SpfHelper.getValue(key, null, spName ?: SpfHelper.defaultSpfName).apply{
        // A handler is bound only when noState(1) is true for the fetched StateValue.
        if(noState(1)) {
            bindValueHandle(
                    SpfValueHandler.newInstance(key,
                        spName ?: SpfHelper.defaultSpfName,
                        { initCallback?.invoke() ?: default as Any }
                    )
            )
        }
    }

    /**
     * The stored value's type is chosen from the runtime type of default; any other type always
     * reads back as default.
     */
    var value:T
        get() = with(stateValue) { when (default) {
            is Int -> asInt() as? T ?: default
            is Boolean -> asBoolean() as? T ?: default
            is Float -> asFloat() as? T ?: default
            is Long -> asLong() as? T ?: default
            is String -> asString() as? T ?: default
            else -> default
        } } as T
        set(value) { stateValue.setValue(value) }

    init {
        if(desc != null) {
            InnerSpValue.addValue(InnerSpValue(this))
        }
    }
}
