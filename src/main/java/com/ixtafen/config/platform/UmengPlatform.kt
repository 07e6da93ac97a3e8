package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.notifier.AnalyticsChangeNotifier
import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.config.value.RemoteValueImp
import com.ixtafen.pool.StateValue
import com.umeng.cconfig.UMRemoteConfig

/**
 * Values from Umeng online config (abtest).
 */
internal class UmengPlatform : PlatformWithConfig() {
    override val name: String
        get() = "umeng"
    override val spTag: String
        get() = "umeng_config_data"

    override fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        Debugger.addUmengInfo()
        initParamsConfig()
        loadState = DataManager.STATE_LOADED
        listener.notifyListeners { it.onParamsLoaded() }
    }

    override fun getImp(key: String): InnerRemoteValue {
        val value = UMRemoteConfig.getInstance().getConfigValue(key)
        return RemoteValueImp(if (value == null) EwConfigSDK.ValueSource.STATIC else EwConfigSDK.ValueSource.REMOTE, value)
    }

    override fun update(stateValue: StateValue<String, Any>, level: Int?): Boolean =
        updateFromRemote(stateValue, level)
}
