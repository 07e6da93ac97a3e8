/*
 * Collects startup switches through chained setters, then initialize() starts the chosen SDKs in a
 * fixed order. That order is state pool binding, TopOn logging, debug flag, channel, Firebase and
 * Facebook, remote config, Umeng, events, the version callback, native ads, the ad card, channel
 * properties, Adjust and TopOn, the policy SDK, and finally debugger panel rows. When the privacy
 * policy is not yet accepted, the privacy-sensitive settings are stored in companion-object fields
 * instead. The static onAcceptPolicy later reads those fields to start Umeng, TopOn and Adjust, so
 * it relies on initialize having run first in the same process.
 */
package com.ixtafen.proxy.base

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.util.Log
import android.widget.Toast

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.anythink.core.api.ATSDK
import com.anythink.network.toutiao.TTATInitManager
import com.ixtafen.ad.card.IxtafenAdCard
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.EwConfigSDK.RemoteSource
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.BoolValueInfo
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.SimpleInfo
import com.ixtafen.debugger.util.DefaultGroup
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.EwEventSDK.EventPlatform
import com.ixtafen.event.exception.EwAnalyticsException
import com.ixtafen.img_loader.thread.ThreadPoolHelper
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.nativead.NativeAd
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.pool.StatePool
import com.ixtafen.proxy.util.EwProxyInnerSupport
import com.ixtafen.proxy.util.Lib
import com.ixtafen.sdkx.sdkX
import com.ixtafen.util.DebugProp
import com.ixtafen.util.SystemProperty
import com.ixtafen.util.VersionInfo
import com.facebook.appevents.AppEventsLogger
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.meituan.android.walle.WalleChannelReader
import com.umeng.commonsdk.UMConfigure

import java.security.MessageDigest

/**
 * Each setter stores one flag or value and returns this builder for chaining; nothing starts until
 * initialize() reads them all.
 */
open class AppOnCreateProxyBuilder(private val application: Application) {

    /**
     * When true, initialize takes the channel from sdkX and skips Firebase, Facebook, Umeng, the
     * ad card, channel properties, Adjust, TopOn and the policy SDK; remote config and events
     * still start.
     */
    private var usedWithSdkX = false
    private var debug = false
    private var enableDebugger = false
    private var eventPlatforms: Array<EventPlatform>? = null
    private var configRemoteSource: RemoteSource? = null
    private var isCNApp = false
    /**
     * Only setCNApp can make this false, so a non-CN app always takes the path that starts Adjust
     * at once.
     */
    private var acceptedPolicy = true
    /**
     * Default channel; initialize may replace it from sdkX, the Walle channel info or the debugger
     * pool.
     */
    private var flavor = "Google Play"
    private var umengKey: String? = null
    private var adjustToken: String? = null
    private var adjustAutoLifecycle = false
    private var adjustPushToken = false
    /**
     * Holds exactly two entries, app id at index 0 and app key at index 1, as read by ATSDK.init.
     */
    private var topOnInfo: Array<String>? = null
    private var proxyFirebase = false
    private var proxyFacebook = false
    private var proxyEwPolicy = false

    private var ixtafenAppKey: String? = null
    private var proxyNativeAd = false
    private var proxyIxtafenAdCard = false
    private var onInvokeVersionInfo: ((debug: Boolean, channel: String) -> Unit)? = null

    private var proxyYiFanChannelProp = false


    /**
     * Sets the flag and passes this builder to SdkXBuilder.
     */
    open fun usedSdkX(): SdkXBuilder {
        usedWithSdkX = true
        return SdkXBuilder(this)
    }

    /**
     * 设置app的debug状态
     *
     * 注意：这个方法并不设置运行性能分析及日志输出的开关
     *
     * @param debug
     * @return
     */
    fun setDebug(debug: Boolean) = apply {
        this.debug = debug
    }

    /**
     * 是否允许使用调试器
     *
     * @return
     */
    fun enableDebugger() = apply {
        this.enableDebugger = true
    }

    /**
     * 是否需要代理eyewindConfig，并设置其远程配置来源
     *
     * @param remoteSource
     * @return
     */
    fun proxyEwConfig(remoteSource: RemoteSource) = apply {
        configRemoteSource = remoteSource
    }

