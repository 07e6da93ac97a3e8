/*
 * Base class for a config source: subclasses supply lookup, update hooks, name and spTag, while
 * this class stores the Application and a load state. Call initialize first, because until then
 * setUserProperty does nothing.
 */
package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.notifier.AnalyticsChangeNotifier
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StateValue

abstract class Platform {

    @DataManager.LoadState
    internal var loadState = 3

    protected var application: Application? = null

    abstract fun update(stateValue: StateValue<String, Any>, level: Int? = null): Boolean

    abstract fun afterUpdate(stateValue: StateValue<String, Any>, firstGet: Boolean)

    abstract fun afterGetValue(key: String, value: RemoteValue, firstGet: Boolean)

    abstract fun canChangeValue(key: String): Boolean?

    abstract operator fun get(key: String): InnerRemoteValue?

    open fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        this.application = application
    }

    protected fun setUserProperty(propertyName: String, propertyValue: String,
                                  appendAbTest: Boolean = true,
                                  multiAbtestValue: String? = null) {
        val application = this.application ?: return
        // Reports only when event support is on and the value differs from the one EwEventSDK
        // already holds, so repeats are skipped. The same value is then mirrored as abtest unless
        // appendAbTest is false, and abtest_multi is set only for a non-empty multiAbtestValue.
        if (ConfigLibCheck.supportEvent && propertyValue != EwEventSDK.propertyValue(propertyName)) {
            EwEventSDK.setUserProperty(application, propertyName, propertyValue)
            if (appendAbTest) {
                EwEventSDK.YIFAN.setUserProperty(application, "abtest", propertyValue)
            }
            if (!multiAbtestValue.isNullOrEmpty()) {
                EwEventSDK.YIFAN.setUserProperty(application, "abtest_multi", multiAbtestValue)
            }
        }
    }

    abstract val name: String

    abstract val spTag: String
}
