/*
 * Draws a row of count dots and fills the one at curSelected with the selected color.
 * onItemSelected sets the index and the count, then redraws. setColor only stores colors, which
 * show on the next redraw.
 */
package com.ixtafen.numbers.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class IndicatorView : View {
  private val paint = Paint()
  private var defaultColor = Color.parseColor("#2B000000")
  private var selectedColor = Color.parseColor("#FFFF2496")
  private var curSelected = 0
  private var count = 1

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


  /**
   * No invalidate here, so the new colors appear on the next draw.
   */
  fun setColor(defaultColor: Int, selectedColor: Int) {
    this.defaultColor = defaultColor
    this.selectedColor = selectedColor
  }

  fun onItemSelected(pos: Int, count: Int) {
    curSelected = pos
    this.count = count
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    val r = height / 2f
    // The dot radius is half the height, so a zero-height view draws nothing.
    if (r == 0f) return
    // dots are spaced 4 radii apart and centered horizontally
    val startX = (width - (count - 1) * r * 4f) / 2f

    canvas.apply {
      for (i in 0 until count) {
        // A pos outside 0 until count leaves every dot in the default color.
        if (i == curSelected) {
          paint.color = selectedColor
        } else {
          paint.color = defaultColor
        }
        // Example: width 100, height 10, count 3 gives r=5, startX=(100-40)/2=30 and centers at
        // 30, 50 and 70.
        drawCircle(startX + i * r * 4, r, r, paint)
      }
    }
  }
}
