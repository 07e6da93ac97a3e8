package com.ixtafen.sdkx

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.applovin.sdk.AppLovinSdk
import com.ixtafen.ad.card.IxtafenAdCard
import com.ixtafen.ads.Ads
import com.ixtafen.ads.LifecycleObserver
import com.ixtafen.ads.SdkLifecycleObserver
import com.ixtafen.ads.getSdkXString
import com.ixtafen.ads.isValid
import com.ixtafen.ads.prefs
import com.ixtafen.event.EwEventSDK
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.util.IntentUtil
import java.lang.ref.WeakReference

/** Where [SdkX.trackEvent] sends an event. */
enum class EventEndPoint { YF, FIREBASE, ADJUST }

/** What kind of start the launch flow reports: the first start after install, or a later one. */
enum class LaunchAction { FIRST_LAUNCH, LAUNCH }

/**
 * The maker's SDK front: the channel, the launch flow that starts the ads, feedback, the
 * cross-promotion ad card and events.
 */
@SuppressLint("StaticFieldLeak")
object SdkX {
    /**
     * Only the application context is kept here, so this static object never holds an activity.
     */
    private var appContext: Context? = null
    /**
     * A weak reference, so the object does not keep a finished activity alive.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var observing = false

    /** The application context: the one the launch flow saw, else the core library's. */
    val context: Context?
        get() = appContext ?: IxtafenCore.getContext()

    /** The distribution channel, from the `sdkX_channel` string ("google" when not configured). */
    val channel: String
        get() = "sdkX_channel".getSdkXString().takeIf { it.isValid() } ?: "google"

    /**
     * Starts the ads with [activity] once the mediation SDK is initialised, then reports back: the
     * kind of start, and true so that the activity's normal start goes on.
     */
    fun launchFlow(activity: Activity, callback: (LaunchAction, Boolean) -> Unit) {
        appContext = activity.applicationContext
        activityRef = WeakReference(activity)
        val prefs = prefs(activity)
        // Read before the flag is written: only the first run after install sees false and reports
        // FIRST_LAUNCH.
        val first = !prefs.getBoolean("launched", false)
        if (first) prefs.edit().putBoolean("launched", true).apply()
        // The app-wide observers are registered by the first launch only (a recreated activity runs the flow again).
        if (!observing) {
            observing = true
            ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver())
            val adjustToken = "sdkX_adjustId".getSdkXString()
            if (adjustToken.isValid()) {
                // In sdkX mode the app's own builder skips its Adjust setup: Adjust starts here, in its sandbox while testing.
                val environment = if ("sdkX_isTest".getSdkXString().toBoolean()) {
                    AdjustConfig.ENVIRONMENT_SANDBOX
                } else {
                    AdjustConfig.ENVIRONMENT_PRODUCTION
                }
                Adjust.onCreate(AdjustConfig(activity.application, adjustToken, environment))
                val observer = SdkLifecycleObserver()
                activity.application.registerActivityLifecycleCallbacks(observer)
                // The launching activity was created before the observer was registered.
                observer.onActivityCreated(activity, null)
            }
        }
        // Set before initializeSdk below, so the SDK starts with MAX mediation.
        AppLovinSdk.getInstance(activity).mediationProvider = "max"
        // The ads start and the callback runs only when initialisation completes; until then the
        // activity is not told to go on.
        AppLovinSdk.getInstance(activity).initializeSdk {
            Ads.init(activity)
            Ads.showSplashIfAvailable(true)
            // The second argument is always true.
            callback(if (first) LaunchAction.FIRST_LAUNCH else LaunchAction.LAUNCH, true)
        }
    }

    /** Opens a feedback mail to the `sdkX_feedback_email` address, with the app name and version. */
    fun showFeedback() {
        // Prefers the live activity and falls back to the application context; with neither,
        // nothing opens.
        val ctx = activityRef?.get() ?: context ?: return
        // Without a configured address no feedback mail is offered.
        val email = "sdkX_feedback_email".getSdkXString().takeIf { it.isValid() } ?: return
        val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // A missing versionName is passed as an empty string.
        IntentUtil.feedback(ctx, email, ctx.applicationInfo.loadLabel(ctx.packageManager).toString(), info.versionName ?: "")
    }

    /** Shows the cross-promotion ad card; [params] become event variables of the card's events. */
    fun showAdCard(params: Map<String, Any>) {
        // Needs a live activity; unlike feedback, there is no fallback to the application context.
        val ctx = activityRef?.get() ?: return
        // Set before show so the card's events can carry them.
        params.forEach { (k, v) -> IxtafenAdCard.setGlobalVariable(k, v) }
        IxtafenAdCard.show(ctx)
    }

    /**
     * Sends the event to one endpoint and drops it when no context is known. ADJUST gets only the
     * event name; params are not passed.
     */
    fun trackEvent(endPoint: EventEndPoint, event: String, params: Map<String, Any>) {
        val ctx = context ?: return
        when (endPoint) {
            EventEndPoint.YF -> EwEventSDK.getYIFAN().logEvent(ctx, event, params)
            EventEndPoint.FIREBASE -> EwEventSDK.getFIREBASE().logEvent(ctx, event, params)
            EventEndPoint.ADJUST -> EwEventSDK.trackAdjustEvent(event)
        }
    }
}

/**
 * Without this name, the property's Java getter would be getSdkX() and clash with the function
 * below.
 */
@get:JvmName("sdkX")
val sdkX: SdkX
    get() = SdkX

/**
 * Java callers can reach the same object through either accessor.
 */
fun getSdkX(): SdkX = SdkX

/** The ads component; MainActivity sets its listener before the launch flow starts it. */
val ads: AdsComponent
    get() = Ads
