/*
 * Holds one global choice of RemoteSource and forwards every read, write, load-state query and
 * loaded-listener registration to it. Each RemoteSource constant owns a DataManager: until
 * Builder.init runs, getProxy falls back to a DataManagerDefault built with the constant's own
 * number, and init swaps in a DataManagerImp for every constant at once. Loaded listeners live in
 * each constant's own notifier, which is passed into its DataManagerImp, so listeners added before
 * or after init reach the same list, but switching the main source later leaves earlier listeners
 * on the old one.
 */
package com.ixtafen.config

import android.app.Application
import android.content.pm.PackageManager

import com.ixtafen.config.core.DataManager
import com.ixtafen.config.core.DataManagerDefault
import com.ixtafen.config.core.DataManagerImp
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.config.debugger.ParamDesc
import com.ixtafen.config.interf.OnParamChangeListener
import com.ixtafen.config.interf.OnParamsListener
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.interf.OnlineParamsProvider
import com.ixtafen.config.notifier.AnalyticsChangeNotifier
import com.ixtafen.config.util.AnalyticsVersionInfo
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.config.util.LibVersionInfo
import com.ixtafen.config.value.RemoteValue

import java.io.IOException

/**
 * 统一配置接口
 * 使用方法：
 * 1. EwConfigSDK.Builder(application).setMainRemoteSource(EwConfigSDK.FIREBASE).init()
 * EwConfigSDK.addConfigDesc()
 *
 * 可供访问属性：
 * get
 * set
 * setLogEnable
 * getLongValue getIntValue getBooleanValue getDoubleValue getFloatValue getStringValue
 * addOnParamsLoadedListener
 * getOnlineParam
 * loadState
 */
object EwConfigSDK {

    /**
     * JvmStatic exposes these as static getters so Java code can read the constants through the
     * object.
     */
    @JvmStatic
    val FIREBASE = RemoteSource.FIREBASE
    @JvmStatic
    val UMENG = RemoteSource.UMENG
    @JvmStatic
    val YIFAN = RemoteSource.YIFAN
    @JvmStatic
    val SDKX = RemoteSource.SDKX

    /**
     * 默认主Remote
     */
    @Suppress("SetterBackingFieldAssignment", "RemoveExplicitTypeArguments")
    internal var mainRemoteSource_: RemoteSource = ConfigLibCheck.getDefaultRemoteSource()
        set(value) {
            // The check runs before the assignment, so a source it rejects by throwing never
            // becomes main.
            ConfigLibCheck.checkRemoteSource(value)
            field = value
        }

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("建议使用onParamChangeListener,addOnParamsLoadedListener", ReplaceWith("onParamChangeListener,OnParamsLoadedListener", "com.ixtafen.config.interf.OnParamsLoadedListener"))
    @JvmStatic
    var onParamsListener: OnParamsListener? = null
    @JvmStatic
    var onParamChangeListener: OnParamChangeListener? = null

    /**
     * 自定义线上参数提供接口
     */
    @JvmStatic
    var onlineParamsProvider: OnlineParamsProvider? = null

    /**
     * 初始化必须调用
     * @exception PackageManager.NameNotFoundException 在读取AndroidManifest.xml中相关信息时可能出现的异常
     * @exception IOException 在读取AndroidManifest.xml时出现的异常
     */
    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    @JvmStatic
    fun initialize(application: Application, remoteSource: RemoteSource) {
        // Same as the Builder chain, so it can throw the same manifest-reading exceptions.
        Builder(application)
                .setMainRemoteSource(remoteSource)
                .init()
    }

    @JvmStatic
    fun setMainRemoteSource(remoteSource: RemoteSource) {
        mainRemoteSource_ = remoteSource
    }


    class Builder(private val application: Application) {

        fun setMainRemoteSource(remoteSource: RemoteSource): Builder {
            mainRemoteSource_ = remoteSource
            return this
        }

        /**
         * 初始化Config；进行初始化参数校验，校验不通过则会抛出异常
         * @exception PackageManager.NameNotFoundException 在读取AndroidManifest.xml中相关信息时可能出现的异常
         * @exception IOException 在读取AndroidManifest.xml时出现的异常
         */
        @Throws(PackageManager.NameNotFoundException::class, IOException::class)
        fun init() {
            // Version info is set up before any DataManagerImp is created, and applyLibVersionInfo
            // runs only after all of them exist.
            AnalyticsVersionInfo.initialize(application)
            LibVersionInfo.initializeLib(application)
            // Every constant gets an implementation, not only the main one, so a later
            // setMainRemoteSource still finds a real DataManager; calling init again replaces each
            // one while keeping its listener list.
            for (source in RemoteSource.values()) {
                source.createImpInstance(application)
            }

            LibVersionInfo.applyLibVersionInfo(application)

            // Naming the object as a bare statement loads and initializes it here, after the
            // managers exist.
            Debugger
        }

