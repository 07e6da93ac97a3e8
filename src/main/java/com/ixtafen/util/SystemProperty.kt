/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties.get and
 * parses them as int, boolean or float. Any failure in reflection or parsing yields null or the
 * caller's default.
 */
package com.ixtafen.util

import kotlin.jvm.JvmStatic

object SystemProperty {
    /**
     * When false, the typed getters return their defaults without reading; getProperty ignores it.
     */
    var enable = true

    @JvmStatic
    fun getProperty(key: String): String? {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val m = c?.getMethod("get", String::class.java) // 参数类型
            m?.isAccessible = true
            (m?.invoke(null, key))?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun getIntProperty(key: String, i: Int = 0): Int {
        if (!enable) {
            return i
        }
        return try {
            getProperty(key)?.toInt()
        } catch (e: Exception) {
            null
        } ?: i
    }

    @JvmStatic
    @JvmOverloads
    fun getBoolProperty(key: String, z: Boolean = false): Boolean {
        if (!enable) {
            return z
        }
        return try {
            val tmp = getProperty(key)?.trim()
            // After trimming, "true" in any case or "1" gives true, other text gives false, and
            // empty or missing text falls back to z.
            if (tmp.isNullOrEmpty()) null else ("true".equals(tmp, true) || "1" == tmp)
        } catch (e: Exception) {
            null
        } ?: z
    }

    @JvmStatic
    @JvmOverloads
    fun getFloatProperty(key: String, f: Float = 0f): Float {
        if (!enable) {
            return f
        }
        return try {
            getProperty(key)?.toFloat()
        } catch (e: Exception) {
            null
        } ?: f
    }
}
