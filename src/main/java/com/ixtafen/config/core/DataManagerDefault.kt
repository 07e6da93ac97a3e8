/*
 * Resolves configuration values without a local cache: a forced value wins, then a non-blank
 * platform value, then a STATIC value built from the caller's default. Each resolved value goes to
 * the init listeners, is logged with its source, and is then passed to the platform and the
 * debugger. For incoming online parameters, updateValueHandler refreshes forced values, lets the
 * platform store and log the value, and calls afterUpdate last.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.config.value.RemoteValueImp
import com.ixtafen.pool.StateValue

internal class DataManagerDefault(@DataManager.RemoteSource source: Int) : DataManager(source) {

    /**
     * Example: with no forced value and a blank platform value, the result is a STATIC value
     * holding dValue, which may be null.
     */
    override fun get(key: String, dValue: String?): RemoteValue {
        val value = getForceConfig(key)
            ?: getPlatform().get(key)?.takeIf { it.asString().isBlank().not() }
            ?: RemoteValueImp(EwConfigSDK.ValueSource.STATIC, dValue)

        // resetAble is true only during the two listener calls, with FORCE_APP as
        // resetValueSource, and is switched off again before logging and return.
        value.resetAble = true
        value.resetValueSource = EwConfigSDK.ValueSource.FORCE_APP
        EwConfigSDK.onParamChangeListener?.onParamInit(key, value)
        EwConfigSDK.onParamsListener?.onParamsInit(key, value)
        value.resetAble = false

        ConfigLog.i?.info(
            "$key=${value.asString()}",
            when (value.source) {
                EwConfigSDK.ValueSource.STATIC -> "来源:默认值"
                EwConfigSDK.ValueSource.LOCAL -> "来源:本地记录"
                EwConfigSDK.ValueSource.REMOTE -> "来源:服务器(${getPlatform().name})"
                EwConfigSDK.ValueSource.FORCE_ADB -> "来源:adb命令设置"
                EwConfigSDK.ValueSource.FORCE_APP -> "来源:应用限制"
                EwConfigSDK.ValueSource.FORCE_REMOTE -> "来源:服务器限制(${getPlatform().name})"
                EwConfigSDK.ValueSource.FORCE_DEBUG -> "来源:控制台限制"
            }
        )
        // Always passes true, the same flag DataManagerImp passes when a key has no cached value.
        getPlatform().afterGetValue(key, value, true)
        Debugger.addParamValueToDebugger(key, value)
        return value
    }

    override fun updateValueHandler(stateValue: StateValue<String, Any>, firstLoad: Boolean) {
        // Forced configuration is updated from the incoming value before the platform stores it.
        updateForceConfig(stateValue)
        getPlatform().update(stateValue)
        ConfigLog.i?.info(
            "获取在线参数",
            "[${stateValue.key}:${stateValue.asString()}]",
            stateValue.sourceLevel,
            getPlatform().name
        )
        getPlatform().afterUpdate(stateValue, firstLoad)
        Debugger.addParamValueToDebugger(stateValue)
    }
}
