package com.ixtafen.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixtafen.pool.expand.SpfHelper

/**
 * Sets the persistent "shutdown" flag in SpfHelper when the ACTION_SHUTDOWN broadcast arrives;
 * other intents and a null context are ignored.
 */
open class ShutdownReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if(context == null) return
        if(Intent.ACTION_SHUTDOWN == intent?.action){
            SpfHelper.set("shutdown", true)
        }
    }
}
