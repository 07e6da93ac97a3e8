/*
 * Turns a two-finger pinch and drag into one accumulated Matrix and sends its scale and
 * translation to an OnFullEventListener. doublePointDown must run first to store the starting
 * finger distance and midpoint. Each doublePointMove then shifts the matrix by the change in
 * midpoint, scales it about the new midpoint by the change in distance, and stores the new values
 * for the next move.
 */
package com.zaldelia.utils.event

import android.graphics.Matrix

import com.zaldelia.utils.CalculationUtils
import com.zaldelia.utils.MatrixUtils

class FakeEvent(val mListener: FullDispatchEvent.OnFullEventListener) {

    /**
     * Finger distance at the previous event. It is the divisor for the next scale ratio and is
     * replaced on every move, so each ratio covers only one step.
     */
    private var mDownPointDistance = 0.0

    //双指缩放中心点
    private var mScaleCenterX = 0f
    private var mScaleCenterY = 0f

    //最大最小缩放比例
    private var mMaxScale = Float.MAX_VALUE
    private var mMinScale = 1F

    //父容器宽高
    private var mBoundWidth = Float.MAX_VALUE
    private var mBoundHeight = Float.MAX_VALUE

    /**
     * Starts as identity, with scale 1 and no translation.
     */
    private val mAllMatrix: Matrix = Matrix()

    //双指拖动
    fun doublePointDown(prePointX1: Float, prePointY1: Float, prePointX2: Float, prePointY2: Float) {
        mDownPointDistance = calculationPointDistance(prePointX1, prePointY1, prePointX2, prePointY2)
        mScaleCenterX = (prePointX1 + prePointX2) / 2
        mScaleCenterY = (prePointY1 + prePointY2) / 2
    }

    /**
     * Example: a stored distance of 100 and fingers now 120 apart give a step ratio of 1.2. The
     * translation is applied before the scale, and the scale pivots on the new midpoint.
     */
    fun doublePointMove(pointX1: Float, pointY1: Float, pointX2: Float, pointY2: Float) {
        //拖拽的点距离比例
        var preScale = (calculationPointDistance(pointX1, pointY1, pointX2, pointY2) / mDownPointDistance).toFloat()

        //当前这次缩放比后的布局距离
        //同时更新拖拽的点距离比例；
        mDownPointDistance = calculationPointDistance(pointX1, pointY1, pointX2, pointY2)

        //位移的中心变更为拖拽两点的中心位移
        val newScaleCenterX = (pointX1 + pointX2) / 2
        val newScaleCenterY = (pointY1 + pointY2) / 2
        val xOffset = newScaleCenterX - mScaleCenterX
        val yOffset = newScaleCenterY - mScaleCenterY
        dampOffset(xOffset, yOffset)
        // The midpoint is stored only after the offset has been taken, so the next move measures
        // from this event.
        mScaleCenterX = newScaleCenterX
        mScaleCenterY = newScaleCenterY

        //如果超过最小范围值，则过滤掉比例
        var currentScale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X)
        //比例大于最大或者小于最小，将不能继续放大布局
        currentScale = CalculationUtils.postScale(currentScale, currentScale * preScale, Float.MIN_VALUE, mMaxScale)
        // postScale returns the factor from the current scale to the clamped one, so it is applied
        // as is.
        preScale = currentScale

        // postScale multiplies onto the existing matrix, so the listener below receives the
        // cumulative scale.
        mAllMatrix.postScale(preScale, preScale, mScaleCenterX, mScaleCenterY)

        mListener.onScaleAndMove(MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X),
                MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X), MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y))
    }

    /**
     * 计算两点距离
     *
     * @param pointX1
     * @param pointY1
     * @param pointX2
     * @param pointY2
     * @return
     */
    private fun calculationPointDistance(pointX1: Float, pointY1: Float, pointX2: Float, pointY2: Float): Double {
        val widthPow = Math.pow((pointX1 - pointX2).toDouble(), 2.0)
        val heightPow = Math.pow((pointY1 - pointY2).toDouble(), 2.0)
        return Math.sqrt(widthPow + heightPow)
    }

    /**
     * Example: an overshoot of 20 with mBoundWidth 100 gives percentDamp 2*20/100 = 0.4. An
     * overshoot beyond half the bound gives 1.
     */
    private fun dampOffset(decidedX: Float, decidedY: Float) {
        val translate = getShrinkTranslate()
        val shrinkX = translate[0]
        val shrinkY = translate[1]
        // 阻尼插值只做计算，位移仍按原偏移量进行
        if (shrinkX != 0f) {
            var percentDamp = 1f
            percentDamp = if (Math.abs(shrinkX) > mBoundWidth / 2) {
                1f
            } else {
                2 * Math.abs(shrinkX) / mBoundWidth
            }
            getDampInterpolation(percentDamp)
        }
        if (shrinkY != 0f) {
            var percentDamp = 1f
            percentDamp = if (Math.abs(shrinkY) > mBoundHeight / 2) {
                1f
            } else {
                2 * Math.abs(shrinkY) / mBoundHeight
            }
            getDampInterpolation(percentDamp)
        }
        mAllMatrix.postTranslate(decidedX, decidedY)
    }

    /**
     * 自动对齐（缩放+位移）
     */
    private fun getShrinkTranslate(): FloatArray {
        val scaleX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X)
        val transX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X)
        val transY = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y)

        // The allowed pan range grows with zoom above mMinScale. Width 100, scale 1.5 and min 1
        // give maxTransX 50, and a scale below mMinScale gives 0.
        val maxTransX = mBoundWidth * if (scaleX < mMinScale) 0f else scaleX - mMinScale
        val maxTransY = mBoundHeight * if (scaleX < mMinScale) 0f else scaleX - mMinScale

        val shrinkX: Float
        val shrinkY: Float
        // Returns the shift that brings the translation back into range. transX 10 gives -10,
        // transX -70 with range 50 gives 20, and any value in [-50, 0] gives 0.
        shrinkX = if (transX > 0) {
            -transX
        } else if (transX < -maxTransX) {
            -maxTransX - transX
        } else {
            0f
        }
        shrinkY = if (transY > 0) {
            -transY
        } else if (transY < -maxTransY) {
            -maxTransY - transY
        } else {
            0f
        }
        return floatArrayOf(shrinkX, shrinkY)
    }

    /**
     * Maps 0..1 to a quadratic falloff from 1 down to 0, so 0.4 gives 0.36.
     */
    private fun getDampInterpolation(decidedX: Float): Float {
        val value = (1f - decidedX).toDouble()
        return Math.pow(value, 2.0).toFloat()
    }
}
