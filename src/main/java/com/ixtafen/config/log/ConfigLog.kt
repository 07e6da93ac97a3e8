package com.ixtafen.config.log

import com.ixtafen.debugger.util.LogHelper

/**
 * The config library's log; null (silent) until the debugger sets [proxy].
 */
object ConfigLog {
    var proxy: LogHelper? = null

    val i: LogHelper.Log?
        get() = proxy?.i
}
