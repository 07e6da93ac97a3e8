/*
 * Adapts a Firebase Remote Config value to the SDK's value type. Each typed read forwards to the
 * Firebase value, and the Firebase source constant is mapped onto the SDK's source enum.
 */
package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

/**
 * [com.google.firebase.remoteconfig.FirebaseRemoteConfigValue] 的包装类
 */
class FirebaseRemoteValue(private val proxy: FirebaseRemoteConfigValue) : InnerRemoteValue() {

    override fun asLongImp(): Long = proxy.asLong()

    /**
     * Firebase has no direct int or float read, so these narrow the long and double results.
     */
    override fun asIntImp(): Int = proxy.asLong().toInt()

    override fun asDoubleImp(): Double = proxy.asDouble()

    override fun asFloatImp(): Float = proxy.asDouble().toFloat()

    override fun asStringImp(): String = proxy.asString()

    override fun asBooleanImp(): Boolean = proxy.asBoolean()

    override fun getSourceImp(): EwConfigSDK.ValueSource {
        return when(proxy.source){
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC-> EwConfigSDK.ValueSource.STATIC
            // Firebase defaults count as local, and so does any unrecognised source code.
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT-> EwConfigSDK.ValueSource.LOCAL
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE-> EwConfigSDK.ValueSource.REMOTE
            else-> EwConfigSDK.ValueSource.LOCAL
        }
    }
}
