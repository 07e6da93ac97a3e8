/*
 * Detects the notch from a read-only system property and reads its height and width from framework
 * dimension resources looked up by name. Notch window flags are added and cleared by reflectively
 * calling addExtraFlags and clearExtraFlags on the activity's Window, and any exception gives
 * false. isHideNotch reads a global setting so that NotchUtil can return no height when the notch
 * is hidden.
 */
package com.zaldelia.utils.notch

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.Window
import java.lang.reflect.Method

import com.zaldelia.utils.SystemProperties

object MIUINotch : BaseNotch() {
    private const val WINDOW_NOTCH_LANDSCAPE = 1024
    private const val WINDOW_NOTCH_PORTRAIT = 512
    private const val WINDOW_NOTCH_NONE = 256

    override fun isNotchPhone(context: Context): Boolean {
        // A missing property defaults to 0, so only a value of exactly 1 counts as a notch.
        return (SystemProperties.get("ro.miui.notch", 0) == 1)
    }

    fun isHideNotch(context: Context): Boolean {
        // Below Android O the setting is not read and the notch is treated as shown.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Settings.Global.getInt(
                context.contentResolver,
                "force_black",
                0
            ) == 1
        } else {
            false
        }
    }

    override fun isNotchMode(context: Context): Boolean {
        return isNotchPhone(context)
    }

    override fun setWindowNotchMode(activity: Activity): Boolean {
        // Only the portrait bit is added; there is no landscape variant here.
        return setNotchMode(activity, WINDOW_NOTCH_PORTRAIT)
    }

    override fun clearWindowNotchMode(activity: Activity): Boolean {
        return try {
            val method: Method = Window::class.java
                .getMethod("clearExtraFlags", Int::class.javaPrimitiveType)
            // Clears the portrait and landscape bits together (512 or 1024 = 1536), so either flag
            // is removed whichever one was set.
            method.invoke(activity.window, WINDOW_NOTCH_PORTRAIT or WINDOW_NOTCH_LANDSCAPE)
            true
        } catch (e: java.lang.Exception) {
            false
        }
    }

    override fun getNotchHeight(context: Context): Int {
        // 对刘海屏手机来说，status_bar_height即为刘海的高度
        val statusBarHeight =  context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when no such resource exists, so a missing dimen gives 0 instead
        // of a lookup exception.
        return if (statusBarHeight > 0) {
            context.resources
                .getDimensionPixelSize(statusBarHeight)
        } else {
            0
        }
    }

    override fun getNotchWidth(context: Context): Int {
        //对刘海屏手机来说，notch_width即为刘海的宽度
        val notchWidth = context.resources
            .getIdentifier("notch_width", "dimen", "android")
        // Uses the same zero guard as the height: a device without a notch_width dimen reports a
        // width of 0.
        return if (notchWidth > 0) {
            context.resources
                .getDimensionPixelSize(notchWidth)
        } else {
            0
        }
    }

    private fun setNotchMode(activity: Activity, flag: Int): Boolean {
        return try {
            val method: Method = Window::class.java
                .getMethod("addExtraFlags", Int::class.javaPrimitiveType)
            method.invoke(activity.window, flag)
            true
        } catch (e: java.lang.Exception) {
            false
        }
    }
}
