/*
 * Keeps an older, context-taking API for reading and writing preferences by forwarding every call
 * to SpfHelper; the context argument is accepted but never read. Getters are overloaded on the
 * type of the default value, which selects the matching typed SpfHelper getter. Setters all write
 * through SpfHelper's indexed set operator.
 */
package com.ixtafen.shared_preferences

import android.content.Context
import android.content.SharedPreferences

import com.ixtafen.pool.expand.SpfHelper

@Deprecated("通过SpfHelper")
object SharedPreferencesUtil {
    @JvmStatic
    @Deprecated("通过SpfHelper", ReplaceWith("SpfHelper.getString(key, default = defaultValue)", "com.ixtafen.pool.expand.SpfHelper"))
    fun getSharePreferValue(context: Context, key: String, defaultValue: String) = SpfHelper.getString(key, defaultValue)

    @JvmStatic
    @Deprecated("通过SpfHelper", ReplaceWith("SpfHelper.getInt(key, default = defaultValue)", "com.ixtafen.pool.expand.SpfHelper"))
    fun getSharePreferValue(context: Context, key: String, defaultValue: Int) = SpfHelper.getInt(key, defaultValue)

    @JvmStatic
    @Deprecated("通过SpfHelper", ReplaceWith("SpfHelper.getBoolean(key, default = defaultValue)", "com.ixtafen.pool.expand.SpfHelper"))
    fun getSharePreferValue(context: Context, key: String, defaultValue: Boolean) = SpfHelper.getBoolean(key, defaultValue)

    @JvmStatic
    @Deprecated("通过SpfHelper", ReplaceWith("SpfHelper.getLong(key, default = defaultValue)", "com.ixtafen.pool.expand.SpfHelper"))
    fun getSharePreferValue(context: Context, key: String, defaultValue: Long) = SpfHelper.getLong(key, defaultValue)

    @JvmStatic
    fun setSharePreferValue(context: Context, key: String, boolValue: Boolean? = null, intValue: Int? = null, strValue: String? = null, longValue: Long? = null) {
        when {
            boolValue != null -> SpfHelper[key] = boolValue
            intValue != null -> SpfHelper[key] = intValue
            strValue != null -> SpfHelper[key] = strValue
            longValue != null -> SpfHelper[key] = longValue
        }
    }

    @JvmStatic
    @Deprecated("通过SpfHelper", ReplaceWith("SpfHelper[key] = value", "com.ixtafen.pool.expand.SpfHelper"))
    fun setSharePreferValue(context: Context, key:String, value:Boolean) { SpfHelper[key] = value }
    @JvmStatic
    @Deprecated("通过SpfHelper", ReplaceWith("SpfHelper[key] = value", "com.ixtafen.pool.expand.SpfHelper"))
    fun setSharePreferValue(context: Context, key:String, value:Int) { SpfHelper[key] = value }
    @JvmStatic
    @Deprecated("通过SpfHelper", ReplaceWith("SpfHelper[key] = value", "com.ixtafen.pool.expand.SpfHelper"))
    fun setSharePreferValue(context: Context, key:String, value:String) { SpfHelper[key] = value }
    @JvmStatic
    @Deprecated("通过SpfHelper", ReplaceWith("SpfHelper[key] = value", "com.ixtafen.pool.expand.SpfHelper"))
    fun setSharePreferValue(context: Context, key:String, value:Long) { SpfHelper[key] = value }

    @JvmStatic
    @Deprecated("通过SpfHelper", ReplaceWith("SpfHelper.getSpf()", "com.ixtafen.pool.expand.SpfHelper"))
    fun getSharePrefer(context: Context): SharedPreferences = SpfHelper.getSpf()!!
}
