/*
 * Holds a parameter's default string and its candidate values.
 */
package com.ixtafen.config.bean

data class IxtafenParam(
        val defaultValue: String,
        val values: ArrayList<IxtafenParamValue>
)
