/*
 * Forwards app log calls at five levels to the shared LogHelper's i logger. Every call does
 * nothing while i is null, and logEnable reports that state.
 */
package com.ixtafen.util

import com.ixtafen.debugger.util.LogHelper

object LogUtil {
    private val logHelper = LogHelper("ixtafenLog", "应用")

    /**
     * The getter is re-evaluated on each access, so it follows later changes to logHelper.i.
     */
    val logEnable: Boolean get() = logHelper.i != null
    val i: LogHelper.Log? get() = logHelper.i

    @JvmStatic
    fun verbose(msg: String, vararg outs: Any?) {
        logHelper.i?.verbose(msg, *outs)
    }

    @JvmStatic
    fun debug(msg: String, vararg outs: Any?) {
        logHelper.i?.debug(msg, *outs)
    }

    @JvmStatic
    fun info(msg: String, vararg outs: Any?) {
        logHelper.i?.info(msg, *outs)
    }

    @JvmStatic
    fun warn(msg: String, vararg outs: Any?) {
        logHelper.i?.warn(msg, *outs)
    }

    @JvmStatic
    fun error(msg: String, vararg outs: Any?) {
        logHelper.i?.error(msg, *outs)
    }
}
