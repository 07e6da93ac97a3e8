/*
 * Converts between epoch milliseconds and local day numbers, counting whole days after shifting by
 * the zone's raw offset, so daylight saving is ignored. getTodayNum takes today from EwPolicySDK
 * time; its other branch derives the day from a boot record kept in SpfHelper. inspectDate
 * compares the boot day with the stored bootDate, checkShutdownInfo decides whether a new boot
 * happened, and setBootInfo rewrites the record.
 */
package com.ixtafen.util

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.pool.expand.SpfHelper
import java.util.TimeZone

/**
 * 时间工具类
 */
object DateUtil {

    /**
     * Wall-clock day seen by the last inspectDate run and the day it settled on; both stay 0 until
     * it first runs.
     */
    private var clockDate: Int = 0
    private var todayDate = 0

    /**
     * 是否使用EwPolicySDK的时间
     */
    private val supportEwPolicyTime = true


    /**
     * 当前时间毫秒数,是否使用EwPolicySDK的服务器时间
     */
    fun currentTimeMillis(): Long {
        return when {
            supportEwPolicyTime -> {
                EwPolicySDK.curServerTime()
            }

            else -> System.currentTimeMillis()
        }
    }

    /**
     * 获取今天天数,使用EwPolicySDK的服务器时间
     */
    @JvmStatic
    fun getTodayNum(): Int {
        return getDateNumberByTime(EwPolicySDK.curServerTime())
    }

    /**
     * 获取今天天数
     */
    @JvmStatic
    fun getTodayNum(context: Context): Int {
        return when {
            // With supportEwPolicyTime true this branch is the one taken; the else branch
            // recomputes through inspectDate only when the cached days are unset or the wall-clock
            // day changed.
            supportEwPolicyTime -> getDateNumberByTime(currentTimeMillis())

            else -> {
                val date = getDateNumberByTime(System.currentTimeMillis())
                if (date != clockDate || clockDate == 0 || todayDate == 0) {
                    inspectDate(context)
                }
                todayDate
            }
        }
    }

    /**
     * 天数对应最早的时间戳
     */
    @JvmStatic
    fun getTimeByDateNumber(date: Int): Long {
        // Inverse of getDateNumberByTime: with rawOffset 28,800,000, day 19700 gives
        // 1,702,080,000,000 - 28,800,000 = 1,702,051,200,000, that day's local midnight.
        return date * 86400000L - TimeZone.getDefault().rawOffset
    }

    @JvmStatic
    private fun getBootOffset(context: Context): Long {
        inspectDate(context)
        return SpfHelper.getLong("bootOffset", 0L)
    }

    /**
     * 时间戳对应的天数
     */
    @JvmStatic
    fun getDateNumberByTime(time: Long): Int {
        return ((time + TimeZone.getDefault().rawOffset) / (24 * 60 * 60 * 1000)).toInt()
    }

    @JvmStatic
    fun getDaysByTime(time: Long): Int {
        // Counts whole 24-hour spans with no time-zone shift, so it fits durations rather than
        // timestamps.
        return (time / (24 * 60 * 60 * 1000)).toInt()
    }

    /**
     * 给定时间戳的后一天的起始时刻
     */
    @JvmStatic
    fun getNextDayTime(time: Long): Long {
        // Returns the next day's local midnight (standard time) in epoch milliseconds, with
        // rawOffset subtracted back.
        return ((time + TimeZone.getDefault().rawOffset) / (24 * 60 * 60 * 1000) + 1) * 24 * 60 * 60 * 1000 - TimeZone.getDefault().rawOffset
    }

    /**
     * 校验时间
     */
    private fun inspectDate(context: Context) {
        var bootDate = SpfHelper.getInt("bootDate", 0)
        // Subtracting elapsedRealtime from the wall clock gives the boot instant, so oldDate is
        // the local day the device booted on.
        val oldDate = getDateNumberByTime(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        val date = getDateNumberByTime(System.currentTimeMillis())
        if (oldDate != bootDate) {
            if (checkShutdownInfo(context)) {
                bootDate = SpfHelper.getInt("bootDate", 0)
            }
            // Example: booting at 10:00 local stores bootOffset 36,000,000; after 20 hours
            // elapsed, 36,000,000 + 72,000,000 = 108,000,000 ms is one whole day, so today is
            // bootDate + 1.
            todayDate = bootDate + getDaysByTime(SpfHelper.getLong("bootOffset", 0L) + SystemClock.elapsedRealtime())
        } else {
            todayDate = date
        }
        clockDate = date
    }

    private fun checkShutdownInfo(context: Context): Boolean {
        var shutdown: Boolean
        // From Android N, a BOOT_COUNT different from the stored bootCount marks a new boot and
        // stores the new count; otherwise the stored shutdown flag decides.
        shutdown = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val bootCount = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
                val spfCount = SpfHelper.getInt("bootCount", 0)
                if (spfCount == bootCount) {
                    false
                } else {
                    SpfHelper.set("bootCount", bootCount)
                    true
                }
            } catch (e: Settings.SettingNotFoundException) {
                SpfHelper.getBoolean("shutdown", false)
            }

        } else {
            SpfHelper.getBoolean("shutdown", false)
        }
        // Clears the flag and records the current boot before reporting true.
        if (shutdown) {
            SpfHelper.set("shutdown", false)
            setBootInfo()
        }
        return shutdown
    }

    private fun setBootInfo() {
        val now = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val bootDate = getDateNumberByTime(now)
        SpfHelper.set("bootDate", bootDate)
        // bootOffset is the milliseconds from local midnight of the boot day to the boot instant,
        // using the same formula as getTimeByDateNumber.
        val bootOffset = now - (bootDate * 86400000L - TimeZone.getDefault().rawOffset)
        SpfHelper.set("bootOffset", bootOffset)
    }
}
