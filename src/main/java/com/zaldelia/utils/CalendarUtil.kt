/*
 * Classifies a millisecond timestamp as before, on or after today by comparing calendar dates in
 * the default time zone, ignoring the time of day.
 */
package com.zaldelia.utils

import java.util.Calendar

object CalendarUtil {
    //当前事件
    const val TYPE_TODAY = 1

    //未来日期
    const val TYPE_AFTER = 4

    //过去的事件
    const val TYPE_BEFORE = 2

    /**
     * 根据时间戳判断与当前时间的关系
     * @param indexTime 时间戳
     */
    fun getTimeState(indexTime: Long): Int {
        // Compares year, then month, then day of month. Any earlier year gives TYPE_BEFORE
        // whatever its month, and a time later today still gives TYPE_TODAY.
        val mCliclTime = Calendar.getInstance()
        mCliclTime.timeInMillis = indexTime
        var returnState = TYPE_TODAY
        val clickYear = mCliclTime[Calendar.YEAR]
        val clickMonth = mCliclTime[Calendar.MONTH]
        val clickDate = mCliclTime[Calendar.DAY_OF_MONTH]
        // Both sides use the same default calendar and zone, so the result follows the device's
        // zone setting.
        val nowTime = Calendar.getInstance()
        val nowYear = nowTime[Calendar.YEAR]
        val nowMonth = nowTime[Calendar.MONTH]
        val nowDate = nowTime[Calendar.DAY_OF_MONTH]
        when {
            clickYear < nowYear -> {
                returnState = TYPE_BEFORE
            }
            clickYear > nowYear -> {
                returnState = TYPE_AFTER
            }
            else -> {
                when {
                    clickMonth < nowMonth -> {
                        returnState = TYPE_BEFORE
                    }
                    clickMonth > nowMonth -> {
                        returnState = TYPE_AFTER
                    }
                    else -> {
                        when {
                            clickDate < nowDate -> {
                                returnState = TYPE_BEFORE
                            }
                            clickDate > nowDate -> {
                                returnState = TYPE_AFTER
                            }
                            else -> {
                                returnState = TYPE_TODAY
                            }
                        }
                    }
                }
            }
        }
        return returnState
    }
}
