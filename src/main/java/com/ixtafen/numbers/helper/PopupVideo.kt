/*
 * Works out the size of a video reward from four remote config values and a counter stored as
 * popup_video_step. The step is read once at construction; getRewardCount changes it only in
 * memory, and getEvent writes it back and returns an event name built from popup_video. build
 * creates the shared instance and must run before instance is read; with update true it also
 * stores popup_video in preferences.
 */
package com.ixtafen.numbers.helper

import android.content.Context
import com.ixtafen.numbers.App
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import kotlin.random.Random

class PopupVideo(update: Boolean) {
    private val popupVideo = Firebase.remoteConfig.getLong("popup_video").toInt()
    private val rewardCount = Firebase.remoteConfig.getLong("reward_count").toInt()
    private val random: Boolean = Firebase.remoteConfig.getBoolean("random")
    private val autoIncrement: Boolean = Firebase.remoteConfig.getBoolean("auto_increment")
    private var step = SharedPreferencesUtil.getSharePreferValue(App.instance, "popup_video_step", 0)

    init {
        if (update) {
            SharedPreferencesUtil.setSharePreferValue(App.instance, "popup_video", value = popupVideo)
        }
    }

    /**
     * Without autoIncrement the count is fixed, or uniform in 1..rewardCount when random is on;
     * rewardCount must be positive there, since Random.nextInt throws otherwise.
     */
    fun getRewardCount(): Int {
        return if (autoIncrement) {
            if (!random) {
                if (step < 0) {
                    -step
                } else {
                    // Counts up one per call and then holds: with rewardCount 3 and step 0, calls
                    // return 1, 2, 3, 3.
                    if (step < rewardCount) step++
                    step
                }
            } else {
                // Random mode first gives the full rewardCount for rewardCount calls, then random
                // amounts.
                if (step < rewardCount) {
                    step++
                    rewardCount
                } else {
                    Random.nextInt(rewardCount) + 1
                }
            }
        } else {
            if (!random) {
                rewardCount
            } else {
                Random.nextInt(rewardCount) + 1
            }
        }
    }


    /**
     * In random mode step jumps past rewardCount, so every later count is random; the stored step
     * is what the next instance starts from.
     */
    fun getEvent():String {
        if (autoIncrement&&random){
            if (step <= rewardCount) {
                step = rewardCount + 1
                SharedPreferencesUtil.setSharePreferValue(App.instance, "popup_video_step", value = step)
            }
        }else if (autoIncrement){
            // a negative step marks the count as already used
            if (step > 0) {
                step = -step
                SharedPreferencesUtil.setSharePreferValue(App.instance, "popup_video_step", value = step)
            }
        }
        return "popup_video_${popupVideo}"
    }


    fun onError(context:Context){
        mapOf(
            "popup_video" to "$popupVideo",
            "reward_count" to "$rewardCount",
            "random" to "$random",
            "auto_increment" to "$autoIncrement",
        )
    }

    companion object {
        lateinit var instance: PopupVideo
        fun build(update:Boolean = false) {
            instance = PopupVideo(update)
        }
    }
}
