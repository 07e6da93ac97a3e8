/*
 * Resolves configuration values by weighing forced and platform values against a local cache. The
 * cache is kept in SharedPreferences as one JSON object under the platform's spTag. The
 * constructor maps the chosen remote source to an int for the base class, restores the cache into
 * localMap (copying an older "config_data" entry once), and only then initializes the platform.
 * get picks a forced, remote, cached or default value per key, notifies listeners, and writes the
 * choice back through saveValue. updateValueHandler passes incoming online parameters to the
 * platform in a way chosen by canChangeValue.
 */
package com.ixtafen.config.core

import android.app.Application
import android.content.SharedPreferences
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.notifier.AnalyticsChangeNotifier
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.util.LibVersionInfo
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.config.value.RemoteValueImp
import com.ixtafen.pool.StateValue
import com.ixtafen.pool.expand.SpfHelper
import org.json.JSONObject

/**
 * 数据管理
 */
internal class DataManagerImp(
    application: Application,
    source: EwConfigSDK.RemoteSource,
    listener: AnalyticsChangeNotifier<OnParamsLoadedListener>
) : DataManager(
    when (source) {
        EwConfigSDK.RemoteSource.FIREBASE -> 1
        EwConfigSDK.RemoteSource.UMENG -> 2
        EwConfigSDK.RemoteSource.YIFAN -> 3
        EwConfigSDK.RemoteSource.SDKX -> 4
    }
) {


    /**
     * 本地缓存数据集合
     */
    private val localMap = HashMap<String, String>()
    // Keys whose save arrived while a write was in progress; the next unlocked saveValue writes
    // them into json.
    private val blocked = HashSet<String>()
    private val sharedPreferences: SharedPreferences =
        SpfHelper.getSpf("ew_analytics")!!
    // Mirror of what has been persisted; every write serialises this whole object.
    private val json: JSONObject
    // Set while saveValue is writing, so a call made in the meantime only queues its key in
    // blocked.
    private var locked = false

    init {
        // 加载并恢复本地缓存
        var dataStr = sharedPreferences.getString(getPlatform().spTag, "{}") ?: "{}"
        // Runs only when upgrading from a lib version below 42 and the per-platform entry is no
        // longer than the "{}" default. A non-empty legacy "config_data" entry is then copied
        // under spTag.
        if (LibVersionInfo.libUpgradeFromVersion < 42 && dataStr.length == 2) {
            var legacyDataStr =
                sharedPreferences.getString("config_data", "{}") ?: "{}"
            if (legacyDataStr.length > 2) {
                sharedPreferences.edit().also {
                    it.putString(getPlatform().spTag, legacyDataStr)
                }.apply()
            }
            // The legacy string replaces dataStr even when it is just "{}", so both paths end in
            // parsing a JSON string.
            dataStr = legacyDataStr
        }
        // Corrupt stored JSON gives an empty cache instead of failing construction.
        json = try {
            JSONObject(dataStr)
        } catch (e: Exception) {
            JSONObject()
        }
        // optString turns every stored entry into a string, so the cache holds strings only.
        json.keys().forEach {
            localMap[it] = json.optString(it)
        }

        with(getPlatform()) {
            // Platform initialization runs after the cache is restored.
            initialize(application, listener)
        }
    }

    override fun get(key: String, dValue: String?): RemoteValue {
        val localValue = loadValue(key)?.let { RemoteValueImp(EwConfigSDK.ValueSource.LOCAL, it) }
        var value = getForceConfig(key) ?: getPlatform().get(key)
            ?.takeIf { it.asString().isBlank().not() }
        var isLocalSave = false
        // A value whose source ranks at or above FORCE_ADB skips this block, so it is neither
        // compared with the cache nor saved to it.
        if (value == null || value.source.value < EwConfigSDK.ValueSource.FORCE_ADB.value) {
            if (localValue == null) {
                // 本地没有配置缓存
                // 若没有设置远程参数,使用默认值
                var initValue = value ?: RemoteValueImp(
                    EwConfigSDK.ValueSource.STATIC,
                    dValue
                )
                // Listeners see the first value unless the platform answers true to canChangeValue
                // and a platform value exists. A non-null clearProxyValue result then replaces
                // initValue.
                if (getPlatform().canChangeValue(key) != true || value == null) {
                    initValue.resetAble = true
                    initValue.resetValueSource = EwConfigSDK.ValueSource.FORCE_APP
                    EwConfigSDK.onParamsListener?.onParamsInit(key, initValue)
                    EwConfigSDK.onParamChangeListener?.onParamInit(key, initValue)
                    initValue.resetAble = false
                    initValue = initValue.clearProxyValue() ?: initValue
                }
                value = initValue
                // Example: with no cache, no forced or platform value and dValue "3", the string
                // "3" is saved. With dValue null, the string from asString() is saved instead.
                if (value.source == EwConfigSDK.ValueSource.STATIC && dValue != null) {
                    saveValue(key, dValue)
                } else {
                    saveValue(key, value.asString())
                }
            } else if (value == null) {
                // 本地有配置而远程没有配置,直接使用
                value = localValue
            } else if (value.source.value >= EwConfigSDK.ValueSource.REMOTE.value && localValue.asString() != value.asString()) {
                // 本地有配置且远程已更新了配置
                when (getPlatform().canChangeValue(key)) {
                    // The cached string is kept but relabelled FORCE_REMOTE, and nothing is saved.
                    false -> {
                        // 不允许修改
                        localValue.resetSource(EwConfigSDK.ValueSource.FORCE_REMOTE)
                        value = localValue
                    }
                    // Listeners are told of the change, the new string is cached, and the caller
                    // gets a fresh FORCE_REMOTE value carrying it.
                    true -> {
                        // 允许应用修改,就使用新的配置
                        EwConfigSDK.onParamsListener?.onParamsChange(key, value, localValue)
                        EwConfigSDK.onParamChangeListener?.onParamValueChange(key, value, localValue)
                        saveValue(key, value.asString())
                        value = RemoteValueImp(
                            EwConfigSDK.ValueSource.FORCE_REMOTE,
                            value.asString()
                        )
                    }
                    // As on first init, resetAble is on only for the listener calls. The cache is
                    // rewritten only if the resulting string differs from the cached one.
                    null -> {
                        // 交给用户决定
                        value.resetAble = true
                        value.resetValueSource = EwConfigSDK.ValueSource.FORCE_APP
                        EwConfigSDK.onParamsListener?.onParamsChange(key, value, localValue)
                        EwConfigSDK.onParamChangeListener?.onParamValueChange(
                            key,
                            value,
                            localValue
                        )
                        value.resetAble = false
                        value = value.clearProxyValue() ?: value
                        if (value.asString() != localValue.asString()) {
                            saveValue(key, value.asString())
                        }
                    }
                }
            } else {
                // 远程配置未更新或与本地配置相同,保存当前配置
                saveValue(key, value.asString())
            }
        }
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
        // The flag is true whenever the key had no cached value when get began.
        getPlatform().afterGetValue(key, value, localValue == null || isLocalSave)
        Debugger.addParamValueToDebugger(key, value)
        return value
    }

    override fun updateValueHandler(stateValue: StateValue<String, Any>, firstLoad: Boolean) {
        updateForceConfig(stateValue)
        // When canChangeValue is true, the platform update gets 500. When it is false, the state
        // value re-sets its own current value with 500 and false. When it is null, the platform's
        // plain update is used.
        when (getPlatform().canChangeValue(stateValue.key)) {
            true -> {
                getPlatform().update(stateValue, 500)
            }
            false -> {
                stateValue.value?.also {
                    stateValue.setValue(it, 500, false)
                }
            }
            null -> {
                getPlatform().update(stateValue)
            }
        }

        ConfigLog.i?.info(
            "获取在线参数",
            "[${stateValue.key}:${stateValue.asString()}]",
            stateValue.sourceLevel,
            getPlatform().name
        )
        getPlatform().afterUpdate(stateValue, firstLoad)
        Debugger.addParamValueToDebugger(stateValue)
    }

    // Reads only the in-memory cache restored at construction and kept current by saveValue.
    override fun loadValue(key: String): String? {
        return localMap[key]
    }

    // localMap is updated at once, but writes to storage are batched. A call arriving while locked
    // only records its key. The next unlocked call writes those keys and its own into json, then
    // stores the whole object with an asynchronous apply().
    override fun saveValue(key: String, value: String) {
        localMap[key] = value
        if (locked) {
            // 本地存储数据集锁定时,将需要缓存的key暂存
            blocked.add(key)
        } else {
            // 锁定本地数据集
            locked = true

            try {
                if (blocked.isNotEmpty()) {
                    // Iterates a copy after clearing blocked, so keys queued while this loop runs
                    // wait for the next flush.
                    val map = HashSet(blocked)
                    blocked.clear()
                    map.forEach {
                        // Each queued key is written with its latest localMap value.
                        localMap[it]?.also { payload -> json.put(it, payload) }
                    }
                }
                json.put(key, value)
                sharedPreferences.edit().also {
                    it.putString(getPlatform().spTag, json.toString())
                }.apply()
            } catch (e: Exception) {
            }

            // Reached even when the write throws an Exception, because the catch above swallows
            // it.
            locked = false
        }
    }
}
