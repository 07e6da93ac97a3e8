/*
 * Contract for exporting a game as video: implementers supply SVG path, play data and export path,
 * and receive the outcome as a success flag plus optional throwable. Open options default to
 * finish animation and outline on, with no watermark mask height. Unless overridden, getVideoSize
 * fits the SVG box to the screen.
 */
package com.ixtafen.poly.imp

import com.ixtafen.poly.model.PolyPlayData
import com.zaldelia.utils.ScreenUtils
import kotlin.math.min

/**
 * 视频编码时的一些参数
 */
abstract class PolyVideoEncodeImp {

    abstract fun getSvgPath(): String

    abstract fun getPlayData(): PolyPlayData

    abstract fun getVideoExportPath(): String

    abstract fun onCreateVideoResult(state: Boolean, throwable: Throwable?)

    open fun hasFinishAnimation(): Boolean = true

    open fun hasOutline(): Boolean = true

    open fun getWatchMaskHeight(): Float = 0f

    open fun onProgressChange(progress: Float) {}

    /**
     * @param svgSize width height
     */
    open fun getVideoSize(svgSize: FloatArray): FloatArray {
        return getSize(svgSize)
    }

    companion object {
        /**
         * Read once when the companion is initialised, so these limits do not follow later screen
         * size changes.
         */
        private val MAX_WIDTH = ScreenUtils.getScreenWidth()
        private val MAX_HEIGHT = ScreenUtils.getScreenHeight()
    }

    /**
     * @param svgBoxSize width height
     */
    private fun getSize(svgBoxSize: FloatArray): FloatArray {
        // Keeps the box's aspect ratio inside MAX_WIDTH x MAX_HEIGHT: the longer side is pinned to
        // its limit, and the fit is redone if the other side overflows. Needs at least two
        // entries, and any extra entries come back as 0.
        val result = FloatArray(svgBoxSize.size)
        var w: Int
        var h: Int

        val boxWidth = svgBoxSize[0]
        val boxHeight = svgBoxSize[1]

        // E.g. box 2000x1000 on a 1080x2340 screen: w = 1080, h = 540, no overflow; a 1000x1000
        // box takes the else branch and becomes 1080x1080.
        if (boxWidth > boxHeight) {
            w = MAX_WIDTH
            h = (w * boxHeight / boxWidth).toInt()
            if (h > MAX_HEIGHT) {
                h = MAX_HEIGHT
                w = (h * boxWidth / boxHeight).toInt()
            }
        } else if (boxWidth < boxHeight) {
            h = MAX_HEIGHT
            w = (h * boxWidth / boxHeight).toInt()
            if (w > MAX_WIDTH) {
                w = MAX_WIDTH
                h = (w * boxHeight / boxWidth).toInt()
            }
        } else {
            w = min(MAX_WIDTH, MAX_HEIGHT)
            h = min(MAX_WIDTH, MAX_HEIGHT)
        }

        // Odd sides are raised by one, so both sides come out even.
        w = if (w % 2 == 1) w + 1 else w
        h = if (h % 2 == 1) h + 1 else h

        result[0] = w.toFloat()
        result[1] = h.toFloat()


        return result
    }

}
