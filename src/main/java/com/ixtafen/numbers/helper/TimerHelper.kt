/*
 * Ticks once a second on a Timer thread and recomputes the shared Seconds2NextDay countdown. Each
 * tick is passed to the main thread, where every registered TimeListener gets onTimeChange. build
 * replaces the shared instance and cancels the old timer first.
 */
package com.ixtafen.numbers.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.ixtafen.util.DateUtil
import java.util.Timer
import java.util.TimerTask

class TimerHelper(context:Context): ChangeNotifier<TimerHelper.TimeListener>(), Handler.Callback {
    private val bootOffset:Long
    private val timer = Timer()
    init {
        DateUtil.currentTimeMillis()
        val sharedPreferences = context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE)
        bootOffset = sharedPreferences.getLong("bootTime", 0)
        DateUtil.currentTimeMillis()
        SharedPreferencesUtil.getSharePreferValue(context, "bootOffset", 0L)
        // Posting to the main looper makes listeners run on the UI thread, not on the Timer
        // thread.
        val handler = Handler(Looper.getMainLooper(), this)
        // The first tick comes at once, then one every 1000 ms; elapsed plus offset of 3,600,000
        // ms gives (86,400,000 − 3,600,000)/1000 = 82,800 seconds.
        timer.schedule(object : TimerTask(){
            override fun run() {
                // seconds left until the next day boundary
                Seconds2NextDay = ((86400000L - (SystemClock.elapsedRealtime() + bootOffset)%86400000L)/1000).toInt()
                handler.sendEmptyMessage(0)
            }
        }, 0, 1000)
    }

    override fun handleMessage(msg: Message): Boolean {
        notifyListeners {
            onTimeChange()
        }
        return true
    }
    /**
     * The Timer thread keeps ticking until this is called.
     */
    fun release() {
        timer.cancel()
    }
    companion object {
        var Timer: TimerHelper? = null
        var Seconds2NextDay = 0

        fun build(context:Context) {
            Timer?.release()
            Timer = TimerHelper(context)
        }
    }

    interface TimeListener {
        fun onTimeChange()
    }
}
