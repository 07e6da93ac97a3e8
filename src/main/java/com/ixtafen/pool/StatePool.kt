package com.ixtafen.pool

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ixtafen.pool.expand.SpfHelper
import com.ixtafen.pool.handler.SimpleGetHandler
import com.ixtafen.pool.handler.SpfValueHandler
import com.ixtafen.pool.handler.ValueHandler
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The application's pool of values by name. A value with no handler gets one from the registered
 * creators (first non-null wins). Once the application is bound, "curActivity" holds the resumed
 * activity and "activityPausing" whether it is pausing.
 */
object StatePool : TStatePool<String, Any?>() {
    /**
     * Volatile so that lifecycle callbacks and other threads see the bound application without
     * locking.
     */
    @Volatile
    var application: Application? = null
        private set

    /**
     * A copy-on-write list, so a creator may be registered while another thread walks the list in
     * onCreateStateValue.
     */
    private val creators = CopyOnWriteArrayList<(String) -> ValueHandler<String, *>?>()

    /** System properties, read again on each read. */
    private val props = object : TStatePool<String, Any?>() {
        override fun onCreateStateValue(key: String): ValueHandler<String, Any?> =
            SimpleGetHandler { readSystemProp(key) }
    }

    @JvmStatic
    fun bindApplication(app: Application) {
        // Binding the same application again returns here, so the lifecycle callbacks are
        // registered only once for it.
        if (application === app) return
        application = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                set("curActivity", activity)
                set("activityPausing", false)
            }
            override fun onActivityPaused(activity: Activity) {
                set("activityPausing", true)
            }
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Clears only when the destroyed activity is still the current one; a newer
                // activity resumed in the meantime stays.
                if (peek("curActivity")?.currentValue() === activity) set("curActivity", null)
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateStateValue(key: String): ValueHandler<String, Any?>? {
        for (creator in creators) {
            // Creators are asked in registration order. The cast is unchecked, so a creator's
            // value type is not checked here.
            creator(key)?.let { return it as ValueHandler<String, Any?> }
        }
        return null
    }

    @JvmStatic
    fun registerValueHandlerCreator(creator: (String) -> ValueHandler<String, *>?) {
        creators.add(creator)
    }

    /**
     * The value of key; with via, a value that no handler serves is read through the default
     * preferences file when that file holds the key.
     */
    fun getValue(key: String, bind: Boolean = true, via: Boolean): StateValue<String, Any?> {
        val stateValue = getValue(key, bind)
        // The getValue above may already have bound a creator's handler, so the preferences file
        // only serves keys that no creator claims.
        if (via && stateValue.noState(1) && SpfHelper.getSpf()?.contains(key) == true) {
            synchronized(stateValue) {
                // Checked again under the value's lock so that two threads cannot bind two
                // handlers.
                if (stateValue.noState(1)) stateValue.bindValueHandle(SpfValueHandler.newInstance(key))
            }
        }
        return stateValue
    }

    /** [getValue] typed by the caller. */
    @JvmName("getTypedValue")
    @Suppress("UNCHECKED_CAST")
    fun <K, V> getValue(key: K, bind: Boolean = true): StateValue<K, V> =
        getValue(key.toString(), bind) as StateValue<K, V>

    @JvmStatic
    fun getString(key: String): String? = getValue(key).asString()

    @JvmStatic
    fun getString(key: String, default: String): String = getString(key) ?: default

    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, default: Boolean = false): Boolean = getValue(key).asBoolean() ?: default

    @JvmStatic
    @JvmOverloads
    fun getInt(key: String, default: Int = 0): Int = getValue(key).asInt() ?: default

    @JvmStatic
    @JvmOverloads
    fun getLong(key: String, default: Long = 0L): Long = getValue(key).asLong() ?: default

    /** A system property (e.g. set by adb setprop) as a value; an unset property is null. */
    @JvmStatic
    fun getSystemProp(key: String): StateValue<String, Any?> = props.getValue(key)

    @SuppressLint("PrivateApi")
    private fun readSystemProp(key: String): String? = try {
        (Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, key) as? String)?.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }
}
