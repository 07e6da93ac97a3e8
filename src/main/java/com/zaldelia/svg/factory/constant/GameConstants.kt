/*
 * Shared drawing values: two base colors and base sizes, step tables that map a point count to
 * scale factors, and a helper that rebuilds a polyline Path.
 */
package com.zaldelia.svg.factory.constant

import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF

object GameConstants {

    private const val MIN_SCALE = 4f

    val UN_POINT_NORMAL_COLOR: Int = Color.parseColor("#E60012")
    val UN_POINT_NORMAL_COLOR_2: Int = Color.parseColor("#000000")
    const val BASE_POINT_SIZE = 24f
    const val BASE_TEXT_SIZE = 40f

    /**
     * Steps every 20 points. For example, 35 points falls in the <=40 branch and gives 5f, and
     * anything above 100 gives 9f. Zero or negative counts get MIN_SCALE.
     */
    fun getSvgScale(pointCount: Int): Float {
        return when {
            pointCount <= 10 * 2 -> MIN_SCALE
            pointCount <= 10 * 4 -> 5f
            pointCount <= 10 * 6 -> 6f
            pointCount <= 10 * 8 -> 7f
            pointCount <= 10 * 10 -> 8f
            else -> 9f
        }
    }

    /**
     * Uses the same 20-point bands as getSvgScale but coarser steps: 55 points gives 2, and counts
     * above 100 stay at 3.
     */
    fun getSizeScale(pointCount: Int): Int {
        return when {
            pointCount <= 10 * 2 -> 0
            pointCount <= 10 * 4 -> 0
            pointCount <= 10 * 6 -> 2
            pointCount <= 10 * 8 -> 2
            pointCount <= 10 * 10 -> 3
            else -> 3
        }
    }

    /**
     * Resets dstPath and joins the first length points of list in order. length must not exceed
     * list.size, and list must be non-empty because list[0] is read even when length is 0. A
     * length of 1 yields a lone moveTo.
     */
    fun setLinePath(dstPath: Path, list: List<PointF>, length: Int) {
        dstPath.reset()
        dstPath.moveTo(list[0].x, list[0].y)
        for (k in 1 until length) {
            dstPath.lineTo(list[k].x, list[k].y)
        }
    }
}
