/*
 * Shared helpers of the ads package. Settings are read from the sdkX preferences with a
 * string-resource fallback. Debug logging is gated by test mode. MAX ads are converted into sdkX
 * Ad records. There is a Bundle builder that accepts nulls, a per-country choice of ad unit ids,
 * and the error factor for retry delays. getSdkXString, setSdkXString and resolveAdIds depend on
 * SdkX.context; without it, reads give null and writes are dropped.
 */
package com.ixtafen.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.util.SizeF
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.ixtafen.android.telemetry.PredictionLocation
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdType
import java.io.Serializable

internal typealias SdkX = com.ixtafen.sdkx.SdkX

private const val TAG = "sdkX-ads"

/**
 * Every sdkX setting lives in this one private preferences file.
 */
internal fun prefs(context: Context): SharedPreferences =
    context.getSharedPreferences("sdkX", Context.MODE_PRIVATE)

/** Runs [block]; a throw is logged and swallowed, after which [onError] runs. */
internal inline fun safeRun(onError: () -> Unit = {}, block: () -> Unit) {
    // Catches Throwable, so Errors as well as exceptions are logged and swallowed here.
    try {
        block()
    } catch (e: Throwable) {
        loge("safeRun: $e")
        onError()
    }
}

/**
 * True only for text that is non-null and has a non-whitespace character.
 */
internal fun String?.isValid(): Boolean = !isNullOrBlank()

/**
 * The sdkX setting [key]: a value saved by [setSdkXString] wins, else the string resource of that
 * name (values/ads.xml); null when neither exists or no context is known yet.
 */
internal fun getSdkXString(key: String): String? {
    val context = SdkX.context ?: return null
    val prefs = prefs(context)
    // A saved key wins over a resource of the same name.
    if (prefs.contains(key)) return prefs.getString(key, null)
    // getIdentifier answers 0 when the app has no string resource of that name.
    val id = context.resources.getIdentifier(key, "string", context.packageName)
    return if (id == 0) null else context.getString(id)
}

/**
 * Both getSdkXString functions would compile to a static getSdkXString(String) in this file's
 * class, so this one needs another JVM name.
 */
@JvmName("getSdkXStringOf")
internal fun String.getSdkXString(): String? = getSdkXString(this)

/**
 * Saving null removes the key in SharedPreferences, so the resource value shows through again.
 */
internal fun setSdkXString(key: String, value: String?) {
    val context = SdkX.context ?: return
    prefs(context).edit().putString(key, value).apply()
}

/** Test mode (`sdkX_isTest` = true): test ads and verbose logs of the ad networks. */
internal val isTest: Boolean
    get() = "sdkX_isTest".getSdkXString() == "true"

/**
 * Debug lines appear in test mode, or when the tag is enabled for DEBUG through Log.isLoggable.
 */
internal val isLoggable: Boolean
    get() = isTest || Log.isLoggable(TAG, Log.DEBUG)

internal fun log(msg: String) {
    if (isLoggable) Log.d(TAG, msg)
}

internal fun loge(msg: String) {
    // Errors are logged whatever isLoggable says.
    Log.e(TAG, msg)
}

/**
 * Renames some MAX network names for the Ad records; any name not listed passes through unchanged.
 */
private val AD_NAME_MAP = mapOf<String,String>(
    "Unity Ads" to "unityads",
    "Pangle" to "toutiao",
    "ironSource" to "ironsrc",
    "Mintegral" to "mobvista"
)

private const val MAX_ERROR_VPN_NOT_WORKING = -2051

/**
 * The format picks the AdType. For example, REWARDED_INTERSTITIAL counts as INTERSTITIAL, and any
 * unlisted format becomes OTHER. The MaxAd itself is kept in max.
 */
internal fun MaxAd.toAd() = Ad(
    when (this.format) {
        MaxAdFormat.REWARDED -> AdType.VIDEO
        MaxAdFormat.INTERSTITIAL,
        MaxAdFormat.REWARDED_INTERSTITIAL -> AdType.INTERSTITIAL
        MaxAdFormat.BANNER -> AdType.BANNER
        MaxAdFormat.APP_OPEN -> AdType.SPLASH
        MaxAdFormat.NATIVE -> AdType.NATIVE
        else -> AdType.OTHER
    },
    AD_NAME_MAP[networkName] ?: networkName,
    adUnitId,
    max = this
)

