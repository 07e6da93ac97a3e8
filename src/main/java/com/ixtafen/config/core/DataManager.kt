package com.ixtafen.config.core

import androidx.annotation.IntDef
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.config.platform.EmptyPlatform
import com.ixtafen.config.platform.FirebasePlatform
import com.ixtafen.config.platform.Platform
import com.ixtafen.config.platform.SdkXPlatform
import com.ixtafen.config.platform.UmengPlatform
import com.ixtafen.config.platform.YifanPlatform
import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.config.value.RemoteValueImp
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.StateValue

/**
 * Resolves config values of one remote source: forced values (console, adb) first, then the
 * source's platform, then the caller's default.
 */
abstract class DataManager(@RemoteSource private val source: Int) {

    @IntDef(STATE_LOADING, STATE_LOADED, STATE_FAILED, STATE_IDLE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class LoadState

    @IntDef(1, 2, 3, 4)
    @Retention(AnnotationRetention.SOURCE)
    annotation class RemoteSource

    /**
     * Created on first use; sources 1 to 4 pick a platform, and any other value gets
     * EmptyPlatform.
     */
    private val platformImp: Platform by lazy {
        when (source) {
            1 -> FirebasePlatform()
            2 -> UmengPlatform()
            3 -> YifanPlatform()
            4 -> SdkXPlatform()
            else -> EmptyPlatform()
        }
    }

    fun getPlatform(): Platform = platformImp

    @RemoteSource
    fun getSource(): Int = source

    @LoadState
    fun loadState(): Int = platformImp.loadState

    abstract fun get(key: String, dValue: String?): RemoteValue

    abstract fun updateValueHandler(stateValue: StateValue<String, Any>, firstLoad: Boolean)

    /** The value kept from an earlier read, or null; only a manager with a local cache has one. */
    open fun loadValue(key: String): String? = null

    open fun saveValue(key: String, value: String) {}

    /** Writes a forced value into the pool value at the console level, above any remote value. */
    fun updateForceConfig(stateValue: StateValue<String, Any>) {
        // Does nothing when the key is not forced, leaving lower-level values in place.
        getForceConfig(stateValue.key)?.let {
            stateValue.setValue(it.asString(), LEVEL_FORCE, false)
        }
    }

    /**
     * Each typed getter passes its default as a string, e.g. 5 as "5", and converts the resolved
     * value back with the matching call.
     */
    fun getLongValue(key: String, defaultValue: Long): Long = get(key, defaultValue.toString()).asLong()

    fun getIntValue(key: String, defaultValue: Int): Int = get(key, defaultValue.toString()).asInt()

    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean = get(key, defaultValue.toString()).asBoolean()

    fun getDoubleValue(key: String, defaultValue: Double): Double = get(key, defaultValue.toString()).asDouble()

    fun getFloatValue(key: String, defaultValue: Float): Float = get(key, defaultValue.toString()).asFloat()

    fun getStringValue(key: String, defaultValue: String): String = get(key, defaultValue).asString()

    companion object {
        const val STATE_LOADING = 0
        const val STATE_LOADED = 1
        const val STATE_FAILED = 2
        const val STATE_IDLE = 3

        private const val LEVEL_FORCE = 600

        /**
         * A value forced from the debugger console ("config_<key>", while its edit switch is on)
         * or by adb (`setprop debug.config.<key> <value>`); null when the key is not forced.
         */
        @JvmStatic
        fun getForceConfig(key: String): InnerRemoteValue? {
            // The console is read only while the debugger is enabled; the adb property is read
            // every time.
            if (Debugger.debuggerEnable) {
                // A console value wins over an adb value for the same key.
                DebuggerDataManager.POOL.getValue("config_$key").currentValue()?.toString()?.let {
                    return RemoteValueImp(EwConfigSDK.ValueSource.FORCE_DEBUG, it)
                }
            }
            // Each key maps to the system property debug.config.<key>.
            StatePool.getSystemProp("debug.config.$key").asString()?.let {
                return RemoteValueImp(EwConfigSDK.ValueSource.FORCE_ADB, it)
            }
            return null
        }
    }
}
