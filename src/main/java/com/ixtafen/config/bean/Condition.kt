/*
 * Decides whether a condition currently holds, first by a time limit and then by matching event
 * property values.
 */
package com.ixtafen.config.bean

import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.event.EwEventSDK

data class Condition(
    val version: Int,
    val limitEndTime: Boolean? = null,
    val time: Long = 0,
    val properties: Map<String, String>? = null
) {
    fun isMatch(): Boolean {
        // True means valid up to time, false means valid only after it, and null skips the check.
        if (limitEndTime == true && System.currentTimeMillis() > time ||
            limitEndTime == false && System.currentTimeMillis() <= time) return false
        // A null map, or event support switched off, passes the property step.
        if (ConfigLibCheck.supportEvent) properties?.forEach {
            if (it.value != EwEventSDK.propertyValue(it.key)) return false
        }
        return true
    }
}
