/*
 * Small drawing calculations: the baseline that centers text on a y value, a color int as a
 * #RRGGBB or #AARRGGBB hex string, and the distance between two points.
 */
package com.zaldelia.svg.factory.utils.svg

import android.graphics.Paint
import android.graphics.PointF
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * @Description : 计算工具类
 */
object CalUtil {
    fun getTextBaselineY(paint: Paint, centerY: Float): Float {
        val fontMetrics: Paint.FontMetrics = paint.fontMetrics
        //计算文字高度
        val fontHeight = fontMetrics.bottom - fontMetrics.ascent
        //计算文字baseline
        return centerY - fontHeight / 2 - fontMetrics.ascent
    }

    fun intToStringHex(color: Int, addAlpha: Boolean): String {
        val i = 255 and (color shr 24)
        val r = 255 and (color shr 16)
        val g = 255 and (color shr 8)
        val b = 255 and color
        val red: String
        val green: String
        val blue: String
        val sb = StringBuilder()
        sb.append("#")
        // Alpha between 0x01 and 0xFE is always written; alpha 0x00 or 0xFF takes the else
        // branch and is written as FF only when addAlpha is set.
        if (i != 0 && i != 0xff) {
            val alpha = Integer.toHexString(i)
            sb.append(if (alpha.length != 2) "0$alpha" else alpha)
        } else {
            if (addAlpha) {
                sb.append("FF")
            }
        }
        red = Integer.toHexString(r)
        green = Integer.toHexString(g)
        blue = Integer.toHexString(b)
        // Each channel is padded to two hex digits. These digits are lower case while the forced
        // alpha is upper case, so 0x0A00FF00 gives #0a00ff00.
        sb.append(if (red.length != 2) "0$red" else red)
        sb.append(if (green.length != 2) "0$green" else green)
        sb.append(if (blue.length != 2) "0$blue" else blue)
        if (sb.length < 7 || sb.length > 9) {
            throw Exception("color err " + " 255  " + (color) + "  " + sb.toString() + "  " + i + "  " + r + "  " + g + "  " + b)
        } else return sb.toString()
    }

    /**
     * Straight-line distance, computed in double and narrowed to float.
     */
    fun getDistance(pointF1: PointF, pointF2: PointF): Float {
        return sqrt(
            (pointF1.x - pointF2.x).toDouble().pow(2.0) + (pointF1.y - pointF2.y).toDouble()
                .pow(2.0)
        )
            .toFloat()
    }
}
