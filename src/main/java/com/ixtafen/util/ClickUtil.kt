/*
 * Reports a click as intercepted when it comes less than 400 ms after the last accepted one; each
 * accepted click restarts that window.
 */
package com.ixtafen.util

/**
 * 点击限制
 */
object ClickUtil {
    private var clickCDTime: Long = 0
    @JvmStatic
    val isInterceptClick: Boolean
        get() {
            val nowTime = System.currentTimeMillis()
            if (nowTime < clickCDTime) {
                return true
            }
            clickCDTime = nowTime + 400
            return false
        }
}
