/*
 * Turns epoch milliseconds into local day numbers and back using the default zone's raw offset, so
 * daylight saving is ignored. getTodayNum prefers a Long "serverTime" from StatePool. Otherwise
 * inspectDate counts days from the boot date and offset stored in SpfHelper plus elapsedRealtime,
 * and caches the result. checkShutdownInfo and setBootInfo refresh that stored boot data after a
 * reboot.
 */
package com.ixtafen.pool.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings

import com.ixtafen.pool.StatePool
import com.ixtafen.pool.expand.SpfHelper

import java.util.TimeZone

object DateUtil {
    /**
     * Cache written by inspectDate, holding the derived day and the clock's day at that moment;
     * zero means not computed yet.
     */
    private var todayDate = 0
    private var clockDate = 0

    fun getTodayNum(context: Context): Int {
        return (StatePool.get("serverTime") as? Long)?.let {
            return getDateNumberByTime(it)
        } ?: getDateNumberByTime(System.currentTimeMillis()).let {
            // Recomputes only when the clock has moved to another day since the last check or the
            // cache is empty.
            if (it != clockDate || clockDate == 0 || todayDate == 0) {
                inspectDate(context)
            }
        }.let { todayDate }
    }

    @JvmStatic
    fun getTimeByDateNumber(date: Int): Long {
        // With a raw offset of 28,800,000, date 1 gives 86,400,000 - 28,800,000 = 57,600,000, the
        // start of local day 1.
        return date * (24 * 60 * 60 * 1000L) - TimeZone.getDefault().rawOffset
    }

    @JvmStatic
    private fun getBootOffset(context: Context): Long {
        inspectDate(context)
        return SpfHelper.getLong("bootOffset")
    }

    @JvmStatic
    fun getDateNumberByTime(time: Long) =
        ((time + TimeZone.getDefault().rawOffset) / (24L * 60 * 60 * 1000L)).toInt()

    @JvmStatic
    fun getDaysByTime(time: Long) = (time / (24L * 60 * 60 * 1000L)).toInt()

    @JvmStatic
    fun getNextDayTime(time: Long): Long {
        // Returns the next day's local midnight (standard time) in epoch milliseconds, with
        // rawOffset subtracted back.
        return ((time + TimeZone.getDefault().rawOffset) / (24 * 60 * 60 * 1000L) + 1) * 24 * 60 * 60 * 1000L - TimeZone.getDefault().rawOffset
    }

    private fun inspectDate(context: Context) {
        val bootDate = SpfHelper.getInt("bootDate")
        val bootDateNumber = getDateNumberByTime(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        val dateNumber = getDateNumberByTime(System.currentTimeMillis())
        // A mismatch means the wall clock changed or the device rebooted, so the day is counted
        // from elapsedRealtime, which clock changes do not shift.
        if (bootDateNumber != bootDate) {
            val zero = if (checkShutdownInfo(context)) {
                SpfHelper.getInt("bootDate")
            } else {
                bootDate
            }
            val offset = SpfHelper.getLong("bootOffset")
            // Offset plus uptime is the time since the boot day's midnight: bootDate 100, offset
            // 36,000,000 and 50,400,000 ms of uptime give 100 + 1 = 101.
            todayDate = zero + getDaysByTime(SystemClock.elapsedRealtime() + offset)
        } else {
            todayDate = dateNumber
        }
        clockDate = dateNumber
    }

    /**
     *  检查用户是否关机，若关机则更新启动信息 bootDate, bootOffset
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun checkShutdownInfo(context: Context): Boolean {
        val shutdown = if (Build.VERSION.SDK_INT >= 24) {
            try {
                val nowBootCount = Settings.Global.getInt(context.contentResolver, "boot_count")
                val preBootCount = SpfHelper.getInt("bootCount")
                if (preBootCount != nowBootCount) {
                    SpfHelper.set("bootCount", nowBootCount)
                    true
                } else {
                    false
                }
            } catch (e: Settings.SettingNotFoundException) {
                SpfHelper.getBoolean("shutdown")
            }
        } else {
            if (!SpfHelper.getBoolean("shutdown")) {
                false
            } else {
                true
            }
        }
        if (shutdown) {
            SpfHelper.set("shutdown", false)
            setBootInfo()
        }
        return shutdown
    }

    private fun setBootInfo() {
        val bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val date = getDateNumberByTime(bootTime)
        SpfHelper.set("bootDate", date)
        // Stores how far past its local midnight the boot happened; booting at 10:00 gives
        // 36,000,000.
        SpfHelper.set("bootOffset", bootTime - (date * (24 * 60 * 60 * 1000L) - TimeZone.getDefault().rawOffset))
    }
}
