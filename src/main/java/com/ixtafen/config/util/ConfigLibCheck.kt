package com.ixtafen.config.util

import com.ixtafen.config.EwConfigSDK

/**
 * Which optional libraries are present, probed once by class name.
 */
object ConfigLibCheck {
    private fun has(className: String) = try {
        Class.forName(className)
        true
    } catch (_: Throwable) {
        false
    }

    val supportDebugger = has("com.ixtafen.debugger.DebuggerDataManager")
    val supportEvent = has("com.ixtafen.event.EwEventSDK")

    private fun sdkClass(source: EwConfigSDK.RemoteSource): String? = when (source) {
        EwConfigSDK.RemoteSource.FIREBASE -> "com.google.firebase.remoteconfig.FirebaseRemoteConfig"
        EwConfigSDK.RemoteSource.UMENG -> "com.umeng.cconfig.UMRemoteConfig"
        EwConfigSDK.RemoteSource.YIFAN -> "com.fineboost.sdk.cconfig.YFRemoteConfig"
        EwConfigSDK.RemoteSource.SDKX -> null
    }

    private fun isPresent(source: EwConfigSDK.RemoteSource) = sdkClass(source)?.let(::has) ?: true

    /**
     * The first source, in the order of [EwConfigSDK.RemoteSource], whose SDK is present.
     */
    fun getDefaultRemoteSource(): EwConfigSDK.RemoteSource =
        EwConfigSDK.RemoteSource.values().first { isPresent(it) }

    /**
     * @throws IllegalArgumentException when the source's SDK is not in the app
     */
    fun checkRemoteSource(source: EwConfigSDK.RemoteSource) {
        if (!isPresent(source)) {
            throw IllegalArgumentException("未集成${source.name}在线参数依赖库(${sdkClass(source)})")
        }
    }
}
