/*
 * Looks up debug values, first as the system property "debug.<key>", then through WalleProperty
 * with the bare key; the typed getters return defValue when the value is missing or cannot be
 * parsed.
 */
package com.ixtafen.util

import android.content.Context

object DebugProp {
    /**
     * Has an empty body, so calling it does nothing.
     */
    @Deprecated("")
    @JvmStatic
    fun initEnable(context: Context) {
    }

    @JvmStatic
    fun getProperty(context: Context, key: String): String? {
        val finalKey = "debug.$key"
        return SystemProperty.getProperty(finalKey) ?: WalleProperty.getProperty(context, key)
    }

    @JvmStatic
    fun getIntProperty(context: Context, key: String, defValue: Int = 0): Int {
        return try {
            getProperty(context, key)?.toInt() ?: defValue
        } catch (e: Exception) {
            defValue
        }
    }

    @JvmStatic
    fun getBoolProperty(context: Context, key: String, defValue: Boolean = false): Boolean {
        return try {
            val value = getProperty(context, key)?.trim() ?: return defValue
            // After trimming, only "true" in any case or "1" counts as true; any other text gives
            // false rather than defValue.
            value.equals("true", ignoreCase = true) || value == "1"
        } catch (e: Exception) {
            defValue
        }
    }

    @JvmStatic
    fun getFloatProperty(context: Context, key: String, defValue: Float = 0f): Float {
        return try {
            getProperty(context, key)?.toFloat() ?: defValue
        } catch (e: Exception) {
            defValue
        }
    }
}
