/*
 * Geometry helpers for views and the screen. They cover a view's center offset from the screen
 * center or from an ancestor's center, hit-testing raw touch coordinates, screen heights read from
 * Display.getRealMetrics by reflection, a drawing-cache capture of the activity window, and device
 * shape checks. The object holds no state. getBottomStatusHeight is built from getDpi and
 * getScreenHeight, and getScreenCache crops with getScreenHeight.
 */
package com.ixtafen.numbers.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.Display
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.view.WindowManager

object ViewUtil {

  /**
   * Fills position[0..3] with the center's x and y offsets from the screen center, then the
   * measured width and height. The array needs at least four slots. The view's left and top are
   * added to those of each ancestor, and the walk stops before the content frame, rootView or a
   * non-View parent. Example: a view at left 100 with width 200, on a 1080-wide screen, gives 100
   * + 100 - 540 = -340.
   */
  fun getViewPosition(view: View, position: FloatArray, rootView: View? = null) {
    var left = view.left
    var top = view.top

    var v: ViewParent? = view.parent
    do {
      val pv = v as View
      left += pv.left
      top += pv.top
      v = pv.parent
    } while (v != null && v is View && v.id != android.R.id.content && v != rootView)

    val width = view.context.resources.displayMetrics.widthPixels
    val height = view.context.resources.displayMetrics.heightPixels
    // The half of the measured size uses integer division, so an odd width rounds down here,
    // unlike getViewPositionInTarget.
    position[0] = left + view.measuredWidth / 2 - width / 2f
    position[1] = top + view.measuredHeight / 2 - height / 2f
    position[2] = (view.measuredWidth).toFloat()
    position[3] = (view.measuredHeight).toFloat()
  }

  /**
   * Works like getViewPosition, but the offsets are measured from target's center. The walk adds
   * ancestors until it reaches target, so target must be an ancestor of view.
   */
  fun getViewPositionInTarget(view: View, target: View, position: FloatArray) {
    var left = view.left
    var top = view.top

    var v = view.parent
    while (v != target) {
      val pv = v as View
      left += pv.left
      top += pv.top
      v = pv.parent
    }

    position[0] = left + view.measuredWidth / 2f - target.measuredWidth / 2f
    position[1] = top + view.measuredHeight / 2f - target.measuredHeight / 2f
    position[2] = (view.measuredWidth).toFloat()
    position[3] = (view.measuredHeight).toFloat()
  }

  /**
   * Compares raw screen coordinates with the view's on-screen top-left and its scaled size. The
   * comparisons are strict, so a touch exactly on an edge counts as outside.
   */
  fun inRangeOfView(view: View, ev: MotionEvent): Boolean {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    val x = location[0]
    val y = location[1]
    return ev.rawX > x && ev.rawX < x + view.width * view.scaleX && ev.rawY > y && ev.rawY < y + view
      .height * view.scaleY
  }

  /**
   * Returns the real display height, including system bars, minus the default display's reported
   * height. If the reflective call fails, it returns 0.
   */
  fun getVirtualBarHeigh(context: Context): Int {
    var vh = 0
    val windowManager = context
      .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = windowManager.defaultDisplay
    val dm = DisplayMetrics()
    try {
      @SuppressWarnings("rawtypes")
      val c = Class.forName("android.view.Display")
      @SuppressWarnings("unchecked")
      val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
      method.invoke(display, dm)
      vh = dm.heightPixels - windowManager.defaultDisplay.height
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return vh
  }

  fun getScreenCache(activity: Activity): Bitmap {
    val view = activity.window.decorView
    // The old cache is destroyed first, so the capture renders the current frame.
    view.destroyDrawingCache()
    view.isDrawingCacheEnabled = true
    view.buildDrawingCache(true)
    val bitmap = view.drawingCache
    // When the decor is taller than the usable height, it is cropped to that height and the cache
    // is destroyed; otherwise a copy is returned, since the next capture's destroyDrawingCache
    // recycles the cache itself.
    return if (getScreenHeight(activity!!) < bitmap.height) {
      Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, getScreenHeight(activity))
        .also { view.destroyDrawingCache() }
    } else bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
  }

  // 获取屏幕底部状态栏高度
  fun getBottomStatusHeight(context: Context): Int {
    val totalHeight: Int = getDpi(context)
    val contentHeight: Int = getScreenHeight(context)
    // Example: a real height of 2340 with 2210 usable pixels gives 130.
    return totalHeight - contentHeight
  }

  // 获取屏幕原始尺寸高度，包括虚拟功能键高度
  fun getDpi(context: Context): Int {
    var dpi = 0
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display: Display = windowManager.getDefaultDisplay()
    val displayMetrics = DisplayMetrics()

    try {
      @SuppressWarnings("rawtypes") val c = Class.forName("android.view.Display")
      @SuppressWarnings("unchecked") val method = c.getMethod(
        "getRealMetrics",
        DisplayMetrics::class.java
      )
      method.invoke(display, displayMetrics)
      dpi = displayMetrics.heightPixels
    } catch (e: java.lang.Exception) {
      e.printStackTrace()
    }
    return dpi
  }

  // 获取内容展示部分高度
  fun getScreenHeight(context: Context): Int {
    val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    manager.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.heightPixels
  }

  fun isPad(context: Context): Boolean {
    val screenLayout = context.resources.configuration.screenLayout
    // The infix and binds tighter than >=, so only the size bits are compared; large and xlarge
    // layouts both count.
    return screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
  }

  fun isLongScreen(context: Context): Boolean {
    val dm = context.resources.displayMetrics
    // True when the screen is taller than 16:9. For 1080x2340, 21060 > 17280, so it is true; for
    // 1080x1920, both sides are 17280, so it is false.
    return dm.heightPixels * 9 > dm.widthPixels * 16
  }
}
