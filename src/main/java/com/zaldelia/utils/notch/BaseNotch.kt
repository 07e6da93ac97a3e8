/*
 * Declares the notch queries and window-flag operations that each vendor object implements, plus a
 * shared dp-to-pixel helper based on screen density.
 */
package com.zaldelia.utils.notch

import android.app.Activity
import android.content.Context

abstract class BaseNotch {
    abstract fun isNotchPhone(context: Context): Boolean
    abstract fun isNotchMode(context: Context): Boolean
    abstract fun setWindowNotchMode(activity: Activity): Boolean
    abstract fun clearWindowNotchMode(activity: Activity): Boolean
    abstract fun getNotchHeight(context: Context): Int
    abstract fun getNotchWidth(context: Context): Int

    fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    /**
     * Multiplies by density without rounding, so callers truncate: 27 dp at density 2.75 gives
     * 74.25, which becomes 74.
     */
    fun dp2px(context: Context, size: Float): Float {
        return size * getDensity(context)
    }
}
