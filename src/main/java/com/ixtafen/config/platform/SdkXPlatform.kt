package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.core.ExtraConfigManager
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.notifier.AnalyticsChangeNotifier
import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.config.value.RemoteValueImp
import com.ixtafen.pool.StateValue

/**
 * Values from the custom online config that [EwConfigSDK.onlineParamsProvider] supplies (parsed
 * with its conditions by [ExtraConfigManager]).
 */
@Suppress("DEPRECATION")
internal class SdkXPlatform : PlatformWithConfig() {
    private var manager: ExtraConfigManager? = null

    override val name: String
        get() = "sdkx"
    override val spTag: String
        get() = "sdkx_config_data"

    override fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        manager = ExtraConfigManager(application) {
            EwConfigSDK.onlineParamsProvider?.getOnlineParams() ?: ""
        }
        initParamsConfig()
        loadState = DataManager.STATE_LOADED
        listener.notifyListeners { it.onParamsLoaded() }
    }

    override fun getImp(key: String): InnerRemoteValue =
        manager?.get(key) ?: RemoteValueImp(EwConfigSDK.ValueSource.STATIC, null)

    override fun update(stateValue: StateValue<String, Any>, level: Int?): Boolean =
        updateFromRemote(stateValue, level)
}
