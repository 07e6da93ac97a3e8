package com.ixtafen.config.platform

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.bean.Param
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.pool.FilterValueHandler
import com.ixtafen.config.pool.RemoteValueHandler
import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.config.value.RemoteValueImp
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.StateValue
import org.json.JSONObject

/**
 * Wraps a Platform with per-key rules read from the "params_config" JSON: filter-conditioned
 * overrides in get, a change-permission flag, and mirroring a fetched value into a bound user
 * property. initParamsConfig must run before the other members can see any rules; until then
 * paramConfigs is empty and every lookup falls through.
 */
abstract class PlatformWithConfig: Platform() {
    private val paramConfigs = HashMap<String, Param>()
    private var multiAbTestConfig: JSONObject? = null

    protected fun initParamsConfig() {
        // A forced config wins over the platform's own value; a null or empty string leaves all
        // rules unset.
        val config = DataManager.getForceConfig("params_config") ?: get("params_config")
        config.asString()?.takeUnless(String::isEmpty)?.let {
            val json = try {
                JSONObject(it)
            } catch (e: Exception) {
                // Malformed JSON exits the whole method, so no rules are stored and no filter
                // handler is registered.
                return
            }
            multiAbTestConfig = json.optJSONObject("multi_abTest")
            // Every top-level key whose value is an object becomes a Param, including
            // "multi_abTest" if it is one; non-object values are skipped.
            json.keys().forEach { key ->
                json.optJSONObject(key)?.let { p ->
                    paramConfigs[key] = Param.getInstance(p)
                }
            }
            // Filter states ("$ft_" keys) are resolved by a FilterValueHandler
            StatePool.registerValueHandlerCreator { key ->
                if (key.startsWith("\$ft_")) {
                    FilterValueHandler(key)
                } else null
            }
        }
    }
    /**
     * Returns the value of the first condition, in the map's iteration order, whose "$ft_" filter
     * state is true; the return inside the inline forEach exits this method, not just the lambda.
     */
    private fun conditionalValue(key: String): String? {
        paramConfigs[key]?.conditionMap?.forEach { (k, v) ->
            if (StatePool.getBoolean("\$ft_$k")) {
                ConfigLog.i?.info("参数${key}匹配过滤器[$k]成功，值=$v")
                return v
            }
        }
        return null
    }

    /**
     * Subclasses cannot change this lookup; they supply the fallback through getImp, which is used
     * when no condition matches.
     */
    final override fun get(key: String): InnerRemoteValue {
        return conditionalValue(key)?.let {
            RemoteValueImp(EwConfigSDK.ValueSource.REMOTE, it)
        } ?: getImp(key)
    }

    override fun canChangeValue(key: String): Boolean? = paramConfigs[key]?.changeValue

    override fun afterGetValue(key: String, value: RemoteValue, firstGet: Boolean) {
        // Only values from the remote source are mirrored into the bound property.
        if (value.source.value != EwConfigSDK.ValueSource.REMOTE.value) return
        val param = paramConfigs[key] ?: return
        val bindKey = param.bindProperty ?: return
        // A param bound to its own key is skipped.
        if (bindKey == key) return
        val v = DataManager.getForceConfig(bindKey) ?: get(bindKey)
        val bindV = v.asString()
        if (bindV.isNullOrEmpty()) return
        // With bindOnlyFirst set, the property is written only on the first read.
        if (firstGet || !param.bindOnlyFirst) {
            val multiAbTestConfig = this.multiAbTestConfig
            val stringBuilder = StringBuilder()
            // Builds a combined A/B string: e.g. multi_abTest {"a":"","b":"v1"}, bindKey "a",
            // bindV "g2" and property b = "v1_x" give "g2,v1_x"; when bindKey is absent from
            // multi_abTest an empty string is passed.
            if (multiAbTestConfig != null && multiAbTestConfig.has(bindKey)) {
                stringBuilder.append(bindV)
                multiAbTestConfig.keys().forEach { s ->
                    if (s != bindKey) {
                        val myValue = multiAbTestConfig.optString(s)
                        // Keys with no event property value are skipped.
                        val v2 = EwEventSDK.propertyValue(s) ?: return@forEach
                        if (v2.startsWith(myValue)) {
                            stringBuilder.append(',').append(v2)
                        }
                    }
                }
            }
            setUserProperty(
                bindKey,
                bindV,
                param.appendAbTest,
                stringBuilder.toString()
            )
        }
    }

    override fun afterUpdate(stateValue: StateValue<String, Any>, firstGet: Boolean) {
        // Only states with source level 300 go on; after that the same binding steps as in
        // afterGetValue run against the pool state.
        if (stateValue.sourceLevel != 300) return
        val param = paramConfigs[stateValue.key] ?: return
        val bindKey = param.bindProperty ?: return
        if (bindKey == stateValue.key) return
        val v = StatePool.getValue(bindKey, false)
        if (v.noState(1)) {
            // Attaches a remote handler before loading so the bound state can resolve a value.
            v.bindValueHandle(RemoteValueHandler())
        }
        v.loadValue()
        val bindV = v.asString() ?: return
        if (bindV.isEmpty()) return

        if (firstGet || !param.bindOnlyFirst) {
            val multiAbTestConfig = this.multiAbTestConfig
            val stringBuilder = StringBuilder()
            if (multiAbTestConfig != null && multiAbTestConfig.has(bindKey)) {
                stringBuilder.append(bindV)
                multiAbTestConfig.keys().forEach { s ->
                    if (s != bindKey) {
                        val myValue = multiAbTestConfig.optString(s)
                        val v2 = EwEventSDK.propertyValue(s) ?: return@forEach
                        if (v2.startsWith(myValue)) {
                            stringBuilder.append(',').append(v2)
                        }
                    }
                }
            }
            setUserProperty(
                bindKey,
                bindV,
                param.appendAbTest,
                stringBuilder.toString()
            )
        }
    }

    abstract fun getImp(key: String): InnerRemoteValue
}
