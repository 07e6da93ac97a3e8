package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.builder.PolicyContentBuilder
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.interf.OnExitListener
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.pool.expand.SpfHelper
import java.util.Calendar

/**
 * The policy SDK: server-corrected clock, policy pages, and (for mainland apps) the real-name
 * auth mode with the health tips shown to unauthenticated or minor players outside the allowed
 * hours.
 *
 * The server time works before any initialise, as the device time plus the stored offset of the
 * server clock, which is zero until a server answer corrects it.
 */
object EwPolicySDK {
    /**
     * This is internal because TimeUtil writes the offset that curServerTime reads.
     */
    internal const val SERVER_TIME_OFFSET = "ew_policy_server_time_offset"
    private const val AUTH_MODE = "ew_policy_auth_mode"
    private const val VERSION_NAME = "1.0.0"
    private const val SERVER_TIME_URL = "https://www.google.com/"

    /** The hours (start inclusive, end exclusive) minors may play on Friday, Saturday and Sunday. */
    private const val MINOR_PLAY_START_HOUR = 20
    private const val MINOR_PLAY_END_HOUR = 21

    @JvmStatic
    fun curServerTime(): Long = System.currentTimeMillis() + SpfHelper.getLong(SERVER_TIME_OFFSET, 0L)

    @JvmStatic
    fun getVersionName(): String = VERSION_NAME

    @JvmStatic
    fun createPolicyContent(context: Context): PolicyContentBuilder = PolicyContentBuilder(context)

    /** The auth mode stored by the real-name auth, [AuthMode.UnAuth] until one is stored. */
    @JvmStatic
    var authMode: AuthMode
        get() = AuthMode.values().firstOrNull { it.name == SpfHelper.getString(AUTH_MODE) } ?: AuthMode.UnAuth
        /**
         * The mode is stored by enum name and matched back by name. Renaming a constant therefore
         * makes stored modes read as UnAuth. Only this module can set it.
         */
        internal set(value) {
            SpfHelper[AUTH_MODE] = value.name
        }

    /**
     * Whether the health rules allow play now: adults always, others only in the allowed hour on
     * Friday to Sunday, by the server-corrected clock.
     */
    @JvmStatic
    fun isPlayTimeAllowed(): Boolean {
        // UnAuth and Minor share the restricted hours; only Adult skips them.
        if (authMode == AuthMode.Adult) return true
        // Day and hour are read in the device's default time zone, from the server-corrected
        // instant.
        val calendar = Calendar.getInstance().apply { timeInMillis = curServerTime() }
        val day = calendar.get(Calendar.DAY_OF_WEEK)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // With 20 and 21, play is allowed from 20:00 to 20:59 only.
        return (day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY) &&
                hour >= MINOR_PLAY_START_HOUR && hour < MINOR_PLAY_END_HOUR
    }

    class Builder(private val application: Application) {
        private var serverTimeTries = 0
        private var useRealAuth = false
        private var exitListener: OnExitListener? = null

        /** Asks the server for its time at initialise, trying up to [tryTimes] times. */
        fun willRequestServerTime(tryTimes: Int) = apply { serverTimeTries = tryTimes }

        fun willUseRealAuthPlugin() = apply { useRealAuth = true }

        /** Shows the health tips whenever an activity comes up while play is not allowed (with the real-name auth). */
        fun enableAutoShowHealthTipsDialog(listener: OnExitListener) = apply { exitListener = listener }

        fun initialize() {
            val tries = serverTimeTries
            // Zero or fewer tries skips the request, and the stored offset stays as it is.
            if (tries > 0) {
                // The request runs on its own thread, so initialize returns without waiting for
                // it.
                Thread { PolicyHttpUtil.isServerEnable(SERVER_TIME_URL, tries, application) }.start()
            }
            if (useRealAuth) {
                // Without willUseRealAuthPlugin no dialog is ever shown, even when an exit
                // listener was set.
                application.registerActivityLifecycleCallbacks(SupervisionCallbacks(exitListener))
            }
        }
    }

    /**
     * On each activity that comes up: the real-name auth while the player is not authenticated,
     * else the health tips (when enabled) while play is not allowed.
     */
    private class SupervisionCallbacks(private val listener: OnExitListener?) : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // Only FragmentActivity hosts are handled; other activities never get these dialogs.
            if (activity !is FragmentActivity) return
            // This check runs on every resume, not only at launch.
            if (authMode == AuthMode.UnAuth) {
                RealNameAuthDialog.Builder(activity).setSupportInstanceState().show()
            } else if (listener != null && !isPlayTimeAllowed()) {
                HealthTipsDialog.Builder(activity).setListener(listener).setSupportInstanceState().show()
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** The policy owners; [no_] is the number the XML attribute and the dialog bundle use. */
    enum class PolicyAccount(val no_: Int, val accountName: String) {
        GLOBAL(1, "Ixtafen"),
        MAINLAND_CHINA(2, "Ixtafen")
    }

    enum class AuthMode {
        UnAuth, Minor, Adult
    }
}
