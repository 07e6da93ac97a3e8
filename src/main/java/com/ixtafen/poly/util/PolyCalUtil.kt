/*
 * Computes the baseline y that vertically centers a Paint's text box (ascent to bottom) on
 * centerY.
 */
package com.ixtafen.poly.util

import android.graphics.Paint

object PolyCalUtil {

    fun getTextBaselineY(paint: Paint, centerY: Float): Float {
        val fontMetrics = paint.fontMetrics
        val top = fontMetrics.ascent
        val bottom = fontMetrics.bottom
        return centerY - (bottom - top) / 2 - top
    }
}