        @Suppress("UNUSED_PARAMETER")
        @Deprecated("废弃", ReplaceWith("this", "com.ixtafen.config.EwConfigSDK.Builder"))
        fun setLogEnable(enable: Boolean): Builder {
            // Kept for old callers; it ignores the flag and returns the builder unchanged.
            return this
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Deprecated("废弃")
    @JvmStatic
    fun setLogEnable(enable: Boolean) {
    }

    @JvmStatic
    fun addOnParamsLoadedListener(listener: OnParamsLoadedListener) {
        mainRemoteSource_.addOnParamsLoadedListener(listener)
    }

    @JvmStatic
    fun removeOnParamsLoadedListener(listener: OnParamsLoadedListener) {
        // Removal must happen while the same source is main, since it searches only that source's
        // list.
        mainRemoteSource_.removeOnParamsLoadedListener(listener)
    }

    /**
     * Remote系统加载状态
     */
    @DataManager.LoadState
    fun loadState(): Int {
        // No JvmStatic here, so Java callers go through INSTANCE.
        return mainRemoteSource_.loadState()
    }

    /**
     * 获取远端配置数据，
     */
    @JvmStatic
    operator fun get(key: String): RemoteValue {
        return mainRemoteSource_.get(key)
    }

    /**
     * 设置本地配置数据
     */
    @JvmStatic
    fun set(key: String, value: String) {
        // Goes to saveValue on the proxy, so before init the value lands in the default manager.
        mainRemoteSource_.set(key, value)
    }

    /**
     * Default arguments are not visible from Java without JvmOverloads, so Java callers of these
     * getters must pass defaultValue.
     */
    @JvmStatic
    fun getLongValue(key: String, defaultValue: Long = 0): Long {
        return mainRemoteSource_.getLongValue(key, defaultValue)
    }

    @JvmStatic
    fun getIntValue(key: String, defaultValue: Int = 0): Int {
        return mainRemoteSource_.getIntValue(key, defaultValue)
    }

    @JvmStatic
    fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
        return mainRemoteSource_.getBooleanValue(key, defaultValue)
    }

    @JvmStatic
    fun getDoubleValue(key: String, defaultValue: Double = 0.0): Double {
        return mainRemoteSource_.getDoubleValue(key, defaultValue)
    }

    @JvmStatic
    fun getFloatValue(key: String, defaultValue: Float = 0f): Float {
        return mainRemoteSource_.getFloatValue(key, defaultValue)
    }

    @JvmStatic
    fun getStringValue(key: String, defaultValue: String = ""): String {
        return mainRemoteSource_.getStringValue(key, defaultValue)
    }

    @JvmStatic
    fun addConfigDesc(key: String, name: String, desc: String? = null) {
        // A second call with the same key replaces the earlier description.
        Debugger.descMap[key] = ParamDesc(key, name, desc)
    }

    /**
     * 获取线上参数，返回值为String类型
     * 此方法与[get]有所区别，该方法只支持当前线上配置的字符串获取
     */
    @JvmStatic
    fun getOnlineParam(key: String) = mainRemoteSource_.getOnlineParam(key)

    /**
     * 远端Value提取来源
     */
    enum class ValueSource(val value: Int) {
        STATIC(0), LOCAL(1), REMOTE(2), FORCE_APP(3), FORCE_REMOTE(4), FORCE_ADB(5), FORCE_DEBUG(6)
    }

    /**
     * [DataManager]生产集合
     */
    enum class RemoteSource(val source: Int) {

        /**
         * The numbers are passed to DataManagerDefault and compared by isSupport against the
         * proxy's getSource().
         */
        FIREBASE(1), UMENG(2), YIFAN(3), SDKX(4);

        /**
         * Null until createImpInstance; getProxy returns defaultImp meanwhile.
         */
        private var imp: DataManager? = null
        private val defaultImp = DataManagerDefault(source)
        /**
         * Created once per constant and shared with every DataManagerImp it later gets, so
         * listeners survive re-initialization.
         */
        private val paramLoadedListeners = AnalyticsChangeNotifier<OnParamsLoadedListener>()

        internal fun getProxy() = imp ?: defaultImp

        fun createImpInstance(application: Application) {
            imp = DataManagerImp(application, this, paramLoadedListeners)
        }

        fun addOnParamsLoadedListener(listener: OnParamsLoadedListener) {
            paramLoadedListeners.addListener(listener)
        }

        fun removeOnParamsLoadedListener(listener: OnParamsLoadedListener) {
            paramLoadedListeners.removeListener(listener)
        }

        /**
         * True when the active proxy reports this constant's own number, e.g. FIREBASE is
         * supported when getProxy().getSource() returns 1.
         */
        val isSupport: Boolean
            get() = getProxy().getSource() == source


        /**
         * Remote系统加载状态
         */
        @DataManager.LoadState
        fun loadState() = getProxy().loadState()

        /**
         * 获取远端配置数据，
         */
        operator fun get(key: String) = getProxy().get(key, null)

        /**
         * 设置本地配置数据
         */
        operator fun set(key: String, value: String) {
            getProxy().saveValue(key, value)
        }

        fun getLongValue(key: String, defaultValue: Long = 0): Long {
            return getProxy().getLongValue(key, defaultValue)
        }

        fun getIntValue(key: String, defaultValue: Int = 0): Int {
            return getProxy().getIntValue(key, defaultValue)
        }

        fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
            return getProxy().getBooleanValue(key, defaultValue)
        }

        fun getDoubleValue(key: String, defaultValue: Double = 0.0): Double {
            return getProxy().getDoubleValue(key, defaultValue)
        }

        fun getFloatValue(key: String, defaultValue: Float = 0f): Float {
            return getProxy().getFloatValue(key, defaultValue)
        }

        fun getStringValue(key: String, defaultValue: String = ""): String {
            return getProxy().getStringValue(key, defaultValue)
        }

        fun getOnlineParam(key: String): String? {
            val remoteValue = get(key)
            // Only a value whose source is REMOTE counts; a key served from LOCAL, STATIC or any
            // FORCE_ source returns null even when it has a value.
            return if (remoteValue.source == ValueSource.REMOTE)
                remoteValue.asString() else null
        }
    }
}
