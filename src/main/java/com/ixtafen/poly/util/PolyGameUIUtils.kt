/*
 * Builds the adapter matrix for a 500 by 500 box within the screen width and the screen height
 * minus PolyFragmentAdapter.ITE_HEIGHT, then maps that box through it to get the on-screen content
 * bounds.
 */
package com.ixtafen.poly.util

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF

import com.ixtafen.poly.ui.adapter.PolyFragmentAdapter
import com.zaldelia.utils.MatrixUtils

object PolyGameUIUtils {

    fun getGameContentRect(screenWidth: Int, screenHeight: Int): Rect {
        val matrix = Matrix()
        MatrixUtils.setAdapterMatrix(
            matrix,
            floatArrayOf(500f, 500f),
            screenWidth.toFloat(),
            (screenHeight - PolyFragmentAdapter.ITE_HEIGHT).toFloat()
        )
        val rectF = RectF()
        rectF.set(0f, 0f, 500f, 500f)
        matrix.mapRect(rectF)
        // toInt truncates each fractional edge toward zero instead of rounding it.
        return Rect(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt())
    }
}