/**
 * Version of [bundleOf] that accepts null values as well
 */
fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle  = Bundle(pairs.size).apply {
    for ((k, v) in pairs) {
        when (v) {
            // A null value is stored as a null String, so the key is still present in the Bundle.
            null -> putString(k, null)
            is Boolean -> putBoolean(k, v)
            is Byte -> putByte(k, v)
            is Char -> putChar(k, v)
            is Short -> putShort(k, v)
            is Int -> putInt(k, v)
            is Long -> putLong(k, v)
            is Float -> putFloat(k, v)
            is Double -> putDouble(k, v)
            is Bundle -> putBundle(k, v)
            is CharSequence -> putCharSequence(k, v)
            is Parcelable -> putParcelable(k, v)
            is BooleanArray -> putBooleanArray(k, v)
            is ByteArray -> putByteArray(k, v)
            is CharArray -> putCharArray(k, v)
            is ShortArray -> putShortArray(k, v)
            is IntArray -> putIntArray(k, v)
            is LongArray -> putLongArray(k, v)
            is FloatArray -> putFloatArray(k, v)
            is DoubleArray -> putDoubleArray(k, v)
            is Array<*> -> {
                // The runtime element class picks the put method, not the declared type. For
                // example, an Array<Any> holding strings has component Object and is rejected
                // below.
                val componentType = v::class.java.componentType!!
                @Suppress("UNCHECKED_CAST") // Checked by reflection.
                when {
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        putParcelableArray(k, v as Array<Parcelable>)
                    }
                    // String comes before CharSequence, so a String array goes to putStringArray.
                    String::class.java.isAssignableFrom(componentType) -> {
                        putStringArray(k, v as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        putCharSequenceArray(k, v as Array<CharSequence>)
                    }
                    // Arrays of any other Serializable element type are stored whole as one
                    // Serializable.
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        putSerializable(k, v as Serializable)
                    }
                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueType for key \"$k\"")
                    }
                }
            }
            is Serializable -> putSerializable(k, v)
            else -> {
                // The Binder and Size types are tried only where Bundle has those methods;
                // continue skips the throw at the end.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && v is IBinder) {
                    putBinder(k, v)
                    continue
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (v is Size) {
                        putSize(k, v)
                        continue
                    }
                    if (v is SizeF) {
                        putSizeF(k, v)
                        continue
                    }
                }

                throw IllegalArgumentException("Illegal value type ${v.javaClass.canonicalName} for key \"$k\"")
            }
        }
    }
}

/**
 * Gives null when sdkX_initAdUnitIds is unset or blank. Entries are split by ';' and each reads
 * name:video,interstitial,banner. The first entry whose lowercased name contains the predicted
 * country code wins, and its ids are saved and returned. For example, "us,ca:v1,i1,b1" with
 * country US gives [v1, i1, b1]. With no match, the ids saved earlier are returned, or their
 * resources, and any of them may be null.
 */
internal fun resolveAdIds(context: Context): List<String?>? {
    val unitIds = getSdkXString("sdkX_initAdUnitIds")?.takeIf { it.isValid() }
    return unitIds?.let { ids ->
        val countryCode = PredictionLocation.getPredictionLocationCountryCode(context).lowercase()
        for (i in ids.split(";")) {
            val name = i.split(":")
            if (name[0].lowercase().contains(countryCode)) {
                // Ids are trimmed and kept in the order video, interstitial, banner.
                val d = name[1].split(",").map { it.trim() }
                setSdkXString("sdkX_videoId", d[0])
                setSdkXString("sdkX_interstitialId", d[1])
                setSdkXString("sdkX_bannerId", d[2])
                return@let d
            }
        }
        listOf(
            getSdkXString("sdkX_videoId"),
            getSdkXString("sdkX_interstitialId"),
            getSdkXString("sdkX_bannerId")
        )
    }
}

/**
 * These two codes double the reload delay in the retry backoff; every other code keeps factor 1.
 */
internal fun delayFactor(error: MaxError) = if (error.code == MAX_ERROR_VPN_NOT_WORKING || error.code == -1001) 2 else 1
