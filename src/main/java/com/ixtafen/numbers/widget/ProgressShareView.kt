/*
 * Draws a white disc with a colored wedge and a smaller white disc on top, which leaves a colored
 * ring segment. The sweep is progress*0.36 degrees, so progress runs from 0 to 1000. setProgress
 * stores the value and redraws every time.
 */
package com.ixtafen.numbers.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ProgressShareView : View {
  private val paint = Paint()
  /**
   * 4dp; the width of the visible ring left between the wedge edge and the inner disc.
   */
  private val radius = resources.displayMetrics.density * 4
  /**
   * 8dp; how far the wedge is inset from the outer white disc.
   */
  private val padding = resources.displayMetrics.density * 8
  private val color = Color.parseColor("#FF4E89FF")
  private val arcRect = RectF()
  private var progress = 0

  constructor(context: Context?) : super(context) {
    paint.isAntiAlias = true
    paint.style = Paint.Style.FILL
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    paint.isAntiAlias = true
    paint.style = Paint.Style.FILL
  }

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    paint.isAntiAlias = true
    paint.style = Paint.Style.FILL
  }

  override fun onDraw(canvas: Canvas) {
    canvas?.apply {
      paint.color = Color.WHITE
      drawCircle(width / 2f, height / 2f, width / 2f, paint)
      paint.color = color
      arcRect.set(padding, padding, width - padding, height - padding)
      // Sweeps clockwise from the top, so progress 250 gives 90 degrees and 1000 a full circle.
      drawArc(arcRect, 270f, progress * 0.36f, true, paint);
      paint.color = Color.WHITE
      // This radius is the wedge radius minus radius, so only a ring radius thick stays colored.
      drawCircle(width / 2f, height / 2f, width / 2f - padding - radius, paint)
    }
  }

  fun setProgress(progress: Int) {
    this.progress = progress
    invalidate()
  }
}
