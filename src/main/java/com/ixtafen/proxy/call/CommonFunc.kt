/*
 * Collects entry points for the rate dialog, feedback, ad cards and revenue reporting. UI calls
 * record bit flags in a shared SpState, and revenue calls forward to the Adjust, Firebase, Yifan
 * and Taichi30 helpers. The Adjust milestone trackers keep running totals in the ew_proxy
 * preferences and fire events when totals or counts cross configured values.
 */
package com.ixtafen.proxy.call

import android.content.Context

import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity

import com.applovin.mediation.MaxAd
import com.chartboost.heliumsdk.HeliumImpressionData
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.dialog.rate.IxtafenRateDialog
import com.ixtafen.event.EwEventSDK
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.expand.SpfHelper
import com.ixtafen.proxy.util.EwProxyInnerSupport
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.getSdkX
import com.ixtafen.sp_state_notifier.SpState
import com.google.android.play.core.review.ReviewManagerFactory

object CommonFunc {

    /**
     * These are bit masks for state, with one bit per flag, so they can be combined with or. The
     * session mask is 0.
     */
    const val SESSION_STATES = 0L

    const val SHOWED_RATE_DIALOG = 2L

    const val DAILY_SHOWED_RATE_DIALOG = 4L
    /**
     * This has the same value, 4, as DAILY_SHOWED_RATE_DIALOG.
     */
    const val DAILY_STATES = 4L

    const val FEEDBACKED = 8L

    const val GOOGLE_RATED = 16L

    const val SHOWED_MORE_AD_CARD = 32L

    @JvmStatic
    var state = SpState("state")

    @JvmStatic
    fun resetState(isNewDay: Boolean) {
        // If it is not a new day, the mask passed stays 0. On a new day it becomes 4, the daily
        // rate-dialog bit.
        var flag = SESSION_STATES
        if (isNewDay) {
            flag = flag or DAILY_SHOWED_RATE_DIALOG
        }
        state.clearState(flag)
    }

    @JvmStatic
    fun showRateDialog(activity: FragmentActivity): Boolean {
        // Shows the dialog only when the remote flag is on (it defaults to off) and reports
        // whether it was shown.
        if (EwConfigSDK.getBooleanValue("showRateDialog", false)) {
            showRateDialogDirect(activity)
            return true
        }
        return false
    }

    @JvmStatic
    fun showRateDialogDirect(activity: FragmentActivity) {
        // Both flags are set before the dialog appears, so they are recorded even if the user
        // never rates.
        state.addState(SHOWED_RATE_DIALOG or DAILY_SHOWED_RATE_DIALOG)
        EwEventSDK.logEvent(activity, "popup_window", mapOf("popup_id" to "rate"))
        val dialog = IxtafenRateDialog.Builder().setCustomProgress(3).enableJump(false)
            .build(activity, StatePool.getString("IxtafenAppId", ""), true)
        dialog.setListener(object : IxtafenRateDialog.OnRateDialogListener {
            override fun onRate(star: Int) {
                EwEventSDK.logEvent(
                    activity, "button_click",
                    mapOf("button_id" to "rate", "flags" to "$star")
                )
                // Ratings at or below the threshold (default 3) open feedback. For example, 3
                // stars opens feedback, while 4 stars requests the Play in-app review flow.
                if (star <= EwConfigSDK.getIntValue("feedbackThreshold", 3)) {
                    showFeedBack()
                } else {
                    val manager = ReviewManagerFactory.create(activity)
                    manager.requestReviewFlow().addOnSuccessListener { reviewInfo ->
                        manager.launchReviewFlow(activity, reviewInfo).addOnSuccessListener {
                            // This flag is set only when both the review request and its launch
                            // succeed. A failure in either step leaves it unset.
                            state.addState(GOOGLE_RATED)
                        }
                    }
                }
                // Dismissal happens right after the rating, while the review request may still be
                // pending.
                dialog.dismiss()
            }

        })
        dialog.show()
    }

    @JvmStatic
    fun showFeedBack() {
        state.addState(FEEDBACKED)
        getSdkX().showFeedback()
    }

    @JvmStatic
    fun showMoreAdCard() {
        // Both overloads set SHOWED_MORE_AD_CARD before asking the SDK to show the card.
        state.addState(SHOWED_MORE_AD_CARD)
        getSdkX().showAdCard(HashMap())
    }