    /**
     * 是否需要代理eyewindEvent，并设置打点的事件平台
     *
     * @param platforms
     * @return
     */
    fun proxyEwEvent(vararg platforms: EventPlatform) = apply {
        // Calling with no platforms still leaves a non-null empty array, so EwEventSDK.initialize
        // is still called.
        eventPlatforms = arrayOf(*platforms)
    }

    /**
     * 指明此app是否为国内app；
     *
     * 为国内app时，需要提供对应的渠道；
     * 并且根据需求决定是否跳过隐私政策
     *
     * @param flavor
     * @param acceptedPolicy
     * @return
     */
    open fun setCNApp(flavor: String, acceptedPolicy: Boolean) = apply {
        isCNApp = true
        this.acceptedPolicy = acceptedPolicy
        this.flavor = flavor
    }

    /**
     * 是否需要代理友盟sdk，并设置其key值
     *
     * @param umengKey
     * @return
     */
    open fun proxyUmeng(umengKey: String) = apply {
        this.umengKey = umengKey
    }

    /**
     * 是否需要代理友盟sdk，通过在androidManifest中数据中配置的应用key值
     *
     * @return
     */
    open fun proxyUmeng() = apply {
        // Throws when the manifest has no meta-data bundle or the bundle lacks the key.
        getUmengMetaKey()?.let {
            umengKey = it
        } ?: throw EwAnalyticsException("未添加友盟key")
    }

    private fun getUmengMetaKey(): String? {
        // metaData is null when the manifest declares no meta-data, which becomes a null result
        // here.
        val bundle = application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData ?: return null

        return bundle.getString("UMENG_APPKEY")
    }

    /**
     * 是否需要代理adjust sdk，并设置其key值
     *
     * @param enablePushToken
     * @param autoLifecycle
     * @return
     */
    open fun proxyAdjust(adjustToken: String, enablePushToken: Boolean, autoLifecycle: Boolean) = apply {
        this.adjustToken = adjustToken
        adjustPushToken = enablePushToken
        adjustAutoLifecycle = autoLifecycle
    }

    /**
     * 是否需要代理topOn sdk
     *
     * @param appId
     * @param appKey
     * @return
     */
    open fun proxyTopOn(appId: String, appKey: String) = apply {
        topOnInfo = arrayOf(appId, appKey)
    }

    /**
     * 是否集成firebase
     *
     * @return
     */
    open fun proxyFirebase() = apply { proxyFirebase = true }

    /**
     * 是否集成facebook
     *
     * @return
     */
    open fun proxyFacebook() = apply { proxyFacebook = true }

    /**
     * 是否集成易玩auth && policy
     *
     * @return
     */
    open fun proxyEwPolicy() = apply {
        proxyEwPolicy = true
    }

    /**
     * 是否代理原生广告sdk
     *
     * @return
     */
    fun proxyNativeAd() = apply {
        proxyNativeAd = true
    }

    /**
     * 是否代理内推卡片
     *
     * @return
     */
    fun proxyIxtafenAdCard() = apply {
        proxyIxtafenAdCard = true
    }

    /**
     * 设置易玩appKey
     *
     * @return
     */
    fun setIxtafenAppId(appId: String) = apply {
        // Written to StatePool at setter time, which comes before initialize binds the application
        // to the pool.
        StatePool.set("IxtafenAppId", appId)
        ixtafenAppKey = appId
    }

    /**
     * 是否需要添加版本信息
     *
     * @return
     */
    fun proxyVersionInfo(onInvokeVersionInfo: (debug: Boolean, channel: String) -> Unit) = apply {
        this.onInvokeVersionInfo = onInvokeVersionInfo
    }

    /**
     * 是否代理易范中渠道名称注入
     */
    fun proxyYiFanChannelProp() = apply {
        proxyYiFanChannelProp = true
    }

