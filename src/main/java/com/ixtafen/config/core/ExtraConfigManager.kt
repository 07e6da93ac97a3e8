/*
 * Holds an extra layer of remote values parsed from a JSON string that provider supplies. That
 * string is stored in shared preferences together with a JSON object of condition data, which the
 * parser receives. Construction loads the condition object at once, then parses the last saved
 * config into remoteMap on a background thread. Every lookup through get first calls updateData,
 * which reparses and persists only when the provider's string differs from the last one seen.
 */
package com.ixtafen.config.core

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.shared_preferences.AnalyticsSharedPreferencesUtil
import com.ixtafen.config.util.CustomConfigParse
import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.config.value.RemoteValueImp
import org.json.JSONObject

@Deprecated("")
internal class ExtraConfigManager(application: Application, private val provider: () -> String) {

    private val remoteMap = HashMap<String, InnerRemoteValue>()
    /**
     * Last config string loaded or provided; compared with provider() to skip unchanged input.
     */
    private var data = ""
    private val sharedPreferences = AnalyticsSharedPreferencesUtil.getSharePrefer(application)
    /**
     * Passed to CustomConfigParse.parse; its serialized form is saved under KEY_CONDITION after
     * each non-null parse.
     */
    private val conditionJson: JSONObject

    init {
        val conditions = sharedPreferences.getString(KEY_CONDITION, "{}")
        conditionJson = try {
            JSONObject(conditions)
        } catch (e: Exception) {
            JSONObject()
        }
        // Parsing of the saved config happens on a new thread, after the constructor has returned.
        Thread {
            val savedData = sharedPreferences.getString(KEY_EXTRA_CONFIG, "")
            data = savedData
            // With nothing saved, remoteMap stays empty.
            if (savedData.isEmpty()) {
                return@Thread
            }
            try {
                val json = JSONObject(savedData)
                // A null parse result leaves remoteMap and the stored conditions untouched, and
                // parse errors are swallowed.
                CustomConfigParse.parse(json, conditionJson)?.also {
                    sharedPreferences.edit().also {
                        it.putString(KEY_CONDITION, conditionJson.toString())
                    }.apply()
                    it.forEach { (key, value) ->
                        remoteMap[key] = RemoteValueImp(EwConfigSDK.ValueSource.REMOTE, value)
                    }
                }
            } catch (e: Exception) {
            }
        }.start()
    }

    /**
     * Example: if provider returns "" after a non-empty string, data becomes "", the empty string
     * is stored, remoteMap is cleared and nothing is parsed.
     */
    private fun updateData() {
        val provideData = provider()

        if (data == provideData) {
            return
        }

        data = provideData
        // One editor collects the new config and, when parsing succeeds, the conditions, and the
        // final apply() commits them together.
        sharedPreferences.edit().also {
            it.putString(KEY_EXTRA_CONFIG, data)
        }.also { ed ->
            if (data.isNotEmpty()) {
                val json = try {
                    JSONObject(data)
                } catch (e: Exception) {
                    null
                }
                val map = try {
                    json?.let {
                        CustomConfigParse.parse(json, conditionJson)?.also {
                            ed.putString(KEY_CONDITION, conditionJson.toString())
                        }
                    }
                } catch (e: Exception) {
                    null
                }

                try {
                    // Invalid JSON or a null parse result empties remoteMap. Otherwise the map is
                    // rebuilt from scratch, so keys absent from the new config disappear.
                    if (map == null) {
                        remoteMap.clear()
                    } else {
                        remoteMap.clear()
                        map.forEach { (key, value) ->
                            remoteMap[key] = RemoteValueImp(EwConfigSDK.ValueSource.REMOTE, value)
                        }
                    }
                } catch (e: Exception) {
                }

            } else {
                remoteMap.clear()
            }
        }.apply()
    }

    /**
     * Each lookup calls provider(), and reparses only when its string has changed.
     */
    operator fun get(key: String): InnerRemoteValue? {
        updateData()
        return remoteMap[key]
    }

    companion object {
        private const val KEY_CONDITION = "conditionRandomMap"
        private const val KEY_EXTRA_CONFIG = "extra_config"
    }
}
