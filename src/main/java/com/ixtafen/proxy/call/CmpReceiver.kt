/*
 * Waits once for an APPLOVIN_INITIALIZED broadcast, then saves the policy as accepted and runs the
 * caller's callback. The single pending receiver lives in a shared field, so a second registration
 * is refused while one is waiting, and onDestroy unregisters it.
 */
package com.ixtafen.proxy.call

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.ixtafen.pool.expand.SpfHelper

object CmpReceiver {

    private var receiver: BroadcastReceiver? = null

    @JvmStatic
    fun registerCmp(activity: Activity, callback: () -> Unit): Boolean {
        // Returns true only when a new receiver was registered. It returns false if one is already
        // pending or the policy was accepted earlier.
        return if (receiver != null) {
            false
        } else {
            if (!SpfHelper.getBoolean("acceptedMaxPolicy", false)) {
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        SpfHelper["acceptedMaxPolicy"] = true
                        // Unregisters from the activity it was registered on and clears the field
                        // before the callback runs, so isWaitingCmp is already false inside it.
                        receiver?.let {
                            activity.unregisterReceiver(it)
                        }
                        receiver = null
                        callback()
                    }
                }.also {
                    activity.registerReceiver(it, IntentFilter("APPLOVIN_INITIALIZED"))
                    receiver = it
                }
                true
            } else {
                false
            }
        }
    }

    @JvmStatic
    fun isWaitingCmp() = receiver != null

    @JvmStatic
    fun onDestroy(activity: Activity) {
        // Safe to call when nothing is pending, since the null field skips the unregister.
        receiver?.let {
            activity.unregisterReceiver(it)
        }
        receiver = null
    }

}
