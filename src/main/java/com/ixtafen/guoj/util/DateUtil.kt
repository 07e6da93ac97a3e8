/*
 * Computes a local day number, counted as days since the epoch in standard time. At each new boot
 * it stores the boot day and the milliseconds from that day's start to the boot. When the
 * wall-clock boot day no longer matches the stored one, today becomes the stored day plus whole
 * days of elapsed time plus that offset. todayDate and clockDate cache the result until the
 * wall-clock day changes.
 */
package com.ixtafen.guoj.util

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import java.util.TimeZone

object DateUtil {
    private var clockDate: Int = 0
    private var todayDate: Int = 0


    fun getTodayNum(context: Context): Int {
        val date = getDateNumberByTime(System.currentTimeMillis())
        // Recomputes only when the wall-clock day differs from the cached one or a cached value is
        // still 0.
        if (date != clockDate || clockDate == 0 || todayDate == 0) {
            inspectDate(context)
        }
        return todayDate
    }

    fun getBootOffset(context: Context): Long {
        // Runs inspectDate first so that a new boot refreshes the stored offset before it is read.
        inspectDate(context)
        val bootOffset = SharedPreferencesUtil.getSharePreferValue(
                context, "bootOffset", 0L)
        return bootOffset
    }

    fun getDateNumberByTime(time: Long): Int {
        val zone = TimeZone.getDefault()
        // rawOffset ignores daylight saving. Example: with UTC+8, time 0 becomes 28,800,000 ms,
        // which is still day 0.
        val time1 = time + zone.rawOffset
        return (time1 / 24 / 60 / 60 / 1000).toInt()
    }

    fun getDaysByTime(time: Long): Int {
        return (time / 24 / 60 / 60 / 1000).toInt()
    }

    fun getNextDayTime(time: Long): Long {
        val zone = TimeZone.getDefault()
        val time1 = time + zone.rawOffset
        // Example in UTC: time 90,000,000 falls in day 1, so the result is the start of day 2,
        // 172,800,000.
        return ((time1 / 24 / 60 / 60 / 1000) + 1) * 24 * 60 * 60 * 1000 - zone.rawOffset
    }

    private fun inspectDate(context: Context) {
        val bootDate = SharedPreferencesUtil.getSharePreferValue(context,
                "bootDate", 0)
        val date0 = getDateNumberByTime(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        val date1 = getDateNumberByTime(System.currentTimeMillis())
        // A mismatch means either a new boot or a moved wall clock, and checkShutdownInfo tells
        // the two apart.
        if (date0 != bootDate) {
            val shutdown = checkShutdownInfo(context)
            val date = if (shutdown)
                SharedPreferencesUtil.getSharePreferValue(
                        context, "bootDate", 0)
            else
                bootDate
            val bootOffset = SharedPreferencesUtil.getSharePreferValue(
                    context, "bootOffset", 0L)
            // Example: a boot at 22:00 on day 19000 stores offset 79,200,000. Three hours later,
            // 10,800,000 + 79,200,000 = 90,000,000, which is one whole day, so today is 19001.
            todayDate = date + getDaysByTime(SystemClock.elapsedRealtime() + bootOffset)
        } else {
            todayDate = date1
        }
        clockDate = date1
    }

    private fun checkShutdownInfo(context: Context): Boolean {
        val `val`: Boolean
        // On API 24+, a boot_count that differs from the stored bootCount marks a new boot and is
        // saved. Older APIs, or a missing setting, use the shutdown flag instead, which defaults
        // to true when unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val versionCode = Settings.Global.getInt(
                        context.contentResolver, "boot_count")
                val last = SharedPreferencesUtil.getSharePreferValue(
                        context, "bootCount", 0)
                `val` = last != versionCode
                if (`val`) {
                    SharedPreferencesUtil.setSharePreferValue(context, "bootCount", null,
                            versionCode, null, null)
                }
            } catch (e: Settings.SettingNotFoundException) {
                `val` = SharedPreferencesUtil.getSharePreferValue(context,
                        "shutdown", true)
            }

        } else {
            `val` = SharedPreferencesUtil.getSharePreferValue(context,
                    "shutdown", true)
        }
        if (`val`) {
            // After a detected boot the flag is cleared and the boot day and offset are rewritten,
            // which is why inspectDate rereads bootDate.
            SharedPreferencesUtil.setSharePreferValue(context,
                    "shutdown", false)
            setBootInfo(context)
        }
        return `val`
    }

    private fun setBootInfo(context: Context) {
        val time = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val date = getDateNumberByTime(time)
        SharedPreferencesUtil.setSharePreferValue(context, "bootDate",
                null, date, null, null)
        val zone = TimeZone.getDefault()
        // The offset is the number of milliseconds from local midnight of the boot day to the boot
        // moment.
        val offset = time - (date.toLong() * 24 * 60 * 60 * 1000 - zone.rawOffset)
        SharedPreferencesUtil.setSharePreferValue(context, "bootOffset",
                null, null, null, offset)
    }
}