    @JvmStatic
    fun showMoreAdCard(area_id: String?, scene_id: String? = null, pos: Any? = null) {
        state.addState(SHOWED_MORE_AD_CARD)
        // Only non-null arguments become entries, so an absent value leaves its key out instead of
        // mapping it to null.
        val params = HashMap<String, Any>()
        if (area_id != null) {
            params["area_id"] = area_id
        }
        if (scene_id != null) {
            params["scene_id"] = scene_id
        }
        if (pos != null) {
            params["pos"] = pos
        }
        getSdkX().showAdCard(params)
    }

    @JvmStatic
    fun adjustSdk2Sdk(impData: HeliumImpressionData?) {
        HeliumCrs.onAdRevenuePaid(impData)
    }

    @JvmStatic
    fun adjustSdk2Sdk(maxAd: MaxAd?) {
        MaxAdCrs.onAdRevenuePaid(maxAd)
    }

    /**
     * A MaxAd or HeliumImpressionData is forwarded directly. An Ad is routed by the type of its
     * rawInfo, and any other type is ignored.
     */
    @JvmStatic
    fun adjustSdk2SdkRawData(rawData: Any?) {
        if (rawData == null) return
        when (rawData) {
            is MaxAd -> {
                adjustSdk2Sdk(rawData)
            }
            is Ad -> {
                val any = rawData.rawInfo
                when (any) {
                    is MaxAd -> {
                        adjustSdk2Sdk(any)
                    }
                    is HeliumImpressionData -> {
                        adjustSdk2Sdk(any)
                    }
                    else -> {}
                }
            }
            is HeliumImpressionData -> {
                adjustSdk2Sdk(rawData)
            }
            else -> {}
        }
    }

    /**
     * The taichi wrappers only delegate to Taichi30 and return its result.
     */
    @JvmStatic
    fun taichi01(context: Context, revenueValue: Double): Boolean {
        return Taichi30.onAdRevenue(context, revenueValue)
    }

    @JvmStatic
    fun taichi005(context: Context, revenueValue: Double): Boolean {
        return Taichi30.onAdRevenue005(context, revenueValue)
    }

    @JvmStatic
    fun taichi001(context: Context, revenueValue: Double): Boolean {
        return Taichi30.onAdRevenue001(context, revenueValue)
    }

    @JvmStatic
    fun taichi003(context: Context, revenueValue: Double): Boolean {
        return Taichi30.onAdRevenue003(context, revenueValue)
    }

    @JvmStatic
    fun taichiCustomThreshold(
        context: Context,
        revenueValue: Double,
        threshold: Float,
        spfKey: String,
        event: String
    ): Boolean {
        return Taichi30.onAdRevenueCustom(context, revenueValue, threshold, spfKey, event)
    }

    @JvmStatic
    fun taichiPurchase(context: Context, revenueValue: Double, currency: String) {
        Taichi30.onPurchaseRevenue(context, revenueValue, currency)
    }

    @JvmStatic
    fun firebaseARO(context: Context, revenue: Double, currency: String, networkName: String, adFormat: String, adUnit: String, platform: String) {
        FirebaseEvent.adImpression(context, revenue, currency, networkName, adFormat, adUnit, platform)
    }

    @JvmStatic
    fun firebaseLRO(context: Context, revenue: Double, currency: String, networkName: String, adType: String,) {
        FirebaseEvent.revenue(context, revenue, currency, networkName, adType)
    }

    @JvmStatic
    fun yifanLRO(context: Context, revenue: Double, networkName: String, adType: String) {
        // The call is recorded first, and then revenue, network and ad type are logged as
        // ad_revenue on the Yifan logger.
        EwProxyInnerSupport.appendYifanLro()
        EwEventSDK.getYIFAN().logEvent(context, "ad_revenue", mapOf(
            "ad_type" to adType,
            "ad_provider" to networkName,
            "revenue" to revenue,
        ))
    }

    /**
     * The cache is keyed by the event token itself, so each event keeps its own sum. For example,
     * with threshold 0.01, a stored 0.006 plus 0.005 gives 0.011, which is tracked and then reset
     * to 0. Calls with non-positive revenue, or with no preferences, return without changes.
     */
    @JvmStatic
    fun adjustAdRevenueTrack(adjustEvent: String, revenueValue: Double, threshold: Float) {
        if (revenueValue <= 0) return
        val spf = SpfHelper.getSpf("ew_proxy") ?: return
        var revenue = (spf.getFloat(adjustEvent, 0f) + revenueValue).toFloat()
        if (revenue >= threshold) {
            EwEventSDK.trackAdjustEvent(adjustEvent, revenue)
            revenue = 0f
        }
        spf.edit {
            putFloat(adjustEvent, revenue)
        }
    }

