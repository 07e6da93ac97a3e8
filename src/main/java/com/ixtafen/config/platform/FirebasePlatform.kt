package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.notifier.AnalyticsChangeNotifier
import com.ixtafen.config.value.FirebaseRemoteValue
import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.pool.StateValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Values from Firebase Remote Config; fetched and activated once at initialisation.
 */
internal class FirebasePlatform : PlatformWithConfig() {
    override val name: String
        get() = "firebase"
    override val spTag: String
        get() = "firebase_config_data"

    override fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        initParamsConfig()
        loadState = DataManager.STATE_LOADING
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener { task ->
            loadState = if (task.isSuccessful) DataManager.STATE_LOADED else DataManager.STATE_FAILED
            initParamsConfig()
            listener.notifyListeners { it.onParamsLoaded() }
        }
    }

    override fun getImp(key: String): InnerRemoteValue =
        FirebaseRemoteValue(FirebaseRemoteConfig.getInstance().getValue(key))

    override fun update(stateValue: StateValue<String, Any>, level: Int?): Boolean =
        updateFromRemote(stateValue, level)
}

/**
 * Writes the platform's remote value of the key into the pool value (at the remote level unless
 * another is given); false when the platform has no remote value for it.
 */
internal fun PlatformWithConfig.updateFromRemote(stateValue: StateValue<String, Any>, level: Int?): Boolean {
    val value = get(stateValue.key)
    if (value.source != EwConfigSDK.ValueSource.REMOTE) return false
    return stateValue.setValue(value.asString(), level ?: 300, true)
}
