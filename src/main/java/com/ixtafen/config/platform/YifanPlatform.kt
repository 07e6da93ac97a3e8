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
import com.fineboost.sdk.cconfig.YFRemoteConfig

/**
 * Values from the fineboost online config.
 */
internal class YifanPlatform : PlatformWithConfig() {
    override val name: String
        get() = "yifan"
    override val spTag: String
        get() = "yifan_config_data"

    override fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        Debugger.addYifanInfo()
        initParamsConfig()
        loadState = DataManager.STATE_LOADED
        listener.notifyListeners { it.onParamsLoaded() }
    }

    override fun getImp(key: String): InnerRemoteValue {
        val value = YFRemoteConfig.getInstance().getString(key)
        return RemoteValueImp(if (value == null) EwConfigSDK.ValueSource.STATIC else EwConfigSDK.ValueSource.REMOTE, value)
    }

    override fun update(stateValue: StateValue<String, Any>, level: Int?): Boolean =
        updateFromRemote(stateValue, level)
}
