/*
 * Offers a chained setup API that forwards each call to an AppOnCreateProxyBuilder and returns
 * itself, so calls can be strung together. initialize returns nothing and closes the chain by
 * delegating to proxy.initialize(). Methods marked deprecated still forward their arguments
 * unchanged.
 */
package com.ixtafen.proxy.base

import android.content.pm.PackageManager

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK

/**
 * The internal constructor keeps creation inside this module; the wrapped proxy holds all the
 * state, and this class keeps none of its own.
 */
class SdkXBuilder internal constructor(private val proxy: AppOnCreateProxyBuilder) {

    @Deprecated(message = "采用sdkx后无需再调用")
    fun setCNApp(flavor: String, acceptedPolicy: Boolean): SdkXBuilder {
        // Deprecation only warns callers; the call still reaches the proxy.
        proxy.setCNApp(flavor, acceptedPolicy)
        return this
    }

    /**
     * 接入友盟
     */
    @Deprecated(message = "采用sdkx后无需再调用")
    fun proxyUmeng(umengKey: String): SdkXBuilder {
        proxy.proxyUmeng(umengKey)
        return this
    }

    /**
     * 接入友盟
     */
    @Deprecated(message = "采用sdkx后无需再调用")
    @Throws(PackageManager.NameNotFoundException::class)
    fun proxyUmeng(): SdkXBuilder {
        // A PackageManager.NameNotFoundException from the proxy is not caught here and reaches the
        // caller; @Throws declares it for Java callers.
        proxy.proxyUmeng()
        return this
    }

    /**
     * 接入adjust
     *
     * @param enablePushToken 是否上传推送token到adjust
     * @param autoLifecycle 是否自动监听生命周期
     */
    @Deprecated(message = "采用sdkx后无需再调用")
    fun proxyAdjust(adjustToken: String, enablePushToken: Boolean, autoLifecycle: Boolean): SdkXBuilder {
        proxy.proxyAdjust(adjustToken, enablePushToken, autoLifecycle)
        return this
    }

    /**
     * 接入TopOn
     */
    @Deprecated(message = "采用sdkx后无需再调用")
    fun proxyTopOn(appId: String, appKey: String): SdkXBuilder {
        proxy.proxyTopOn(appId, appKey)
        return this
    }

    /**
     * 接入firebase
     */
    @Deprecated(message = "采用sdkx后无需再调用")
    fun proxyFirebase(): SdkXBuilder {
        proxy.proxyFirebase()
        return this
    }

    /**
     * 接入facebook
     */
    @Deprecated(message = "采用sdkx后无需再调用")
    fun proxyFacebook(): SdkXBuilder {
        proxy.proxyFacebook()
        return this
    }

    /**
     * 接入隐私政策
     */
    @Deprecated(message = "采用sdkx后无需再调用")
    fun proxyEwPolicy(): SdkXBuilder {
        proxy.proxyEwPolicy()
        return this
    }

    /**
     * 设置Debug
     */
    fun setDebug(debug: Boolean): SdkXBuilder {
        // Returning this after each delegation is what lets calls chain; whatever the proxy call
        // returns is discarded.
        proxy.setDebug(debug)
        return this
    }

    /**
     * 启用调试器
     */
    fun enableDebugger(): SdkXBuilder {
        proxy.enableDebugger()
        return this
    }

    /**
     * 接入Config远程配置
     */
    fun proxyEwConfig(remoteSource: EwConfigSDK.RemoteSource): SdkXBuilder {
        proxy.proxyEwConfig(remoteSource)
        return this
    }

    /**
     * 接入 Event，请按需接入
     */
    fun proxyEwEvent(vararg platforms: EwEventSDK.EventPlatform): SdkXBuilder {
        // The spread operator passes the received platforms on as the proxy's vararg; with none
        // given, the proxy receives none either.
        proxy.proxyEwEvent(*platforms)
        return this
    }

    /**
     * 接入原生广告
     */
    fun proxyNativeAd(): SdkXBuilder {
        proxy.proxyNativeAd()
        return this
    }

    /**
     * 接入 Ad Card
     */
    @Deprecated(message = "采用sdkx后无需再调用")
    fun proxyIxtafenAdCard(): SdkXBuilder {
        proxy.proxyIxtafenAdCard()
        return this
    }

    /**
     * 设置应用ID
     */
    fun setIxtafenAppId(appId: String): SdkXBuilder {
        proxy.setIxtafenAppId(appId)
        return this
    }

    /**
     * 接入版本管理
     */
    fun proxyVersionInfo(onInvokeVersionInfo: (isNewVersion: Boolean, url: String) -> Unit): SdkXBuilder {
        // The callback is handed to the proxy, which decides when it runs and with which values.
        proxy.proxyVersionInfo(onInvokeVersionInfo)
        return this
    }

    /**
     * 接入渠道属性获取
     */
    @Deprecated(message = "采用sdkx后无需再调用")
    fun proxyYiFanChannelProp(): SdkXBuilder {
        proxy.proxyYiFanChannelProp()
        return this
    }

    /**
     * 初始化
     */
    fun initialize() {
        // Since this returns Unit, it can only be the last call of a chain.
        proxy.initialize()
    }
}
