/*
 * Lists in the debugger's "inner_support" group which tracking and revenue integrations the app
 * has switched on. The group is created once at object init, and only when the debugger library is
 * present and DebuggerDataManager.enable is true; otherwise group stays null and every append does
 * nothing. Most methods keep a boolean so repeated calls add their line once. The channel, hash,
 * Adjust and tracker appends have no such flag and add their lines again on every call.
 */
package com.ixtafen.proxy.util

import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.SimpleDisplayInfo

internal object EwProxyInnerSupport {

    /**
     * Resolved once when the object loads; false when the debugger library cannot be loaded.
     */
    private val support = Lib.Debugger.isSupport()
    private var group: Group?

    private var sdk2sdk_applovin = false
    private var sdk2sdk_chartboost = false

    private var sdk2sdk_yifan = false

    /**
     * Each flag records that its display line was already added, so later calls skip it.
     */
    private var taichi_purchase = false
    private var taichi001 = false
    private var taichi003 = false
    private var taichi005 = false
    private var taichi01 = false

    private var firebaseAro = false
    private var firebaseLro = false
    private var yifanLro = false

    init {
        group = null
        // 仅在调试器可用时注册展示分组
        if (support && DebuggerDataManager.enable) {
            group = Group("投放/变现需求")
            DebuggerDataManager.set("inner_support", group!!)
        }
    }

    fun appendTaichi01() {
        if (support && !taichi01) {
            taichi01 = true
            group?.add(SimpleDisplayInfo("太极3.0--0.1(firebase-Total_Ads_Revenue_01)"))
        }
    }

    /**
     * This shares the taichi01 flag with appendTaichi01, so whichever runs first adds its line and
     * the other adds nothing; for example threshold 0.2 and event "X" shows
     * "太极3.0--0.2(firebase-X)".
     */
    fun appendTaichiCustom(threshold:Float,event:String) {
        if (support && !taichi01) {
            taichi01 = true
            group?.add(SimpleDisplayInfo("太极3.0--$threshold(firebase-$event)"))
        }
    }

    fun appendTaichi001() {
        if (support && !taichi001) {
            taichi001 = true
            group?.add(SimpleDisplayInfo("太极3.0--0.01(firebase-Total_Ads_Revenue_001)"))
        }
    }

    fun appendTaichi003() {
        if (support && !taichi003) {
            taichi003 = true
            group?.add(SimpleDisplayInfo("太极3.0--0.03(firebase-Total_Ads_Revenue_003)"))
        }
    }

    fun appendTaichi005() {
        if (support && !taichi005) {
            taichi005 = true
            group?.add(SimpleDisplayInfo("太极3.0--0.05(firebase-Total_Ads_Revenue_005)"))
        }
    }

    fun appendTaichiPurchase() {
        if (support && !taichi_purchase) {
            taichi_purchase = true
            group?.add(SimpleDisplayInfo("太极3.0--内购(firebase-purchase)"))
        }
    }

    fun appendSdk2sdkApplovin(){
        if (support && !sdk2sdk_applovin) {
            sdk2sdk_applovin = true
            group?.add(SimpleDisplayInfo("sdk2sdk(Crs-AdLtv)--Applovin(Adjust.trackAdRevenue)"))
        }
    }
    fun appendSdk2sdkChartboost(){
        if (support && !sdk2sdk_chartboost) {
            sdk2sdk_chartboost = true
            group?.add(SimpleDisplayInfo("sdk2sdk(Crs-AdLtv)--Chartboost(Adjust.trackAdRevenue)"))
        }
    }
    fun appendSdk2sdkYifan(){
        if (support && !sdk2sdk_yifan) {
            sdk2sdk_yifan = true
            group?.add(SimpleDisplayInfo("(Crs-AdLtv)--TopOn(Adjust.trackEvent)"))
        }
    }

    fun appendAro() {
        if (support && !firebaseAro) {
            firebaseAro = true
            group?.add(SimpleDisplayInfo("ARO(firebase-ad_impression)"))
        }
    }

    fun appendFirebaseLro() {
        if (support && !firebaseLro) {
            firebaseLro = true
            group?.add(SimpleDisplayInfo("LRO(firebase-revenue)"))
        }
    }

    fun appendYifanLro() {
        if (support && !yifanLro) {
            yifanLro = true
            group?.add(SimpleDisplayInfo("LRO(一帆-ad_revenue)"))
        }
    }

    /**
     * No flag guards this, so each call appends both lines again.
     */
    fun appendYifanChannel(){
        if (!support) return
        group?.add(SimpleDisplayInfo("一帆-first_channel"))
        group?.add(SimpleDisplayInfo("一帆-latest_channel"))
    }

    fun appendYifanHash(){
        if (!support) return
        group?.add(SimpleDisplayInfo("一帆-sign_hash"))
    }

    fun appendAdjustOaidImei(){
        if (!support) return
        group?.add(SimpleDisplayInfo("Adjust-Imei"))
        group?.add(SimpleDisplayInfo("Adjust-Oaid"))
    }

    fun appendAdjustPushToken() {
        if (!support) return
        group?.add(SimpleDisplayInfo("Adjust-PushToken"))
    }

    fun appendYifanTracker(){
        if (!support) return
        group?.add(SimpleDisplayInfo("一帆-adjust_tracker_name"))
        group?.add(SimpleDisplayInfo("一帆-adjust_id"))
    }
}
