/*
 * Keeps all app preferences in one private file named "sp_ixtafen". A getter overload for each
 * type is picked by the type of the default value, and one setter takes named optional values.
 */
package com.ixtafen.guoj.util

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtil {

    /**
     * Reading a key that was stored with a different type makes SharedPreferences throw
     * ClassCastException.
     */
    fun getSharePreferValue(context: Context, key: String, defaultValue: String?): String? {
        return getSharePrefer(context).getString(key, defaultValue)
    }

    fun getSharePreferValue(context: Context, key: String, defaultValue: Int): Int {
        return getSharePrefer(context).getInt(key, defaultValue)
    }

    fun getSharePreferValue(context: Context, key: String, defaultValue: Boolean): Boolean {
        return getSharePrefer(context).getBoolean(key, defaultValue)
    }

    fun getSharePreferValue(context: Context, key: String, defaultValue: Long): Long {
        return getSharePrefer(context).getLong(key, defaultValue)
    }

    fun setSharePreferValue(context: Context,
                            key: String,
                            boolValue: Boolean? = null,
                            intValue: Int? = null,
                            strValue: String? = null,
                            longValue: Long? = null) {
        val editor = getSharePrefer(context).edit()
        // Only the first non-null value is written, checked in the order Boolean, Int, String,
        // Long; when all are null, nothing is stored.
        when {
            boolValue != null -> editor.putBoolean(key, boolValue)
            intValue != null -> editor.putInt(key, intValue)
            strValue != null -> editor.putString(key, strValue!!)
            longValue != null -> editor.putLong(key, longValue!!)
        }
        // apply updates the in-memory values at once and writes to disk in the background, so no
        // result or error comes back.
        editor.apply()
    }

    fun getSharePrefer(context: Context): SharedPreferences {
        return context.getSharedPreferences("sp_ixtafen", android.content.Context.MODE_PRIVATE)
    }
}