    /**
     * 根据本构造器提供的参数初始化sdk
     */
    fun initialize() {
        // Reads the builder fields in a fixed order; later steps depend on the debug flag and the
        // channel resolved by earlier ones.
        val debugger = enableDebugger
        StatePool.bindApplication(application)

        // The debug.ixtafen.test system property turns on TopOn network logs, IxtafenCore logs and
        // the Adjust sandbox all together.
        val debugProp = SystemProperty.getBoolProperty("debug.ixtafen.test")
        // The system property alone is enough to turn on TopOn logs; otherwise the app-level
        // property decides.
        if (Lib.TopOn.isSupport()) {
            val isLog = debugProp || DebugProp.getBoolProperty(application, "gproperty.topOn.log")
            if (debugger) {
                // The switch row starts in the state just computed, and TopOnLogListener applies
                // later toggles.
                DefaultGroup.logGroup?.add(BoolValueInfo("TopOn日志", isLog, "topOnLog", null, TopOnLogListener()))
            }
            ATSDK.setNetworkLogDebug(isLog)
        }

        // A non-null debugger pool value wins; for example, a stored false gives false even after
        // setDebug(true), and only a null falls back to setDebug or gproperty.debug.
        val isDebug = (if (debugger) {
            DebuggerDataManager.POOL.getValue("app_debug", true).asBoolean()
        } else {
            null
        }) ?: (this.debug || DebugProp.getBoolProperty(application, "gproperty.debug"))


        // Channel precedence, lowest to highest, is default or setCNApp flavor, then sdkX or
        // Walle, then the debugger pool override.
        if (usedWithSdkX) {
            flavor = sdkX.channel
        } else {
            if (isCNApp) {
                // For CN apps the Walle extra key hume_channel_id is preferred over the plain
                // channel; a blank result keeps the earlier flavor.
                WalleChannelReader.getChannelInfo(application)?.let { info ->
                    (info.extraInfo?.get("hume_channel_id") ?: info.channel)?.let {
                        if (it.isNotBlank()) {
                            flavor = it
                        }
                    }
                }
            }
        }
        if (debugger) {
            (DebuggerDataManager.POOL.getValue("app_channel", true).asString())?.let {
                flavor = it
            }
        }
        // Captured once, after all overrides, so every SDK below gets the same channel string.
        val channel = flavor
        if (!usedWithSdkX) {
            // 启用firebase SDK
            if (proxyFirebase) {
                FirebaseApp.initializeApp(application)
            }

            // 启用facebook SDK
            if (proxyFacebook) {
                AppEventsLogger.activateApp(application)
            }
        }
        // 初始化易玩sdkConfig
        configRemoteSource?.let {
            EwConfigSDK.initialize(application, it)
        }

        if (!usedWithSdkX) {
            // 启用友盟SDK
            umengKey?.let {
                // Before the policy is accepted Umeng only pre-initializes; onAcceptPolicy later
                // performs the full init with the saved key and channel.
                if (!acceptedPolicy) {
                    UMConfigure.preInit(application, it, channel)
                } else {
                    UMConfigure.init(application, it, channel, UMConfigure.DEVICE_TYPE_PHONE, null)
                }
            }
        }
        // 初始化易玩sdkEvent
        eventPlatforms?.let { platforms ->
            EwEventSDK.initialize(application, platforms, usedWithSdkX)
        }

        // Receives the resolved debug flag and channel, whether or not sdkX is used.
        onInvokeVersionInfo?.invoke(isDebug, channel)

        if (proxyNativeAd) {
            // Nothing is set without an app id, even when proxyNativeAd is on.
            ixtafenAppKey?.let {
                NativeAd.setGlobalVariable("ixtafenAppId", it)
                NativeAd.setGlobalVariable("channel", channel)
            }
        }

        if (!usedWithSdkX) {
            ixtafenAppKey?.let {
                if (proxyIxtafenAdCard) {
                    // The core local config is set with debug flag, channel and app id before the
                    // ad card's data agent and init run.
                    IxtafenCore.getSdkLocalConfig().setDebug(debugProp || DebugProp.getBoolProperty(application, "gproperty.eyewindcore.log"))
                        .setChannel(channel).setIxtafenAppId(it)
                    IxtafenAdCard.initYFDataAgent()
                    IxtafenAdCard.init(application)
                }
            }

            if (proxyYiFanChannelProp) {
                EwProxyInnerSupport.appendYifanChannel()
                // first_channel is recorded only on a first open, while latest_channel below is
                // written on every start.
                if (VersionInfo.firstOpen) {
                    YFDataAgent.trackUserSet(mapOf("first_channel" to channel))
                }
                EwEventSDK.YIFAN.setUserProperty(application, "latest_channel", channel)

                // On P and later this reads the signatures field from a GET_SIGNING_CERTIFICATES
                // query and, if that is null, repeats the query with GET_SIGNATURES.
                @Suppress("DEPRECATION")
                val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    application.packageManager
                        .getPackageInfo(application.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                        .signatures ?: application.packageManager
                            .getPackageInfo(application.packageName, PackageManager.GET_SIGNATURES)
                            .signatures
                } else {
                    application.packageManager
                        .getPackageInfo(application.packageName, PackageManager.GET_SIGNATURES)
                        .signatures
                }
                if (signatures != null) {
                    // Each signature is hashed with SHA-1 and Base64 encoded; 20 digest bytes give
                    // 28 characters plus the line break Base64.DEFAULT appends; sorting makes the
                    // joined string independent of signature order.
                    val sha1 = signatures
                        .map {
                            val md = MessageDigest.getInstance("SHA")
                            md.update(it.toByteArray())
                            Base64.encodeToString(md.digest(), Base64.DEFAULT)
                        }
                        .sorted()
                        .joinToString(" ")
                    EwEventSDK.YIFAN.setUserProperty(application, "sign_hash", sha1)
                    EwProxyInnerSupport.appendYifanHash()
                }
            }

            // Without policy consent, Adjust and TopOn are not started here; their settings go to
            // companion fields for onAcceptPolicy.
            if (!acceptedPolicy) {
                // All of these are static, so a second builder's initialize overwrites them.
                savedAdjustToken = adjustToken
                savedAdjustLifecycle = adjustAutoLifecycle
                savedUmengKey = umengKey
                savedEnableDebugger = debugger
                savedProxyYiFanChannelProp = proxyYiFanChannelProp
                savedChannel = channel
                savedTopOnInfo = topOnInfo
            } else {
                // CN apps read IMEI and OAID for Adjust before initAdjust runs below, and they
                // start TopOn only in this branch.
                if (isCNApp) {
                    adjustToken?.also {
                        EwProxyInnerSupport.appendAdjustOaidImei()
                        AdjustImei.readImei()
                        AdjustOaid.readOaid(application)
                    }
                    topOnInfo?.also {
                        // Direct download is turned off before ATSDK.init, and onAcceptPolicy
                        // keeps the same order.
                        TTATInitManager.getInstance().setIsOpenDirectDownload(false)
                        // 初始化topOn SDK
                        ATSDK.init(application, it[0], it[1])
                        ATSDK.setChannel(channel)

                        DefaultGroup.libGroup?.add(Group("topOn--" + ATSDK.getSDKVersionName()).apply {
                            add(SimpleInfo("appID", it[0], true))
                            add(SimpleInfo("appKey", it[1], true))
                        })
                    }
                } else {
                    // The push token is sent only when Firebase is proxied too; the listener fires
                    // asynchronously, possibly after Adjust has started.
                    if (adjustPushToken) {
                        if (proxyFirebase) {
                            EwProxyInnerSupport.appendAdjustPushToken()
                            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                                Adjust.setPushToken(token, application)
                            }
                        }
                    }
                }
                // Adjust starts after the CN or push-token setup above, in both CN and non-CN
                // cases.
                adjustToken?.let {
                    initAdjust(it, application, adjustAutoLifecycle, debugProp, debugger, proxyYiFanChannelProp)
                }
            }

            if (proxyEwPolicy) {
                DefaultGroup.libGroup?.add(Group("实名认证/隐私条款 组件--" + EwPolicySDK.getVersionName()))

                // The server-time argument is 1 for CN apps and 2 otherwise; CN apps also get
                // real-name auth and health tips, whose exit ends the process through
                // PolicyExitListener.
                EwPolicySDK.Builder(application)
                    .willRequestServerTime(if (isCNApp) 1 else 2)
                    .apply {
                        if (isCNApp) {
                            willUseRealAuthPlugin()
                                .enableAutoShowHealthTipsDialog(PolicyExitListener())
                        }
                    }
                    .initialize()
            }
        }

