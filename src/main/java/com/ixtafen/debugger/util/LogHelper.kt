/*
 * Per-tag Android logging that can be switched on or off. When the debugger is enabled, each
 * instance registers a switch in the shared log group and builds a Log. Calls go through i, which
 * yields that Log only while the switch is on. The switch starts from a system property read once
 * for all instances, and each message is the text, the tab-separated arguments and the bracketed
 * cnTag.
 */
package com.ixtafen.debugger.util

import android.widget.Toast
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.BoolValueInfo
import com.ixtafen.pool.StatePool

/**
 * Per-tag logger whose output can be switched on or off from the debugger's log group.
 */
class LogHelper(tag: String, cnTag: String) {

    private val log: Log?
    private var logEnable = defaultSwitch
    val debugSwitch: BoolValueInfo?

    init {
        if (DebuggerDataManager.enable) {
            // The callback updates logEnable at once and returns enable as the result. The toast
            // appears only when a context is supplied.
            BoolValueInfo("[$cnTag]日志", logEnable, tag) { context, enable, _ ->
                logEnable = enable
                if (enable && context != null) {
                    Toast.makeText(context, "重启后生效", Toast.LENGTH_SHORT).show()
                }
                enable
            }.let {
                debugSwitch = it
                DefaultGroup.logGroup?.add(it)
            }
            log = Log(tag, cnTag)
        } else {
            debugSwitch = null
            log = null
        }
    }

    /**
     * Null when the debugger was disabled at construction or the switch is off, so the level
     * methods below then do nothing.
     */
    val i: Log?
        get() = if(logEnable) log else null

    fun verbose(msg: String, vararg outs: Any) {
        i?.verbose(msg, *outs)
    }

    fun debug(msg: String, vararg outs: Any) {
        i?.debug(msg, *outs)
    }

    fun info(msg: String, vararg outs: Any) {
        i?.info(msg, *outs)
    }

    fun warn(msg: String, vararg outs: Any) {
        i?.warn(msg, *outs)
    }

    fun error(msg: String, vararg outs: Any) {
        i?.error(msg, *outs)
    }

    class Log(private val tag: String, private val cnTag: String) {

        fun verbose(msg: String, vararg outs: Any?) {
            android.util.Log.v(tag, getMessage(msg, outs))
        }

        fun debug(msg: String, vararg outs: Any?) {
            android.util.Log.d(tag, getMessage(msg, outs))
        }

        fun info(msg: String, vararg outs: Any?) {
            android.util.Log.i(tag, getMessage(msg, outs))
        }

        fun warn(msg: String, vararg outs: Any?) {
            android.util.Log.w(tag, getMessage(msg, outs))
        }

        fun error(msg: String, vararg outs: Any?) {
            android.util.Log.e(tag, getMessage(msg, outs))
        }

        private fun getMessage(msg: String, outs: Array<out Any?>): String {
            // Example: msg "load" with outs 1 and null gives "load: \t1\tnull\t[cnTag]".
            val buffer = StringBuffer("$msg: ")
            outs.forEach {
                buffer.append("\t").append(it)
            }
            buffer.append('\t')
                .append('[').append(cnTag).append(']')
            return buffer.toString()
        }
    }

    companion object {
        /**
         * Falls back to false when asBoolean returns null.
         */
        private val defaultSwitch: Boolean = StatePool.getSystemProp("debug.ixtafen.log").asBoolean() ?: false
    }
}
