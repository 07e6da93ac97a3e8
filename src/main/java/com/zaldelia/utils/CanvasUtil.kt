package com.zaldelia.utils

import android.graphics.Paint

object CanvasUtil {
    /**
     * 计算文字baseline的Y坐标
     * @param paint
     * @param centerY 文字中心点Y坐标
     * @return baselineY
     */
    fun getTextBaselineY(paint: Paint, centerY: Float): Float {
        val fontMetrics = paint.fontMetrics
        //计算文字高度
        val fontHeight = fontMetrics.bottom - fontMetrics.ascent
        //计算文字baseline
        return centerY - fontHeight / 2.toFloat() - fontMetrics.ascent
    }
}
