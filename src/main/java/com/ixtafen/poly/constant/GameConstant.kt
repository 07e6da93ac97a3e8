/*
 * Derives the outline stroke width from the image's shorter side times LINE_WIDTH over screen
 * width, then runs it through dip2px.
 */
package com.ixtafen.poly.constant

import com.zaldelia.utils.ScreenUtils
import kotlin.math.min

/**
 * 游戏过程中需要的实时参数
 */
object GameConstant {

    const val LINE_WIDTH = 0.6f

    /**
     * 图片外围线条的线宽
     */
    fun getLineWidth(imageWidth: Int, imageHeight: Int): Float = ScreenUtils.dip2px(
        (min(imageWidth, imageHeight) * 1.0f * LINE_WIDTH / ScreenUtils.getScreenWidth())
    )

}