        // Panel rows are added on a worker thread, so they may appear after initialize has
        // returned.
        if (debugger && DebuggerDataManager.enable) {
            ThreadPoolHelper.executeTask {
                if (Lib.IxtafenAdCard.isSupport()) {
                    // The version in the label is fixed text, not read from the library.
                    val group = Group("内推卡片组件--0.6.8")
                    val item = BoolValueInfo("内推卡片日志", false, "ad_card_log", null, AdCardDebugSwitch())
                    group.add(item)
                    DefaultGroup.libGroup?.add(group)
                    DefaultGroup.logGroup?.add(item)
                }
                if (Lib.IxtafenRate.isSupport()) {
                    DefaultGroup.libGroup?.add(Group("评分引导组件--1.1.0"))
                }
                if (Lib.Umeng.isSupport()) {
                    DefaultGroup.libGroup?.add(Group("友盟").apply {
                        // Shows whatever key UMConfigure currently holds, which may be unset if
                        // Umeng was only pre-initialized.
                        add(SimpleInfo("Key", UMConfigure.sAppkey, true))
                    })
                }
            }
        }
    }

    /**
     * Holds process-wide state that links one builder's initialize to the later static
     * onAcceptPolicy call.
     */
    companion object {

        private var savedAdjustToken: String? = null
        private var savedAdjustLifecycle = false
        private var savedUmengKey: String? = null
        private var savedEnableDebugger = false
        /**
         * Same default as the builder's flavor field.
         */
        private var savedChannel = "Google Play"
        private var savedProxyYiFanChannelProp = false
        private var savedTopOnInfo: Array<String>? = null

        @JvmStatic
        fun onAcceptPolicy(application: Application) {
            val isTest = SystemProperty.getBoolProperty("debug.ixtafen.test")
            savedUmengKey?.also {
                UMConfigure.init(application, it, savedChannel, UMConfigure.DEVICE_TYPE_PHONE, null)
            }
            // Both TopOn and Adjust start only when a saved Adjust token exists; TopOn also needs
            // saved info.
            savedAdjustToken?.also { token ->
                savedTopOnInfo?.also {
                    TTATInitManager.getInstance().setIsOpenDirectDownload(false)
                    ATSDK.init(application, it[0], it[1])
                    ATSDK.setChannel(savedChannel)
                }

                AdjustImei.readImei()
                AdjustOaid.readOaid(application)
                // Unlike initialize, the IMEI and OAID reads come before this append call; all
                // three still run before initAdjust.
                EwProxyInnerSupport.appendAdjustOaidImei()
                initAdjust(token, application, savedAdjustLifecycle, isTest, savedEnableDebugger, savedProxyYiFanChannelProp)
            }
        }

        /**
         * Shows the message as a long toast and puts the copy text on the clipboard as plain text
         * without a label.
         */
        private fun tipMsg(context: Context, tipMsg: String, copyMsg: String) {
            Toast.makeText(context, tipMsg, Toast.LENGTH_LONG).show()
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, copyMsg))
        }

        /**
         * Builds the Adjust config, starts Adjust, optionally registers lifecycle callbacks and
         * adds debugger rows.
         */
        private fun initAdjust(token: String, application: Application, adjustAutoLifecycle: Boolean, isTest: Boolean, debugger: Boolean, yiFanChannelProp: Boolean) {
            val isLogger = if (debugger) {
                // A missing pool value counts as false.
                DebuggerDataManager.POOL.getValue("adjustLog", true).asBoolean() ?: false
            } else {
                false
            }

            // Any of the debugger log switch, the test system property or gproperty.adjust.sandbox
            // selects the sandbox environment.
            val environment = if (isLogger || isTest || DebugProp.getBoolProperty(application, "gproperty.adjust.sandbox")) {
                AdjustConfig.ENVIRONMENT_SANDBOX
            } else {
                AdjustConfig.ENVIRONMENT_PRODUCTION
            }
            val config = AdjustConfig(application, token, environment)
            // The property holds an android.util.Log level whose default is VERBOSE when logging
            // is on, else INFO; for example 5 (Log.WARN) maps to LogLevel.WARN and an unlisted 9
            // falls to INFO.
            config.setLogLevel(when (DebugProp.getIntProperty(application, "gproperty.adjust.loglevel", if (isLogger) {
                    Log.VERBOSE
                } else {
                    Log.INFO
                })) {
                Log.VERBOSE -> LogLevel.VERBOSE
                Log.DEBUG -> LogLevel.DEBUG
                Log.INFO -> LogLevel.INFO
                Log.WARN -> LogLevel.WARN
                Log.ERROR -> LogLevel.ERROR
                Log.ASSERT -> LogLevel.ASSERT
                else -> LogLevel.INFO
            })
            if (yiFanChannelProp) {
                EwProxyInnerSupport.appendYifanTracker()
                // Registered before Adjust.onCreate so attribution changes after start are written
                // as user properties.
                config.setOnAttributionChangedListener {
                    EwEventSDK.YIFAN.setUserProperty(application, "adjust_tracker_name", it.trackerName)
                    EwEventSDK.YIFAN.setUserProperty(application, "adjust_id", it.adid)
                }
            }
            Adjust.onCreate(config)

            if (adjustAutoLifecycle) {
                // With automatic lifecycle, resume and pause reach Adjust through
                // AdjustLifecycleCallbacks; otherwise the app must report them.
                application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
            }

            if (debugger) {
                // The row starts checked when sandbox was chosen; a long press copies the adid,
                // and a toggle only shows a restart notice.
                DebuggerDataManager.get("logInfo")?.add(BoolValueInfo("adjust", environment == AdjustConfig.ENVIRONMENT_SANDBOX, "adjustLog", AdjustLogGetter(), AdjustLogSetter()))

                val group = Group("Adjust--" + Adjust.getSdkVersion())
                group.add(SimpleInfo("Token", token, true))
                DebuggerDataManager.get("app_lib")?.add(group)
            }
        }

        /** The TopOn log switch: network logs follow it at once. */
        private class TopOnLogListener : (Context, Boolean, Boolean) -> Boolean {
            override fun invoke(context: Context, enable: Boolean, old: Boolean): Boolean {
                // Returning the new value makes it the stored switch state.
                ATSDK.setNetworkLogDebug(enable)
                return enable
            }
        }

        /** The ad card log switch: the card's logs follow it at once. */
        private class AdCardDebugSwitch : (Context, Boolean, Boolean) -> Boolean {
            override fun invoke(context: Context, enable: Boolean, old: Boolean): Boolean {
                IxtafenAdCard.setDebug(enable)
                return enable
            }
        }

        /** The Adjust log switch: Adjust reads it (sandbox and verbose logs) at the next start. */
        private class AdjustLogSetter : (Context, Boolean, Boolean) -> Boolean {
            override fun invoke(context: Context, enable: Boolean, old: Boolean): Boolean {
                Toast.makeText(context, "重启后生效", Toast.LENGTH_SHORT).show()
                return enable
            }
        }

        /** A long press on the Adjust row copies the Adjust device id. */
        private class AdjustLogGetter : (android.view.View) -> Unit {
            override fun invoke(view: android.view.View) {
                // An unset adid is shown and copied as an empty string.
                val adid = Adjust.getAdid() ?: ""
                tipMsg(view.context, "adid: $adid", adid)
            }
        }

        /** Reports the activity lifecycle to Adjust when the app asked for it to be automatic. */
        private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
            /**
             * Only resume and pause are forwarded; the other callbacks are empty.
             */
            override fun onActivityResumed(activity: android.app.Activity) = Adjust.onResume()
            override fun onActivityPaused(activity: android.app.Activity) = Adjust.onPause()
            override fun onActivityCreated(activity: android.app.Activity, savedInstanceState: android.os.Bundle?) {}
            override fun onActivityStarted(activity: android.app.Activity) {}
            override fun onActivityStopped(activity: android.app.Activity) {}
            override fun onActivitySaveInstanceState(activity: android.app.Activity, outState: android.os.Bundle) {}
            override fun onActivityDestroyed(activity: android.app.Activity) {}
        }
    }
}

/** The player left from the health tips (play time is up): the app ends. */
private class PolicyExitListener : com.ixtafen.policy.interf.OnExitListener {
    override fun onExit() {
        // Kills this app's own process, ending the app at once.
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
