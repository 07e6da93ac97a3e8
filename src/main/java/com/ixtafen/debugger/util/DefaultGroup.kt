/*
 * Holds two debugger groups, each built on its first read while DebuggerDataManager.enable is true
 * and stored there under a fixed key.
 */
package com.ixtafen.debugger.util

import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.Group

// Groups are created lazily and only while the debugger is enabled.
internal object DefaultGroup {

    var libGroup: Group? = null
        get() {
            // When the debugger is disabled, no group is built and the getter returns whatever
            // field already holds, or null if no group was built.
            if (DebuggerDataManager.enable) {
                if (field == null) {
                    val d = Group("依赖库相关")
                    DebuggerDataManager["libInfo"] = d
                    field = d
                }
            }
            return field
        }
        private set

    var logGroup: Group? = null
        get() {
            if (DebuggerDataManager.enable) {
                if (field == null) {
                    val d = Group("日志相关")
                    DebuggerDataManager["logInfo"] = d
                    field = d
                }
            }
            return field
        }
        private set
}
