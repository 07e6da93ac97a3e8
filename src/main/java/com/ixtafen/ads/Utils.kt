package com.ixtafen.ads

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

internal typealias SdkX = com.ixtafen.sdkx.SdkX

private const val TAG = "sdkX-ads"

/**
 * This private file holds the values written by setSdkXString.
 */
internal fun prefs(context: Context): SharedPreferences =
    context.getSharedPreferences("sdkX", Context.MODE_PRIVATE)

/** Runs [block]; a throw is logged and swallowed, after which [onError] runs. */
internal inline fun safeRun(onError: () -> Unit = {}, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        // Every Throwable, Errors included, is logged here and swallowed.
        loge("safeRun: $e")
        onError()
    }
}

/**
 * Null, empty and whitespace-only strings are all invalid.
 */
internal fun String?.isValid(): Boolean = !isNullOrBlank()

/**
 * The sdkX setting [key]: a value saved by [setSdkXString] wins, else the string resource of that
 * name (values/ads.xml); null when neither exists or no context is known yet.
 */
internal fun getSdkXString(key: String): String? {
    val context = SdkX.context ?: return null
    val prefs = prefs(context)
    // Saving null removes the key, so the string resource applies again.
    if (prefs.contains(key)) return prefs.getString(key, null)
    val id = context.resources.getIdentifier(key, "string", context.packageName)
    // getIdentifier gives 0 when no string resource has that name.
    return if (id == 0) null else context.getString(id)
}

@JvmName("getSdkXStringOf")
internal fun String.getSdkXString(): String? = getSdkXString(this)

internal fun setSdkXString(key: String, value: String?) {
    val context = SdkX.context ?: return
    // apply() writes to disk in the background; readers see the new value at once.
    prefs(context).edit().putString(key, value).apply()
}

/** Test mode (`sdkX_isTest` = true): test ads and verbose logs of the ad networks. */
internal val isTest: Boolean
    get() = "sdkX_isTest".getSdkXString() == "true"

internal val isLoggable: Boolean
    get() = isTest || Log.isLoggable(TAG, Log.DEBUG)

internal fun log(msg: String) {
    if (isLoggable) Log.d(TAG, msg)
}

internal fun loge(msg: String) {
    Log.e(TAG, msg)
}
