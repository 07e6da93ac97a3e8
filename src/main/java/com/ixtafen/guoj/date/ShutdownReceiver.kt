/*
 * Records a device shutdown by storing true under the "shutdown" preference when the shutdown
 * broadcast arrives.
 */
package com.ixtafen.guoj.date

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.ixtafen.guoj.util.SharedPreferencesUtil

class ShutdownReceiver : BroadcastReceiver(){

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or any other action is ignored.
        if(context != null && Intent.ACTION_SHUTDOWN == intent?.action){
            SharedPreferencesUtil.setSharePreferValue(context, "shutdown", true)
        }
    }

}
