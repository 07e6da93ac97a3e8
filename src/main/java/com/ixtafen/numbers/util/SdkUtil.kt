/*
 * Configures the ad SDK at app start and runs the first-launch consent flow for the main activity.
 * initApp sets the SDK options, installs AdNotifier as the ad listener and turns off automatic
 * policy display, so the policy dialog is shown from here instead. initMainActivity asks for the
 * user's age if "chooseAge" was never stored. Once the age is confirmed, it logs an analytics age
 * band, passes the age to the SDK, starts ads, saves the answer and moves on to the policy step.
 * The policy dialog keeps showing until "acceptPolicy" is stored. OnDialogConfirmed is called once
 * the policy is accepted, or at once if it was accepted before.
 */
package com.ixtafen.numbers.util

import android.app.Activity
import android.content.Context

import com.ew.sdk.SDKAgent
import com.ew.sdk.TaskActiveListener
import com.ixtafen.common.AgeConfirmDialog
import com.ixtafen.common.PrivatePolicyDialog
import com.ixtafen.guoj.util.SharedPreferencesUtil
import com.ixtafen.numbers.ad.AdNotifier
import com.ixtafen.numbers.interf.OnDialogConfirmedListener
import com.umeng.analytics.MobclickAgent

object SdkUtil {

    /**
     * 初始化SDK配置
     */
    fun initApp() {
        SDKAgent.setUnityZoneId("rewardedVideo")
        SDKAgent.setDebug(false)
        SDKAgent.setVersionCheckEnable(false)
        SDKAgent.setTransparentNavBar(true)
        SDKAgent.setHomeShowInterstitial(false)
        SDKAgent.setTaskActivedListener(object : TaskActiveListener{
            override fun onReward(context: Context?, count : Int) {

            }
        })
        SDKAgent.setAdListener(AdNotifier)
        SDKAgent.autoShowPolicy(false)
    }

    fun initMainActivity(activity: Activity, listener: OnDialogConfirmedListener) {
        // showAgeDialog returns true only when it shows the dialog. Its callback then runs the
        // policy step itself, so the step must not run here as well, or the listener would fire
        // twice.
        if (!showAgeDialog(activity, listener))
            showPolicyDialog(activity, listener)
    }

    private fun showAgeDialog(activity: Activity, listener: OnDialogConfirmedListener): Boolean {
        val sharePrefer = SharedPreferencesUtil.getSharePrefer(activity)
        if (!sharePrefer.getBoolean("chooseAge", false)) {
            AgeConfirmDialog.show(activity, object : AgeConfirmDialog.Callback {
                override fun onConfirm(age: Int) {
                    when {
                        // The checks run in order: an age of 12 logs the below-13 event, 15 logs
                        // the 13 to 18 event, and 18 or more logs the above-18 event.
                        age < 13 -> MobclickAgent.onEvent(activity, "age_below_13")
                        age < 18 -> MobclickAgent.onEvent(activity, "age_between_1318")
                        else -> MobclickAgent.onEvent(activity, "age_above_18")
                    }

                    SDKAgent.setAge(age)
                    SDKAgent.onLoadAds(activity)
                    SDKAgent.onCreate(activity)
                    SDKAgent.onResume(activity)

                    val edit = sharePrefer.edit()
                    edit.putBoolean("chooseAge", true)
                    edit.putInt("age", age)
                    edit.apply()
                    showPolicyDialog(activity, listener)
                }
            })
            return true
        }
        // The listener is told by showPolicyDialog, once the policy is accepted.
        SDKAgent.onLoadAds(activity)
        SDKAgent.onCreate(activity)
        return false
    }

    internal fun showPolicyDialog(activity: Activity, listener: OnDialogConfirmedListener): Boolean {
        val sharePrefer = SharedPreferencesUtil.getSharePrefer(activity)
        // If no acceptance is stored, the listener waits for onAccept. The Boolean result tells
        // the caller whether the dialog was shown.
        if (!sharePrefer.getBoolean("acceptPolicy", false)) {
            PrivatePolicyDialog.show(activity, object : PrivatePolicyDialog.Callback() {
                override fun onAccept() {
                    SDKAgent.setPolicyResult(true)
                    val edit = sharePrefer.edit()
                    edit.putBoolean("acceptPolicy", true)
                    edit.apply()
                    listener.OnDialogConfirmed()
                }
            })
            return true
        }
        listener.OnDialogConfirmed()
        return false
    }
}
