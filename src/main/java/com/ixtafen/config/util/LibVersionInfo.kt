/*
 * Records which versions of the library have run on the device and stores them in the
 * "ew_analytics_config" preferences. initializeLib must run first: it sets the version constants,
 * loads a bitset of seen versions, classifies this launch as first use, upgrade or same version,
 * marks the current version, and then calls applyLibVersionInfo to store libCurrentVersion.
 * isUsedLibVersion reads only the in-memory bitset, so it reflects stored data only after
 * initializeLib has run.
 */
package com.ixtafen.config.util

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.config.shared_preferences.AnalyticsSafeSharedPreferences

object LibVersionInfo {
    var libFirstUse: Boolean = false
    var libFirstVersion: Int = 0
    var libUpgradeFromVersion: Int = 0
    lateinit var LIB_VERSION_NAME: String
    var LIB_VERSION_CODE: Int = 0
    /**
     * Holds one bit per version code, with 64 codes per Long word. getLibRecordVersions resizes
     * and reloads it.
     */
    var libVersionCodes: LongArray = LongArray(1)

    fun initializeLib(context: Context) {
        // These values are set before getLibRecordVersions runs, because the array size and the
        // bit position are derived from LIB_VERSION_CODE.
        LIB_VERSION_CODE = 63
        LIB_VERSION_NAME = "2.1.0"
        val spf = AnalyticsSafeSharedPreferences(context.getSharedPreferences("ew_analytics_config", Context.MODE_PRIVATE))
        var libCurrentVersion = spf.getInt("libCurrentVersion", -1)
        // When no version is stored but AnalyticsVersionInfo.firstOpen is false, the prior version
        // is taken as 1, so the launch follows the upgrade branch rather than first use.
        if (libCurrentVersion == -1 && !AnalyticsVersionInfo.firstOpen) {
            libCurrentVersion = 1
        }
        val editor = spf.edit()
        getLibRecordVersions(spf, editor)
        if (libCurrentVersion == -1) {
            libFirstUse = true
            libFirstVersion = 63
            libUpgradeFromVersion = 63
            addLibRecordCurVersion(editor)
        } else if (libCurrentVersion != 63) {
            libFirstUse = false
            libUpgradeFromVersion = libCurrentVersion
            libFirstVersion = spf.getInt("libFirstVersion", libCurrentVersion)
            addLibRecordCurVersion(editor)
        } else {
            libFirstUse = false
            libUpgradeFromVersion = 63
            libFirstVersion = spf.getInt("libFirstVersion", libCurrentVersion)
        }
        applyLibVersionInfo(context)
    }

    private fun getLibRecordVersions(
        spf: AnalyticsSafeSharedPreferences,
        editor: SharedPreferences.Editor
    ) {
        // Uses ceiling division: (63 + 63) / 64 = 1 word. Missing keys are queued as 0 on the
        // editor and are written only when addLibRecordCurVersion applies it.
        libVersionCodes = LongArray((LIB_VERSION_CODE + 63) / 64)
        for (i in libVersionCodes.indices) {
            if (spf.contains("lib_version_codes$i")) {
                libVersionCodes[i] = spf.getLong("lib_version_codes$i", 0)
            } else {
                editor.putLong("lib_version_codes$i", 0)
            }
        }
    }
    private fun addLibRecordCurVersion(editor: SharedPreferences.Editor) {
        // Each used version is recorded as one bit in the 64-bit words
        val arrayIndex = LIB_VERSION_CODE / 64
        val index = LIB_VERSION_CODE % 64
        if (arrayIndex < libVersionCodes.size) {
            // For code 63, arrayIndex is 0 and index is 63, so bit 62 of word 0 is set.
            libVersionCodes[arrayIndex] = libVersionCodes[arrayIndex] or (1L shl (index - 1))
            editor.putLong("lib_version_codes$arrayIndex", libVersionCodes[arrayIndex])
        }
        editor.apply()
    }
    /**
     * Writes only when something changed: first use stores both keys, a different version stores
     * only the current version, and an unchanged version returns without editing.
     */
    fun applyLibVersionInfo(context: Context) {
        val editor = context.getSharedPreferences("ew_analytics_config", Context.MODE_PRIVATE).edit()
        if (libFirstUse) {
            editor.putInt("libFirstVersion", libFirstVersion)
            editor.putInt("libCurrentVersion", LIB_VERSION_CODE)
        } else if (LIB_VERSION_CODE != libUpgradeFromVersion) {
            editor.putInt("libCurrentVersion", LIB_VERSION_CODE)
        } else {
            return
        }
        editor.apply()
    }
    fun isUsedLibVersion(versionCode: Int): Boolean {
        val arrayIndex = versionCode / 64
        val index = versionCode % 64
        // Uses the same mapping as addLibRecordCurVersion, so isUsedLibVersion(63) tests bit 62 of
        // word 0. Codes whose word lies beyond the array return false.
        return arrayIndex < libVersionCodes.size && (libVersionCodes[arrayIndex] and (1L shl (index - 1))) != 0L
    }
}
