/*
 * Draws a green filled disc with a white arc ring inside it. The arc's sweep is progress times 360
 * degrees, so progress is expected in the range 0 to 1. One Paint is reconfigured from fill to
 * stroke on each draw, and setProgress redraws only when the value changes.
 */
package com.ixtafen.numbers.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgressBar : View {
  private var progress = 0f
  private val mPaint = Paint()
  private val bgColor = Color.parseColor("#FF7AD130")
  private val rectF = RectF()
  /**
   * 2dp; used as the ring's stroke width and as the unit for its inset.
   */
  private var padding = 0f

  constructor(context: Context?) : super(context) {
    val dm = resources.displayMetrics
    mPaint.isAntiAlias = true
    mPaint.strokeCap = Paint.Cap.ROUND
    mPaint.strokeJoin = Paint.Join.ROUND
    mPaint.style = Paint.Style.STROKE
    padding = 2 * dm.density
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    val dm = resources.displayMetrics
    mPaint.isAntiAlias = true
    mPaint.strokeCap = Paint.Cap.ROUND
    mPaint.strokeJoin = Paint.Join.ROUND
    mPaint.style = Paint.Style.STROKE
    padding = 2 * dm.density
  }

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    val dm = resources.displayMetrics
    mPaint.isAntiAlias = true
    mPaint.strokeCap = Paint.Cap.ROUND
    mPaint.strokeJoin = Paint.Join.ROUND
    mPaint.style = Paint.Style.STROKE
    padding = 2 * dm.density
  }


  override fun onDraw(canvas: Canvas) {
    val width = width
    val height = height

    // Skips drawing when the view is too small for the padding.
    if (width < 2 * padding || height < 2 * padding) return

    mPaint.color = bgColor
    mPaint.style = Paint.Style.FILL
    mPaint.strokeWidth = 0f
    // The disc radius is half the width, whatever the height.
    canvas.drawCircle(width / 2f, height / 2f, width / 2f, mPaint)

    mPaint.color = Color.WHITE
    mPaint.style = Paint.Style.STROKE
    mPaint.strokeWidth = padding
    // The stroke is centered on this rect, so the ring spans 1.5 to 2.5 padding from the edge.
    rectF.set(2 * padding, 2 * padding, width - 2 * padding, height - 2 * padding)
    // The arc always ends at 270 (the top) and starts 360*progress degrees before it. For example,
    // progress 0.25 sweeps from 180 to 270, the upper-left quarter.
    canvas.drawArc(rectF, 270 - 360 * progress, 360 * progress, false, mPaint)
  }

  fun setProgress(progress: Float) {
    if (this.progress != progress) {
      this.progress = progress
      invalidate()
    }
  }
}
