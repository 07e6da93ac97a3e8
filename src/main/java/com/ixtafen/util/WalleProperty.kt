/*
 * Reads extension properties embedded in the Walle channel data of the installed package. Every
 * read goes through getProperty, so turning enable off makes it return null and each typed getter
 * return its default. The typed getters parse the string and fall back to the default when the
 * value is null or unparsable.
 */
package com.ixtafen.util

import android.content.Context
import com.meituan.android.walle.WalleChannelReader
import kotlin.jvm.JvmStatic

/**
 * 用于获取美团渠道的扩展属性
 */
object WalleProperty {

    /**
     * 属性获取总开关，包括全部属性
     */
    var enable = true

    /**
     * 获取渠道扩展属性
     */
    @JvmStatic
    fun getProperty(context: Context, key: String): String?{
        return if (enable) {
            WalleChannelReader.get(context, key)
        } else null
    }

    @JvmStatic
    fun getIntProperty(context: Context, key: String, defVal: Int = 0): Int{
        var property = defVal
        if (enable) {
            try {
                // For example "12" gives 12, while "abc" throws NumberFormatException, which is
                // caught and keeps defVal.
                property = Integer.parseInt(getProperty(context, key)!!)
            } catch (e: Exception) {

            }
        }
        return property
    }

    @JvmStatic
    fun getBoolProperty(context: Context, key: String, defVal: Boolean = false): Boolean{
        var property = defVal
        if (enable) {
            try {
                // Only a missing value falls back to defVal; any present text other than "true"
                // (case ignored) yields false, even when defVal is true.
                property = java.lang.Boolean.parseBoolean(getProperty(context, key)!!)
            } catch (e: Exception) {
            }
        }
        return property
    }

    @JvmStatic
    fun getFloatProperty(context: Context, key: String, defVal: Float = 0F): Float{
        var property = defVal
        if (enable) {
            try {
                property = java.lang.Float.parseFloat(getProperty(context, key)!!)
            } catch (e: Exception) {
            }
        }
        return property
    }
}
