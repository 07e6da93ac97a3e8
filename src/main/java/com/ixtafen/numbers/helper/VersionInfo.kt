/*
 * Works out at launch whether this is a first open and which stored version the app was first
 * installed at or upgraded from, then stores the running version, which is the literal 2.
 * versionInfo must run before applyVersionInfo, because the latter only reads the top-level vars
 * that the former fills from the "currentVersion" and "firstVersion" keys.
 */
package com.ixtafen.numbers.helper

import android.content.Context

import com.ixtafen.shared_preferences.SharedPreferencesUtil

const val innerPackageName = "com.f518.ixtafen.crossstitch40"

var firstVersion = 0
var upgradeFromVersion = 0
var firstOpen = false

fun versionInfo(context: Context) {
    val sharePrefer = SharedPreferencesUtil.getSharePrefer(context)
    val preVersionCode = sharePrefer.getInt("currentVersion", -1)
    if (preVersionCode == -1) {   // new user or clean user data
        firstOpen = true
        firstVersion = 2
        upgradeFromVersion = 2
    } else if (2 != preVersionCode) {  // user upgraded from another version
        firstOpen = false
        upgradeFromVersion = preVersionCode
        // When "firstVersion" was never stored, it falls back to the previous version: a stored
        // currentVersion of 1 with no firstVersion key gives firstVersion 1.
        firstVersion = sharePrefer.getInt("firstVersion", preVersionCode)
    } else {  // old user open
        firstOpen = false
        upgradeFromVersion = 2
        firstVersion = sharePrefer.getInt("firstVersion", preVersionCode)
    }
}

fun applyVersionInfo(context: Context) {
    val preferences = SharedPreferencesUtil.getSharePrefer(context)
    val editor = preferences.edit()
    if (firstOpen) {
        editor.putInt("firstVersion", firstVersion)
        editor.putInt("currentVersion", 2)
    } else {
        // The stored version already equals the running one, so there is nothing to write and no
        // editor is applied.
        if (2 == upgradeFromVersion)
            return
        editor.putInt("firstVersion", firstVersion)
        editor.putInt("currentVersion", 2)
    }
    editor.apply()
}
