/*
 * Assigns each key a random A/B variant once, persists it in shared preferences and reads the
 * stored value afterwards, then turns a name into a "_A" or "_B" event label. The companion holds
 * one instance set by build. Before build is called, isCase draws a new unstored coin flip on
 * every call.
 */
package com.ixtafen.guoj.util

import android.content.Context
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import kotlin.random.Random

class ABTest(private val context: Context) {
    private val doubleCases: HashMap<String, Boolean> = HashMap<String, Boolean>()

    fun isCase(key: String): Boolean {
        var case = doubleCases[key]
        if (case == null) {
            val sp = SharedPreferencesUtil.getSharePrefer(context)
            val random = Random(System.currentTimeMillis())
            val def = random.nextBoolean()
            // An existing key keeps its first draw across launches. A new key stores the draw with
            // apply, which writes asynchronously.
            case = if (sp.contains(key)) {
                sp.getBoolean(key, def)
            } else {
                val edit = sp.edit()
                edit.putBoolean(key, def)
                edit.apply()
                def
            }
        }
        return case
    }

    fun event(name: String, key: String): String {
        return if (isCase(key)) {
            "${name}_A"
        } else {
            "${name}_B"
        }
    }

    companion object {
        private var instance: ABTest? = null

        fun build(context: Context) {
            instance = ABTest(context)
        }

        fun isCase(name: String): Boolean {
            return instance?.isCase(name) ?:Random(System.currentTimeMillis()).nextBoolean()
        }

        /**
         * Example: event("open") uses "open" as the key and yields "open_A" when isCase is true,
         * else "open_B".
         */
        fun event(name: String, key: String = name): String {
            return if (isCase(key)) {
                "${name}_A"
            } else {
                "${name}_B"
            }
        }
    }
}
