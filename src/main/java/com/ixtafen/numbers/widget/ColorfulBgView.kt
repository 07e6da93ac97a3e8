/*
 * An image view that paints a vertical three-stop gradient behind its image. setColors blends a
 * start set and an end set of colors by progress, installs a LinearGradient shader for the current
 * height and redraws. onDraw fills the whole view with that shader before the image is drawn on
 * top.
 */
package com.ixtafen.numbers.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class ColorfulBgView : AppCompatImageView {
  private val paint = Paint()
  /**
   * Scratch buffers are reused on every call, so blending allocates no HSV arrays.
   */
  private val startHSV = FloatArray(3)
  private val endHSV = FloatArray(3)
  private val hsv = FloatArray(3)
  /**
   * Stops at the top, middle and bottom, so every color array passed in needs exactly three
   * entries.
   */
  private val positions = floatArrayOf(0f, 0.5f, 1f)


  constructor(context: Context) : super(context) {
    paint.style = Paint.Style.FILL
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    paint.style = Paint.Style.FILL
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    paint.style = Paint.Style.FILL
  }


  override fun onDraw(canvas: Canvas) {
    canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    super.onDraw(canvas)
  }

  /**
   * @param startColors 渐变开始色
   * @param endColors 渐变结束色
   * @param progress 渐变进行进度
   */
  fun setColors(startColors: IntArray, endColors: IntArray = IntArray(0), progress: Float = 0f) {
    // At progress 0, startColors is used as given. At any other progress, three entries are read
    // from both arrays, so the empty default for endColors works only with progress 0.
    val colors = if (progress == 0f) startColors
    else IntArray(3) { i ->
      if (startColors[i] == -1 || endColors[i] == -1) {
        Color.argb(
          255,
          (Color.red(startColors[i]) + (Color.red(endColors[i]) - Color.red(startColors[i])) * progress).toInt(),
          (Color.green(startColors[i]) + (Color.green(endColors[i]) - Color.green(startColors[i])) * progress).toInt(),
          (Color.blue(startColors[i]) + (Color.blue(endColors[i]) - Color.blue(startColors[i])) * progress).toInt(),
        )
      } else {
        Color.colorToHSV(startColors[i], startHSV)
        Color.colorToHSV(endColors[i], endHSV)
        for (j in 0..2) {
          hsv[j] = startHSV[j] + (endHSV[j] - startHSV[j]) * progress
        }
        return@IntArray Color.HSVToColor(hsv)
      }
    }
    // The gradient uses the height at call time, so it is not resized after layout changes until
    // setColors is called again.
    paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP)
    invalidate()
  }
}
