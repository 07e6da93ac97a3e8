/*
 * Detects notch and rounded-corner support by reflectively asking a vendor feature class about a
 * flag bit. Notch, corner-radius and status-bar sizes are fixed dp values scaled by screen
 * density. Notch window flags are unsupported and report false.
 */
package com.zaldelia.utils.notch

import android.app.Activity
import android.content.Context

object VIVONotch : BaseNotch() {
    private const val FLAG_NOTCH_SUPPORT = 32
    private const val FLAG_RADIUS_SUPPORT = 8

    override fun isNotchPhone(context: Context): Boolean {
        return isSupperFlag(context, FLAG_NOTCH_SUPPORT)
    }

    private fun isSupperFlag(context: Context, flag: Int): Boolean {
        return try {
            val clazz = context.classLoader.loadClass("android.util.FtFeature")
            val method = clazz.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            // Any failure to load the class, find the method or cast the result is caught, so an
            // unsupported device reports false.
            method.invoke(clazz, flag) as Boolean
        } catch (e: Throwable) {
            false
        }
    }

    override fun isNotchMode(context: Context): Boolean {
        return isNotchPhone(context)
    }

    override fun setWindowNotchMode(activity: Activity): Boolean {
        return false
    }

    override fun clearWindowNotchMode(activity: Activity): Boolean {
        return false
    }

    override fun getNotchHeight(context: Context): Int {
        // The result is truncated: 27 dp at density 3.0 gives 81 px, and at 2.75 it gives 74.
        return dp2px(context, 27.0f).toInt()
    }

    override fun getNotchWidth(context: Context): Int {
        return dp2px(context, 100.0f).toInt()
    }

    fun isSupperRadius(context: Context): Boolean {
        return isSupperFlag(context, FLAG_RADIUS_SUPPORT)
    }

    fun getRadiusSize(context: Context): Float {
        // Unlike the other sizes, the radius is returned as a Float without truncation.
        return dp2px(context, 24.0f)
    }

    fun getStatusBarHeight(context: Context): Int {
        return dp2px(context, 32.0f).toInt()
    }
}