    fun adjustAdRevenueTrack(adjustEvent: String, revenueValue: Double, threshold: Float, timeLimit: Long) {
        // Accumulates only while the server time minus the stored first-entry time is at most
        // timeLimit. Both values must be in the same unit.
        if (EwPolicySDK.curServerTime() - SpfHelper.getLong("first_enter_Time") <= timeLimit) {
            adjustAdRevenueTrack(adjustEvent, revenueValue, threshold)
        }
    }

    // Fires each event whose threshold is crossed by this revenue increment
    @JvmStatic
    fun adjustAdRevenueTrack(revenue: Double, thresholds: FloatArray, events: Array<String>) {
        if (revenue <= 0) return
        val spf = SpfHelper.getSpf("ew_proxy") ?: return
        // Example: a stored 0.4 plus 0.7 gives 1.1. With thresholds [0.5, 1.0, 2.0], events 0 and
        // 1 fire because each lies in (0.4, 1.1], and 2.0 waits. Revenue must be positive, so the
        // total only grows and each threshold fires once while the stored total is kept.
        val preTotal = spf.getFloat("adjust_total_revenue", 0f)
        val total = (preTotal + revenue).toFloat()
        // The new total is saved before any event is tracked.
        spf.edit {
            putFloat("adjust_total_revenue", total)
        }
        // Extra thresholds without a matching event are dropped, and extra events without a
        // threshold never fire.
        thresholds.take(events.size).forEachIndexed { index, threshold ->
            if (threshold > preTotal && threshold <= total) {
                EwEventSDK.trackAdjustEvent(events[index])
            }
        }
    }

    @JvmStatic
    fun adjustAdRevenueTrack(revenue: Double, thresholds: FloatArray, events: Array<String>, timeLimit: Long) {
        if (revenue <= 0) return
        if (EwPolicySDK.curServerTime() - SpfHelper.getLong("first_enter_Time") <= timeLimit) {
            val spf = SpfHelper.getSpf("ew_proxy") ?: return
            // Each timeLimit gets its own total, kept apart from adjust_total_revenue and from
            // other windows.
            val key = "adjust_ad_revenue_track_$timeLimit"
            val preTotal = spf.getFloat(key, 0f)
            val total = (preTotal + revenue).toFloat()
            spf.edit {
                putFloat(key, total)
            }
            thresholds.take(events.size).forEachIndexed { index, threshold ->
                if (threshold > preTotal && threshold <= total) {
                    EwEventSDK.trackAdjustEvent(events[index])
                }
            }
        }
    }

    @JvmStatic
    fun adjustCountTrack(count: Int, targetCounts: IntArray, tokens: Array<String>) {
        // indexOf takes the first match. Example: targetCounts [1, 3, 5] with tokens [a, b] tracks
        // b for count 3. Count 5 gives index 2, which is beyond the tokens and is ignored.
        val index = targetCounts.indexOf(count)
        if (index < 0 || index >= tokens.size) return
        EwEventSDK.trackAdjustEvent(tokens[index])
    }

    @JvmStatic
    fun adjustCountTrack(count: Int, tokenMap: Array<Pair<Int, String>>) {
        // The first pair whose count equals the given count wins, and later duplicates are never
        // used.
        val pair = tokenMap.find {
            it.first == count
        } ?: return
        EwEventSDK.trackAdjustEvent(pair.second)
    }

    @JvmStatic
    fun adjustCountTrack(token: String?, targetCounts: IntArray, tokens: Array<String>): OnValueChangeListener<Int> {
        return object : OnValueChangeListener<Int> {
            /**
             * On every change, the optional token is tracked first, and then the new value is
             * checked against the milestone counts.
             */
            override fun onValueChange(value: Int, tag: Any, vararg extras: Any) {
                if (token != null) {
                    EwEventSDK.trackAdjustEvent(token)
                }
                adjustCountTrack(value, targetCounts, tokens)
            }
        }
    }

}
